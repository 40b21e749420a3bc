package com.edu.android.aikid.launch;

import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Arrays;

/**
 * The host's microphone: what every AudioRecord reads, a steady tone of the level set here (0 is
 * silence), one buffer every 20 ms as a device delivers it; with {@link #shortReads} each read
 * fills only the first half of the buffer.
 */
public final class Microphone {
    private static volatile short level;
    private static volatile boolean shortReads;

    private Microphone() {
    }

    public static void install() {
        level = 0;
        shortReads = false;
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                int count = shortReads ? sizeInShorts / 2 : sizeInShorts;
                Arrays.fill(audioData, offsetInShorts, offsetInShorts + count, level);
                return count;
            }
        });
    }

    /** Each sample of each read from now on. */
    public static void level(int sample) {
        level = (short) sample;
    }

    public static void shortReads(boolean on) {
        shortReads = on;
    }
}
