package com.ss.android.medialib;

import android.content.Context;
import android.opengl.GLES20;

/**
 * Lazily built, process-wide brush presets. Each getter returns one shared instance, so changing a
 * field on it changes that preset for every caller.
 */
public class BrushPresets {
    private static volatile BrushStyle circleStyle;
    private static BrushStyle angleStyle;
    private static BrushStyle glitterStyle;
    private static BrushStyle invisibleStyle;
    private static BrushStyle sparklerStyle;
    private static int[] textureIds;

    public static BrushStyle getCircleStyle() {
        // Double-checked locking on the class monitor. The outer check skips the lock once the
        // preset exists, and the inner check stops two threads that passed the outer one from each
        // building a preset.
        if (circleStyle == null) {
            synchronized (BrushPresets.class) {
                if (circleStyle == null) {
                    BrushStyle style = new BrushStyle();
                    style.tag = "Circle";
                    style.hasColor = false;
                    style.reversed = false;
                    style.startAlpha = 0;
                    style.endAlpha = 1;
                    style.segmentCount = 3;
                    style.minPointSize = 30;
                    style.maxPointSize = 30;
                    style.audioPumpSpeed = 1;
                    style.audioPumpScale = 100;
                    style.audioColorStyle = 1;
                    // Ordinary alpha blending: the texture alpha fades each point over what is
                    // already drawn.
                    style.srcBlend = GLES20.GL_SRC_ALPHA;
                    style.dstBlend = GLES20.GL_ONE_MINUS_SRC_ALPHA;
                    circleStyle = style;
                }
            }
        }

        return circleStyle;
    }

    public static BrushStyle getAngleStyle() {
        if (angleStyle == null) {
            synchronized (BrushPresets.class) {
                if (angleStyle == null) {
                    angleStyle = new BrushStyle();
                    angleStyle.tag = "Angle";
                    angleStyle.hasColor = false;
                    angleStyle.reversed = false;
                    angleStyle.startAlpha = 0;
                    angleStyle.endAlpha = 1;
                    angleStyle.segmentCount = 3;
                    angleStyle.minPointSize = 25;
                    angleStyle.maxPointSize = 25;
                    angleStyle.audioPumpSpeed = 1;
                    angleStyle.audioPumpScale = 80;
                    angleStyle.audioColorStyle = 0;
                    angleStyle.srcBlend = GLES20.GL_SRC_ALPHA;
                    angleStyle.dstBlend = GLES20.GL_ONE_MINUS_SRC_ALPHA;
                }
            }
        }
        return angleStyle;
    }

    public static BrushStyle getGlitterStyle() {
        if (glitterStyle == null) {
            synchronized (BrushPresets.class) {
                if (glitterStyle == null) {
                    glitterStyle = new BrushStyle();
                    glitterStyle.tag = "Glitter";
                    glitterStyle.hasColor = false;
                    glitterStyle.reversed = false;
                    glitterStyle.startAlpha = 35;
                    glitterStyle.endAlpha = 1;
                    // The shader maps arclength to a volume tap as arclength / (6144 * pump speed)
                    // * 64. At 0.001 one unit of arclength is already about 10.4 taps, so the
                    // volume changes quickly along a glitter stroke.
                    glitterStyle.segmentCount = 0;
                    glitterStyle.minPointSize = 0;
                    glitterStyle.maxPointSize = 4;
                    glitterStyle.audioPumpSpeed = 0.001f;
                    glitterStyle.audioPumpScale = 4;
                    glitterStyle.audioColorStyle = 1;
                    glitterStyle.srcBlend = GLES20.GL_SRC_ALPHA;
                    glitterStyle.dstBlend = GLES20.GL_ONE_MINUS_SRC_ALPHA;
                }
            }
        }
        return glitterStyle;
    }

    public static BrushStyle getInvisibleStyle() {
        if (invisibleStyle == null) {
            synchronized (BrushPresets.class) {
                if (invisibleStyle == null) {
                    invisibleStyle = new BrushStyle();
                    invisibleStyle.tag = "Invisible";
                    invisibleStyle.hasColor = false;
                    invisibleStyle.reversed = false;
                    invisibleStyle.startAlpha = 0;
                    invisibleStyle.endAlpha = 1;
                    invisibleStyle.segmentCount = 3;
                    invisibleStyle.minPointSize = 0;
                    invisibleStyle.maxPointSize = 0;
                    invisibleStyle.audioPumpSpeed = 1;
                    invisibleStyle.audioPumpScale = 70;
                    invisibleStyle.audioColorStyle = 2;
                    invisibleStyle.srcBlend = GLES20.GL_SRC_ALPHA;
                    invisibleStyle.dstBlend = GLES20.GL_ONE_MINUS_SRC_ALPHA;
                }
            }
        }
        return invisibleStyle;
    }

    public static BrushStyle getSparklerStyle() {
        if (sparklerStyle == null) {
            synchronized (BrushPresets.class) {
                if (sparklerStyle == null) {
                    sparklerStyle = new BrushStyle();
                    sparklerStyle.tag = "Sparkler";
                    sparklerStyle.hasColor = true;
                    sparklerStyle.reversed = false;
                    sparklerStyle.startAlpha = 0;
                    sparklerStyle.endAlpha = 1;
                    sparklerStyle.segmentCount = 3;
                    sparklerStyle.minPointSize = 20;
                    sparklerStyle.maxPointSize = 20;
                    // At 1000 a stroke needs 96000 units of arclength to move one tap, so the
                    // whole stroke reads nearly the same volume.
                    sparklerStyle.audioPumpSpeed = 1000;
                    sparklerStyle.audioPumpScale = 50;
                    sparklerStyle.audioColorStyle = 1;
                    sparklerStyle.srcBlend = GLES20.GL_SRC_ALPHA;
                    // A GL_ONE destination factor makes blending additive, so overlapping sparkler
                    // points brighten instead of covering each other.
                    sparklerStyle.dstBlend = GLES20.GL_ONE;
                    sparklerStyle.sparkleCount = 10;
                }
            }
        }
        return sparklerStyle;
    }

    /**
     * The array is stored as given. loadTextures reads entries 0 to 4 in the order Circle, Angle,
     * Glitter, Invisible, Sparkler, so it must be set first and hold at least five ids.
     */
    public static void setTextureIds(int[] textureIds) {
        BrushPresets.textureIds = textureIds;
    }

    /**
     * Builds any missing preset and assigns it a freshly loaded texture. Calling it again replaces
     * each textureId with a new load.
     */
    public static void loadTextures(Context context) {
        if (context == null) {
            throw new NullPointerException("Context could not be null");
        }

        getCircleStyle().textureId = TextureUtils.loadTexture(context, textureIds[0], true);
        getAngleStyle().textureId = TextureUtils.loadTexture(context, textureIds[1], true);
        getGlitterStyle().textureId = TextureUtils.loadTexture(context, textureIds[2], true);
        getInvisibleStyle().textureId = TextureUtils.loadTexture(context, textureIds[3], true);
        getSparklerStyle().textureId = TextureUtils.loadTexture(context, textureIds[4], true);
    }
}
