/*
 * Stand-in for the account SDK's forum server (behind com.evdavan.sdk.net.ApiClient): sections with
 * categories, themes, replies, praise, collections, uploaded images, search and pinning a theme to
 * the top of its section. It starts with two sections; everything else is what the clients post.
 * State is in memory.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ForumService {

    static final int PAGE = 20, CONTENT_TOO_SHORT = 101245;

    private static final class Post {
        int id, themeId, fid, cid, replyTo;
        long authorId, time;
        String authorName, title, content;
        boolean top;
        final List<Integer> images = new ArrayList<>();
        final List<Post> replies = new ArrayList<>();
        final Set<String> praisedBy = new HashSet<>();
    }

    private final AccountService accounts;
    private final Map<Integer, Post> themes = new LinkedHashMap<>();
    private final Map<Integer, Post> replies = new LinkedHashMap<>();
    private final Map<Integer, byte[]> images = new LinkedHashMap<>();
    private final Map<Long, Set<Integer>> collections = new LinkedHashMap<>();
    private int nextId = 1;

    ForumService(AccountService accounts) {
        this.accounts = accounts;
    }

    void register(StubServer server) {
        server.handle("/forum/", this::forum);
    }

    private synchronized void forum(HttpExchange ex) throws IOException {
        String op = AccountService.op(ex);
        Map<String, String> p = AccountService.params(ex);
        String host = "http://" + ex.getRequestHeaders().getFirst("Host");
        if (op.equals("image")) {
            byte[] image = images.get((int) AccountService.parseLong(p.get("id")));
            if (image == null) {
                AccountService.reply404(ex);
            } else {
                AccountService.send(ex, "image/jpeg", image);
            }
            return;
        }
        AccountService.Acc me = accounts.auth(p);
        if (me == null) {
            AccountService.reply(ex, AccountService.TOKEN_INVALID, "token invalid, sign in again", null);
            return;
        }
        int fid = (int) AccountService.parseLong(p.get("fid"));
        switch (op) {
            case "sections": {
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("sections", java.util.Arrays.asList(section(1), section(2)));
                d.put("defaultFid", 2);
                AccountService.reply(ex, AccountService.OK, null, d);
                break;
            }
            case "categories": {
                List<Object> list = new ArrayList<>();
                if (fid == 1 || fid == 2) {
                    list.add(category(fid * 10 + 1, "Discussion"));
                    list.add(category(fid * 10 + 2, "Guides"));
                }
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("categories", list);
                AccountService.reply(ex, AccountService.OK, null, d);
                break;
            }
            case "themes": {
                boolean top = "1".equals(p.get("type"));
                long before = AccountService.parseLong(p.get("timestamp")) * 1000L;
                List<Post> all = new ArrayList<>();
                int topCount = 0;
                for (Post t : themes.values()) {
                    if (t.fid == fid) {
                        topCount += t.top ? 1 : 0;
                        if (t.top == top && (before == 0 || t.time < before)) {
                            all.add(0, t);
                        }
                    }
                }
                Map<String, Object> d = list(all, all.size(), host, me);
                d.put("topCount", topCount);
                d.put("sectionName", section(fid).get("name"));
                d.put("sectionDescription", section(fid).get("description"));
                d.put("sectionIconUrl", section(fid).get("iconUrl"));
                AccountService.reply(ex, AccountService.OK, null, d);
                break;
            }
            case "userThemes": {
                int after = (int) AccountService.parseLong(p.get("lastThemeId"));
                List<Post> all = new ArrayList<>();
                int total = 0;
                for (Post t : themes.values()) {
                    if (t.authorId == me.userId) {
                        total++;
                        if (after == 0 || t.id < after) {
                            all.add(0, t);
                        }
                    }
                }
                AccountService.reply(ex, AccountService.OK, null, list(all, total, host, me));
                break;
            }
            case "search": {
                String key = p.getOrDefault("keyword", "");
                List<Post> all = new ArrayList<>();
                for (Post t : themes.values()) {
                    if (!key.isEmpty() && (t.title.contains(key) || t.content.contains(key))) {
                        all.add(0, t);
                    }
                }
                int page = Math.max(1, (int) AccountService.parseLong(p.get("page")));
                List<Post> shown = all.subList(Math.min(all.size(), (page - 1) * PAGE), all.size());
                AccountService.reply(ex, AccountService.OK, null, list(shown, all.size(), host, me));
                break;
            }
            case "theme": {
                Post t = themes.get((int) AccountService.parseLong(p.get("themeId")));
                if (t == null) {
                    AccountService.reply(ex, AccountService.FAIL, "theme not found", null);
                    break;
                }
                List<Post> rs = new ArrayList<>();
                for (Post r : t.replies) {
                    if (!"true".equals(p.get("onlyAuthor")) || r.authorId == t.authorId) {
                        rs.add(r);
                    }
                }
                if ("true".equals(p.get("desc"))) {
                    java.util.Collections.reverse(rs);
                }
                int start = 0;
                if (p.containsKey("lastReplyId")) {
                    int last = (int) AccountService.parseLong(p.get("lastReplyId"));
                    for (int i = 0; i < rs.size(); i++) {
                        if (rs.get(i).id == last) {
                            start = i + 1;
                        }
                    }
                }
                List<Object> page = new ArrayList<>();
                for (Post r : rs.subList(start, Math.min(rs.size(), start + PAGE))) {
                    page.add(reply(r, host, me));
                }
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("theme", theme(t, host, me));
                d.put("mainReply", reply(t, host, me));
                d.put("replies", page);
                d.put("otherReplies", new ArrayList<>());
                d.put("sectionId", t.fid);
                d.put("sectionName", section(t.fid).get("name"));
                d.put("pageCount", Math.max(1, (rs.size() + PAGE - 1) / PAGE));
                d.put("collected", collections.getOrDefault(me.userId, new HashSet<>()).contains(t.id));
                // The page asked for lies past the last reply (the client then leaves the theme).
                d.put("lastPage", start > 0 && start >= rs.size());
                AccountService.reply(ex, AccountService.OK, null, d);
                break;
            }
            case "upload": {
                byte[] body = AccountService.body(ex);
                if (body.length == 0) {
                    AccountService.reply(ex, AccountService.FAIL, "empty image", null);
                    break;
                }
                int id = nextId++;
                images.put(id, body);
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("id", id);
                d.put("aid", id);
                d.put("url", host + "/forum/image?id=" + id);
                AccountService.reply(ex, AccountService.OK, null, d);
                break;
            }
            case "reply":
            case "publish": {
                boolean isReply = op.equals("reply");
                Post t = isReply ? themes.get((int) AccountService.parseLong(p.get("themeId"))) : null;
                String content = p.getOrDefault("content", "").trim();
                if (isReply && t == null) {
                    AccountService.reply(ex, AccountService.FAIL, "theme not found", null);
                } else if (!isReply && ((fid != 1 && fid != 2) || AccountService.isEmpty(p.get("title")))) {
                    AccountService.reply(ex, AccountService.FAIL, "a title in an existing section is required", null);
                } else if (content.length() < 2) {
                    AccountService.reply(ex, CONTENT_TOO_SHORT, "the content is too short", null);
                } else {
                    Post post = new Post();
                    post.id = nextId++;
                    post.authorId = me.userId;
                    post.authorName = me.nick;
                    post.content = content;
                    post.time = System.currentTimeMillis();
                    for (String s : p.getOrDefault("images", "").split(",")) {
                        if (!s.isEmpty() && images.containsKey(Integer.parseInt(s))) {
                            post.images.add(Integer.parseInt(s));
                        }
                    }
                    if (isReply) {
                        post.themeId = t.id;
                        post.replyTo = (int) AccountService.parseLong(p.get("replyTo"));
                        t.replies.add(post);
                        replies.put(post.id, post);
                        AccountService.reply(ex, AccountService.OK, null, reply(post, host, me));
                    } else {
                        post.themeId = post.id;
                        post.fid = fid;
                        post.cid = (int) AccountService.parseLong(p.get("cid"));
                        post.title = p.get("title");
                        themes.put(post.id, post);
                        AccountService.reply(ex, AccountService.OK, null, theme(post, host, me));
                    }
                }
                break;
            }
            case "pin": {
                Post t = themes.get((int) AccountService.parseLong(p.get("themeId")));
                if (t == null) {
                    AccountService.reply(ex, AccountService.FAIL, "theme not found", null);
                } else {
                    t.top = true;
                    AccountService.reply(ex, AccountService.OK, null, null);
                }
                break;
            }
            case "collect": {
                int id = (int) AccountService.parseLong(p.get("themeId"));
                if (!themes.containsKey(id)) {
                    AccountService.reply(ex, AccountService.FAIL, "theme not found", null);
                } else {
                    collections.computeIfAbsent(me.userId, k -> new HashSet<>()).add(id);
                    AccountService.reply(ex, AccountService.OK, null, null);
                }
                break;
            }
            case "praise": {
                int themeId = (int) AccountService.parseLong(p.get("themeId"));
                int replyId = (int) AccountService.parseLong(p.get("replyId"));
                Post target = replies.containsKey(replyId) ? replies.get(replyId) : themes.get(themeId);
                if (target == null) {
                    AccountService.reply(ex, AccountService.FAIL, null, "post not found");
                } else if (!target.praisedBy.add(String.valueOf(me.userId))) {
                    AccountService.reply(ex, AccountService.FAIL, null, "already praised");
                } else {
                    AccountService.reply(ex, AccountService.OK, null, null);
                }
                break;
            }
            default:
                AccountService.reply404(ex);
        }
    }

    private static Map<String, Object> section(int fid) {
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("fid", fid);
        s.put("id", fid);
        s.put("name", fid == 2 ? "Guides" : "Community");
        s.put("description", fid == 2 ? "Tips and walkthroughs" : "Talk about the game");
        s.put("iconUrl", null);
        return s;
    }

    private static Map<String, Object> category(int id, String name) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("id", id);
        c.put("name", name);
        return c;
    }

    private Map<String, Object> list(List<Post> posts, int total, String host, AccountService.Acc me) {
        List<Object> list = new ArrayList<>();
        for (Post t : posts.subList(0, Math.min(PAGE, posts.size()))) {
            list.add(theme(t, host, me));
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("themes", list);
        d.put("total", total);
        d.put("totalCount", total);
        return d;
    }

    private Map<String, Object> theme(Post t, String host, AccountService.Acc me) {
        Map<String, Object> m = reply(t, host, me);
        m.put("fid", t.fid);
        m.put("cid", t.cid);
        m.put("title", t.title);
        m.put("top", t.top);
        m.put("replyCount", t.replies.size());
        return m;
    }

    private static Map<String, Object> reply(Post r, String host, AccountService.Acc me) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", r.id);
        m.put("themeId", r.themeId);
        m.put("authorId", r.authorId);
        m.put("authorName", r.authorName);
        m.put("content", r.content);
        m.put("time", r.time);
        m.put("replyTo", r.replyTo);
        m.put("praiseCount", r.praisedBy.size());
        m.put("praised", r.praisedBy.contains(String.valueOf(me.userId)));
        List<String> urls = new ArrayList<>();
        for (int id : r.images) {
            urls.add(host + "/forum/image?id=" + id);
        }
        m.put("images", urls);
        return m;
    }
}
