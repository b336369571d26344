/*
 * Stand-in for the account SDK's message server (behind com.evdavan.sdk.net.ApiClient): sessions
 * and text/image messages between accounts, and the system messages (types 1, 2, 3) that clients
 * sync by the last id they hold. State is in memory.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MessageService {

    private static final class Msg {
        long messageId, sessionId, fromUserId, createTime;
        int type;
        String content, title;
        byte[] image;
        long toUserId;
    }

    private static final class Sess {
        long sessionId, userA, userB;
        final List<Msg> messages = new ArrayList<>();
    }

    private final AccountService accounts;
    private final Map<Long, Sess> sessions = new LinkedHashMap<>();
    private final Map<Long, Msg> byId = new LinkedHashMap<>();
    private final List<Msg> system = new ArrayList<>();
    private long nextSessionId = 1, nextMessageId = 1;

    MessageService(AccountService accounts) {
        this.accounts = accounts;
    }

    void register(StubServer server) {
        server.handle("/message/", this::message);
    }

    private synchronized void message(HttpExchange ex) throws IOException {
        String op = AccountService.op(ex);
        Map<String, String> p = AccountService.params(ex);
        if (op.equals("system")) {
            // what an operator posts: a system message of type 1-3, to one user (userId) or to all
            Msg m = new Msg();
            m.messageId = nextMessageId++;
            m.sessionId = AccountService.parseLong(p.get("type"));
            m.toUserId = AccountService.parseLong(p.get("userId"));
            m.title = p.get("title");
            m.content = p.get("content");
            m.createTime = System.currentTimeMillis();
            system.add(m);
            AccountService.reply(ex, AccountService.OK, null, json(m));
            return;
        }
        AccountService.Acc me = accounts.auth(p);
        if (me == null) {
            AccountService.reply(ex, AccountService.TOKEN_INVALID, "token invalid, sign in again", null);
            return;
        }
        switch (op) {
            case "session": {
                AccountService.Acc other = accounts.byId(AccountService.parseLong(p.get("toUserId")));
                if (other == null) {
                    AccountService.reply(ex, AccountService.FAIL, "user not found", null);
                } else {
                    AccountService.reply(ex, AccountService.OK, null, json(sessionWith(me, other), me));
                }
                break;
            }
            case "list": {
                Sess s = sessions.get(AccountService.parseLong(p.get("sessionId")));
                if (s == null || !member(s, me)) {
                    AccountService.reply(ex, AccountService.FAIL, "session not found", null);
                } else {
                    int count = (int) AccountService.parseLong(p.get("count"));
                    List<Object> list = new ArrayList<>();
                    for (Msg m : s.messages.subList(Math.max(0, s.messages.size() - count), s.messages.size())) {
                        list.add(json(m));
                    }
                    AccountService.reply(ex, AccountService.OK, null, list);
                }
                break;
            }
            case "send":
            case "sendImage": {
                boolean toUser = p.containsKey("toUserId");
                Sess s;
                if (toUser) {
                    AccountService.Acc other = accounts.byId(AccountService.parseLong(p.get("toUserId")));
                    s = other == null ? null : sessionWith(me, other);
                } else {
                    s = sessions.get(AccountService.parseLong(p.get("sessionId")));
                }
                byte[] image = op.equals("sendImage") ? AccountService.body(ex) : null;
                if (s == null || !member(s, me)) {
                    AccountService.reply(ex, AccountService.FAIL, "session not found", null);
                } else if (image == null ? AccountService.isEmpty(p.get("text")) : image.length == 0) {
                    AccountService.reply(ex, AccountService.FAIL, "empty message", null);
                } else {
                    Msg m = new Msg();
                    m.messageId = nextMessageId++;
                    m.sessionId = s.sessionId;
                    m.fromUserId = me.userId;
                    m.createTime = System.currentTimeMillis();
                    m.type = image == null ? 0 : 2;
                    m.image = image;
                    m.content = image == null ? p.get("text") : "http://" + ex.getRequestHeaders().getFirst("Host")
                            + "/message/image?messageId=" + m.messageId;
                    s.messages.add(m);
                    byId.put(m.messageId, m);
                    AccountService.reply(ex, AccountService.OK, null, toUser ? json(s, me) : json(m));
                }
                break;
            }
            case "image": {
                Msg m = byId.get(AccountService.parseLong(p.get("messageId")));
                if (m == null || m.image == null || !member(sessions.get(m.sessionId), me)) {
                    AccountService.reply404(ex);
                } else {
                    AccountService.send(ex, "image/jpeg", m.image);
                }
                break;
            }
            case "sync": {
                // system sessions 1, 2, 3 with the messages newer than the ids the client holds
                long[] after = {AccountService.parseLong(p.get("lebiId")), AccountService.parseLong(p.get("reminderId")),
                        AccountService.parseLong(p.get("officialId"))};
                List<Object> result = new ArrayList<>();
                for (int type = 1; type <= 3; type++) {
                    List<Object> list = new ArrayList<>();
                    for (Msg m : system) {
                        if (m.sessionId == type && m.messageId > after[type - 1] && (m.toUserId == 0 || m.toUserId == me.userId)) {
                            list.add(json(m));
                        }
                    }
                    if (!list.isEmpty()) {
                        Map<String, Object> s = new LinkedHashMap<>();
                        s.put("sessionId", type);
                        s.put("sysMessageList", list);
                        result.add(s);
                    }
                }
                AccountService.reply(ex, AccountService.OK, null, result);
                break;
            }
            default:
                AccountService.reply404(ex);
        }
    }

    /** The float window's tips: the newest messages other accounts sent to this one. */
    synchronized List<Object> tipsFor(AccountService.Acc me) {
        List<Object> tips = new ArrayList<>();
        int order = 0;
        for (Sess s : sessions.values()) {
            if (member(s, me) && !s.messages.isEmpty()) {
                Msg last = s.messages.get(s.messages.size() - 1);
                if (last.fromUserId != me.userId) {
                    AccountService.Acc from = accounts.byId(last.fromUserId);
                    Map<String, Object> t = new LinkedHashMap<>();
                    t.put("type", 1);
                    t.put("id", last.messageId);
                    t.put("order", order++);
                    t.put("dismissed", false);
                    t.put("iconUrl", from == null ? null : from.avatar);
                    t.put("title", from == null ? "" : from.nick);
                    t.put("content", last.type == 2 ? "[image]" : last.content);
                    t.put("category", "message");
                    tips.add(t);
                }
            }
        }
        return tips;
    }

    private Sess sessionWith(AccountService.Acc me, AccountService.Acc other) {
        for (Sess s : sessions.values()) {
            if ((s.userA == me.userId && s.userB == other.userId) || (s.userB == me.userId && s.userA == other.userId)) {
                return s;
            }
        }
        Sess s = new Sess();
        s.sessionId = nextSessionId++;
        s.userA = me.userId;
        s.userB = other.userId;
        sessions.put(s.sessionId, s);
        return s;
    }

    private static boolean member(Sess s, AccountService.Acc me) {
        return s != null && (s.userA == me.userId || s.userB == me.userId);
    }

    private Map<String, Object> json(Sess s, AccountService.Acc me) {
        AccountService.Acc other = accounts.byId(s.userA == me.userId ? s.userB : s.userA);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("sessionId", s.sessionId);
        m.put("toUserId", other.userId);
        m.put("toUserName", other.nick);
        m.put("lastMessage", s.messages.isEmpty() ? null : json(s.messages.get(s.messages.size() - 1)));
        return m;
    }

    private static Map<String, Object> json(Msg msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("messageId", msg.messageId);
        m.put("sessionId", msg.sessionId);
        m.put("userId", msg.fromUserId);
        m.put("messageType", msg.type);
        m.put("type", msg.type);
        m.put("title", msg.title);
        m.put("content", msg.content);
        m.put("createTime", msg.createTime);
        return m;
    }
}
