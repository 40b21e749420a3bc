/*
 * Adapts FilterListener calls onto a CaptureEngine, passing each argument through unchanged, so
 * effect binders can drive filters without holding the engine; CameraPreview creates one in its
 * constructor.
 */
package com.ss.d.a.preview;

import com.ss.capture.CaptureEngine;
import com.ss.d.a.preview.filter.FilterListener;

class FilterForwarder implements FilterListener {

    private CaptureEngine camera;

    public FilterForwarder(CaptureEngine camera) {
        this.camera = camera;
    }

    @Override
    public void applyFilter(String effectPath, boolean isTemp) {
        camera.applyFilter(effectPath, isTemp);
    }

    @Override
    public void setFilter(String effectCategory) {
        camera.setFilter(effectCategory);
    }
}
