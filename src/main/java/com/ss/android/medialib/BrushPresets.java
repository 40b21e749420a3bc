/*
 * Holds five shared brush styles, each built on first request under a lock on the class and
 * published through a volatile field, so concurrent callers get the same fully filled object. The
 * styles differ in point size, audio pump speed and scale, color style and blending, which
 * BrushRenderer.draw reads through BrushBuffers. setTextureIds must be called before loadTextures,
 * which loads one texture per style in a fixed order and stores each id on its style.
 */
package com.ss.android.medialib;

import android.content.Context;
import android.opengl.GLES20;

public class BrushPresets {
    /**
     * Each field stays null until its getter first runs; volatile makes the unlocked first check
     * see only a finished style.
     */
    private static volatile BrushStyle circleStyle;
    private static volatile BrushStyle angleStyle;
    private static volatile BrushStyle glitterStyle;
    private static volatile BrushStyle invisibleStyle;
    private static volatile BrushStyle sparklerStyle;
    /**
     * Ids handed to TextureUtils.loadTexture, indexed 0 Circle, 1 Angle, 2 Glitter, 3 Invisible
     * and 4 Sparkler; null until setTextureIds is called.
     */
    private static int[] textureIds;

    /**
     * The outer check skips the lock once the style is built. The inner check stops a thread that
     * waited on the lock from building a second copy.
     */
    public static BrushStyle getCircleStyle() {
        if (circleStyle == null) {
            synchronized (BrushPresets.class) {
                if (circleStyle == null) {
                    // The style is filled in a local and assigned to the field last, so no reader
                    // sees a half-set object.
                    BrushStyle style = new BrushStyle();
                    style.tag = "Circle";
                    style.hasColor = false;
                    style.reversed = false;
                    style.startAlpha = 0;
                    style.endAlpha = 1;
                    style.segmentCount = 3;
                    // Equal min and max give a base size of 30. With an audio value of 0.5 and
                    // scale 100, the shader adds 0.25 * 100 = 25, giving 55 before uScale.
                    style.minPointSize = 30;
                    style.maxPointSize = 30;
                    style.audioPumpSpeed = 1;
                    style.audioPumpScale = 100;
                    // Color style 1 adds the audio value to each RGB channel.
                    style.audioColorStyle = 1;
                    // Standard alpha blending: new points cover old ones in proportion to their
                    // alpha.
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
                    BrushStyle style = new BrushStyle();
                    style.tag = "Angle";
                    style.hasColor = false;
                    style.reversed = false;
                    style.startAlpha = 0;
                    style.endAlpha = 1;
                    style.segmentCount = 3;
                    style.minPointSize = 25;
                    style.maxPointSize = 25;
                    style.audioPumpSpeed = 1;
                    style.audioPumpScale = 80;
                    // Color style 0 keeps the flat uColor, so only point size reacts to audio.
                    style.audioColorStyle = 0;
                    style.srcBlend = GLES20.GL_SRC_ALPHA;
                    style.dstBlend = GLES20.GL_ONE_MINUS_SRC_ALPHA;
                    angleStyle = style;
                }
            }
        }
        return angleStyle;
    }

    public static BrushStyle getGlitterStyle() {
        if (glitterStyle == null) {
            synchronized (BrushPresets.class) {
                if (glitterStyle == null) {
                    BrushStyle style = new BrushStyle();
                    style.tag = "Glitter";
                    style.hasColor = false;
                    style.reversed = false;
                    style.startAlpha = 35;
                    style.endAlpha = 1;
                    style.segmentCount = 0;
                    style.minPointSize = 0;
                    style.maxPointSize = 4;
                    // A pump speed of 0.001 makes the shader step one tap every 0.096 units of
                    // arclength (6144 * 0.001 / 64), so the audio value changes quickly along the
                    // stroke.
                    style.audioPumpSpeed = 0.001f;
                    style.audioPumpScale = 4;
                    style.audioColorStyle = 1;
                    style.srcBlend = GLES20.GL_SRC_ALPHA;
                    style.dstBlend = GLES20.GL_ONE_MINUS_SRC_ALPHA;
                    glitterStyle = style;
                }
            }
        }
        return glitterStyle;
    }

    public static BrushStyle getInvisibleStyle() {
        if (invisibleStyle == null) {
            synchronized (BrushPresets.class) {
                if (invisibleStyle == null) {
                    BrushStyle style = new BrushStyle();
                    style.tag = "Invisible";
                    style.hasColor = false;
                    style.reversed = false;
                    style.startAlpha = 0;
                    style.endAlpha = 1;
                    style.segmentCount = 3;
                    style.minPointSize = 0;
                    // With base size 0, size comes only from audio: a value of 0.5 gives 0.25 * 70
                    // = 17.5 before scaling, and silence gives 0.
                    style.maxPointSize = 0;
                    style.audioPumpSpeed = 1;
                    style.audioPumpScale = 70;
                    // Color style 2 scales the color by audio + 0.5 and forces alpha to 1.
                    style.audioColorStyle = 2;
                    style.srcBlend = GLES20.GL_SRC_ALPHA;
                    style.dstBlend = GLES20.GL_ONE_MINUS_SRC_ALPHA;
                    invisibleStyle = style;
                }
            }
        }
        return invisibleStyle;
    }

    public static BrushStyle getSparklerStyle() {
        if (sparklerStyle == null) {
            synchronized (BrushPresets.class) {
                if (sparklerStyle == null) {
                    BrushStyle style = new BrushStyle();
                    style.tag = "Sparkler";
                    // hasColor true sends the fragment shader through its luminance-based
                    // recoloring of the texture.
                    style.hasColor = true;
                    style.reversed = false;
                    style.startAlpha = 0;
                    style.endAlpha = 1;
                    style.segmentCount = 3;
                    style.minPointSize = 20;
                    style.maxPointSize = 20;
                    // A speed of 1000 stretches one tap over 96000 units of arclength, so nearly
                    // the whole stroke pulses with the same value.
                    style.audioPumpSpeed = 1000;
                    style.audioPumpScale = 50;
                    style.audioColorStyle = 1;
                    style.srcBlend = GLES20.GL_SRC_ALPHA;
                    // GL_ONE as the destination factor adds each point onto what is already drawn,
                    // so overlapping points brighten.
                    style.dstBlend = GLES20.GL_ONE;
                    style.sparkleCount = 10;
                    sparklerStyle = style;
                }
            }
        }
        return sparklerStyle;
    }

    public static void setTextureIds(int[] textureIds) {
        BrushPresets.textureIds = textureIds;
    }

    /**
     * textureIds must already hold at least five entries, or the indexing throws. Calling the
     * getters here also creates any style not yet built.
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
