/*
 * Told once the server accepts the handshake, with the client and the server's handshake JSON.
 */
package com.ixvofen.orun.pomelo.websocket;

import org.json.JSONObject;

public interface OnHandshakeSuccessHandler {
    void onSuccess(PomeloClient client, JSONObject jsonObject);
}
