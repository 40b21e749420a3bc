package com.edu.android.aikid.launch;

import android.media.AudioRecord;

import org.robolectric.shadows.ShadowAudioRecord;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The host's microphone: what every AudioRecord reads. By default a steady tone of the level set
 * here (0 is silence), one buffer every 20 ms; with {@link #speak} each recording hears a WAV
 * file's samples from its start, then silence, as a child answering into it, each read taking as
 * long as its samples last at the record's sample rate; with {@link #shortReads} each read fills
 * only the first half of the buffer.
 */
public final class Microphone {
    private static volatile short level;
    private static volatile boolean shortReads;
    private static volatile short[] speech;
    /**
     * Keyed weakly by record, so a record's read position goes away with the record; locked
     * because recording threads may ask for sources concurrently.
     */
    private static final Map<AudioRecord, Source> sources = new WeakHashMap<>();

    private Microphone() {
    }

    public static void install() {
        level = 0;
        shortReads = false;
        speech = null;
        ShadowAudioRecord.setSourceProvider(record -> {
            synchronized (sources) {
                // One Source per record for its whole life, so each recording hears the speech
                // from its first sample, and later reads go on where the last one stopped.
                return sources.computeIfAbsent(record, Source::new);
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

    /** Each recording started from now on hears the samples of this WAV file (16-bit mono, a test resource). */
    public static void speak(String wavResource) {
        try (InputStream in = Microphone.class.getResourceAsStream(wavResource)) {
            ByteBuffer wav = ByteBuffer.wrap(in.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
            // Skips the 12-byte RIFF header (id, size, "WAVE"); chunks then follow as 4-byte id,
            // 4-byte little-endian size, body.
            int at = 12;
            while (wav.getInt(at) != 0x61746164) {   // "data"
                at += 8 + wav.getInt(at + 4);
            }
            // Byte count halved for 16-bit samples: a 32000-byte data chunk gives 16000 samples.
            short[] samples = new short[wav.getInt(at + 4) / 2];
            wav.position(at + 8);
            wav.asShortBuffer().get(samples);
            speech = samples;
        } catch (Exception e) {
            throw new IllegalStateException("no WAV file " + wavResource, e);
        }
    }

    /** One AudioRecord's input: where it is in what the child says. */
    private static final class Source implements ShadowAudioRecord.AudioRecordSource {
        private final int rate;
        private int position;

        Source(AudioRecord record) {
            rate = record.getSampleRate();
        }

        private short next() {
            short[] said = speech;
            if (said == null) {
                return level;
            }
            // Once the speech is used up the record hears silence; position never goes back.
            return position < said.length ? said[position++] : 0;
        }

        private int count(int size, int samples) {
            try {
                // A read lasts as long as its samples would play: 1600 samples at 16000 Hz sleep
                // 100 ms. The long multiply keeps large buffers from overflowing int.
                Thread.sleep(speech == null ? 20 : samples * 1000L / rate);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set so the recording thread can still see that it was
                // asked to stop.
                Thread.currentThread().interrupt();
            }
            return shortReads ? size / 2 : size;
        }

        @Override
        public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
            int count = count(sizeInShorts, sizeInShorts);
            for (int i = 0; i < count; i++) {
                audioData[offsetInShorts + i] = next();
            }
            return count;
        }

        @Override
        public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
            // Kept even so no half sample is written: a short read of 882 bytes gives 441, rounded
            // down to 440. Each sample is then written low byte first.
            int count = count(sizeInBytes, sizeInBytes / 2) & ~1;
            for (int i = 0; i < count; i += 2) {
                short sample = next();
                audioData[offsetInBytes + i] = (byte) sample;
                audioData[offsetInBytes + i + 1] = (byte) (sample >> 8);
            }
            return count;
        }
    }
}
