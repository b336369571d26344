/*
 * Builds the theme detail page as one HTML string from ThemeData, plus reply fragments in the same
 * form. buildThemeHtml writes the head with the inline script, then the title, the reply count,
 * the main post, the other replies and a replies container. buildReplyHtml renders further replies
 * that the script's fullReplayAdd can append to that container. Every post goes through buildPost,
 * which puts its index and type into the links and names its praise counter so praisePlus can find
 * it. User text passes through escape before it is written.
 */
package com.evdavan.sdk.ui.theme;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.bean.Reply;
import com.evdavan.sdk.bean.Theme;
import com.evdavan.sdk.bean.ThemeData;

import java.util.List;

/**
 * 帖子详情页的 HTML：帖子、楼主内容和回复，以及 ThemeDetailFragment 拦截的链接和调用的 JS 函数。
 * 链接：回复 http://replyindex=序号&&type=类型，点赞 http://praiseindex=序号&&type=类型
 * (类型 1 楼主，2 otherReplies，3 replies)，头像 http://imageindex=用户id，
 * 图片 http://imageurl=地址，下一页 http://page?type=nextpage。
 */
public class ThemeAdapter {

    /**
     * These functions look elements up by the ids written below: next, replies, comment_count and
     * the type_praise_id spans. Renaming an id on one side breaks the other. fullReplayAdd hides
     * the next link when isLast is true and shows it otherwise.
     */
    private static final String SCRIPT = "<script>"
            + "function nextBtnShow(){document.getElementById('next').style.display='block';}"
            + "function nextBtnHide(){document.getElementById('next').style.display='none';}"
            + "function fullReplayAdd(html,isLast){document.getElementById('replies').insertAdjacentHTML('beforeend',html);"
            + "if(isLast){nextBtnHide();}else{nextBtnShow();}}"
            + "function commentCountPlus(){var e=document.getElementById('comment_count');e.innerHTML=parseInt(e.innerHTML)+1;}"
            + "function praisePlus(id,type){var e=document.getElementById(type+'_praise_'+id);if(e){e.innerHTML=parseInt(e.innerHTML)+1;}}"
            + "</script>";

    private final Context mContext;
    private final Theme mTheme;
    private final CorePlatform mCorePlatform;

    public ThemeAdapter(Context context, Theme theme, CorePlatform corePlatform) {
        mContext = context;
        mTheme = theme;
        mCorePlatform = corePlatform;
    }

    /**
     * 整页：标题、楼主内容和第一页回复；没有数据时为空串
     */
    public static String buildThemeHtml(ThemeData themeData) {
        // Missing data or a missing theme gives an empty string rather than a partial page.
        if (themeData == null || themeData.getTheme() == null) {
            return "";
        }
        Theme theme = themeData.getTheme();
        StringBuilder html = new StringBuilder();
        html.append("<html><head><meta charset=\"utf-8\"/>")
                .append("<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"/>")
                .append(SCRIPT).append("</head><body>");
        html.append("<h3 id=\"title\">").append(escape(theme.getTitle())).append("</h3>");
        // The count sits in its own span so commentCountPlus can parse and increment it, for
        // example from 7 to 8.
        html.append("<div>").append("<span id=\"comment_count\">").append(theme.getReplyCount()).append("</span></div>");
        if (themeData.getMainReply() != null) {
            // The main reply uses index 0, type 1 and the prefix post, so its counter id is
            // post_praise_ followed by the reply id.
            html.append(buildPost(themeData.getMainReply(), 0, 1, "post"));
        }
        if (themeData.getOtherReplies() != null) {
            for (int i = 0; i < themeData.getOtherReplies().size(); i++) {
                // Other replies are numbered from 0 within their own list under type 2. An index
                // only identifies a reply together with its type.
                html.append(buildPost(themeData.getOtherReplies().get(i), i, 2, "comment"));
            }
        }
        // The first page of replies starts at index 0, which matches their positions in
        // getReplies().
        html.append("<div id=\"replies\">").append(buildReplyHtml(themeData.getReplies(), 0)).append("</div>");
        // The next-page link starts hidden and appears only through nextBtnShow.
        html.append("<a id=\"next\" href=\"http://page?type=nextpage\" style=\"display:none\">&gt;&gt;</a>");
        html.append("</body></html>");
        return html.toString();
    }

    /**
     * 回复列表；firstIndex 是第一条在 ThemeData.getReplies() 里的序号
     */
    public static String buildReplyHtml(List<Reply> replies, int firstIndex) {
        StringBuilder html = new StringBuilder();
        if (replies != null) {
            for (int i = 0; i < replies.size(); i++) {
                // Indices continue from firstIndex. For example, a second page of 20 replies
                // passed with firstIndex 20 gets indices 20 to 39.
                html.append(buildPost(replies.get(i), firstIndex + i, 3, "comment"));
            }
        }
        return html.toString();
    }

    private static String buildPost(Reply reply, int index, int type, String praiseType) {
        StringBuilder html = new StringBuilder();
        // The author link carries the author id, not a list index.
        html.append("<div class=\"reply\" id=\"reply_").append(reply.getId()).append("\">");
        html.append("<a href=\"http://imageindex=").append(reply.getAuthorId()).append("\">")
                .append(escape(reply.getAuthorName())).append("</a>");
        if (!TextUtils.isEmpty(reply.getLabel())) {
            html.append(" <span class=\"label\">").append(escape(reply.getLabel())).append("</span>");
        }
        // A time of 0 or less leaves out the timestamp span.
        if (reply.getTime() > 0) {
            html.append(" <span>").append(DateFormat.format("yyyy-MM-dd HH:mm", reply.getTime())).append("</span>");
        }
        // Content is escaped before newlines become <br/>, so the inserted tags survive while
        // markup inside the content does not.
        html.append("<p>").append(escape(reply.getContent()).replace("\n", "<br/>")).append("</p>");
        if (reply.getImages() != null) {
            for (String url : reply.getImages()) {
                html.append("<a href=\"http://imageurl=").append(escape(url)).append("\"><img src=\"")
                        .append(escape(url)).append("\" width=\"100\"/></a>");
            }
        }
        // Both links repeat the same index and type. The counter id joins praiseType and the reply
        // id, for example comment_praise_42, which is the id praisePlus(id,type) rebuilds from its
        // arguments.
        html.append("<div><a href=\"http://praiseindex=").append(index).append("&&type=").append(type).append("\">+1</a> ")
                .append("<span id=\"").append(praiseType).append("_praise_").append(reply.getId()).append("\">")
                .append(reply.getPraiseCount()).append("</span> ")
                .append("<a href=\"http://replyindex=").append(index).append("&&type=").append(type).append("\">Re</a></div>");
        html.append("</div>");
        return html.toString();
    }

    private static String escape(String text) {
        if (text == null) {
            return "";
        }
        // The ampersand is replaced first, because replacing it later would turn the entities just
        // produced into forms like &amp;lt;. Null becomes an empty string.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
