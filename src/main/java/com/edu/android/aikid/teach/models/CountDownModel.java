/*
 * Lifecycle observer that disposes its held RxJava Disposable when the owning lifecycle reaches
 * ON_DESTROY; it has no other behaviour.
 */
package com.edu.android.aikid.teach.models;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;

import io.reactivex.disposables.Disposable;

public class CountDownModel implements LifecycleObserver {

    private static final String TAG = "CountDownModel";
    private Disposable disposable;

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        dispose();
    }

    private void dispose() {
        // With no disposable held, destruction passes without any work.
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
