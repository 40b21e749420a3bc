package com.edu.android.common.push;

/**
 * The app's message context for the push SDK (PushDependencyImpl hands it over); the SDK asks it
 * for nothing here.
 */
public class PushMessageAdapter implements com.ss.android.message.d {
    /**
     * One shared instance, made when the class loads; it holds no state.
     */
    private static final PushMessageAdapter instance = new PushMessageAdapter();

    public static PushMessageAdapter getInstance() {
        return instance;
    }
}
