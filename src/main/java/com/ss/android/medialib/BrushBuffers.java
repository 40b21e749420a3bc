/*
 * Keeps a stroke's per-point positions, arclengths and sizes in float lists, and copies them on
 * request into direct, native-order float buffers that BrushRenderer.draw hands to
 * glVertexAttribPointer. Each getter rewinds its buffer, copies a fresh snapshot of its list and
 * rewinds again, so GL reads from index 0. The style and color fields supply the per-draw
 * uniforms.
 */
package com.ss.android.medialib;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class BrushBuffers {

    private String tag = getClass().getSimpleName();

    FloatList positions;
    FloatList arclengths;
    FloatList pointSizes;

    ByteBuffer positionBytes;
    ByteBuffer arclengthBytes;
    ByteBuffer pointSizeBytes;

    FloatBuffer positionBuffer;
    FloatBuffer arclengthBuffer;
    FloatBuffer pointSizeBuffer;

    public BrushStyle style;
    private float[] color;

    /**
     * Each list and byte buffer starts at 100000 floats (400000 bytes). Direct, native-order
     * storage is what GL can read as client-side vertex data.
     */
    private BrushBuffers() {
        positions = new FloatList(100000);
        arclengths = new FloatList(100000);
        pointSizes = new FloatList(100000);

        positionBytes = ByteBuffer.allocateDirect(100000 * 4);
        arclengthBytes = ByteBuffer.allocateDirect(100000 * 4);
        pointSizeBytes = ByteBuffer.allocateDirect(100000 * 4);

        positionBytes.order(ByteOrder.nativeOrder());
        positionBuffer = positionBytes.asFloatBuffer();

        arclengthBytes.order(ByteOrder.nativeOrder());
        arclengthBuffer = arclengthBytes.asFloatBuffer();

        pointSizeBytes.order(ByteOrder.nativeOrder());
        pointSizeBuffer = pointSizeBytes.asFloatBuffer();
    }

    /**
     * If the snapshot outgrows the byte buffer, a buffer of twice the capacity replaces it. For
     * example, 120000 floats need 480000 bytes, which is over 400000, so an 800000-byte buffer is
     * allocated.
     */
    public FloatBuffer getPositionBuffer() {
        positionBuffer.position(0);
        float[] a = positions.toArray();
        if ((a.length * 4) > positionBytes.capacity()) {
            positionBytes = ByteBuffer.allocateDirect(positionBytes.capacity() * 2);
            positionBytes.order(ByteOrder.nativeOrder());
            positionBuffer = positionBytes.asFloatBuffer();
        }
        positionBuffer.put(a);
        // Rewinding after put is needed because put leaves the position at the end of the copied
        // data.
        positionBuffer.position(0);
        return positionBuffer;
    }

    public FloatBuffer getArclengthBuffer() {
        arclengthBuffer.position(0);
        float[] arr = arclengths.toArray();
        if ((arr.length * 4) > arclengthBytes.capacity()) {
            arclengthBytes = ByteBuffer.allocateDirect(arclengthBytes.capacity() * 2);
            arclengthBytes.order(ByteOrder.nativeOrder());
            arclengthBuffer = arclengthBytes.asFloatBuffer();
        }
        arclengthBuffer.put(arr);
        arclengthBuffer.position(0);
        return arclengthBuffer;
    }

    public FloatBuffer getPointSizeBuffer() {
        pointSizeBuffer.position(0);
        float[] arr = pointSizes.toArray();
        if ((arr.length * 4) > pointSizeBytes.capacity()) {
            pointSizeBytes = ByteBuffer.allocateDirect(pointSizeBytes.capacity() * 2);
            pointSizeBytes.order(ByteOrder.nativeOrder());
            pointSizeBuffer = pointSizeBytes.asFloatBuffer();
        }
        pointSizeBuffer.put(arr);
        pointSizeBuffer.position(0);
        return pointSizeBuffer;
    }

    public float getAudioPumpSpeed() {
        return style.audioPumpSpeed;
    }

    public float getAudioPumpScale() {
        return style.audioPumpScale;
    }

    /**
     * Fixed at 1, so the splatter factor in the shader leaves point sizes unchanged.
     */
    public float getBrushSplatterScale() {
        return 1;
    }

    public float[] getColor() {
        return color;
    }

    /**
     * There is one point per arclength entry, while positions hold two floats per point.
     */
    public int getPointCount() {
        return arclengths.size();
    }

    public int getAudioColorStyle() {
        return style.audioColorStyle;
    }
}
