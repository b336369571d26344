/*
 * Stand-in for the activity server that the web activity pages call through the JS bridge's ajax
 * (com.tortatix.activity.action.ActionDispatcher): apps register their sign secret, and a signed
 * check-in request is verified and counted per app and user, in memory.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public final class ActivityService {
    private static final long MAX_CLOCK_SKEW_SECONDS = 300;

    private final Map<String, String> secrets = new ConcurrentHashMap<>();
    private final Map<String, Integer> checkins = new ConcurrentHashMap<>();

    public void register(StubServer server) {
        // POST appId, secret: the sign info an app hands the activity SDK
        server.handle("/activity/apps", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> params = params(exchange);
                String appId = params.get("appId");
                String secret = params.get("secret");
                if (appId == null || appId.isEmpty() || secret == null || secret.isEmpty()) {
                    reply(exchange, 400, "{\"code\":-2,\"msg\":\"appId and secret required\"}");
                    return;
                }
                secrets.put(appId, secret);
                reply(exchange, 200, "{\"code\":0,\"msg\":\"ok\"}");
            }
        });
        // signed: appId, timestamp, uid, sign; answers the user's check-in count
        server.handle("/activity/checkin", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> params = params(exchange);
                if (!signed(params)) {
                    reply(exchange, 403, "{\"code\":-403,\"msg\":\"bad sign\"}");
                    return;
                }
                String uid = params.get("uid");
                if (uid == null || uid.isEmpty()) {
                    reply(exchange, 400, "{\"code\":-2,\"msg\":\"uid required\"}");
                    return;
                }
                int count = checkins.merge(params.get("appId") + "/" + uid, 1, Integer::sum);
                reply(exchange, 200, "{\"code\":0,\"msg\":\"ok\",\"data\":{\"uid\":\"" + uid
                        + "\",\"count\":" + count + "}}");
            }
        });
    }

    /** sign = md5(the other parameters sorted by name as k=v joined by & + "&key=" + secret) */
    private boolean signed(Map<String, String> params) {
        String secret = params.get("appId") == null ? null : secrets.get(params.get("appId"));
        String sign = params.get("sign");
        if (secret == null || sign == null) {
            return false;
        }
        try {
            long skew = System.currentTimeMillis() / 1000 - Long.parseLong(params.get("timestamp"));
            if (Math.abs(skew) > MAX_CLOCK_SKEW_SECONDS) {
                return false;
            }
        } catch (NumberFormatException e) {
            return false;
        }
        StringBuilder plain = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (!entry.getKey().equals("sign")) {
                plain.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        return md5(plain + "key=" + secret).equals(sign);
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new TreeMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(StubServer.readBody(exchange), StandardCharsets.UTF_8), params);
        return params;
    }

    private static void parse(String query, Map<String, String> params) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                params.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        StubServer.send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
