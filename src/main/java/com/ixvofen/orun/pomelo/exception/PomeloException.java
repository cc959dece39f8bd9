/*
 * A checked exception for Pomelo client failures such as a bad route or a failed handshake.
 */
package com.ixvofen.orun.pomelo.exception;

public class PomeloException extends Exception {

    public PomeloException(String message) {
        super(message);
    }
}
