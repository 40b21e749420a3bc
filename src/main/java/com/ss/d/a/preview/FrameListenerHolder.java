/*
 * Keeps the FrameListeners that subclasses such as CameraPreview deliver frames to, creating the
 * list on the first addListener so it is null before then.
 */
package com.ss.d.a.preview;

import java.util.ArrayList;
import java.util.List;

public abstract class FrameListenerHolder {

    protected List<FrameListener> listeners;

    /**
     * Duplicates are not filtered, so a listener added twice is called twice per frame.
     */
    public synchronized void addListener(FrameListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }
}
