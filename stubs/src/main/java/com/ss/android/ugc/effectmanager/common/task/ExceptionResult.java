package com.ss.android.ugc.effectmanager.common.task;

/**
 * Stand-in for the effect platform SDK's error of a task: a code (10001 cancelled, 10002 no answer,
 * 10003 no url, 10004 no valid cached channel) or the exception that ended it.
 */
public class ExceptionResult {
    private final int errorCode;
    private final Exception exception;

    public ExceptionResult(int errorCode) {
        this.errorCode = errorCode;
        this.exception = null;
    }

    public ExceptionResult(Exception exception) {
        this.errorCode = -1;
        this.exception = exception;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Exception getException() {
        return exception;
    }

    @Override
    public String toString() {
        return exception != null ? exception.toString() : "error " + errorCode;
    }
}
