package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.Field;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.internal.ws.RealWebSocket;
import okhttp3.mockwebserver.MockResponse;

/**
 * Stand-in for the outside push service of peer sessions: its WebSocket endpoint /app/{key}
 * (protocol 5, as the app's Java client speaks it) on the service's host names, served by
 * StandInServer. It knows the app keys in seed.json ("pusher"), answers pings, holds public and
 * presence channels (a private or presence subscription must carry the signature that the web API
 * stand-in's pusher_channel_auth makes with the key's secret), relays client events to the
 * channel's other subscribers, tells presence members who joins and leaves, and sends the events
 * that the web API stand-in's live_updates publishes.
 */
final class PushServer {

    /** One open WebSocket, with its channels and, on presence channels, its member data */
    private static final class Connection {
        final WebSocket socket;
        final String key, socketId;
        final Map<String, JsonObject> channels = new LinkedHashMap<>();

        Connection(WebSocket socket, String key, String socketId) {
            this.socket = socket;
            this.key = key;
            this.socketId = socketId;
        }
    }

    private final Map<String, String> secrets = new HashMap<>();
    private final List<Connection> connections = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    /** apps: seed.json's "pusher" block, {name: {key, secret}} */
    PushServer(JsonObject apps) {
        for (String name : apps.keySet()) {
            secrets.put(apps.getAsJsonObject(name).get("key").getAsString(), apps.getAsJsonObject(name).get("secret").getAsString());
        }
    }

    /** The answer to a WebSocket upgrade of /app/{key}?… */
    MockResponse upgrade(String target) {
        String key = target.replaceFirst("^/app/([^?]*).*$", "$1");
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            private Connection connection;

            @Override
            public void onOpen(WebSocket socket, Response response) {
                connection = open(socket, key);
            }

            @Override
            public void onMessage(WebSocket socket, String text) {
                if (connection != null) {
                    receive(connection, JsonParser.parseString(text).getAsJsonObject());
                }
            }

            @Override
            public void onClosing(WebSocket socket, int code, String reason) {
                socket.close(1000, null);
                close(connection);
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                close(connection);
            }
        });
    }

    /** Sends a server event to every subscriber of the app's channel, as publishing through the service's API does */
    synchronized void publish(String key, String channel, String event, String data) {
        for (Connection c : connections) {
            if (c.key.equals(key) && c.channels.containsKey(channel)) {
                c.socket.send(message(event, channel, data));
            }
        }
    }

    /** Cuts, without a close frame, every connection subscribed as this presence member, as a lost network does */
    synchronized void cut(String userId) {
        for (Connection c : new ArrayList<>(connections)) {
            for (JsonObject member : c.channels.values()) {
                if (member != null && userId.equals(member.get("user_id").getAsString())) {
                    // the server's side of a WebSocket can't be cancelled: its TLS stream is closed under it
                    try {
                        Field streams = RealWebSocket.class.getDeclaredField("streams");
                        streams.setAccessible(true);
                        ((RealWebSocket.Streams) streams.get(c.socket)).sink.close();
                    } catch (ReflectiveOperationException | IOException e) {
                        throw new IllegalStateException(e);
                    }
                    close(c);
                    break;
                }
            }
        }
    }

    private synchronized Connection open(WebSocket socket, String key) {
        if (!secrets.containsKey(key)) {
            socket.send(error(4001, "App key " + key + " not in this cluster"));
            socket.close(4001, "App key not found");
            return null;
        }
        Connection c = new Connection(socket, key, random.nextInt(1_000_000) + "." + random.nextInt(1_000_000));
        connections.add(c);
        JsonObject data = new JsonObject();
        data.addProperty("socket_id", c.socketId);
        data.addProperty("activity_timeout", 120);
        socket.send(message("pusher:connection_established", null, data.toString()));
        return c;
    }

    private synchronized void receive(Connection c, JsonObject message) {
        String event = message.get("event").getAsString();
        JsonElement d = message.get("data");
        if (event.startsWith("client-")) {
            String channel = message.get("channel").getAsString();
            if (!channel.startsWith("private-") && !channel.startsWith("presence-") || !c.channels.containsKey(channel)) {
                c.socket.send(error(null, "Client event rejected - only supported on private and presence channels the sender has joined"));
                return;
            }
            JsonObject relayed = new JsonObject();
            relayed.addProperty("event", event);
            relayed.addProperty("channel", channel);
            relayed.addProperty("data", d == null || d.isJsonNull() ? null : d.isJsonPrimitive() ? d.getAsString() : d.toString());
            if (c.channels.get(channel) != null) {
                relayed.add("user_id", c.channels.get(channel).get("user_id"));
            }
            for (Connection other : connections) {
                if (other != c && other.key.equals(c.key) && other.channels.containsKey(channel)) {
                    other.socket.send(relayed.toString());
                }
            }
            return;
        }
        JsonObject data = d == null || d.isJsonNull() ? new JsonObject()
                : d.isJsonPrimitive() ? JsonParser.parseString(d.getAsString()).getAsJsonObject() : d.getAsJsonObject();
        if ("pusher:ping".equals(event)) {
            c.socket.send(message("pusher:pong", null, "{}"));
        } else if ("pusher:subscribe".equals(event)) {
            subscribe(c, data.get("channel").getAsString(), data.has("auth") ? data.get("auth").getAsString() : null,
                    data.has("channel_data") ? data.get("channel_data").getAsString() : null);
        } else if ("pusher:unsubscribe".equals(event)) {
            leave(c, data.get("channel").getAsString());
        }
    }

    private void subscribe(Connection c, String channel, String auth, String channelData) {
        boolean presence = channel.startsWith("presence-");
        if (presence || channel.startsWith("private-")) {
            String signed = c.socketId + ":" + channel + (presence ? ":" + channelData : "");
            if (auth == null || !auth.equals(c.key + ":" + StandInServer.hmac(secrets.get(c.key), signed))) {
                c.socket.send(error(null, "Invalid signature: Expected HMAC SHA256 hex digest of " + signed + ", but got " + auth));
                return;
            }
        }
        JsonObject member = presence ? JsonParser.parseString(channelData).getAsJsonObject() : null;
        if (member != null && !memberIds(c.key, channel).contains(member.get("user_id").getAsString())) {
            announce(c, channel, "pusher_internal:member_added", member);
        }
        c.channels.put(channel, member);
        JsonObject data = new JsonObject();
        if (presence) {
            JsonArray ids = new JsonArray();
            JsonObject hash = new JsonObject();
            for (Connection other : connections) {
                JsonObject m = other.key.equals(c.key) ? other.channels.get(channel) : null;
                if (m != null && !hash.has(m.get("user_id").getAsString())) {
                    ids.add(m.get("user_id").getAsString());
                    hash.add(m.get("user_id").getAsString(), m.has("user_info") ? m.get("user_info") : new JsonObject());
                }
            }
            JsonObject p = new JsonObject();
            p.add("ids", ids);
            p.add("hash", hash);
            p.addProperty("count", ids.size());
            data.add("presence", p);
        }
        c.socket.send(message("pusher_internal:subscription_succeeded", channel, data.toString()));
    }

    private void leave(Connection c, String channel) {
        JsonObject member = c.channels.remove(channel);
        if (member != null && !memberIds(c.key, channel).contains(member.get("user_id").getAsString())) {
            JsonObject gone = new JsonObject();
            gone.add("user_id", member.get("user_id"));
            announce(c, channel, "pusher_internal:member_removed", gone);
        }
    }

    private synchronized void close(Connection c) {
        if (c != null && connections.remove(c)) {
            for (String channel : new ArrayList<>(c.channels.keySet())) {
                leave(c, channel);
            }
        }
    }

    /** The user ids of the channel's presence members */
    private Set<String> memberIds(String key, String channel) {
        Set<String> ids = new LinkedHashSet<>();
        for (Connection c : connections) {
            JsonObject m = c.key.equals(key) ? c.channels.get(channel) : null;
            if (m != null) {
                ids.add(m.get("user_id").getAsString());
            }
        }
        return ids;
    }

    /** Tells the channel's other subscribers that a member joined or left */
    private void announce(Connection from, String channel, String event, JsonObject member) {
        for (Connection other : connections) {
            if (other != from && other.key.equals(from.key) && other.channels.containsKey(channel)) {
                other.socket.send(message(event, channel, member.toString()));
            }
        }
    }

    private static String message(String event, String channel, String data) {
        JsonObject m = new JsonObject();
        m.addProperty("event", event);
        if (channel != null) {
            m.addProperty("channel", channel);
        }
        m.addProperty("data", data);
        return m.toString();
    }

    private static String error(Integer code, String text) {
        JsonObject data = new JsonObject();
        data.addProperty("code", code);
        data.addProperty("message", text);
        JsonObject m = new JsonObject();
        m.addProperty("event", "pusher:error");
        m.add("data", data);
        return m.toString();
    }
}
