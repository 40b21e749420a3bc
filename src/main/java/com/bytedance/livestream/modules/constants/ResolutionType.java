/*
 * Named video sizes, each with a width, a height and a display name, plus int level codes 1 to 39
 * that getResolution maps back to constants. Level n selects the constant declared n-th, so a
 * level equals ordinal() + 1. The first constructor argument is stored as width, so
 * RESOLUTION_720P reports width 720 and height 1280. Several constants share a size yet remain
 * distinct values.
 */
package com.bytedance.livestream.modules.constants;

public enum ResolutionType {

    /**
     * Most of the first nine constants, levels 1 to 9, repeat sizes found among the P entries:
     * RESOLUTION_LOW_1 is 120 by 160 like RESOLUTION_120P, and RESOLUTION_LOW is 360 by 640 like
     * RESOLUTION_360P.
     */
    RESOLUTION_LOW_1(120, 160, "low 1"),
    RESOLUTION_LOW_2(180, 320, "low 2"),
    RESOLUTION_LOW_3(240, 320, "low 3"),
    RESOLUTION_LOW_4(240, 424, "low 4"),
    RESOLUTION_LOW(360, 640, "low"),
    /**
     * Declaration order is not sorted by size: RESOLUTION_HIGH at 528 by 944 comes before
     * RESOLUTION_HIGH_2 at 480 by 640, so size cannot be inferred from ordinal.
     */
    RESOLUTION_HIGH(528, 944, "high"),
    RESOLUTION_HIGH_2(480, 640, "high 2"),
    RESOLUTION_HIGH_3(480, 848, "high 3"),
    RESOLUTION_HIGH_4(540, 960, "high 4"),

    // 120P
    RESOLUTION_120P(120, 160, "120P"),
    /**
     * Suffixed entries may have a smaller height than the plain entry of their group, some of them
     * square: here 120 by 120 against 120 by 160.
     */
    RESOLUTION_120P_3(120, 120, "120P_3"),

    // 180P
    RESOLUTION_180P(180, 320, "180P"),
    RESOLUTION_180P_3(180, 180, "180P_3"),
    RESOLUTION_180P_4(180, 240, "180P_4"),

    // 240P
    RESOLUTION_240P(240, 320, "240P"),
    RESOLUTION_240P_3(240, 240, "240P_3"),
    RESOLUTION_240P_4(240, 424, "240P_4"),

    // 360P
    RESOLUTION_360P(360, 640, "360P"),
    RESOLUTION_360P_3(360, 360, "360P_3"),
    /**
     * Equal sizes are common: RESOLUTION_360P, _4, _9, _10 and _11 are all 360 by 640 and differ
     * only in name and level, so comparing constants with == tells them apart while comparing
     * width and height does not.
     */
    RESOLUTION_360P_4(360, 640, "360P_4"),
    RESOLUTION_360P_6(360, 360, "360P_6"),
    RESOLUTION_360P_7(360, 480, "360P_7"),
    RESOLUTION_360P_8(360, 480, "360P_8"),
    RESOLUTION_360P_9(360, 640, "360P_9"),
    RESOLUTION_360P_10(360, 640, "360P_10"),
    RESOLUTION_360P_11(360, 640, "360P_11"),

    // 480P
    RESOLUTION_480P(480, 640, "480P"),
    /**
     * Suffix numbers skip, with no _2, _5 or _7 in this group, and level codes follow declaration
     * order rather than suffixes, so RESOLUTION_480P_6 has level 30.
     */
    RESOLUTION_480P_3(480, 480, "480P_3"),
    RESOLUTION_480P_4(480, 640, "480P_4"),
    RESOLUTION_480P_6(480, 480, "480P_6"),
    RESOLUTION_480P_8(480, 848, "480P_8"),
    RESOLUTION_480P_9(480, 848, "480P_9"),

    // 720P
    RESOLUTION_720P(720, 1280, "720P"),
    RESOLUTION_720P_3(720, 1280, "720P_3"),
    /**
     * These two use 960 as height, a 3:4 shape, where RESOLUTION_720P and _3 use 1280, a 9:16
     * shape.
     */
    RESOLUTION_720P_5(720, 960, "720P_5"),
    RESOLUTION_720P_6(720, 960, "720P_6"),

    // 1080P
    RESOLUTION_1080P(1080, 1920, "1080P"),
    /**
     * All three 1080P entries are 1080 by 1920 and are told apart only by level and name.
     */
    RESOLUTION_1080P_3(1080, 1920, "1080P_3"),
    RESOLUTION_1080P_5(1080, 1920, "1080P_5");

    /**
     * Level codes run from 1 to 39 without gaps, in the order the constants are declared; a new
     * constant needs its own code here and a matching branch in getResolution.
     */
    public static final int RESOLUTION_LEVEL_LOW_1 = 1;
    public static final int RESOLUTION_LEVEL_LOW_2 = 2;
    public static final int RESOLUTION_LEVEL_LOW_3 = 3;
    public static final int RESOLUTION_LEVEL_LOW_4 = 4;
    public static final int RESOLUTION_LEVEL_LOW = 5;
    public static final int RESOLUTION_LEVEL_HIGH = 6;
    public static final int RESOLUTION_LEVEL_HIGH_2 = 7;
    public static final int RESOLUTION_LEVEL_HIGH_3 = 8;
    public static final int RESOLUTION_LEVEL_HIGH_4 = 9;

    /**
     * Codes 10 to 39 cover the P entries, one code per constant.
     */
    public static final int RESOLUTION_LEVEL_120P = 10;
    public static final int RESOLUTION_LEVEL_120P_3 = 11;
    public static final int RESOLUTION_LEVEL_180P = 12;
    public static final int RESOLUTION_LEVEL_180P_3 = 13;
    public static final int RESOLUTION_LEVEL_180P_4 = 14;
    public static final int RESOLUTION_LEVEL_240P = 15;
    public static final int RESOLUTION_LEVEL_240P_3 = 16;
    public static final int RESOLUTION_LEVEL_240P_4 = 17;
    public static final int RESOLUTION_LEVEL_360P = 18;
    public static final int RESOLUTION_LEVEL_360P_3 = 19;
    public static final int RESOLUTION_LEVEL_360P_4 = 20;
    public static final int RESOLUTION_LEVEL_360P_6 = 21;
    public static final int RESOLUTION_LEVEL_360P_7 = 22;
    public static final int RESOLUTION_LEVEL_360P_8 = 23;
    public static final int RESOLUTION_LEVEL_360P_9 = 24;
    public static final int RESOLUTION_LEVEL_360P_10 = 25;
    public static final int RESOLUTION_LEVEL_360P_11 = 26;

    public static final int RESOLUTION_LEVEL_480P = 27;
    public static final int RESOLUTION_LEVEL_480P_3 = 28;
    public static final int RESOLUTION_LEVEL_480P_4 = 29;
    public static final int RESOLUTION_LEVEL_480P_6 = 30;
    public static final int RESOLUTION_LEVEL_480P_8 = 31;
    public static final int RESOLUTION_LEVEL_480P_9 = 32;

    public static final int RESOLUTION_LEVEL_720P = 33;
    public static final int RESOLUTION_LEVEL_720P_3 = 34;
    public static final int RESOLUTION_LEVEL_720P_5 = 35;
    public static final int RESOLUTION_LEVEL_720P_6 = 36;

    public static final int RESOLUTION_LEVEL_1080P = 37;
    public static final int RESOLUTION_LEVEL_1080P_3 = 38;
    public static final int RESOLUTION_LEVEL_1080P_5 = 39;

    /**
     * Set once in the constructor and exposed only through getters.
     */
    private int width;
    private int height;
    private String name;

    private ResolutionType(int width, int height, String name) {
        this.width = width;
        this.height = height;
        this.name = name;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getName() {
        return name;
    }

    /**
     * Compares level against each code in turn and returns the matching constant; any code outside
     * 1 to 39, such as 0 or 40, returns RESOLUTION_LOW.
     */
    public static ResolutionType getResolution(int level) {
        // The default is also the answer for level 5, so RESOLUTION_LEVEL_LOW and an unknown code
        // cannot be told apart from the result.
        ResolutionType resolution = RESOLUTION_LOW;
        if (level == RESOLUTION_LEVEL_LOW_1) {
            resolution = RESOLUTION_LOW_1;
        }
        else if (level == RESOLUTION_LEVEL_LOW_2) {
            resolution = RESOLUTION_LOW_2;
        }
        else if (level == RESOLUTION_LEVEL_LOW_3) {
            resolution = RESOLUTION_LOW_3;
        }
        else if (level == RESOLUTION_LEVEL_LOW_4) {
            resolution = RESOLUTION_LOW_4;
        }
        else if (level == RESOLUTION_LEVEL_LOW) {
            resolution = RESOLUTION_LOW;
        }
        else if (level == RESOLUTION_LEVEL_HIGH) {
            resolution = RESOLUTION_HIGH;
        }
        else if (level == RESOLUTION_LEVEL_HIGH_2) {
            resolution = RESOLUTION_HIGH_2;
        }
        else if (level == RESOLUTION_LEVEL_HIGH_3) {
            resolution = RESOLUTION_HIGH_3;
        }
        else if (level == RESOLUTION_LEVEL_HIGH_4) {
            resolution = RESOLUTION_HIGH_4;
        }
        else if (level == RESOLUTION_LEVEL_120P) {
            resolution = RESOLUTION_120P;
        }
        else if (level == RESOLUTION_LEVEL_120P_3) {
            resolution = RESOLUTION_120P_3;
        }
        else if (level == RESOLUTION_LEVEL_180P) {
            resolution = RESOLUTION_180P;
        }
        else if (level == RESOLUTION_LEVEL_180P_3) {
            resolution = RESOLUTION_180P_3;
        }
        else if (level == RESOLUTION_LEVEL_180P_4) {
            resolution = RESOLUTION_180P_4;
        }
        else if (level == RESOLUTION_LEVEL_240P) {
            resolution = RESOLUTION_240P;
        }
        else if (level == RESOLUTION_LEVEL_240P_3) {
            resolution = RESOLUTION_240P_3;
        }
        else if (level == RESOLUTION_LEVEL_240P_4) {
            // Level 17 returns 240 by 424, the same size as level 4, RESOLUTION_LOW_4.
            resolution = RESOLUTION_240P_4;
        }
        else if (level == RESOLUTION_LEVEL_360P) {
            resolution = RESOLUTION_360P;
        }
        else if (level == RESOLUTION_LEVEL_360P_3) {
            resolution = RESOLUTION_360P_3;
        }
        else if (level == RESOLUTION_LEVEL_360P_4) {
            resolution = RESOLUTION_360P_4;
        }
        else if (level == RESOLUTION_LEVEL_360P_6) {
            resolution = RESOLUTION_360P_6;
        }
        else if (level == RESOLUTION_LEVEL_360P_7) {
            resolution = RESOLUTION_360P_7;
        }
        else if (level == RESOLUTION_LEVEL_360P_8) {
            resolution = RESOLUTION_360P_8;
        }
        else if (level == RESOLUTION_LEVEL_360P_9) {
            resolution = RESOLUTION_360P_9;
        }
        else if (level == RESOLUTION_LEVEL_360P_10) {
            resolution = RESOLUTION_360P_10;
        }
        else if (level == RESOLUTION_LEVEL_360P_11) {
            resolution = RESOLUTION_360P_11;
        }
        else if (level == RESOLUTION_LEVEL_480P) {
            resolution = RESOLUTION_480P;
        }
        else if (level == RESOLUTION_LEVEL_480P_3) {
            resolution = RESOLUTION_480P_3;
        }
        else if (level == RESOLUTION_LEVEL_480P_4) {
            resolution = RESOLUTION_480P_4;
        }
        else if (level == RESOLUTION_LEVEL_480P_6) {
            resolution = RESOLUTION_480P_6;
        }
        else if (level == RESOLUTION_LEVEL_480P_8) {
            resolution = RESOLUTION_480P_8;
        }
        else if (level == RESOLUTION_LEVEL_480P_9) {
            resolution = RESOLUTION_480P_9;
        }
        else if (level == RESOLUTION_LEVEL_720P) {
            resolution = RESOLUTION_720P;
        }
        else if (level == RESOLUTION_LEVEL_720P_3) {
            resolution = RESOLUTION_720P_3;
        }
        else if (level == RESOLUTION_LEVEL_720P_5) {
            resolution = RESOLUTION_720P_5;
        }
        else if (level == RESOLUTION_LEVEL_720P_6) {
            resolution = RESOLUTION_720P_6;
        }
        else if (level == RESOLUTION_LEVEL_1080P) {
            resolution = RESOLUTION_1080P;
        }
        else if (level == RESOLUTION_LEVEL_1080P_3) {
            resolution = RESOLUTION_1080P_3;
        }
        else if (level == RESOLUTION_LEVEL_1080P_5) {
            resolution = RESOLUTION_1080P_5;
        }
        // Never null, since the default is assigned before any comparison.
        return resolution;
    }
}
