package com.ss.android.ugc.effectmanager.common.exception;

/**
 * Stand-in for the effect platform SDK's failure to unpack an effect's zip.
 */
public class UnzipException extends Exception {
    public UnzipException(String message, Throwable cause) {
        super(message, cause);
    }
}
