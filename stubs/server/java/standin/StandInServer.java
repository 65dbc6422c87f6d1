package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the outside planning web API, its sign-in (OAuth 2 authorize page and token
 * endpoint), its file upload host and its file downloads, and the push service of peer sessions
 * (PushServer), and the live-update socket of each organisation's channel: one HTTPS server on
 * 127.0.0.1:443 that the made-up host names resolve to (see the test-tls build step). Data comes from standin/seed.json and changes with the calls. The public
 * methods other than start and shutdown are controls for tests.
 */
public class StandInServer {

    private static final String API_HOST = "api.app.example", API_STAGING_HOST = "api-staging.app.example",
            UPLOAD_HOST = "upload.app.example";
    /** The push service's hosts: the cluster the presence sessions name, and the client's default */
    private static final Set<String> PUSH_HOSTS = Set.of("ws-us2.pusher.com", "ws.pusherapp.com");
    private static final Set<String> LIVE_UPDATE_HOSTS = Set.of("push.app.example", "push-staging.app.example");
    /** The live-update events of the plan namespace by the changed resource's type: on create, update and delete */
    private static final Map<String, String[]> LIVE_UPDATE_EVENTS = Map.of(
            "Plan", new String[]{null, "plan_update", null},
            "Item", new String[]{"create_item", "update_item", "destroy_item"},
            "ItemTime", new String[]{"update_plan_item_time", "update_plan_item_time", null},
            "Attachment", new String[]{"add_item_attachment", "add_item_attachment", "remove_item_attachment"},
            "PlanNote", new String[]{"create_plan_note", "update_plan_note", "destroy_plan_note"},
            "PlanTime", new String[]{"add_plan_time", "update_plan_time", "remove_plan_time"},
            "PlanPerson", new String[]{"add_plan_person", "update_plan_person", "remove_plan_person"},
            "NeededPosition", new String[]{"needed_position_quantity", "needed_position_quantity", "needed_position_destroyed"});

    /** One request as received */
    public static final class Call {
        public final String method, host, path, query, body;

        Call(String method, String host, String path, String query, String body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }

    private static final class Token {
        String access, refresh;
        final String person, org;
        final long createdAt = Instant.now().getEpochSecond();
        boolean revoked, expired;

        Token(String access, String refresh, String person, String org) {
            this.access = access;
            this.refresh = refresh;
            this.person = person;
            this.org = org;
        }
    }

    private static final class Failure {
        final String path;
        int times;
        final int status;
        final String[] headers;

        Failure(String path, int times, int status, String[] headers) {
            this.path = path;
            this.times = times;
            this.status = status;
            this.headers = headers;
        }
    }

    /** Kept so that its level stays: one log line per request is left out */
    private static final Logger SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());

    private final SecureRandom random = new SecureRandom();
    private MockWebServer server;
    private JsonObject seed;
    private Store store;
    private final Map<String, Token> tokens = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final List<Call> calls = new ArrayList<>();
    private final List<Failure> failures = new ArrayList<>();
    private final List<JsonObject> liveUpdates = new ArrayList<>();
    /** The open live-update sockets by channel */
    private final Map<String, List<WebSocket>> liveUpdateSockets = new HashMap<>();
    private final Map<String, long[]> rateWindows = new HashMap<>();
    private int rateLimit = 100, ratePeriod = 20;
    private String signInAs;
    private final PushServer push;

    public StandInServer() {
        reset();
        push = new PushServer(seed.getAsJsonObject("pusher"));
    }

    /** Starts serving on 127.0.0.1:443 (or the loopback address in standin.ip) with the cert the build made in ${tls.dir} */
    public void start() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("tls.dir", "target/test-tls") + "/server.p12")) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        SERVER_LOG.setLevel(Level.WARNING);
        server = new MockWebServer();
        server.useHttps(ctx.getSocketFactory(), false);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return StandInServer.this.dispatch(request);
            }
        });
        server.start(InetAddress.getByName(System.getProperty("standin.ip", "127.0.0.1")), 443);
    }

    public void shutdown() throws IOException {
        if (server != null) {
            server.shutdown();
            server = null;
        }
    }

    /** Runs the stand-in until the process is stopped (-Dtls.dir names the cert's folder) */
    public static void main(String[] args) throws Exception {
        new StandInServer().start();
        System.out.println("stand-in server on https://" + System.getProperty("standin.ip", "127.0.0.1") + ":443");
        Thread.currentThread().join();
    }

    // ---- controls for tests

    /** Back to the seed data, the seed's tokens, and no recorded calls or planned failures */
    public synchronized void reset() {
        try (InputStreamReader r = new InputStreamReader(StandInServer.class.getResourceAsStream("/standin/seed.json"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        store = new Store(seed, new Files());
        tokens.clear();
        for (JsonElement t : seed.getAsJsonArray("tokens")) {
            JsonObject o = t.getAsJsonObject();
            add(new Token(o.get("access_token").getAsString(), o.get("refresh_token").getAsString(),
                    o.get("person").getAsString(), o.get("org").getAsString()));
        }
        codes.clear();
        calls.clear();
        failures.clear();
        liveUpdates.clear();
        rateWindows.clear();
        signInAs = null;
    }

    /** The base data (seed.json) as loaded */
    public synchronized JsonObject seed() {
        return seed.deepCopy();
    }

    /** Makes the authorize page sign this person in at once (null: show the page) */
    public synchronized void signInAs(String personId) {
        signInAs = personId;
    }

    /** A new access token for a seeded person */
    public synchronized String issueToken(String personId) {
        return issue(store.find("Person", personId)).access;
    }

    /** The token (access or refresh) and its pair are refused from now on */
    public synchronized void revokeToken(String token) {
        for (Token t : tokens.values()) {
            if (token.equals(t.access) || token.equals(t.refresh)) {
                t.revoked = true;
            }
        }
    }

    /** The access token is refused as expired from now on; its refresh token still works */
    public synchronized void expireToken(String accessToken) {
        tokens.get(accessToken).expired = true;
    }

    /**
     * The next calls to path (without the query, e.g. "/services/v2/me") answer status, with
     * headers given as name, value, … (e.g. 429, "Retry-After", "2").
     */
    public synchronized void failNext(String path, int times, int status, String... headers) {
        failures.add(new Failure(path, times, status, headers));
    }

    /** Requests allowed per person in each period (100 in 20 s at first); counting starts again */
    public synchronized void setRateLimit(int limit, int periodSeconds) {
        rateLimit = limit;
        ratePeriod = periodSeconds;
        rateWindows.clear();
    }

    /** How many requests went to path (without the query; a trailing slash does not count) */
    public synchronized int requestCount(String path) {
        return requestCount(null, path);
    }

    public synchronized int requestCount(String method, String path) {
        int n = 0;
        for (Call c : calls) {
            if ((method == null || method.equals(c.method)) && trim(c.path).equals(trim(path))) {
                n++;
            }
        }
        return n;
    }

    public synchronized List<Call> requests() {
        return new ArrayList<>(calls);
    }

    /** A stored resource as {type, id, attributes, relationships, organization}, or null */
    public synchronized JsonObject resource(String type, String id) {
        Store.Res r = store.find(type, id);
        return r == null ? null : r.toJson();
    }

    public synchronized List<JsonObject> resources(String type) {
        List<JsonObject> list = new ArrayList<>();
        for (Store.Res r : store.ofType(null, type)) {
            list.add(r.toJson());
        }
        return list;
    }

    /** The bodies POSTed to live_updates, with "person" added */
    public synchronized List<JsonObject> liveUpdates() {
        return new ArrayList<>(liveUpdates);
    }

    /** How many live-update sockets are open */
    public synchronized int liveUpdateSocketCount() {
        int n = 0;
        for (List<WebSocket> sockets : liveUpdateSockets.values()) {
            n += sockets.size();
        }
        return n;
    }

    /** Cuts the push service's connections of this presence member (a session's peer id), as a lost network does */
    public void cutPushConnections(String userId) {
        push.cut(userId);
    }

    /** A served file's bytes by its URL or path (/files/…), or null */
    public synchronized byte[] file(String url) {
        return store.files.bytes.get(url.replaceFirst("^https://[^/]+", ""));
    }

    // ---- serving

    private synchronized MockResponse dispatch(RecordedRequest r) {
        String host = r.getHeader("Host") != null ? r.getHeader("Host") : r.getHeader(":authority");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        String target = r.getPath();
        String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
        String query = target.contains("?") ? target.substring(target.indexOf('?') + 1) : "";
        byte[] body = r.getBody().readByteArray();
        calls.add(new Call(r.getMethod(), host, path, query, new String(body, StandardCharsets.UTF_8)));
        if (PUSH_HOSTS.contains(host) && path.startsWith("/app/") && "websocket".equalsIgnoreCase(r.getHeader("Upgrade"))) {
            return push.upgrade(target);
        }
        if (LIVE_UPDATE_HOSTS.contains(host) && path.startsWith("/ws/") && "websocket".equalsIgnoreCase(r.getHeader("Upgrade"))) {
            return liveUpdateSocket(path.substring(4));
        }
        for (Failure f : failures) {
            if (f.times > 0 && trim(f.path).equals(trim(path))) {
                f.times--;
                MockResponse m = error(f.status, "planned failure");
                for (int i = 0; i + 1 < f.headers.length; i += 2) {
                    m.setHeader(f.headers[i], f.headers[i + 1]);
                }
                return m;
            }
        }
        try {
            if (path.startsWith("/files/") && "GET".equals(r.getMethod())) {
                byte[] data = store.files.bytes.get(path);
                return data == null ? error(404, "no such file")
                        : new MockResponse().setHeader("Content-Type", store.files.types.get(path)).setBody(new okio.Buffer().write(data));
            }
            Map<String, List<String>> q = params(query);
            if ((API_HOST.equals(host) || API_STAGING_HOST.equals(host)) && path.startsWith("/oauth/")) {
                if (contentType(r).startsWith("application/x-www-form-urlencoded")) {
                    q.putAll(params(new String(body, StandardCharsets.UTF_8)));
                }
                return oauth(path, q);
            }
            if (!API_HOST.equals(host) && !API_STAGING_HOST.equals(host) && !UPLOAD_HOST.equals(host)) {
                return error(404, "unknown host " + host);
            }
            String auth = r.getHeader("Authorization");
            Token t = auth == null ? null : tokens.get(auth.replaceFirst("^Bearer ", ""));
            if (t == null || t.revoked || t.expired) {
                return error(401, t == null ? "unknown token" : t.revoked ? "token revoked" : "token expired");
            }
            long nowMs = System.currentTimeMillis();
            long[] w = rateWindows.computeIfAbsent(t.person, k -> new long[]{nowMs, 0});
            if (nowMs - w[0] >= ratePeriod * 1000L) {
                w[0] = nowMs;
                w[1] = 0;
            }
            w[1]++;
            MockResponse m;
            if (w[1] > rateLimit) {
                m = error(429, "rate limit exceeded").setHeader("Retry-After", Math.max(1, (w[0] + ratePeriod * 1000L - nowMs + 999) / 1000));
            } else {
                Store.Ctx c = new Store.Ctx(t.org, store.get(t.org, "Person", t.person), "https://" + host);
                String text = new String(body, StandardCharsets.UTF_8).trim();
                JsonObject in = text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
                m = UPLOAD_HOST.equals(host) ? upload(c, path, contentType(r), body) : api(c, r.getMethod(), path, target, q, in);
            }
            return m.setHeader("X-PCO-API-Request-Rate-Limit", rateLimit)
                    .setHeader("X-PCO-API-Request-Rate-Period", ratePeriod)
                    .setHeader("X-PCO-API-Request-Rate-Count", Math.min(w[1], rateLimit));
        } catch (RuntimeException e) {
            e.printStackTrace();
            return error(400, String.valueOf(e));
        }
    }

    private MockResponse api(Store.Ctx c, String method, String path, String target, Map<String, List<String>> q, JsonObject in) {
        JsonObject data = in.has("data") && in.get("data").isJsonObject() ? in.getAsJsonObject("data") : new JsonObject();
        if (path.matches("/switch_account/[^/]+") && "POST".equals(method)) {
            return switchAccount(c, path.substring(path.lastIndexOf('/') + 1));
        }
        String rest = path.startsWith("/services/v2") ? path.substring(12) : path.startsWith("/people/v2") ? path.substring(10) : null;
        if (rest == null) {
            return error(404, "unknown path");
        }
        List<String> segs = new ArrayList<>();
        for (String s : rest.split("/")) {
            if (!s.isEmpty()) {
                segs.add(URLDecoder.decode(s, StandardCharsets.UTF_8));
            }
        }
        if (!segs.isEmpty() && "me".equals(segs.get(0))) {
            segs.set(0, c.me.id);
            segs.add(0, "people");
        }
        Set<String> include = Store.includes(q);
        if (segs.isEmpty()) {
            return "GET".equals(method) ? json(200, store.document(c, store.get(c.org, "Organization", c.org), include)) : error(405, method);
        }
        Store.Res parent = null;
        for (int i = 0; i < segs.size(); i += 2) {
            String name = segs.get(i);
            String type = Store.TYPES.get(name);
            if (type == null) {
                return i == segs.size() - 1 && "POST".equals(method) ? action(c, name, parent, data) : error(404, "unknown path");
            }
            if (i + 1 == segs.size()) {
                if ("GET".equals(method)) {
                    return json(200, store.list(c, store.children(c, parent, name), q, c.base + target, parent));
                }
                if (!"POST".equals(method)) {
                    return error(405, method);
                }
                Store.Res r = store.create(c.org, type, data, parent, (parent == null ? path.substring(0, path.length() - rest.length()) : parent.path) + "/" + name);
                created(c, r);
                liveUpdate(r, 0);
                return json(201, store.document(c, r, include));
            }
            Store.Res r = store.get(c.org, type, segs.get(i + 1));
            if (r == null || (parent == null ? false : !store.children(c, parent, name).contains(r))) {
                return error(404, type + " " + segs.get(i + 1) + " not found");
            }
            parent = r;
        }
        switch (method) {
            case "GET":
                return json(200, store.document(c, parent, include));
            case "PATCH":
                store.update(parent, data);
                if ("Drawing".equals(parent.type)) {
                    drawingFile(parent);
                    parent.attributes.addProperty("version", parent.attributes.get("version").getAsInt() + 1);
                }
                liveUpdate(parent, 1);
                return json(200, store.document(c, parent, include));
            case "DELETE":
                store.delete(parent);
                liveUpdate(parent, 2);
                return new MockResponse().setResponseCode(204);
            default:
                return error(405, method);
        }
    }

    /** What the API fills in on a new resource */
    private void created(Store.Ctx c, Store.Res r) {
        String now = Store.ISO.format(Instant.now());
        r.attributes.addProperty("created_at", now);
        r.attributes.addProperty("updated_at", now);
        if ("Zoom".equals(r.type) || "Drawing".equals(r.type)) {
            r.relationships.add("person", Store.ref(c.me));
        }
        if ("Drawing".equals(r.type)) {
            r.attributes.addProperty("person_name", c.me.attr("name"));
            r.attributes.addProperty("status", "ready");
            r.attributes.addProperty("version", 1);
            drawingFile(r);
        }
        if ("Item".equals(r.type)) {
            int last = 0;
            for (Store.Res x : store.children(c, r.parent, "items")) {
                if (x != r && x.attributes.has("sequence")) {
                    last = Math.max(last, x.attributes.get("sequence").getAsInt());
                }
            }
            r.attributes.addProperty("sequence", last + 1);
            for (Store.Res key : store.targets(r, "key")) {
                r.attributes.addProperty("key_name", key.attr("starting_key"));
            }
        }
    }

    private void drawingFile(Store.Res drawing) {
        byte[] data = store.files.bytes.get("/files/uploads/" + drawing.attr("package_identifier"));
        drawing.attributes.addProperty("package_hash", data == null ? null : Files.md5(data));
        drawing.attributes.addProperty("uploaded_at", Store.ISO.format(Instant.now()));
    }

    private MockResponse action(Store.Ctx c, String name, Store.Res on, JsonObject data) {
        JsonObject attributes = data.has("attributes") ? data.getAsJsonObject("attributes") : new JsonObject();
        String type = on == null ? "" : on.type;
        String now = Store.ISO.format(Instant.now());
        switch (type + "/" + name) {
            case "Attachment/open":
            case "Attachment/preview": {
                String url = on.attr("url");
                if (url == null) {
                    return error(404, "no file");
                }
                played(c, on, now);
                // a served file's path, or an outside address (a video) as it is
                return activity(c, on, name, url.startsWith("/") ? c.base + url : url);
            }
            case "Drawing/open": {
                JsonObject a = new JsonObject();
                a.addProperty("url", c.base + "/files/uploads/" + on.attr("package_identifier"));
                return json(200, single("DrawingActivity", store.newId(), a, null));
            }
            case "Attachment/last_played": {
                Store.Res p = mine(c, "AttachmentLastPlayed", on);
                return json(200, p == null ? single(null, null, null, null) : store.document(c, p, new LinkedHashSet<>()));
            }
            case "Attachment/skip": {
                Store.Res s = mine(c, "SkippedAttachment", on);
                if (s == null) {
                    s = store.create(c.org, "SkippedAttachment", new JsonObject(), null, "/services/v2/skipped_attachments");
                    s.relationships.add("person", Store.ref(c.me));
                    s.relationships.add("attachment", Store.ref(on));
                }
                s.attributes.addProperty("skipped", attributes.get("skip").getAsBoolean());
                return json(200, store.document(c, s, new LinkedHashSet<>()));
            }
            case "Person/skip_filter": {
                JsonArray out = new JsonArray();
                JsonElement asked = data.getAsJsonObject("relationships").getAsJsonObject("attachment").get("data");
                for (JsonElement ref : asked.getAsJsonArray()) {
                    Store.Res a = store.get(c.org, "Attachment", ref.getAsJsonObject().get("id").getAsString());
                    Store.Res s = a == null ? null : mine(c, "SkippedAttachment", a);
                    if (s != null && s.attributes.get("skipped").getAsBoolean()) {
                        out.add(store.render(c, s, new LinkedHashSet<>()));
                    }
                }
                JsonObject doc = new JsonObject();
                doc.add("data", out);
                return json(200, doc);
            }
            case "Plan/item_reorder": {
                JsonArray sequence = attributes.getAsJsonArray("sequence");
                for (int i = 0; i < sequence.size(); i++) {
                    Store.Res item = store.get(c.org, "Item", sequence.get(i).getAsString());
                    if (item == null || !store.pointsTo(item, on)) {
                        return error(422, "item " + sequence.get(i).getAsString() + " is not in plan " + on.id);
                    }
                    item.attributes.addProperty("sequence", i + 1);
                }
                liveUpdate(on, "plan_item_reorder");
                return new MockResponse().setResponseCode(204);
            }
            case "Person/pusher_channel_auth":
                return pusherAuth(c, attributes);
            case "Person/generate_identifier": {
                JsonObject a = new JsonObject();
                a.addProperty("encrypted_identifier", hmac("identifier-secret", on.id));
                return json(200, single("EncryptedIdentifier", on.id, a, null));
            }
            case "Person/last_login_update":
                on.attributes.addProperty("logged_in_at", now);
                return new MockResponse().setResponseCode(204);
            case "/chord_chart_transpose": {
                Store.Res a = store.get(c.org, "Attachment", attributes.get("attachment_id").getAsString());
                if (a == null || !a.attributes.has("url") || !"application/pdf".equals(store.files.types.get(a.attr("url")))) {
                    return error(422, "not a chart");
                }
                String prompt = attributes.get("transpose_prompt").getAsString();
                String title = a.attr("filename").replaceFirst("\\.pdf$", "") + " in " + prompt;
                String path = store.files.put("/files/transposed/" + store.newId() + "/" + URLEncoder.encode(title, StandardCharsets.UTF_8).replace("+", "%20") + ".pdf",
                        Files.pdf(title, Files.pageCount(store.files.bytes.get(a.attr("url")))), "application/pdf");
                return activity(c, a, "transpose", c.base + path);
            }
            case "/live_updates": {
                JsonObject update = data.deepCopy();
                update.addProperty("person", c.me.id);
                liveUpdates.add(update);
                // published on the public app's channels, which the app's public sessions listen to
                push.publish(seed.getAsJsonObject("pusher").getAsJsonObject("public").get("key").getAsString(),
                        attributes.get("channel").getAsString(), attributes.get("event").getAsString(), String.valueOf(attributes.get("data")));
                return new MockResponse().setResponseCode(204);
            }
            default:
                return error(404, "unknown action " + name);
        }
    }

    // ---- live updates

    /** The socket of an organisation's channel, live_update_v2_{legacy id}_{secret}; other channels are refused */
    private MockResponse liveUpdateSocket(String channel) {
        for (Store.Res org : store.ofType(null, "Organization")) {
            if (channel.equals(liveUpdateChannel(org))) {
                return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket socket, Response response) {
                        synchronized (StandInServer.this) {
                            liveUpdateSockets.computeIfAbsent(channel, k -> new ArrayList<>()).add(socket);
                        }
                    }

                    @Override
                    public void onClosing(WebSocket socket, int code, String reason) {
                        socket.close(1000, null);
                        onFailure(socket, null, null);
                    }

                    @Override
                    public void onFailure(WebSocket socket, Throwable t, Response response) {
                        synchronized (StandInServer.this) {
                            liveUpdateSockets.getOrDefault(channel, new ArrayList<>()).remove(socket);
                        }
                    }
                });
            }
        }
        return error(404, "no channel " + channel);
    }

    private static String liveUpdateChannel(Store.Res org) {
        return "live_update_v2_" + org.attr("legacy_id") + "_" + org.attr("secret");
    }

    /** A resource was created (0), updated (1) or deleted (2): its plan's organisation hears of it */
    private void liveUpdate(Store.Res r, int change) {
        String[] events = LIVE_UPDATE_EVENTS.get(r.type);
        if (events != null) {
            liveUpdate(r, events[change]);
        }
    }

    /**
     * Sends the event to the sockets of the channel of the organisation whose plan holds r, with
     * the ids that the app's parser of the event reads: the service type, plan and item, and r's
     * own id (also as {type}_id, e.g. plan_person_id), and its person's.
     */
    private void liveUpdate(Store.Res r, String event) {
        Store.Res item = "Item".equals(r.type) ? r : null;
        for (String name : new String[]{"item", "attachable"}) {
            for (Store.Res t : store.targets(r, name)) {
                item = "Item".equals(t.type) ? t : item;
            }
        }
        Store.Res plan = "Plan".equals(r.type) ? r : null;
        for (Store.Res t : store.targets(item != null ? item : r, "plan")) {
            plan = t;
        }
        if (event == null || plan == null) {
            return;
        }
        JsonObject a = new JsonObject();
        for (Store.Res serviceType : store.targets(plan, "service_type")) {
            a.addProperty("service_type_id", Integer.parseInt(serviceType.id));
        }
        a.addProperty("plan_id", Integer.parseInt(plan.id));
        if (item != null) {
            a.addProperty("item_id", Integer.parseInt(item.id));
        }
        a.addProperty("id", Integer.parseInt(r.id));
        a.addProperty(Store.snake(r.type) + "_id", Integer.parseInt(r.id));
        for (Store.Res person : store.targets(r, "person")) {
            a.addProperty("person_id", Integer.parseInt(person.id));
        }
        StringBuilder type = new StringBuilder();
        for (String word : event.split("_")) {
            type.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        JsonObject text = new JsonObject();
        text.addProperty("event", event);
        text.addProperty("namespace", "plan");
        text.add("data", single(type + "LiveEvent", store.newId(), a, null));
        String channel = liveUpdateChannel(store.get(plan.org, "Organization", plan.org));
        JsonObject message = new JsonObject();
        message.addProperty("channel", channel);
        message.add("text", text);
        for (WebSocket socket : liveUpdateSockets.getOrDefault(channel, new ArrayList<>())) {
            socket.send(message.toString());
        }
    }

    /** The caller's record of an attachment (skip, last played) */
    private Store.Res mine(Store.Ctx c, String type, Store.Res attachment) {
        for (Store.Res r : store.ofType(c.org, type)) {
            if (store.targets(r, "person").contains(c.me) && store.targets(r, "attachment").contains(attachment)) {
                return r;
            }
        }
        return null;
    }

    /** Opening a file counts as playing it, which last_played then tells */
    private void played(Store.Ctx c, Store.Res attachment, String now) {
        Store.Res p = mine(c, "AttachmentLastPlayed", attachment);
        if (p == null) {
            p = store.create(c.org, "AttachmentLastPlayed", new JsonObject(), null, "/services/v2/last_played");
            p.relationships.add("person", Store.ref(c.me));
            p.relationships.add("attachment", Store.ref(attachment));
        }
        p.attributes.addProperty("last_played_on", now);
    }

    private MockResponse activity(Store.Ctx c, Store.Res attachment, String kind, String url) {
        JsonObject a = new JsonObject();
        a.addProperty("activity_type", kind);
        a.addProperty("attachment_url", url);
        JsonObject rel = new JsonObject();
        JsonObject d = new JsonObject();
        d.add("data", Store.ref(attachment));
        rel.add("attachment", d);
        return json(200, single("AttachmentActivity", store.newId(), a, rel));
    }

    /**
     * Signs socket_id:channel_name (and, for presence channels, the channel data) with the push
     * service's app secret from the seed, as the push service checks it.
     */
    private MockResponse pusherAuth(Store.Ctx c, JsonObject attributes) {
        JsonObject app = seed.getAsJsonObject("pusher").getAsJsonObject(c.base.contains(API_STAGING_HOST) ? "staging" : "production");
        String channel = attributes.get("channel_name").getAsString();
        String toSign = attributes.get("socket_id").getAsString() + ":" + channel;
        JsonObject a = new JsonObject();
        if (channel.startsWith("presence-")) {
            JsonObject channelData = new JsonObject();
            channelData.add("user_id", attributes.get("user_id"));
            channelData.add("user_info", attributes.has("user_info") ? attributes.get("user_info") : new JsonObject());
            toSign += ":" + channelData;
            a.addProperty("channel_data", channelData.toString());
        }
        a.addProperty("auth", app.get("key").getAsString() + ":" + hmac(app.get("secret").getAsString(), toSign));
        return json(200, single("PusherChannelAuthorization", store.newId(), a, null));
    }

    private MockResponse switchAccount(Store.Ctx c, String personId) {
        boolean linked = false;
        for (Store.Res p : store.children(c, c.me, "connected_people")) {
            linked |= p.id.equals(personId);
        }
        Store.Res target = store.find("Person", personId);
        if (!linked || target == null) {
            return error(404, "no linked account " + personId);
        }
        Token t = issue(target);
        return json(200, single("AccessToken", t.access, tokenJson(t), null));
    }

    private MockResponse upload(Store.Ctx c, String path, String contentType, byte[] body) {
        Object[] part = contentType.startsWith("multipart/form-data") ? Files.firstPart(contentType, body) : null;
        if (!"/v2/files".equals(trim(path)) || part == null) {
            return error(part == null ? 422 : 404, "expected a multipart upload to /v2/files");
        }
        byte[] data = (byte[]) part[2];
        Store.Res f = store.create(c.org, "File", new JsonObject(), null, "/v2/files");
        store.files.put("/files/uploads/" + f.id, data, (String) part[1]);
        f.attributes.addProperty("name", (String) part[0]);
        f.attributes.addProperty("content_type", (String) part[1]);
        f.attributes.addProperty("file_size", data.length);
        f.attributes.addProperty("md5", Files.md5(data));
        f.attributes.addProperty("source_ip", "127.0.0.1");
        f.attributes.addProperty("expires_at", Store.ISO.format(Instant.now().plusSeconds(86400)));
        JsonObject doc = new JsonObject();
        JsonArray list = new JsonArray();
        list.add(store.render(c, f, new LinkedHashSet<>()));
        doc.add("data", list);
        return json(201, doc);
    }

    // ---- sign-in

    private MockResponse oauth(String path, Map<String, List<String>> q) {
        if ("/oauth/authorize".equals(path)) {
            String personId = Store.first(q, "person_id") != null ? Store.first(q, "person_id") : signInAs;
            String redirect = Store.first(q, "redirect_uri");
            // A missing redirect_uri or a response_type other than code both get a 400 here. No
            // client_id is read, and any redirect_uri is taken as given. An OAuth 2 server instead
            // checks the client and its registered redirect URI. When only the response type is
            // wrong, it sends the user back to that URI with error=unsupported_response_type.
            if (redirect == null || !"code".equals(Store.first(q, "response_type"))) {
                return error(400, "redirect_uri and response_type=code are needed");
            }
            if (personId == null) {
                StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><title>Sign in</title></head><body><h1>Sign in</h1><ul>");
                for (Store.Res p : store.ofType(null, "Person")) {
                    html.append("<li><a href=\"/oauth/authorize?").append(form(q)).append("&amp;person_id=").append(p.id).append("\">")
                            .append(p.attr("name")).append(" (").append(store.get(p.org, "Organization", p.org).attr("name")).append(")</a></li>");
                }
                return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(html.append("</ul></body></html>").toString());
            }
            if (store.find("Person", personId) == null) {
                return error(400, "no person " + personId);
            }
            String code = hex(16);
            codes.put(code, personId);
            String state = Store.first(q, "state");
            return new MockResponse().setResponseCode(302).setHeader("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code
                    + (state == null ? "" : "&state=" + URLEncoder.encode(state, StandardCharsets.UTF_8)));
        }
        if ("/oauth/token".equals(path)) {
            // Neither grant reads or checks client_id, client_secret or redirect_uri. An OAuth 2
            // token endpoint must identify the client, and for a code grant it must match the
            // redirect_uri given at authorize.
            String grant = Store.first(q, "grant_type");
            Token t = null;
            if ("authorization_code".equals(grant)) {
                String personId = codes.remove(String.valueOf(Store.first(q, "code")));
                t = personId == null ? null : issue(store.find("Person", personId));
            } else if ("refresh_token".equals(grant)) {
                for (Token old : tokens.values()) {
                    if (old.refresh != null && old.refresh.equals(Store.first(q, "refresh_token")) && !old.revoked) {
                        old.refresh = null;
                        t = issue(store.get(old.org, "Person", old.person));
                        break;
                    }
                }
            } else {
                return json(400, oauthError("unsupported_grant_type"));
            }
            return t == null ? json(400, oauthError("invalid_grant")) : json(200, tokenJson(t));
        }
        return error(404, "unknown path");
    }

    private static JsonObject oauthError(String code) {
        JsonObject o = new JsonObject();
        o.addProperty("error", code);
        o.addProperty("error_description", "The provided authorization grant is invalid, expired, revoked or was issued to another client.");
        return o;
    }

    private Token issue(Store.Res person) {
        return add(new Token("at-" + hex(20), "rt-" + hex(20), person.id, person.org));
    }

    private Token add(Token t) {
        tokens.put(t.access, t);
        return t;
    }

    private static JsonObject tokenJson(Token t) {
        JsonObject o = new JsonObject();
        o.addProperty("access_token", t.access);
        o.addProperty("token_type", "bearer");
        // expires_in always says 7200, yet a token here never lapses with time; only expireToken
        // or revokeToken makes it refused. Under OAuth 2, the access token stops working once that
        // many seconds have passed.
        o.addProperty("expires_in", 7200);
        o.addProperty("refresh_token", t.refresh);
        o.addProperty("scope", "services people");
        o.addProperty("created_at", t.createdAt);
        return o;
    }

    // ---- helpers

    private static JsonObject single(String type, String id, JsonObject attributes, JsonObject relationships) {
        JsonObject doc = new JsonObject();
        if (type == null) {
            doc.add("data", JsonNull.INSTANCE);
            return doc;
        }
        JsonObject d = new JsonObject();
        d.addProperty("type", type);
        d.addProperty("id", id);
        d.add("attributes", attributes);
        if (relationships != null) {
            d.add("relationships", relationships);
        }
        doc.add("data", d);
        return doc;
    }

    private static MockResponse json(int status, JsonObject body) {
        return new MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
    }

    private static MockResponse error(int status, String detail) {
        JsonObject e = new JsonObject();
        e.addProperty("status", Integer.toString(status));
        e.addProperty("detail", detail);
        JsonArray errors = new JsonArray();
        errors.add(e);
        JsonObject doc = new JsonObject();
        doc.add("errors", errors);
        return json(status, doc);
    }

    private static String contentType(RecordedRequest r) {
        String s = r.getHeader("Content-Type");
        return s == null ? "" : s;
    }

    private static Map<String, List<String>> params(String query) {
        Map<String, List<String>> m = new LinkedHashMap<>();
        for (String p : query.split("&")) {
            if (!p.isEmpty()) {
                String[] kv = p.split("=", 2);
                m.computeIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), k -> new ArrayList<>())
                        .add(kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return m;
    }

    private static String form(Map<String, List<String>> q) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, List<String>> e : q.entrySet()) {
            for (String v : e.getValue()) {
                sb.append(sb.length() > 0 ? "&amp;" : "").append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8))
                        .append('=').append(URLEncoder.encode(v, StandardCharsets.UTF_8));
            }
        }
        return sb.toString();
    }

    private static String trim(String path) {
        return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static String hmac(String secret, String message) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (byte x : mac.doFinal(message.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
