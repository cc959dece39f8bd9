/*
 * Callback for one request's reply, run on the main thread by PomeloClient.
 */
package com.ixvofen.orun.pomelo.websocket;

import com.ixvofen.orun.pomelo.protocol.PomeloMessage;

public interface OnDataHandler {
    void onData(PomeloMessage.Message message);
}
