/*
 * Stand-in for the account SDK's account server (behind com.evdavan.sdk.net.ApiClient): accounts
 * with passwords and tokens, codes sent to phones and emails (kept in an inbox a run reads, as a
 * phone would), binding, real names, third-party sign-in, activation, PC login by QR ticket, and the
 * app settings (config, games, sign-in addresses, tips, customer page). It also registers the
 * message and forum services, which share its accounts. State is in memory.
 */
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class AccountService {

    /** Codes the callers read: 0 ok, 1 refused with a message, 10004 token invalid, 10008 in use, ... */
    static final int OK = 0, FAIL = 1, TOKEN_INVALID = 10004, ACCOUNT_IN_USE = 10008, THIRD_TOKEN_INVALID = 10017,
            NEED_COMPLETION = 12004, QR_EXPIRED = 102;

    static final long QR_LIFETIME_MS = 120000L;

    static final class Acc {
        long userId;
        String username, password, token, nick, phone, email, avatar;
        short platform;
        boolean active = true, newLogin, temp, agreedTerms;
        String realName, idNumber, contact;
        String thirdKey;
    }

    static final class Ticket {
        final String qr;
        final long created = System.currentTimeMillis();
        final String gameName;
        long userId;

        Ticket(String qr, String gameName) {
            this.qr = qr;
            this.gameName = gameName;
        }
    }

    private final Map<Long, Acc> accounts = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> inbox = new HashMap<>();
    private final Set<String> verified = new HashSet<>();
    private final Set<String> activationCodes = new HashSet<>();
    private final Map<String, Ticket> tickets = new HashMap<>();
    private final List<Map<String, Object>> games = new ArrayList<>();
    private final Map<String, String> config = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextUserId = 10001;
    MessageService messages;

    public AccountService() {
        config.put("kefuEnabled", "1");
        config.put("communityEnabled", "1");
        config.put("debugMode", "0");
        config.put("realNameType", "0");
        config.put("realNameTips", "");
    }

    public void register(StubServer server) {
        messages = new MessageService(this);
        messages.register(server);
        new ForumService(this).register(server);
        server.handle("/account/", this::account);
        server.handle("/code/", this::code);
        server.handle("/qr/", this::qr);
        server.handle("/app/", this::app);
    }

    // ------------------------------------------------------------------ accounts

    private synchronized void account(HttpExchange ex) throws IOException {
        Map<String, String> p = params(ex);
        String op = op(ex);
        if (op.equals("register")) {
            String name = p.get("username");
            if (isEmpty(name) || isEmpty(p.get("password"))) {
                reply(ex, FAIL, "username and password are required", null);
            } else if (find(name) != null) {
                reply(ex, ACCOUNT_IN_USE, "account already registered", null);
            } else {
                Acc a = create(name, (short) 0);
                a.password = p.get("password");
                a.nick = p.containsKey("nick") ? p.get("nick") : name;
                reply(ex, OK, null, json(a));
            }
            return;
        }
        if (op.equals("login")) {
            Acc a = find(p.get("username"));
            if (a == null || a.password == null || !a.password.equals(p.get("password"))) {
                reply(ex, FAIL, "wrong account or password", null);
            } else {
                reply(ex, OK, null, json(signIn(a, false)));
            }
            return;
        }
        if (op.equals("loginByCode")) {
            String to = p.get("account");
            if (!verified.remove(to)) {
                reply(ex, FAIL, "verify the code first", null);
                return;
            }
            Acc a = find(to);
            boolean created = a == null;
            if (created) {
                a = create(to, (short) 0);
            }
            reply(ex, OK, null, json(signIn(a, created)));
            return;
        }
        if (op.equals("thirdLogin")) {
            String platform = p.get("platform"), token = p.get("accessToken");
            if (isEmpty(token)) {
                reply(ex, THIRD_TOKEN_INVALID, "sign-in was not authorised", null);
                return;
            }
            String key = platform + ":" + token;
            Acc a = null;
            for (Acc x : accounts.values()) {
                if (key.equals(x.thirdKey)) {
                    a = x;
                }
            }
            boolean created = a == null;
            if (created) {
                a = create(null, (short) ("qq".equals(platform) ? 1 : "weibo".equals(platform) ? 2 : 13));
                a.thirdKey = key;
                a.nick = platform + "_" + a.userId;
            }
            reply(ex, OK, null, json(signIn(a, created)));
            return;
        }
        if (op.equals("registered")) {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("registered", find(p.get("account")) != null);
            reply(ex, OK, null, d);
            return;
        }
        if (op.equals("available")) {
            if (find(p.get("account")) != null) {
                reply(ex, ACCOUNT_IN_USE, "this account is already in use", null);
            } else {
                reply(ex, OK, null, null);
            }
            return;
        }
        if (op.equals("resetPassword")) {
            String to = p.get("account");
            Acc a = find(to);
            if (a == null || !verified.remove(to)) {
                reply(ex, FAIL, a == null ? "account not registered" : "verify the code first", null);
            } else if (isEmpty(p.get("password"))) {
                reply(ex, FAIL, "password is required", null);
            } else {
                a.password = p.get("password");
                reply(ex, OK, null, json(signIn(a, false)));
            }
            return;
        }
        Acc a = auth(p);
        if (a == null) {
            reply(ex, TOKEN_INVALID, "token invalid, sign in again", null);
            return;
        }
        switch (op) {
            case "fastLogin":
            case "info":
                reply(ex, OK, null, json(a));
                break;
            case "checkToken":
            case "check":
                boolean needRealName = "2".equals(config.get("realNameType")) && a.realName == null;
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("showEmail", a.email == null ? "" : a.email);
                info.put("showPhone", a.phone == null ? "" : a.phone);
                info.put("isOversea", 0);
                reply(ex, needRealName ? NEED_COMPLETION : OK, needRealName ? "real name required" : null, info);
                break;
            case "activate":
                if (activationCodes.remove(p.get("code"))) {
                    a.active = true;
                    reply(ex, OK, null, json(a));
                } else {
                    reply(ex, FAIL, "invalid activation code", null);
                }
                break;
            case "agreeTerms":
                a.agreedTerms = true;
                reply(ex, OK, null, null);
                break;
            case "nick":
                if (isEmpty(p.get("nick"))) {
                    reply(ex, FAIL, "nick is required", null);
                } else {
                    a.nick = p.get("nick");
                    reply(ex, OK, null, json(a));
                }
                break;
            case "setPassword":
                if (isEmpty(p.get("password"))) {
                    reply(ex, FAIL, "password is required", null);
                } else {
                    a.password = p.get("password");
                    reply(ex, OK, null, null);
                }
                break;
            case "realName":
                String id = p.get("idNumber");
                if (isEmpty(p.get("realName")) || id == null || !id.matches("\\d{17}[\\dXx]|\\d{15}")) {
                    reply(ex, FAIL, "invalid name or id number", null);
                } else {
                    a.realName = p.get("realName");
                    a.idNumber = id;
                    a.contact = p.get("contact");
                    reply(ex, OK, null, identification(a));
                }
                break;
            case "bind":
            case "unbind":
                String to = p.get("to");
                if (!useCode(to, p.get("code"))) {
                    reply(ex, FAIL, "wrong or expired code", null);
                } else if (op.equals("bind") && find(to) != null && find(to) != a) {
                    reply(ex, ACCOUNT_IN_USE, "this account is already in use", null);
                } else {
                    String value = op.equals("bind") ? to : null;
                    if (to.contains("@")) {
                        a.email = value;
                    } else {
                        a.phone = value;
                    }
                    reply(ex, OK, null, json(a));
                }
                break;
            default:
                reply404(ex);
        }
    }

    private Acc create(String name, short platform) {
        Acc a = new Acc();
        a.userId = nextUserId++;
        a.username = name;
        a.platform = platform;
        a.nick = name;
        if (name != null && name.contains("@")) {
            a.email = name;
        } else if (name != null && name.matches("\\+?\\d{5,}")) {
            a.phone = name;
        }
        a.active = !"1".equals(config.get("activationRequired"));
        accounts.put(a.userId, a);
        return a;
    }

    private Acc signIn(Acc a, boolean created) {
        a.token = UUID.randomUUID().toString().replace("-", "");
        a.newLogin = created;
        return a;
    }

    Acc find(String name) {
        if (isEmpty(name)) {
            return null;
        }
        for (Acc a : accounts.values()) {
            if (name.equals(a.username) || name.equals(a.phone) || name.equals(a.email)) {
                return a;
            }
        }
        return null;
    }

    synchronized Acc byId(long userId) {
        return accounts.get(userId);
    }

    /** The account whose userId and token the request carries, or null. */
    synchronized Acc auth(Map<String, String> p) {
        try {
            Acc a = accounts.get(Long.parseLong(p.get("userId")));
            return a != null && a.token != null && a.token.equals(p.get("token")) ? a : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static Map<String, Object> json(Acc a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userId", a.userId);
        m.put("token", a.token);
        m.put("nick", a.nick);
        m.put("userName", a.username);
        m.put("phone", a.phone);
        m.put("email", a.email);
        m.put("avatar", a.avatar);
        m.put("platform", a.platform);
        m.put("activeState", a.active);
        m.put("newLogin", a.newLogin);
        m.put("tempAccount", a.temp);
        m.put("setPwd", a.password == null);
        m.put("identification", a.realName == null ? null : identification(a));
        m.put("bindInfo", java.util.Collections.singletonMap("bound", a.thirdKey != null && a.thirdKey.startsWith("weibo:")));
        return m;
    }

    static Map<String, Object> identification(Acc a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("realName", a.realName);
        m.put("idNumber", a.idNumber.substring(0, 4) + "**********" + a.idNumber.substring(a.idNumber.length() - 4));
        m.put("contactInfo", a.contact);
        return m;
    }

    // ------------------------------------------------------------------ codes

    private synchronized void code(HttpExchange ex) throws IOException {
        Map<String, String> p = params(ex);
        String to = p.get("to");
        switch (op(ex)) {
            case "send":
                if (isEmpty(to)) {
                    reply(ex, FAIL, "phone or email is required", null);
                } else if (p.containsKey("userId") && auth(p) == null) {
                    reply(ex, TOKEN_INVALID, "token invalid, sign in again", null);
                } else if ("10".equals(p.get("type")) && find(to) == null) {
                    reply(ex, FAIL, "account not registered", null);
                } else if (("12".equals(p.get("type")) || "7".equals(p.get("type"))) && find(to) != null && find(to) != auth(p)) {
                    reply(ex, ACCOUNT_IN_USE, "this account is already in use", null);
                } else {
                    String code = String.format("%06d", random.nextInt(1000000));
                    codes.put(to, code);
                    inbox.put(to, code);
                    reply(ex, OK, null, null);
                }
                break;
            case "verify":
                if (useCode(to, p.get("code"))) {
                    verified.add(to);
                    reply(ex, OK, null, null);
                } else {
                    reply(ex, FAIL, "wrong or expired code", null);
                }
                break;
            case "inbox":
                reply(ex, inbox.containsKey(to) ? OK : FAIL, null, inbox.get(to));
                break;
            default:
                reply404(ex);
        }
    }

    private boolean useCode(String to, String code) {
        if (to != null && code != null && code.equals(codes.get(to))) {
            codes.remove(to);
            return true;
        }
        return false;
    }

    // ------------------------------------------------------------------ PC login by QR code

    private synchronized void qr(HttpExchange ex) throws IOException {
        Map<String, String> p = params(ex);
        String op = op(ex);
        if (op.equals("new")) {
            String qr = "https://user.example/qr/qrCheck?ticket=" + UUID.randomUUID();
            tickets.put(qr, new Ticket(qr, p.containsKey("gameName") ? p.get("gameName") : "PC"));
            reply(ex, OK, null, qr);
            return;
        }
        if (op.equals("state")) {
            Ticket t = tickets.get(p.get("qr"));
            reply(ex, t == null ? FAIL : OK, null, t == null ? null : t.userId);
            return;
        }
        Acc a = auth(p);
        Ticket t = tickets.get(p.get("qr"));
        if (a == null) {
            reply(ex, TOKEN_INVALID, "token invalid, sign in again", null);
        } else if (t == null) {
            reply(ex, FAIL, "not a login code", null);
        } else if (System.currentTimeMillis() - t.created > QR_LIFETIME_MS || t.userId != 0) {
            reply(ex, QR_EXPIRED, "the code has expired, refresh it", null);
        } else if (op.equals("check")) {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("loginCode", true);
            d.put("gameName", t.gameName);
            reply(ex, OK, null, d);
        } else if (op.equals("confirm")) {
            t.userId = a.userId;
            reply(ex, OK, null, null);
        } else {
            reply404(ex);
        }
    }

    // ------------------------------------------------------------------ app settings

    private synchronized void app(HttpExchange ex) throws IOException {
        Map<String, String> p = params(ex);
        String host = "http://" + ex.getRequestHeaders().getFirst("Host");
        switch (op(ex)) {
            case "config":
                Map<String, Object> c = new LinkedHashMap<>();
                for (Map.Entry<String, String> e : config.entrySet()) {
                    c.put(e.getKey(), e.getValue().matches("-?\\d+") ? (Object) Integer.valueOf(e.getValue()) : e.getValue());
                }
                c.put("serviceUrl", host + "/app/customer");
                c.put("backupUrl", host + "/app/customer");
                c.put("forumUrl", host + "/forum/");
                c.put("noticeUrl", host + "/app/notice");
                reply(ex, OK, null, c);
                break;
            case "setConfig":
                config.putAll(p);
                reply(ex, OK, null, null);
                break;
            case "addGame":
                Map<String, Object> g = new LinkedHashMap<>();
                g.put("gameId", games.size() + 1);
                g.put("name", p.get("name"));
                g.put("lastStartTime", System.currentTimeMillis());
                games.add(g);
                reply(ex, OK, null, g);
                break;
            case "games":
                reply(ex, OK, null, games);
                break;
            case "newActivationCode":
                String code = Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
                activationCodes.add(code);
                reply(ex, OK, null, code);
                break;
            case "thirdAddress":
                Map<String, Object> u = new LinkedHashMap<>();
                u.put("loginUrl", host + "/app/third/login");
                u.put("bindUrl", host + "/app/third/bind");
                u.put("passportLoginUrl", host + "/app/third/login");
                reply(ex, OK, null, u);
                break;
            case "tips":
                Acc a = auth(p);
                if (a == null) {
                    reply(ex, TOKEN_INVALID, "token invalid, sign in again", null);
                } else {
                    Map<String, Object> t = new LinkedHashMap<>();
                    t.put("showSeconds", 5);
                    t.put("hideSeconds", 30);
                    t.put("userId", a.userId);
                    t.put("tips", messages.tipsFor(a));
                    reply(ex, OK, null, t);
                }
                break;
            case "customer":
                Acc user = byId(parseLong(p.get("uid")));
                String who = user == null || !p.getOrDefault("token", "").equals(user.token) ? "guest" : user.nick;
                html(ex, "<html><body><h1>Customer service</h1><p>User: " + escape(who) + "</p><p>Role: "
                        + escape(p.getOrDefault("roleId", "")) + " server " + escape(p.getOrDefault("serverId", ""))
                        + "</p></body></html>");
                break;
            default:
                reply404(ex);
        }
    }

    // ------------------------------------------------------------------ HTTP helpers

    private static final Gson GSON = new Gson();

    static String op(HttpExchange ex) {
        String path = ex.getRequestURI().getPath();
        return path.substring(ex.getHttpContext().getPath().length());
    }

    /** Query parameters, plus the form body of a form post. */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        decode(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            decode(new String(body(ex), "UTF-8"), p);
        }
        return p;
    }

    private static void decode(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
    }

    static byte[] body(HttpExchange ex) throws IOException {
        return StubServer.readBody(ex);
    }

    static void reply(HttpExchange ex, int code, String message, Object data) throws IOException {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        m.put("data", data);
        send(ex, "application/json; charset=utf-8", GSON.toJson(m).getBytes("UTF-8"));
    }

    static void html(HttpExchange ex, String page) throws IOException {
        send(ex, "text/html; charset=utf-8", page.getBytes("UTF-8"));
    }

    static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
        StubServer.send(ex, 200, type, bytes);
    }

    static void reply404(HttpExchange ex) throws IOException {
        ex.sendResponseHeaders(404, -1);
        ex.close();
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
