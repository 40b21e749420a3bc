package com.ss.ttvideoengine;

/**
 * The resolutions a video can be played at, lowest first. getIndex() is also the resolution code
 * of the preloader (0 to 4); toString() is the definition that the play info names each stream
 * with.
 */
public enum Resolution {
    Standard(0, "360p"),
    High(1, "480p"),
    SuperHigh(2, "720p"),
    ExtremelyHigh(3, "1080p"),
    FourK(4, "4k");

    private final int index;
    private final String definition;

    /**
     * The index must stay 0 to 4 in this order, as the preloader uses it as its code. The
     * definition must equal the play info's text exactly, because VideoInfo matches it with
     * equals.
     */
    Resolution(int index, String definition) {
        this.index = index;
        this.definition = definition;
    }

    public int getIndex() {
        return this.index;
    }

    @Override
    public String toString() {
        return this.definition;
    }
}
