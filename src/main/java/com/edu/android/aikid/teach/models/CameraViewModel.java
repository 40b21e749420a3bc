/*
 * Lifecycle observer whose resume and pause callbacks are both empty, so registering it with a
 * lifecycle changes nothing.
 */
package com.edu.android.aikid.teach.models;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;

public class CameraViewModel implements LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onStart() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void onStop() {
    }

}
