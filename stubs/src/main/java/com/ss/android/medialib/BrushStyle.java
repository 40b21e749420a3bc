package com.ss.android.medialib;

/**
 * Stand-in for the media library's brush style, as BrushPresets fills it and BrushBuffers and
 * BrushRenderer read it: the look of a stroke (alphas, point sizes, blend factors, texture) and how
 * the audio volume pumps it.
 */
public class BrushStyle {
    public String tag;
    public boolean hasColor;
    public boolean reversed;
    public float startAlpha;
    public float endAlpha;
    public int segmentCount;
    public float minPointSize;
    public float maxPointSize;
    public float audioPumpSpeed;
    public float audioPumpScale;
    public int audioColorStyle;
    public int srcBlend;
    public int dstBlend;
    public int sparkleCount;
    public int textureId;
}
