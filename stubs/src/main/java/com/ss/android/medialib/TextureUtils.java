package com.ss.android.medialib;

import android.content.Context;

/**
 * Stand-in for the media library's GL helpers that the brush uses. There is no GPU here: no
 * texture is loaded and no program is linked, so both answer 0, GL's "none".
 */
public class TextureUtils {
    public static int loadTexture(Context context, int resId, boolean recycle) {
        return 0;
    }

    public static int createProgram(String vertexSource, String fragmentSource) {
        return 0;
    }
}
