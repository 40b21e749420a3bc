/*
 * Three frame rates, 15, 20 and 30 fps, chosen by level codes 1 to 3; the static getFPS(int) maps
 * a level to its constant and gives FPS_NORMAL for any unknown level.
 */
package com.bytedance.livestream.modules.constants;

public enum FrameRateType {

    FPS_NORMAL(15, "low"),
    FPS_HIGH(20, "high"),
    FPS_SUPER_HIGH(30, "super high");

    public static final int FPS_LEVEL_NORMAL = 1;
    public static final int FPS_LEVEL_HIGH = 2;
    public static final int FPS_LEVEL_SUPER_HIGH = 3;

    private int mFPS;
    private String name;

    private FrameRateType(int fps, String name) {
        this.mFPS = fps;
        this.name = name;
    }

    public int getFPS() {
        return mFPS;
    }

    public String getName() {
        return name;
    }

    /**
     * A level is not a frame rate: getFPS(2) yields FPS_HIGH, whose getFPS() is 20.
     */
    public static FrameRateType getFPS(int level) {
        FrameRateType fps = FPS_NORMAL;
        if (level == FPS_LEVEL_NORMAL) {
            fps = FPS_NORMAL;
        }
        else if (level == FPS_LEVEL_HIGH) {
            fps = FPS_HIGH;
        }
        else if (level == FPS_LEVEL_SUPER_HIGH) {
            fps = FPS_SUPER_HIGH;
        }
        return fps;
    }

}
