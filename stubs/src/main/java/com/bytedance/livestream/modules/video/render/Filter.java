package com.bytedance.livestream.modules.video.render;

/**
 * Stand-in for the live SDK's GL filter that draws a camera texture into the encoder's surface.
 * There is no GPU here: it draws nothing.
 */
public class Filter {
    public Filter(int width, int height, int mode) {
    }

    public void init() {
    }

    public void drawFrame(int textureId) {
    }

    public void destroy() {
    }
}
