/*
 * Stand-in for the app's cloud (the REST API under the uaa, user and console addresses, and the
 * services beside it), for tests and local runs: a small HTTP server on loopback, on a free port,
 * keeping accounts, sessions and the rest in memory and answering each call from that state. It
 * reaches no real host. Codes it "sends" by SMS or e-mail are printed to its log.
 *
 * start() sets the system property hekr.cloud (the base URL of this server), which the app's
 * address constants read; parts of the API add their routes in install(). Run main() to start it on
 * its own (an optional port argument).
 */
package standin.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import standin.device.DeviceSetup;

public class CloudStandIn {

    /** Error codes in the answers' "code" field (the app's screens check some of them). */
    public static final int BAD_REQUEST = 3400001;
    public static final int NO_ACCOUNT = 3400002;
    public static final int WRONG_CODE = 3400003;
    public static final int ACCOUNT_EXISTS = 3400008;
    public static final int WRONG_PASSWORD = 3400010;
    public static final int BAD_REFRESH_TOKEN = 3400012;

    private static CloudStandIn instance;

    private final HttpServer server;
    private final List<Route> routes = new CopyOnWriteArrayList<>();

    /** Accounts by user id: uid, password, phoneNumber or email, and what the API keeps of them. */
    public final Map<String, JSONObject> accounts = new ConcurrentHashMap<>();
    /**
     * Devices by devTid: devTid, ctrlKey, uid (the owner), deviceName, and what the API and the long
     * connection keep of them.
     */
    public final Map<String, JSONObject> devices = new ConcurrentHashMap<>();
    /** Sessions by access token, and the user id each refresh token belongs to. */
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    /** How long an access token lives, in milliseconds. */
    public volatile long tokenLifetime = 24 * 3600 * 1000L;
    /**
     * How long each answer waits after its log line, in milliseconds: a slow network, so that a
     * test can leave a screen before the answer comes.
     */
    public volatile long delay;
    /** Every log line, for a person or a test to read. */
    public final List<String> log = new CopyOnWriteArrayList<>();

    private static class Session {
        final String uid;
        final long expires;

        Session(String uid, long expires) {
            this.uid = uid;
            this.expires = expires;
        }
    }

    /** A call as a route sees it. */
    public static class Call {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        public final byte[] body;
        final CloudStandIn cloud;

        Call(CloudStandIn cloud, String method, String path, Map<String, String> query, Map<String, String> headers, byte[] body) {
            this.cloud = cloud;
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public JSONObject json() {
            return body.length == 0 ? new JSONObject() : JSON.parseObject(new String(body, StandardCharsets.UTF_8));
        }

        /** The signed-in user's id; a missing, unknown or expired token ends the call with 403. */
        public String uid() {
            String auth = headers.get("authorization");
            Session session = auth == null ? null : cloud.sessions.get(auth.replaceFirst("(?i)^Bearer ", ""));
            if (session == null || session.expires < System.currentTimeMillis()) {
                throw new Answer(403, new JSONObject().fluentPut("status", 403).fluentPut("code", 403).fluentPut("desc", "token expired"));
            }
            return session.uid;
        }
    }

    /** An answer; thrown to end a call early. */
    public static class Answer extends RuntimeException {
        public final int status;
        public final byte[] body;
        public final String type;

        public Answer(int status, Object json) {
            this(status, JSON.toJSONString(json).getBytes(StandardCharsets.UTF_8), "application/json");
        }

        public Answer(int status, byte[] body, String type) {
            super(null, null, false, false);
            this.status = status;
            this.body = body;
            this.type = type;
        }
    }

    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    private static class Route {
        final String method;
        final String path;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.path = path;
            this.handler = handler;
        }

        boolean matches(String method, String path) {
            return this.method.equals(method)
                    && (this.path.endsWith("*") ? path.startsWith(this.path.substring(0, this.path.length() - 1)) : this.path.equals(path));
        }
    }

    private CloudStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::serve);
        install();
        server.start();
    }

    /** Starts the stand-in once (later calls return it) and points the app's addresses at it. */
    public static synchronized CloudStandIn start() {
        if (instance == null) {
            try {
                instance = new CloudStandIn(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            DomainService.start(instance);
            System.setProperty("hekr.cloud", instance.url());
            LongConnection.start(instance);
            DeviceSetup.start(instance);
            Hubs.start();
        }
        return instance;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The routes of each part of the API. */
    private void install() {
        on("POST", "uaa/login", call -> {
            JSONObject body = call.json();
            JSONObject account = findAccount(body.getString("username"));
            if (account == null) {
                throw error(400, NO_ACCOUNT, "account does not exist");
            }
            if (!account.getString("password").equals(body.getString("password"))) {
                throw error(400, WRONG_PASSWORD, "wrong password");
            }
            return newSession(account.getString("uid"));
        });
        on("POST", "uaa/token/refresh", call -> {
            String uid = refreshTokens.remove(String.valueOf(call.json().getString("refresh_token")));
            if (uid == null) {
                throw error(400, BAD_REFRESH_TOKEN, "refresh token is not valid");
            }
            return newSession(uid);
        });
        // A log-out ends that session: its access token and the refresh token it sends.
        on("POST", "uaa/logout", call -> {
            sessions.remove(String.valueOf(call.headers.get("authorization")).replaceFirst("(?i)^Bearer ", ""));
            refreshTokens.remove(String.valueOf(call.json().getString("refresh_token")));
            return null;
        });
        UaaApi.install(this);
        UserApi.install(this);
        DeviceApi.install(this);
        BindApi.install(this);
        H5Api.install(this);
        DnsDetect.install(this);
    }

    /** Adds a route: a method and a path below the base URL, without query; a trailing * matches a prefix. */
    public void on(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    public static Answer error(int status, int code, String desc) {
        return new Answer(status, new JSONObject().fluentPut("code", code).fluentPut("desc", desc).fluentPut("timestamp", System.currentTimeMillis()));
    }

    public void log(String line) {
        log.add(line);
        System.out.println("[cloud] " + line);
    }

    /** The account whose phone number, e-mail or user id is the given name, or null. */
    public JSONObject findAccount(String name) {
        for (JSONObject account : accounts.values()) {
            if (name != null && (name.equals(account.getString("phoneNumber")) || name.equals(account.getString("email")) || name.equals(account.getString("uid")))) {
                return account;
            }
        }
        return null;
    }

    /** The account's name as the cloud shows it to others: its phone number, else its e-mail. */
    public static String accountName(JSONObject account) {
        return account.getString(account.containsKey("phoneNumber") ? "phoneNumber" : "email");
    }

    /** Creates an account with a phone number or an e-mail (whichever the name is) and a password. */
    public JSONObject addAccount(String name, String password) {
        JSONObject account = new JSONObject();
        account.put("uid", UUID.randomUUID().toString().replace("-", "").substring(0, 20));
        account.put(name.contains("@") ? "email" : "phoneNumber", name);
        account.put("password", password);
        accounts.put(account.getString("uid"), account);
        log("account " + name + " created");
        return account;
    }

    /** A new session for the user: the answer of a log-in. */
    public JSONObject newSession(String uid) {
        String token = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        sessions.put(token, new Session(uid, System.currentTimeMillis() + tokenLifetime));
        refreshTokens.put(refresh, uid);
        return new JSONObject().fluentPut("access_token", token).fluentPut("refresh_token", refresh)
                .fluentPut("token_type", "bearer").fluentPut("expires_in", tokenLifetime / 1000).fluentPut("user", uid);
    }

    /** Lets every access token given so far expire (their refresh tokens still work). */
    public void expireTokens() {
        for (Map.Entry<String, Session> entry : sessions.entrySet()) {
            entry.setValue(new Session(entry.getValue().uid, 0));
        }
    }

    /** Ends every session of the user. */
    public void endSessions(String uid) {
        sessions.values().removeIf(s -> s.uid.equals(uid));
        refreshTokens.values().removeIf(u -> u.equals(uid));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            Map<String, String> query = new TreeMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
            }
            Call call = new Call(this, exchange.getRequestMethod(), path, query, headers, readAll(exchange.getRequestBody()));
            answer = error(404, BAD_REQUEST, "no such call: " + call.method + " " + path);
            for (Route route : new ArrayList<>(routes)) {
                if (route.matches(call.method, path)) {
                    Object result = route.handler.handle(call);
                    answer = result instanceof Answer ? (Answer) result : new Answer(200, result == null ? new JSONObject() : result);
                    break;
                }
            }
        } catch (Answer a) {
            answer = a;
        } catch (Exception e) {
            answer = error(500, 500, String.valueOf(e));
        }
        log(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + answer.status);
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        // One connection a call: a call the app cancels late (as a screen closes) then never
        // shuts down a kept-alive connection that a later call has taken over.
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        instance = new CloudStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        LongConnection.start(instance);
        System.out.println("Cloud stand-in at " + instance.url() + " (run the app with -Dhekr.cloud=" + instance.url()
                + " -Dhekr.cloud.ws=" + System.getProperty("hekr.cloud.ws") + ")");
        Thread.currentThread().join();
    }
}
