/*
 * Enumerates display effects, each pairing an integer code with a readable label; codes are
 * grouped by ten-thousands per effect family, with the x0000 entry meaning the effect is off and
 * the x0001 entry meaning it is on.
 */
package com.bytedance.livestream.modules.video.display;

public enum DisaplayEffectType {
    EFFECT_NONE(10000, "none"),

    //face beauty
    EFFECT_SENSETIME_FACE_BEAUTY_NONE(20000, "close sensetime face beauty"),
    EFFECT_SENSETIME_FACE_BEAUTY(20001, "sensetime face beauty"),

    //sticker
    EFFECT_SENSETIME_STICKER_NONE(30000, "no sticker"),
    EFFECT_SENSETIME_STICKER(30001, "sensetime sticker"),

    //filter
    EFFECT_SENSETIME_FILTER_NONE(40000, "no sensetime filter"),
    EFFECT_SENSETIME_FILTER(40001, "sensetime filter"),

    //face beauty
    EFFECT_EFFECTSDK_FACE_BEAUTY_NONE(50000, "no effectsdk facebeauty"),
    EFFECT_EFFECTSDK_FACE_BEAUTY(50001, "effectsdk facebeauty"),

    //sticker
    EFFECT_EFFECTSDK_STICKER_NONE(60000, "effectsdk sticker"),
    EFFECT_EFFECTSDK_STICKER(60001, "no effectsdk sticker"),

    //filter
    EFFECT_EFFECTSDK_FILTER_NONE(70000, "no effectsdk filter"),
    EFFECT_EFFECTSDK_FILTER(70001, "effectsdk filter"),

    //face reshape
    EFFECT_EFFECTSDK_RESHAPE_FACE_NONE(80000, "no effectsdk face reshape"),
    EFFECT_EFFECTSDK_RESHAPE_FACE(80001, "effectsdk face reshape"),
    ;

    /**
     * Numeric code passed in by each constant, e.g. 40001 for EFFECT_SENSETIME_FILTER; no two
     * constants share a code.
     */
    private int value;
    private String name;

    DisaplayEffectType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns the label given in the constructor, which is separate from the enum's own name().
     */
    public String getName() {
        return name;
    }

    public static DisaplayEffectType getType(int value) {
        return EFFECT_NONE;
    }

}
