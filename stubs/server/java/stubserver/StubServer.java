// Server stand-in for the app's backend: HTTP on 127.0.0.1 (/api/…, /files/…) plus the Pusher relay on port+1.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Start with {@link #start()} (a free port) and point the app at it with the system property
 * renbero.server = {@link #address()}. The methods below the HTTP part are for tests: they play
 * the parts no screen of this app plays (the gateway, the partner, the admin, the support).
 */
public final class StubServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer http;
    private final PusherRelay relay;
    private final ExecutorService pool;
    private final int port;
    private Store store;
    private Api api;

    private StubServer(HttpServer http, PusherRelay relay, ExecutorService pool) {
        this.http = http;
        this.relay = relay;
        this.pool = pool;
        this.port = http.getAddress().getPort();
        reset();
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
        System.out.println("[stub-server] listening on 127.0.0.1:" + port + ", Pusher relay on " + (port + 1));
    }

    /** Starts on a free port (the relay on the next one). */
    public static StubServer start() {
        return start(0);
    }

    /** Starts on the given port (0 = a free one); the Pusher relay takes port + 1. */
    public static StubServer start(int port) {
        for (int attempt = 0; ; attempt++) {
            try {
                HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                PusherRelay relay = new PusherRelay(http.getAddress().getPort() + 1);
                relay.start();
                if (relay.awaitStart()) {
                    ExecutorService pool = Executors.newCachedThreadPool(r -> {
                        Thread t = new Thread(r, "stub-server");
                        t.setDaemon(true);
                        return t;
                    });
                    return new StubServer(http, relay, pool);
                }
                http.stop(0);
                if (port != 0 || attempt >= 20) throw new IllegalStateException("port " + (http.getAddress().getPort() + 1) + " is taken");
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public int port() {
        return port;
    }

    public int pusherPort() {
        return port + 1;
    }

    /** "127.0.0.1:<port>", the value of the renbero.server system property. */
    public String address() {
        return "127.0.0.1:" + port;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        try {
            relay.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Back to the seed: every change, token, code and upload is dropped. */
    public synchronized void reset() {
        store = Store.load(seed());
        api = new Api(store, "http://127.0.0.1:" + port, relay);
    }

    // ---- for tests

    /** The state the server keeps, for test code in this package. */
    Store store() {
        return store;
    }

    /** The last code the server "sent by SMS" to this mobile (any purpose; an email for type 1 codes), or null. */
    public synchronized String lastCode(String mobile) {
        String code = store.lastCodes.get(Api.mobile(mobile));
        return code != null ? code : store.lastCodes.get(mobile);
    }

    /** The checkout id of the user's newest deposit, or null. */
    public synchronized String lastCheckoutId(int userId) {
        String id = null;
        for (Store.Transaction t : store.transactions) if (t.user_id == userId && t.type == 1 && t.payment_token != null) id = t.payment_token;
        return id;
    }

    /** The room between two users (made if missing). */
    public synchronized int roomBetween(int userA, int userB) {
        return api.room(userA, userB).id;
    }

    /** A text message from fromUserId into the room, published on the relay like one sent by the app; its id. */
    public synchronized int postMessage(int fromUserId, int roomId, String text) {
        Store.Room room = store.room(roomId);
        Store.User from = store.user(fromUserId);
        if (room == null || from == null || (room.user1 != fromUserId && room.user2 != fromUserId)) {
            throw new IllegalArgumentException("user " + fromUserId + " is not in room " + roomId);
        }
        return api.send(from, room, 1, text).id;
    }

    /** The open relay connections subscribed to the channel. */
    public int subscribers(String channel) {
        return relay.subscribers(channel);
    }

    /**
     * Changes an order's status as that user would through orders/update (the partner accepting,
     * delivering…; actingUserId 0 = the admin deciding 11 or 12). Null when done, else the refusal.
     */
    public synchronized String orderAction(int actingUserId, int orderId, int status, String reason) {
        Store.Order o = store.order(orderId);
        if (o == null) return "no order " + orderId;
        try {
            api.changeStatus(actingUserId == 0 ? null : store.user(actingUserId), o, status, reason, reason);
            return null;
        } catch (Api.Fail f) {
            return f.getMessage();
        }
    }

    public synchronized int orderStatus(int orderId) {
        Store.Order o = store.order(orderId);
        return o == null ? -1 : o.status;
    }

    /** The newest order of a customer, or -1. */
    public synchronized int lastOrderId(int customerId) {
        int id = -1;
        for (Store.Order o : store.orders) if (o.user_id == customerId) id = Math.max(id, o.id);
        return id;
    }

    /** The support team answers a ticket (and the owner gets a type 2 notification). */
    public synchronized void supportReply(int ticketId, String text) {
        Store.Ticket t = store.ticket(ticketId);
        api.addReply(t, 0, "Support", text);
        store.notify(t.user_id, 2, t.id, "Ticket #" + t.id, text);
    }

    /** A notification for the user (type 1 general, 2 ticket, 3 order, 4 chat); its id. */
    public synchronized int addNotification(int userId, int type, int refId, String title, String message) {
        return store.notify(userId, type, refId, title, message).id;
    }

    /** One more FAQ, last in the list; its id. */
    public synchronized int addFaq(String question, String answer) {
        Store.Faq f = new Store.Faq();
        f.id = store.newId();
        f.question = new Store.Text(question, null);
        f.answer = new Store.Text(answer, null);
        store.faqs.add(f);
        return f.id;
    }

    /** One more partner (a user of type 2) in a category and sub-category; its id. */
    public synchronized int addPartner(String name, int cityId, int categoryId, int subCategoryId, double rate) {
        Store.User u = new Store.User();
        u.id = store.newId();
        u.type = 2;
        u.name = name;
        u.mobile = "9665" + (20000000 + u.id);
        u.city_id = cityId;
        u.rate = rate;
        u.category_ids.add(categoryId);
        u.sub_category_ids.add(subCategoryId);
        u.created_at = Store.now();
        store.users.add(u);
        return u.id;
    }

    public synchronized int userId(String mobile) {
        Store.User u = store.userByMobile(Api.mobile(mobile));
        return u == null ? -1 : u.id;
    }

    /** Whether the server still takes this token (auth/logout drops it). */
    public synchronized boolean signedIn(String token) {
        return store.tokens.containsKey(token);
    }

    /** A signed-in session without the sign-in screen: the user JSON (with a new token) to save as "userJson". */
    public synchronized String userJson(String mobile) {
        Store.User u = store.userByMobile(Api.mobile(mobile));
        return api.selfJson(u, store.issueToken(u));
    }

    // ---- HTTP

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int code = 200;
        String outcome = "error";
        try {
            if (path.startsWith("/files/")) {
                code = serveFile(ex, path);
                outcome = code == 200 ? "file" : "not found";
                return;
            }
            Request r = new Request(ex);
            JsonObject out;
            synchronized (this) {
                out = path.startsWith("/api/") ? api.handle(r, path.substring(5)) : null;
            }
            if (out == null) {
                code = 404;
                out = error("No such endpoint: " + r.method + " " + path);
            }
            JsonObject status = out.getAsJsonObject("status");
            outcome = status.get("status").getAsString();
            if (!"success".equals(outcome)) outcome += " (" + status.get("message").getAsString() + ")";
            send(ex, code, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            outcome = "error (" + e + ")";
            send(ex, code, "application/json; charset=utf-8", GSON.toJson(error("Server error: " + e)).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
            System.out.println("[stub-server] " + ex.getRequestMethod() + " " + path + " " + code + " " + outcome);
        }
    }

    private static JsonObject error(String message) {
        JsonObject status = new JsonObject();
        status.addProperty("status", "error");
        status.addProperty("message", message);
        JsonObject out = new JsonObject();
        out.add("status", status);
        return out;
    }

    /** Uploads as kept; any /files/img/<name>.png is a small generated picture. */
    private int serveFile(HttpExchange ex, String path) throws IOException {
        Request.readAll(ex.getRequestBody());
        Store.Stored f;
        synchronized (this) {
            f = store.uploads.get(path);
        }
        if (f != null) {
            send(ex, 200, f.contentType, f.data);
        } else if (path.startsWith("/files/img/") && path.endsWith(".png")) {
            send(ex, 200, "image/png", png(path.hashCode()));
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return 404;
        }
        return 200;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A 64×64 PNG: two colours from the seed, top and bottom. */
    static byte[] png(int seed) {
        int w = 64, h = 64;
        int c1 = 0x404040 | (seed & 0xBFBFBF), c2 = c1 ^ 0x7F7F7F;
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    int c = y < h / 2 ? c1 : c2;
                    for (int x = 0; x < w; x++) {
                        z.write(c >> 16);
                        z.write(c >> 8);
                        z.write(c);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** seed.json next to this class on the class path; the system property stubserver.seed names another file. */
    private static InputStream seed() {
        try {
            String file = System.getProperty("stubserver.seed");
            if (file != null) return new FileInputStream(file);
            InputStream in = StubServer.class.getResourceAsStream("seed.json");
            if (in != null) return in;
            return new FileInputStream(new File("stubs/server/data/stubserver/seed.json"));
        } catch (IOException e) {
            throw new IllegalStateException("seed.json not found", e);
        }
    }

    /** Starts on the port given (default 0: a free one), prints it and serves until killed. */
    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("PORT " + server.port());
        System.out.println("Run the app with -Drenbero.server=" + server.address());
    }
}
