package com.bytedance.common.wschannel.utils;

/** Stand-in for the channel SDK's utilities: byte2HexStr writes bytes as lower-case hex. */
public class Utils {
    public static String byte2HexStr(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
