// Stand-in for the Pusher service: a websocket server on 127.0.0.1 speaking the Pusher protocol to pusher-java-client.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Any app key and path are accepted. A client is greeted with pusher:connection_established,
 * a subscribe is answered pusher_internal:subscription_succeeded, a ping pusher:pong; publish
 * sends {"event","channel","data":"<JSON as a string>"} to the channel's subscribers.
 */
final class PusherRelay extends WebSocketServer {
    private final Map<String, Set<WebSocket>> channels = new ConcurrentHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception failure;

    PusherRelay(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
    }

    /** Waits for the listening socket; false when it could not be bound. */
    boolean awaitStart() throws InterruptedException {
        return started.await(10, TimeUnit.SECONDS) && failure == null;
    }

    int subscribers(String channel) {
        Set<WebSocket> subscribers = channels.get(channel);
        return subscribers == null ? 0 : subscribers.size();
    }

    void publish(String channel, String event, String data) {
        String frame = frame(event, channel, data);
        Set<WebSocket> subscribers = channels.get(channel);
        int n = 0;
        if (subscribers != null) {
            for (WebSocket c : subscribers) {
                if (c.isOpen()) {
                    c.send(frame);
                    n++;
                }
            }
        }
        System.out.println("[stub-pusher] " + event + " on " + channel + " to " + n + " subscriber(s)");
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        conn.send(frame("pusher:connection_established", null, "{\"socket_id\":\"1.1\",\"activity_timeout\":120}"));
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        JsonObject msg = JsonParser.parseString(text).getAsJsonObject();
        String event = msg.has("event") ? msg.get("event").getAsString() : "";
        JsonElement data = msg.get("data");
        // The client sends data as an object; accept it as a JSON string too.
        JsonObject d = data == null || data.isJsonNull() ? new JsonObject()
                : data.isJsonObject() ? data.getAsJsonObject() : JsonParser.parseString(data.getAsString()).getAsJsonObject();
        String channel = d.has("channel") ? d.get("channel").getAsString() : null;
        switch (event) {
            case "pusher:subscribe":
                channels.computeIfAbsent(channel, k -> ConcurrentHashMap.newKeySet()).add(conn);
                conn.send(frame("pusher_internal:subscription_succeeded", channel, "{}"));
                System.out.println("[stub-pusher] subscribed " + channel);
                break;
            case "pusher:unsubscribe":
                if (channel != null && channels.containsKey(channel)) channels.get(channel).remove(conn);
                break;
            case "pusher:ping":
                conn.send(frame("pusher:pong", null, "{}"));
                break;
            default:
                break;
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        for (Set<WebSocket> s : channels.values()) s.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            // The server itself failed (the port was taken): report it to awaitStart.
            failure = ex;
            started.countDown();
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    private static String frame(String event, String channel, String data) {
        JsonObject o = new JsonObject();
        o.addProperty("event", event);
        if (channel != null) o.addProperty("channel", channel);
        o.addProperty("data", data);
        return o.toString();
    }
}
