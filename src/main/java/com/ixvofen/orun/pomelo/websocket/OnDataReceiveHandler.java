/*
 * Receives each server push as a JSON string carrying its route under a "route" key.
 */
package com.ixvofen.orun.pomelo.websocket;

public interface OnDataReceiveHandler {
    void onDataReceive(String data);
}
