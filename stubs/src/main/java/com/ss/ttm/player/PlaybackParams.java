package com.ss.ttm.player;

/** Stand-in for the native player's playback parameters; nothing in the app sets any. */
public class PlaybackParams {
}
