package com.ss.ttvideoengine;

/**
 * Stand-in for the engine's native helper library: there is no library to load, and no key is
 * derived from an encrypted video's token (null, which the engine reports as -9988), so
 * encrypted videos do not play.
 */
public class JniUtils {
    public static void loadLibrary() {
    }

    public static String getEncryptionKeyWithCheck(byte[] token) {
        return null;
    }
}
