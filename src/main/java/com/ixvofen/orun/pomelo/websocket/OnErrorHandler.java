/*
 * Receives connection, decode and handshake errors, posted to the main thread.
 */
package com.ixvofen.orun.pomelo.websocket;

public interface OnErrorHandler {
    void onError(Exception e);
}
