package com.obrilor.video.exception;

/**
 * Checked, so callers must catch or declare it; it carries only a message.
 */
public class FSDasException extends Exception {
    public FSDasException(String message) {
        super(message);
    }
}
