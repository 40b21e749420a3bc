/*
 * Holds floats in an array with a separate count of used slots, and toArray returns a copy of just
 * those slots. Custom serialization writes the array length, then only the used values. Reading
 * rebuilds an array of that length and refills size values.
 */
package com.ss.android.medialib;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class FloatList implements Serializable {
    private float[] data;
    private int size;

    public static int DEFAULT_CAPACITY = 10;

    public FloatList(int capacity) {
        if (capacity < 0) {
            throw new IllegalArgumentException("Capacity can't be negative: " + capacity);
        }
        data = new float[capacity];
        size = 0;
    }

    public FloatList() {
        this(DEFAULT_CAPACITY);
    }

    public synchronized float[] toArray() {
        float[] a = new float[size];
        System.arraycopy(data, 0, a, 0, size);
        return a;
    }

    public int size() {
        return size;
    }

    // writes the capacity followed by only the used elements
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        int i = data.length;
        out.writeInt(i);
        for (int j = 0; j < size; j++)
            out.writeFloat(data[j]);
    }

    /**
     * defaultReadObject must run first, because it restores size, which the refill loop needs.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        int i = in.readInt();
        this.data = new float[i];
        for (int j = 0; j < size; j++)
            data[j] = in.readFloat();
    }
}
