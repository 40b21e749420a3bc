/*
 * Seven bitrate levels, 200 to 1200 in ascending order, and the rule that snaps a requested
 * bitrate onto one of them. getBitrateByNetwork first adds the network status's plusRate, which is
 * zero or negative, and then lets getBitrate pick the level.
 */
package com.bytedance.livestream.modules.constants;

public enum BitRateType
{
    BITRATE_LEV1(200, "level 1"),
    BITRATE_LEV2(300, "level 2"),
    BITRATE_LEV3(500, "level 3"),
    BITRATE_LEV4(650, "level 4"),
    BITRATE_LEV5(800, "level 5"),
    BITRATE_LEV6(1000, "level 6"),
    BITRATE_LEV7(1200, "level 7");

    private int value;
    private String name;

    private BitRateType(int value, String name)
    {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    private static int calBitrate(int bitrate, NetworkStatus status) {
        int newBitrate = bitrate;
        newBitrate += status.getPlusRate();
        return newBitrate;
    }

    public static int getBitrateByNetwork(NetworkStatus networkStatus, int outbitrate, int minBitrate) {
        int bitrate = calBitrate(outbitrate, networkStatus);
        return getBitrate(bitrate, minBitrate);
    }

    /**
     * Raises the request to minBitrate and clamps it to the lowest and highest levels, then picks
     * the first level at or above it, unless the request is at or below the midpoint with the
     * level beneath and that lower level is not under minBitrate. Example: 560 lies between 500
     * and 650 with midpoint 575, so it becomes 500; with minBitrate 520 it becomes 650.
     */
    public static int getBitrate(int bitrate, int minBitrate) {
        if (bitrate < minBitrate) {
            bitrate = minBitrate;
        }
        if (bitrate <= BitRateType.values()[0].getValue()) {
            return BitRateType.values()[0].getValue();
        }
        if (bitrate >= BitRateType.values()[BitRateType.values().length - 1].getValue()) {
            return BitRateType.values()[BitRateType.values().length - 1].getValue();
        }
        int newBitrate;

        BitRateType min = BITRATE_LEV1;
        // Relies on values() being ascending; levels under minBitrate are only remembered as the
        // lower neighbour, never returned from here.
        for (BitRateType bitRateType : BitRateType.values()) {
            if (bitRateType.getValue() < minBitrate) {
                min = bitRateType;
                continue;
            }
            if (bitrate <= bitRateType.getValue()) {
                if (bitrate > (bitRateType.getValue() + min.getValue()) / 2 || min.getValue() < minBitrate)
                    newBitrate = bitRateType.getValue();
                else
                    newBitrate = min.getValue();
                return newBitrate;
            }
            min = bitRateType;
        }
        return BitRateType.values()[BitRateType.values().length - 1].getValue();
    }

}
