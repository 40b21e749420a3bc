/*
 * Seven network levels, each with a float threshold from 0.6 down to 0.0 and a plusRate that
 * BitRateType.getBitrateByNetwork adds to the bitrate; a higher value carries an equal or larger
 * cut, reaching -200 at 0.6 and above.
 */
package com.bytedance.livestream.modules.constants;

public enum  NetworkStatus
{
    STATUS_LEV1(0.6f, -200, "lev1"),
    STATUS_LEV2(0.5f, -150, "lev2"),
    STATUS_LEV3(0.4f, -150, "lev3"),
    STATUS_LEV4(0.3f, -100, "lev4"),
    STATUS_LEV5(0.2f, -100, "lev5"),
    STATUS_LEV6(0.1f, -100, "lev6"),
    STATUS_LEV7(0.0f, 0, "lev7");

    private float value;
    private int plusRate;
    private String name;

    private NetworkStatus(float value, int plusRate, String name)
    {
        this.value = value;
        this.plusRate = plusRate;
        this.name = name;
    }

    public float getValue() {
        return value;
    }

    public int getPlusRate()
    {
        return plusRate;
    }

    public String getName() {
        return name;
    }

    /**
     * Checks thresholds from highest to lowest and returns the first one the value reaches: 0.45
     * gives STATUS_LEV3 and -150, 0.05 gives STATUS_LEV7 and 0, and negative values also end at
     * STATUS_LEV7.
     */
    public static NetworkStatus getNetworkStatus(float value) {
        if (value >= NetworkStatus.STATUS_LEV1.getValue()) {
            return NetworkStatus.STATUS_LEV1;
        }
        else if (value >= NetworkStatus.STATUS_LEV2.getValue()) {
            return NetworkStatus.STATUS_LEV2;
        }
        else if (value >=  NetworkStatus.STATUS_LEV3.getValue()) {
            return NetworkStatus.STATUS_LEV3;
        }
        else if (value >=  NetworkStatus.STATUS_LEV4.getValue()) {
            return NetworkStatus.STATUS_LEV4;
        }
        else if (value >=  NetworkStatus.STATUS_LEV5.getValue()) {
            return NetworkStatus.STATUS_LEV5;
        }
        else if (value >=  NetworkStatus.STATUS_LEV6.getValue()) {
            return NetworkStatus.STATUS_LEV6;
        }
        else if (value >=  NetworkStatus.STATUS_LEV7.getValue()) {
            return NetworkStatus.STATUS_LEV7;
        }
        else {
            return NetworkStatus.STATUS_LEV7;
        }
    }
}
