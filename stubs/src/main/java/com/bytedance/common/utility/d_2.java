package com.bytedance.common.utility;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Stand-in for the vendor SDK's digest helper: b(bytes) is their MD5 as 32 lower-case hex digits. */
public class d_2 {
    public static String b(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
