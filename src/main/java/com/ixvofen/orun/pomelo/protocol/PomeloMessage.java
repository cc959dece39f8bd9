/*
 * Builds and parses the Pomelo wire format in two layers: encodePackage and decodePackages wrap
 * bodies in a type byte and a three-byte length, and encodeMessage and decodeMessage handle the
 * data message inside a TYPE_DATA package. PomeloClient sends encodePackage(TYPE_DATA,
 * encodeMessage(...)) and reverses both steps on receive. All methods are static and keep no
 * state.
 */
package com.ixvofen.orun.pomelo.protocol;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Pomelo 协议编解码。
 * package: 1 字节类型 + 3 字节大端长度 + body。
 * message: 1 字节 flag (type << 1 | 路由压缩位) + id (request/response, base-128 varint, 低位在前)
 * + 路由 (request/notify/push, 1 字节长度 + UTF-8) + JSON body。
 */
public class PomeloMessage {

    /**
     * Package types go in the first byte of every package; the message types below go into the
     * flag byte of a TYPE_DATA body.
     */
    public static final int TYPE_HANDSHAKE = 1;
    public static final int TYPE_HANDSHAKE_ACK = 2;
    public static final int TYPE_HEARTBEAT = 3;
    public static final int TYPE_DATA = 4;
    public static final int TYPE_KICK = 5;

    public static final int TYPE_REQUEST = 0;
    public static final int TYPE_NOTIFY = 1;
    public static final int TYPE_RESPONSE = 2;
    public static final int TYPE_PUSH = 3;

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * A null or empty body yields a bare 4-byte header; a 300-byte body gets the length bytes 0x00
     * 0x01 0x2C.
     */
    public static byte[] encodePackage(int type, byte[] body) {
        int length = body == null ? 0 : body.length;
        byte[] bytes = new byte[4 + length];
        bytes[0] = (byte) type;
        bytes[1] = (byte) (length >> 16);
        bytes[2] = (byte) (length >> 8);
        bytes[3] = (byte) length;
        if (length > 0) {
            System.arraycopy(body, 0, bytes, 4, length);
        }
        return bytes;
    }

    /**
     * 一帧里可能有多个 package
     */
    public static List<Package> decodePackages(byte[] bytes) {
        List<Package> packages = new ArrayList<>();
        int offset = 0;
        // Stops once fewer than 4 bytes remain, so trailing bytes too short for a header are
        // dropped.
        while (offset + 4 <= bytes.length) {
            int type = bytes[offset] & 0xff;
            int length = (bytes[offset + 1] & 0xff) << 16 | (bytes[offset + 2] & 0xff) << 8 | bytes[offset + 3] & 0xff;
            offset += 4;
            packages.add(new Package(type, Arrays.copyOfRange(bytes, offset, offset + length)));
            offset += length;
        }
        return packages;
    }

    public static byte[] encodeMessage(int id, int type, String route, String body) {
        byte[] routeBytes = route == null ? new byte[0] : route.getBytes(UTF8);
        byte[] bodyBytes = body == null ? new byte[0] : body.getBytes(UTF8);
        // Sized for the worst case of one flag byte, up to five id bytes and one route length
        // byte, then trimmed to what was written.
        byte[] bytes = new byte[1 + 5 + 1 + routeBytes.length + bodyBytes.length];
        int offset = 0;
        bytes[offset++] = (byte) (type << 1);
        if (type == TYPE_REQUEST || type == TYPE_RESPONSE) {
            // Seven bits per byte, low bits first, high bit set while more follow: id 300 becomes
            // 0xAC 0x02. The unsigned shift also ends the loop for negative ids, after five bytes.
            do {
                int tmp = id & 0x7f;
                id >>>= 7;
                bytes[offset++] = (byte) (id != 0 ? tmp | 0x80 : tmp);
            } while (id != 0);
        }
        if (type != TYPE_RESPONSE) {
            // The route length takes one byte, which is why PomeloClient.request rejects routes
            // over 255 UTF-8 bytes.
            bytes[offset++] = (byte) routeBytes.length;
            System.arraycopy(routeBytes, 0, bytes, offset, routeBytes.length);
            offset += routeBytes.length;
        }
        System.arraycopy(bodyBytes, 0, bytes, offset, bodyBytes.length);
        return Arrays.copyOf(bytes, offset + bodyBytes.length);
    }

    public static Message decodeMessage(byte[] bytes) throws JSONException {
        int offset = 0;
        // Drops the lowest flag bit and keeps the three type bits.
        int type = (bytes[offset++] >> 1) & 0x7;
        int id = 0;
        if (type == TYPE_REQUEST || type == TYPE_RESPONSE) {
            int m;
            int i = 0;
            do {
                // Reverses the encoding above: 0xAC then 0x02 gives 44 + 2 * 128 = 300.
                m = bytes[offset++] & 0xff;
                id |= (m & 0x7f) << (7 * i++);
            } while (m >= 0x80);
        }
        String route = null;
        if (type != TYPE_RESPONSE) {
            int length = bytes[offset++] & 0xff;
            route = new String(bytes, offset, length, UTF8);
            offset += length;
        }
        String body = new String(bytes, offset, bytes.length - offset, UTF8);
        // An empty body parses as an empty object; any other text that is not a JSON object throws
        // JSONException.
        return new Message(id, type, route, new JSONObject(body.length() == 0 ? "{}" : body));
    }

    public static class Package {
        public final int type;
        public final byte[] body;

        public Package(int type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    public static class Message {
        private int id;
        private int type;
        private String route;
        private JSONObject bodyJson;

        public Message(int id, int type, String route, JSONObject bodyJson) {
            this.id = id;
            this.type = type;
            this.route = route;
            this.bodyJson = bodyJson;
        }

        public int getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public String getRoute() {
            return route;
        }

        public JSONObject getBodyJson() {
            return bodyJson;
        }

        @Override
        public String toString() {
            return "Message{id=" + id + ", type=" + type + ", route=" + route + ", body=" + bodyJson + "}";
        }
    }
}
