package com.bytedance.livestream.modules.exception;

/** The live SDK's checked exception of the same name (its package is missing from the sources). */
public class InitRecorderFailException extends Exception {
}
