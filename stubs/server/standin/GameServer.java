/*
 * The Pomelo game server of the stand-in (see StandIn), over TLS (wss): the gate answers
 * gate.gateHandler.queryEntry with the connector's host and port; the connector puts runners in
 * the room of their planet (connector.entryHandler.enter), takes loop.loopHandler.move/update, and
 * pushes onJoin, onMove and onLeave to the other runners of that room.
 *
 * Pomelo wire protocol, server side. Package: 1 byte type (1 handshake, 2 handshake ack,
 * 3 heartbeat, 4 data, 5 kick) + 3 bytes big-endian body length. Data message: flag byte
 * (type << 1 | route compressed) with types 0 request, 1 notify, 2 response, 3 push; requests and
 * responses carry the id as a base-128 varint (low 7 bits first); requests, notifies and pushes
 * carry the route as 1 length byte + UTF-8; the rest is the UTF-8 JSON body.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

class GameServer extends WebSocketServer {

    static final int HANDSHAKE = 1, HANDSHAKE_ACK = 2, HEARTBEAT = 3, DATA = 4, KICK = 5;
    static final int REQUEST = 0, NOTIFY = 1, RESPONSE = 2, PUSH = 3;
    static final int HEARTBEAT_SECONDS = 10;

    private final boolean gate;
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception failure;

    GameServer(int port, boolean gate, javax.net.ssl.SSLContext tls) throws java.net.UnknownHostException {
        super(new InetSocketAddress(StandIn.address(), port));
        this.gate = gate;
        setWebSocketFactory(new DefaultSSLWebSocketServerFactory(tls));
        setReuseAddr(true);
        setDaemon(true);
    }

    void startAndWait() throws Exception {
        start();
        started.await();
        if (failure != null) {
            throw failure;
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            failure = ex;
            started.countDown();
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer buf) {
        while (buf.remaining() >= 4) {
            int type = buf.get() & 0xff;
            int length = (buf.get() & 0xff) << 16 | (buf.get() & 0xff) << 8 | buf.get() & 0xff;
            byte[] body = new byte[length];
            buf.get(body);
            if (type == HANDSHAKE) {
                JsonObject sys = new JsonObject();
                sys.addProperty("heartbeat", HEARTBEAT_SECONDS);
                JsonObject reply = new JsonObject();
                reply.addProperty("code", 200);
                reply.add("sys", sys);
                conn.send(pack(HANDSHAKE, reply.toString().getBytes(StandardCharsets.UTF_8)));
            } else if (type == HEARTBEAT) {
                conn.send(pack(HEARTBEAT, new byte[0]));
            } else if (type == DATA) {
                message(conn, body);
            }
        }
    }

    private void message(WebSocket conn, byte[] data) {
        int flag = data[0] & 0xff;
        int type = flag >> 1 & 0x7;
        if (type != REQUEST && type != NOTIFY || (flag & 1) != 0) {
            return; // only requests and notifies with a plain route come from clients
        }
        int offset = 1;
        int id = 0;
        if (type == REQUEST) {
            int b;
            int shift = 0;
            do {
                b = data[offset++] & 0xff;
                id |= (b & 0x7f) << shift;
                shift += 7;
            } while ((b & 0x80) != 0);
        }
        int routeLength = data[offset++] & 0xff;
        String route = new String(data, offset, routeLength, StandardCharsets.UTF_8);
        offset += routeLength;
        String text = new String(data, offset, data.length - offset, StandardCharsets.UTF_8);
        JsonObject body = text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        Map<String, Object> reply;
        synchronized (StandIn.LOCK) {
            reply = handle(conn, route, body);
        }
        if (type == REQUEST) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(RESPONSE << 1);
            do {
                out.write(id & 0x7f | (id > 0x7f ? 0x80 : 0));
                id >>>= 7;
            } while (id != 0);
            byte[] json = StandIn.GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
            out.write(json, 0, json.length);
            conn.send(pack(DATA, out.toByteArray()));
        }
    }

    private Map<String, Object> handle(WebSocket conn, String route, JsonObject body) {
        StandIn.Runner me = conn.getAttachment();
        if (gate && route.equals("gate.gateHandler.queryEntry")) {
            if (user(body) == null) {
                return StandIn.m("code", 500, "msg", "invalid token");
            }
            return StandIn.m("code", 200, "host", StandIn.CONNECTOR_HOST, "port", StandIn.CONNECTOR_PORT);
        }
        if (!gate && route.equals("connector.entryHandler.enter")) {
            StandIn.User u = user(body);
            if (u == null) {
                return StandIn.m("code", 500, "msg", "invalid token");
            }
            int planetId = body.get("planet_id").getAsInt();
            if (body.has("latitude") && body.has("longitude")) {
                StandIn.locate(u, body.get("latitude").getAsDouble(), body.get("longitude").getAsDouble());
            }
            // a run stays open until game/finish; entering another planet drops the open one
            StandIn.Run run = StandIn.openRuns.get(u.id);
            if (run != null && run.planetId != planetId) {
                StandIn.openRuns.remove(u.id);
                run.endTime = System.currentTimeMillis() / 1000;
                run.runTime = Math.max(run.runTime, run.endTime - run.startTime);
                run.dropped = true;
                run.id = StandIn.records.size() + 1;
                StandIn.records.add(run);
                run = null;
            }
            if (run == null) {
                run = new StandIn.Run();
                run.userId = u.id;
                run.planetId = planetId;
                run.goal = body.has("goal") ? body.get("goal").getAsString() : "0";
                run.loopId = "planet-" + planetId;
                run.startTime = System.currentTimeMillis() / 1000;
                StandIn.openRuns.put(u.id, run);
            }
            leave(conn);
            Map<Integer, StandIn.Runner> room = StandIn.rooms.computeIfAbsent(planetId, k -> new HashMap<>());
            StandIn.Runner old = room.get(u.id);
            if (old != null) {
                // the same user entered again on another socket: that one is kicked, outside
                // StandIn.LOCK, which the socket's closing threads take in onClose
                WebSocket oldConn = (WebSocket) old.conn;
                oldConn.setAttachment(null);
                new Thread(() -> {
                    oldConn.send(pack(KICK, "{\"reason\":\"entered again\"}".getBytes(StandardCharsets.UTF_8)));
                    oldConn.close();
                }).start();
            }
            me = new StandIn.Runner();
            me.conn = conn;
            me.userId = u.id;
            me.planetId = planetId;
            me.location = run.location;
            me.lastLocation = run.location;
            room.put(u.id, me);
            conn.setAttachment(me);
            List<Object> users = new ArrayList<>();
            for (StandIn.Runner r : room.values()) {
                StandIn.User each = StandIn.users.get(r.userId);
                users.add(StandIn.m("user_id", r.userId, "location", r.location, "lastLocation", r.lastLocation,
                        "nickname", each.nickname, "avatar", each.avatar, "gender", each.gender));
            }
            push(me, "onJoin");
            return StandIn.m("code", 200, "loop_id", run.loopId, "users", users);
        }
        if (!gate && route.startsWith("loop.loopHandler.")) {
            if (me == null) {
                return StandIn.m("code", 500, "msg", "enter a room first");
            }
            StandIn.Run run = StandIn.openRuns.get(me.userId);
            if (route.equals("loop.loopHandler.move")) {
                me.lastLocation = me.location;
                me.location = body.get("location").getAsFloat();
                if (run != null && run.planetId == me.planetId) {
                    run.location = me.location;
                }
            } else if (route.equals("loop.loopHandler.update")) {
                if (run != null && run.planetId == me.planetId) {
                    run.coin = body.has("coin") ? body.get("coin").getAsInt() : run.coin;
                    run.runTime = body.has("run_time") ? body.get("run_time").getAsLong() : run.runTime;
                    run.rank = body.has("rank") ? body.get("rank").getAsInt() : run.rank;
                }
            } else {
                return StandIn.m("code", 500, "msg", "unknown route " + route);
            }
            push(me, "onMove");
            return StandIn.m("code", 200, "location", me.location);
        }
        return StandIn.m("code", 500, "msg", "unknown route " + route);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        synchronized (StandIn.LOCK) {
            leave(conn);
        }
    }

    /** Takes the socket's runner out of its room and tells the others. */
    private void leave(WebSocket conn) {
        StandIn.Runner me = conn.getAttachment();
        if (me != null && StandIn.rooms != null) {
            Map<Integer, StandIn.Runner> room = StandIn.rooms.get(me.planetId);
            if (room != null && room.get(me.userId) == me) {
                room.remove(me.userId);
                push(me, "onLeave");
            }
            conn.setAttachment(null);
        }
    }

    /** Sends a push with the runner's state to every other runner in its room. */
    private static void push(StandIn.Runner me, String route) {
        StandIn.User u = StandIn.users.get(me.userId);
        byte[] json = StandIn.GSON.toJson(StandIn.m("route", route, "user_id", me.userId, "location", me.location,
                "nickname", u.nickname, "avatar", u.avatar, "gender", u.gender)).getBytes(StandardCharsets.UTF_8);
        byte[] routeBytes = route.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(PUSH << 1);
        out.write(routeBytes.length);
        out.write(routeBytes, 0, routeBytes.length);
        out.write(json, 0, json.length);
        byte[] data = pack(DATA, out.toByteArray());
        for (StandIn.Runner other : StandIn.rooms.get(me.planetId).values()) {
            if (other != me && ((WebSocket) other.conn).isOpen()) {
                ((WebSocket) other.conn).send(data);
            }
        }
    }

    private static StandIn.User user(JsonObject body) {
        Integer id = body.has("token") ? StandIn.tokens.get(body.get("token").getAsString()) : null;
        return id == null ? null : StandIn.users.get(id);
    }

    static byte[] pack(int type, byte[] body) {
        byte[] out = new byte[4 + body.length];
        out[0] = (byte) type;
        out[1] = (byte) (body.length >> 16);
        out[2] = (byte) (body.length >> 8);
        out[3] = (byte) body.length;
        System.arraycopy(body, 0, out, 4, body.length);
        return out;
    }
}
