/*
 * Draws a brush stroke as textured GL points whose size and color pulse with a 64-entry ring of
 * audio volume samples. The constructor compiles the shader pair and caches attribute and uniform
 * locations. useProgram must make the program current before setTransform, setVolumeTap or draw,
 * since their glUniform calls apply to the current program. setVolumeTap writes one sample and
 * marks it as newest, and setTransform sets projection, model scale and point scale. draw uploads
 * a BrushBuffers' positions, arclengths and sizes with its style's blending, colors and texture,
 * then issues one GL_POINTS call.
 */
package com.ss.android.medialib;

import android.opengl.GLES20;
import android.opengl.Matrix;

import org.libsdl.app.c;

public final class BrushRenderer {

    private final String tag = getClass().getSimpleName();

    /**
     * Each point's arclength picks where it reads the volume ring: t advances 64 taps per 6144 *
     * uAudioPumpSpeed units, and wholeT counts back from uVolumeOffset, so points farther along
     * read older samples. For speed 1 and arclength 192, t is 2 and fracT is 0; with uVolumeOffset
     * 10 the taps are 7 and 6. Neighbouring entries are interpolated, wrapping from 63 to 0. The
     * result, squared, enlarges gl_PointSize, and per uAudioColorStyle it tints vColor; style 3
     * also lifts the point vertically.
     */
    private final String vertexShaderSource =
            "attribute vec4 position;\n"
                    + "attribute float arclength; \n"
                    + "attribute float pointSize; \n"
                    + "uniform mat4 uProjection; \n"
                    + "uniform mat4 uModel; \n"
                    + "uniform float uScale; \n"
                    + "uniform float uVolumeArray[64]; \n"
                    + "uniform float uVolumeOffset; \n"
                    + "uniform vec4 uColor; \n"
                    + "uniform mediump vec3 uColorHSL; \n"
                    + "uniform float uAudioPumpSpeed; \n"
                    + "uniform float uAudioPumpScale; \n"
                    + "uniform int uAudioColorStyle; \n"
                    + "uniform float uBrushSplatterScale; \n"
                    + "varying lowp vec4 vColor; \n"
                    + "void main() { \n"
                    + "    gl_Position = uProjection * uModel * position; \n"
                    + "    highp float t = arclength / (6144.0 * uAudioPumpSpeed) * 64.0; \n"
                    + "    float fracT = fract(t); \n"
                    + "    highp float wholeT = floor(t) + 1.0; \n"
                    + "    wholeT = uVolumeOffset - wholeT; \n"
                    + "    highp float currentTap = mod(wholeT, 64.0); \n"
                    + "    highp float previousTap    = mod(wholeT - 1.0, 64.0); \n"
                    + "    currentTap     = currentTap     < 0.0 ?  currentTap + 64.0 : currentTap; \n"
                    + "    previousTap    = previousTap    < 0.0 ? previousTap + 64.0 : previousTap; \n"
                    + "    highp float fractCurrentTap = fract(currentTap); \n"
                    + "    int intCurrentTap = int(floor(currentTap)); \n"
                    + "    float a = (currentTap > 63.0) ? mix(uVolumeArray[intCurrentTap], uVolumeArray[0], fractCurrentTap) : mix(uVolumeArray[intCurrentTap], uVolumeArray[intCurrentTap + 1], fractCurrentTap); \n"
                    + "    highp float fractPreviousTap = fract(previousTap); \n"
                    + "    int intPreviousTap = int(floor(previousTap)); \n"
                    + "    float b = (previousTap > 63.0) ? mix(uVolumeArray[intPreviousTap], uVolumeArray[0], fractPreviousTap) : mix(uVolumeArray[intPreviousTap], uVolumeArray[intPreviousTap + 1], fractPreviousTap); \n"
                    + "    float audioValue = mix(a, b, fracT); \n"
                    + "    gl_PointSize = (pointSize + audioValue * audioValue * uAudioPumpScale) * uBrushSplatterScale * uScale; \n"
                    + "    if (uAudioColorStyle == 0) { \n"
                    + "        vColor = uColor; \n"
                    + "    } else if (uAudioColorStyle == 1) { \n"
                    + "        vColor = vec4(uColor.xyz + audioValue, uColor.a); \n"
                    + "    } else if (uAudioColorStyle == 2) { \n"
                    + "        float sqrtAudioValue = sqrt(audioValue); \n"
                    + "        vColor = vec4(uColor.xyz * (audioValue + 0.5) + audioValue * 0.2, 1.0); \n"
                    + "    } else if (uAudioColorStyle == 3) { \n"
                    + "        vColor = vec4(uColor.xyz + audioValue * 2.0, audioValue + 0.2); \n"
                    + "        gl_Position.y += a * 0.1; \n"
                    + "    } else { \n"
                    + "        vec3 hsl = uColorHSL; \n"
                    + "        hsl.x = fract(hsl.x + audioValue); \n"
                    + "        float ll = hsl.z * 2.0; \n"
                    + "        float ss = hsl.y * ((ll <= 1.0) ? ll : 2.0 - ll); \n"
                    + "        vec3 hsv = vec3(hsl.x, (2.0 * ss) / (ll + ss), (ll + ss) * 0.5); \n"
                    + "        vec3 c = hsv; \n"
                    + "        vec4 K = vec4(1.0, 2.0 / 3.0, 1.0 / 3.0, 3.0); \n"
                    + "        vec3 p = abs(fract(c.xxx + K.xyz) * 6.0 - K.www); \n"
                    + "        vec3 outColor = c.z * mix(K.xxx, clamp(p - K.xxx, 0.0, 1.0), c.y); \n"
                    + "        vColor = vec4(outColor, uColor.a); \n"
                    + "    } \n"
                    + "}\n";

    /**
     * Samples the brush texture at each point's coordinate. With uBrushHasColor 1, the texture's
     * luminance recolors it: above 0.5 the user color is blended toward white, and below toward
     * black, so mid-gray texels show the plain color. For lightness over 0.8 the texture color is
     * mixed back in; lightness 0.9 gives a mix of 0.5. Otherwise the texture RGB is ignored and
     * only its alpha shapes the point.
     */
    private final String fragmentShaderSource =
            "precision mediump float; \n"
                    + "varying lowp vec4 vColor; \n"
                    + "uniform sampler2D uTexture;\n"
                    + "uniform int uBrushHasColor; \n"
                    + "uniform vec3 uColorHSL; \n"
                    + "void main() { \n"
                    + "    vec4 tex = texture2D(uTexture, gl_PointCoord); \n"
                    + "    if (uBrushHasColor == 1) { \n"
                    + "        vec3 userColor = vColor.rgb; \n"
                    + "        float brushLum = dot(tex.rgb, vec3(0.2126, 0.7152, 0.0722)); \n"
                    + "        vec3 colorized; \n"
                    + "        if (brushLum > 0.5) { \n"
                    + "            colorized = mix(userColor, vec3(1.0, 1.0, 1.0), brushLum * 2.0 - 1.0); \n"
                    + "        } else { \n"
                    + "            colorized = mix(vec3(0.0, 0.0, 0.0), userColor, brushLum * 2.0); \n"
                    + "        } \n"
                    + "        // For very light colors (> 0.8 lightness), we mix to the base brush color \n"
                    + "        float mixValue = max((uColorHSL.z - 0.8) * 5.0, 0.0); \n"
                    + "        gl_FragColor = vec4(mix(colorized, tex.rgb, mixValue), vColor.a * tex.a); \n"
                    + "    } else { \n"
                    + "        gl_FragColor = vec4(vec3(1.0, 1.0, 1.0) * vColor.rgb, vColor.a * tex.a); \n"
                    + "    } \n"
                    + "}\n";

    private int program;
    private int positionLocation;
    private int arclengthLocation;
    private int pointSizeLocation;

    private int projectionLocation;
    private int modelLocation;
    private int scaleLocation;

    private int brushSplatterScaleLocation;

    private int audioPumpSpeedLocation;
    private int audioPumpScaleLocation;
    private int audioColorStyleLocation;
    private int colorLocation;
    private int brushHasColorLocation;
    private int colorHslLocation;
    /**
     * Scratch array reused on every draw for the HSL form of the color, so no array is allocated
     * per frame.
     */
    private final float[] colorHsl = new float[3];

    private int volumeOffsetLocation;
    private int volumeArrayLocation;
    private int textureLocation;

    /**
     * Rebuilt by setTransform as a pure x/y scale.
     */
    float[] modelMatrix = new float[16];
    /**
     * The smaller of the two axis scales, sent as uScale so point sizes follow the tighter axis.
     */
    private float scale;

    private final c color = new c(0.4f, 0.9f, 0.1f);

    /**
     * Needs a current GL context on this thread, because the location queries are GL calls. A name
     * the linker dropped yields -1.
     */
    public BrushRenderer() {
        program = TextureUtils.createProgram(vertexShaderSource, fragmentShaderSource);

        positionLocation = GLES20.glGetAttribLocation(program, "position");
        arclengthLocation = GLES20.glGetAttribLocation(program, "arclength");
        pointSizeLocation = GLES20.glGetAttribLocation(program, "pointSize");

        projectionLocation = GLES20.glGetUniformLocation(program, "uProjection");
        modelLocation = GLES20.glGetUniformLocation(program, "uModel");
        scaleLocation = GLES20.glGetUniformLocation(program, "uScale");

        brushSplatterScaleLocation = GLES20.glGetUniformLocation(program, "uBrushSplatterScale");

        audioPumpSpeedLocation = GLES20.glGetUniformLocation(program, "uAudioPumpSpeed");
        audioPumpScaleLocation = GLES20.glGetUniformLocation(program, "uAudioPumpScale");
        audioColorStyleLocation = GLES20.glGetUniformLocation(program, "uAudioColorStyle");
        colorLocation = GLES20.glGetUniformLocation(program, "uColor");
        brushHasColorLocation = GLES20.glGetUniformLocation(program, "uBrushHasColor");
        colorHslLocation = GLES20.glGetUniformLocation(program, "uColorHSL");

        volumeOffsetLocation = GLES20.glGetUniformLocation(program, "uVolumeOffset");
        volumeArrayLocation = GLES20.glGetUniformLocation(program, "uVolumeArray");
        textureLocation = GLES20.glGetUniformLocation(program, "uTexture");

        // The model matrix reaches the shader only through setTransform, while scale is sent on
        // every draw.
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.scaleM(modelMatrix, 0, 1, 1, 1);
        scale = 1;

    }

    /**
     * Reads brushBuffers.style directly, so a style must be set. Each get*Buffer call copies the
     * current lists into direct buffers again.
     */
    public void draw(BrushBuffers brushBuffers) {

        // Blend factors come from the style. For example, Sparkler's GL_ONE destination adds
        // overlapping points together.
        GLES20.glBlendFunc(brushBuffers.style.srcBlend, brushBuffers.style.dstBlend);

        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glEnableVertexAttribArray(pointSizeLocation);
        GLES20.glEnableVertexAttribArray(arclengthLocation);

        // Positions carry two floats per point (x, y), while arclength and point size carry one
        // each.
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, brushBuffers.getPositionBuffer());
        GLES20.glVertexAttribPointer(arclengthLocation, 1, GLES20.GL_FLOAT, false, 0, brushBuffers.getArclengthBuffer());
        GLES20.glVertexAttribPointer(pointSizeLocation, 1, GLES20.GL_FLOAT, false, 0, brushBuffers.getPointSizeBuffer());

        GLES20.glUniform1f(audioPumpSpeedLocation, brushBuffers.getAudioPumpSpeed());
        GLES20.glUniform1f(audioPumpScaleLocation, brushBuffers.getAudioPumpScale());
        GLES20.glUniform1f(brushSplatterScaleLocation, brushBuffers.getBrushSplatterScale());

        // The same RGBA array, which needs at least four floats, feeds uColor. Converted by
        // rgbToHsl, it also feeds uColorHSL, which the fallback color style and the fragment
        // light-color mix both use.
        GLES20.glUniform4fv(colorLocation, 1, brushBuffers.getColor(), 0);
        rgbToHsl(brushBuffers.getColor(), colorHsl);
        GLES20.glUniform3fv(colorHslLocation, 1, colorHsl, 0);
        GLES20.glUniform1i(audioColorStyleLocation, brushBuffers.getAudioColorStyle());

        // the brush texture is bound to texture unit 10
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + 10);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, brushBuffers.style.textureId);
        // The sampler value 10 must match the texture unit activated above, or the shader samples
        // a different texture.
        GLES20.glUniform1i(textureLocation, 10);
        GLES20.glUniform1i(brushHasColorLocation, brushBuffers.style.hasColor ? 1 : 0);

        // uScale is resent on each draw so the latest setTransform result applies.
        GLES20.glUniform1f(scaleLocation, scale);

        // The point count comes from the arclength list; an empty stroke draws nothing.
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, brushBuffers.getPointCount());

        // The attributes are disabled afterwards so later draws do not read these client arrays.
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(pointSizeLocation);
        GLES20.glDisableVertexAttribArray(arclengthLocation);
    }

    /**
     * The projection is uploaded at once, so the program must be current. For example, scaleX 2
     * and scaleY 3 stretch geometry by 2 and 3 but grow points by 2, the smaller factor.
     */
    public void setTransform(float[] projectionMatrix, float scaleX, float scaleY) {
        GLES20.glUniformMatrix4fv(projectionLocation, 1, false, projectionMatrix, 0);

        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.scaleM(modelMatrix, 0, scaleX, scaleY, 1);
        scale = scaleX < scaleY ? scaleX : scaleY;

        GLES20.glUniformMatrix4fv(modelLocation, 1, false, modelMatrix, 0);
    }

    public void useProgram() {
        GLES20.glUseProgram(program);
    }

    /**
     * Stores one sample in element tapIndex of uVolumeArray and makes it the newest tap through
     * uVolumeOffset. tapIndex is expected in 0 to 63 to match the 64-entry array. The value is
     * first replaced by the result of color.a.
     */
    public void setVolumeTap(float newValue, int tapIndex) {
        newValue = color.a(newValue);

        GLES20.glUniform1f(volumeOffsetLocation, tapIndex);

        // Reaches the array element by adding tapIndex to the location of uVolumeArray.
        GLES20.glUniform1f(volumeArrayLocation + tapIndex, newValue);
    }

    /** Converts the RGB part of rgba to HSL, each component in 0 to 1. */
    private static void rgbToHsl(float[] rgba, float[] out) {
        float r = rgba[0], g = rgba[1], b = rgba[2];
        float max = Math.max(r, Math.max(g, b));
        float min = Math.min(r, Math.min(g, b));
        // Lightness is the midpoint of the extremes. Gray input (max == min) leaves hue and
        // saturation at 0.
        float l = (max + min) / 2f;
        float h = 0f;
        float s = 0f;
        if (max != min) {
            float d = max - min;
            s = l > 0.5f ? d / (2f - max - min) : d / (max + min);
            // Hue is measured in sixths from the dominant channel. For (1, 0.5, 0), d is 1 and h
            // is 0.5; after dividing by 6 it is about 0.083, with s 1 and l 0.5.
            if (max == r) {
                // Adding 6 when g < b keeps red-dominant hues positive. For example, (1, 0, 0.5)
                // gives -0.5 + 6 = 5.5, which becomes about 0.917.
                h = (g - b) / d + (g < b ? 6f : 0f);
            } else if (max == g) {
                h = (b - r) / d + 2f;
            } else {
                h = (r - g) / d + 4f;
            }
            h /= 6f;
        }
        out[0] = h;
        out[1] = s;
        out[2] = l;
    }

}
