package com.ss.ttvideoengine;

/** Told once when a seek is done; success is false when there was no player to seek. */
public interface SeekCompletionListener {
    /**
     * Expect exactly one call per seek request, even when there was no player.
     */
    void onCompletion(boolean success);
}
