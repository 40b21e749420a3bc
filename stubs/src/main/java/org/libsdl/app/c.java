package org.libsdl.app;

/**
 * Stand-in for the media library's value smoother that the brush puts each volume through: the
 * output moves toward each new value by the rise factor when the value is higher and by the fall
 * factor when it is lower, from the start value.
 */
public class c {
    private final float rise;
    private final float fall;
    private float value;

    public c(float rise, float fall, float start) {
        this.rise = rise;
        this.fall = fall;
        this.value = start;
    }

    public float a(float next) {
        value += (next - value) * (next > value ? rise : fall);
        return value;
    }
}
