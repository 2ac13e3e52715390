/*
 * A checked exception with a fixed message, for blocking calls made on the main thread.
 */
package com.xiaomi.ad.exception;

/**
 * Thrown by calls that block and so must not run on the main thread.
 */
public class OnMainThreadException extends Exception {

    public OnMainThreadException() {
        super("must not be called on the main thread");
    }
}
