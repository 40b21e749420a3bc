package com.ss.android.message;

/** Stand-in for the push SDK's message context, which the app hands to it (nothing is asked of it here). */
public interface d {
}
