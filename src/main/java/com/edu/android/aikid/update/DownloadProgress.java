/*
 * Mutable holder pairing a current count with a total count.
 */
package com.edu.android.aikid.update;

public class DownloadProgress {

    public int current;
    public int total;

    public DownloadProgress() {
    }
}
