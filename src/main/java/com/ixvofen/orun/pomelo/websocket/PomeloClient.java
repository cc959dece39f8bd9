/*
 * Speaks Pomelo over a WebSocket. Opening sends the handshake; the server's handshake reply is
 * checked, acknowledged and starts a heartbeat timer, then the success handler runs. request tags
 * each call with a new id and keeps its handler until the matching response arrives, while pushes
 * go to the data handler as JSON strings. Frames arrive on the WebSocket thread, and every user
 * callback is posted to the main looper.
 */
package com.ixvofen.orun.pomelo.websocket;

import android.os.Handler;
import android.os.Looper;

import com.ixvofen.orun.pomelo.exception.PomeloException;
import com.ixvofen.orun.pomelo.protocol.PomeloMessage;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Pomelo 客户端：握手、心跳、按 id 匹配的请求和服务端推送。回调都在主线程上执行。
 */
public class PomeloClient extends WebSocketClient {

    private static final String HANDSHAKE = "{\"sys\":{\"type\":\"java-websocket\",\"version\":\"0.0.1\"},\"user\":{}}";

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Written by request on the caller's thread and removed on the WebSocket thread, hence a
     * concurrent map.
     */
    private final Map<Integer, OnDataHandler> callbacks = new ConcurrentHashMap<>();
    private int reqId = 0;
    private Timer heartbeatTimer;

    private OnHandshakeSuccessHandler onHandshakeSuccessHandler;
    private OnErrorHandler onErrorHandler;
    private OnDataReceiveHandler onDataReceiveHandler;

    public PomeloClient(URI uri) {
        super(uri);
    }

    public void setOnHandshakeSuccessHandler(OnHandshakeSuccessHandler onHandshakeSuccessHandler) {
        this.onHandshakeSuccessHandler = onHandshakeSuccessHandler;
    }

    public void setOnErrorHandler(OnErrorHandler onErrorHandler) {
        this.onErrorHandler = onErrorHandler;
    }

    public void setOnDataReceiveHandler(OnDataReceiveHandler onDataReceiveHandler) {
        this.onDataReceiveHandler = onDataReceiveHandler;
    }

    public boolean isConnected() {
        return isOpen();
    }

    public void request(String route, String json, OnDataHandler onDataHandler) throws PomeloException {
        // The route length is sent in one byte, so routes over 255 UTF-8 bytes are refused before
        // an id is used.
        if (route == null || route.length() == 0 || route.getBytes(UTF8).length > 255) {
            throw new PomeloException("invalid route: " + route);
        }
        int id = ++reqId;
        // The handler is stored before sending so a fast reply finds it.
        callbacks.put(id, onDataHandler);
        send(PomeloMessage.encodePackage(PomeloMessage.TYPE_DATA,
                PomeloMessage.encodeMessage(id, PomeloMessage.TYPE_REQUEST, route, json)));
    }

    @Override
    public void onOpen(ServerHandshake serverHandshake) {
        // Sent as soon as the socket opens; the server's handshake package then arrives through
        // onMessage.
        send(PomeloMessage.encodePackage(PomeloMessage.TYPE_HANDSHAKE, HANDSHAKE.getBytes(UTF8)));
    }

    /**
     * Text frames are ignored; all handling is in the binary overload.
     */
    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onMessage(ByteBuffer buffer) {
        // One frame may hold several packages; each is handled in order.
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        try {
            for (PomeloMessage.Package pkg : PomeloMessage.decodePackages(bytes)) {
                switch (pkg.type) {
                    case PomeloMessage.TYPE_HANDSHAKE:
                        onHandshake(new JSONObject(new String(pkg.body, UTF8)));
                        break;
                    case PomeloMessage.TYPE_DATA:
                        onData(PomeloMessage.decodeMessage(pkg.body));
                        break;
                    case PomeloMessage.TYPE_KICK:
                        close();
                        break;
                    // Server heartbeats and unknown types land here and are ignored; the timer
                    // sends the client's own heartbeats.
                    default:
                        // 服务端心跳由定时心跳应答
                        break;
                }
            }
        } catch (JSONException e) {
            // A parse error skips the rest of this frame's packages and goes to the error handler.
            onError(e);
        }
    }

    private void onHandshake(final JSONObject json) {
        // A missing code reads as 0 and so counts as a failure.
        int code = json.optInt("code");
        if (code != 200) {
            onError(new PomeloException("handshake failed: " + code));
            close();
            return;
        }
        send(PomeloMessage.encodePackage(PomeloMessage.TYPE_HANDSHAKE_ACK, null));
        JSONObject sys = json.optJSONObject("sys");
        // The server gives the heartbeat in seconds: 10 becomes a 10000 ms period with the first
        // beat after 10 s; 0 or no sys object means no heartbeat.
        long interval = sys == null ? 0 : sys.optLong("heartbeat") * 1000;
        if (interval > 0) {
            // A daemon timer, so it cannot keep the process alive; onClose cancels it.
            heartbeatTimer = new Timer(true);
            heartbeatTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (isOpen()) {
                        send(PomeloMessage.encodePackage(PomeloMessage.TYPE_HEARTBEAT, null));
                    }
                }
            }, interval, interval);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The handler is read on the main thread when the post runs, so one set after the
                // post still gets called.
                if (onHandshakeSuccessHandler != null) {
                    onHandshakeSuccessHandler.onSuccess(PomeloClient.this, json);
                }
            }
        });
    }

    private void onData(final PomeloMessage.Message message) throws JSONException {
        if (message.getType() == PomeloMessage.TYPE_RESPONSE) {
            // Removing the handler means a second response with the same id finds none and is
            // dropped, as is any response with no pending request.
            final OnDataHandler onDataHandler = callbacks.remove(message.getId());
            if (onDataHandler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onDataHandler.onData(message);
                    }
                });
            }
        } else if (message.getType() == PomeloMessage.TYPE_PUSH) {
            // The push route is added to its body under "route", overwriting any such key the
            // server sent.
            final String data = message.getBodyJson().put("route", message.getRoute()).toString();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onDataReceiveHandler != null) {
                        onDataReceiveHandler.onDataReceive(data);
                    }
                }
            });
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        // Stops heartbeats on any close, including after a kick or a failed handshake.
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
        }
    }

    @Override
    public void onError(final Exception e) {
        // Runs for WebSocket errors and for protocol errors raised here, and always delivers them
        // on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onErrorHandler != null) {
                    onErrorHandler.onError(e);
                }
            }
        });
    }
}
