// Stand-in for the membership server behind CommPay.WEB_HOST: a small HTTP server on 127.0.0.1.
// Each request is POST <path>?Action=A&sign=SIGN with the data URL-encoded as the body, SIGN being
// the upper-case MD5 of data + key; a wrong sign gets 403. It records members per package under
// each id a request carries (deviceid, openId, uid) and answers "VALUE&sign=SIGN".
package membership;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class MembershipServer {
    private static final String[] ID_KEYS = {"deviceid", "openId", "uid"};

    private final HttpServer http;
    private final String key;
    private final Map<String, Set<String>> members = new HashMap<>();
    private final Map<String, Set<String>> linkedIds = new HashMap<>();
    // "Action data" of each request whose sign was right, in order
    public final List<String> received = new CopyOnWriteArrayList<>();

    private MembershipServer(int port, String key) throws IOException {
        this.key = key;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/miz_login.jsp", this::handle);
        http.createContext("/test/unreg/accunregii.jsp", this::handle);
    }

    // port 0 takes a free port
    public static MembershipServer start(int port, String key) throws IOException {
        MembershipServer server = new MembershipServer(port, key);
        server.http.start();
        return server;
    }

    public String host() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String data = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8),
                "UTF-8");
        String action = query.get("Action");
        String value = null;
        int code = 403;
        if (sign(data).equals(query.get("sign"))) {
            received.add(action + " " + data);
            value = answer(action, parse(data));
            code = value == null ? 400 : 200;
        }
        byte[] body = value == null ? new byte[0] : (value + "&sign=" + sign(value)).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String action, Map<String, String> data) {
        List<String> ids = new ArrayList<>();
        for (String idKey : ID_KEYS) {
            String id = data.get(idKey);
            if (id != null && !id.isEmpty()) {
                ids.add(id);
            }
        }
        switch (String.valueOf(action)) {
            case "payfini":
                members.computeIfAbsent(data.get("deviceid"), k -> new HashSet<>()).add(data.get("pkg"));
                return "1";
            case "loginfiniVI":
                linkedIds.computeIfAbsent(data.get("openId"), k -> new HashSet<>()).addAll(ids);
                if ("1".equals(data.get("status"))) {
                    for (String id : ids) {
                        members.computeIfAbsent(id, k -> new HashSet<>()).add(data.get("pkg"));
                    }
                }
                return holds(ids, data.get("pkg"));
            case "getstatusVI":
                return holds(ids, data.get("pkg"));
            case "getstatusOH":
                return holds(ids, data.get("pkgs"));
            case "accunreg":
                Set<String> linked = linkedIds.remove(data.get("openId"));
                members.remove(data.get("openId"));
                if (linked != null) {
                    members.keySet().removeAll(linked);
                }
                return "1";
            default:
                return null;
        }
    }

    private String holds(List<String> ids, String pkg) {
        for (String id : ids) {
            if (members.getOrDefault(id, new HashSet<>()).contains(pkg)) {
                return "1";
            }
        }
        return "0";
    }

    private String sign(String text) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest((text + key).getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, md5));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // the object form { k:'v' ,k2:'v2'} (\ escapes the next character) or the query form k=v&k2=v2
    static Map<String, String> parse(String data) {
        Map<String, String> fields = new HashMap<>();
        if (data == null) {
            return fields;
        }
        data = data.trim();
        if (!data.startsWith("{")) {
            for (String pair : data.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
            return fields;
        }
        int at = 1;
        int colon;
        while ((colon = data.indexOf(":'", at)) >= 0) {
            String name = data.substring(at, colon).replace(",", "").trim();
            StringBuilder value = new StringBuilder();
            for (at = colon + 2; at < data.length() && data.charAt(at) != '\''; at++) {
                if (data.charAt(at) == '\\' && at + 1 < data.length()) {
                    at++;
                }
                value.append(data.charAt(at));
            }
            fields.put(name, value.toString());
            at++;
        }
        return fields;
    }
}
