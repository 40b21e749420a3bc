/*
 * Sends filter commands through the listener stored by bind, after checking that the filter file
 * exists.
 */
package com.ss.d.a.preview.filter;

import com.ss.d.a.preview.FileChecker;

import java.io.FileNotFoundException;

public class FilterEffect extends EffectBinder {

    public void applyFilter(String path, boolean onTemp) throws FileNotFoundException {
        // The file check runs first, so a missing file throws FileNotFoundException even on an
        // unbound effect.
        if (!FileChecker.exists(path)) {
            throw new FileNotFoundException("Filter file not exists:" + path);
        }

        if (listener == null) {
            throw new IllegalStateException("Effect is not bind");
        }

        listener.applyFilter(path, onTemp);
    }

    public void clearFilter() {
        if (listener == null) {
            throw new IllegalStateException("Effect is not bind");
        }

        // Clears by sending a null category, which FilterForwarder hands unchanged to
        // CaptureEngine.setFilter.
        listener.setFilter(null);
    }
}
