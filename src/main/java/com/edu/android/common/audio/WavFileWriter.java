/*
 * Writes PCM chunks to a temporary WAV file in the external cache's prepare directory, then either
 * keeps or deletes it. open creates the file and writes a 44-byte header whose two size fields are
 * zero, and writeAudio appends raw bytes. finishRecording closes the stream; for the accepted stop
 * reasons it patches the size fields, drops the .tmp suffix and reports the saved file.
 * setSampleRate has to come before open, because the header is built from that field, and
 * deleteOldFiles clears the same directory.
 */
package com.edu.android.common.audio;

import android.media.AudioFormat;

import com.bytedance.common.utility.h;
import com.edu.android.common.app.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class WavFileWriter {

    private static final String TAG = "b";

    /**
     * Read only when open writes the header; it stays 0 if never set.
     */
    private int sampleRate;

    /**
     * Informed only when both the header patch and the rename succeed.
     */
    private FileSavedListener recorder;

    private File tempFile;

    /**
     * Full path of the current temp file, which finishRecording reuses to build the final name.
     */
    private String filePath;

    /**
     * Stays null when open fails, and writeAudio then skips every chunk.
     */
    private FileOutputStream output;

    public WavFileWriter() {
    }

    public WavFileWriter(FileSavedListener listener) {
        this.recorder = listener;
    }

    /**
     * Open file and write the blank header
     */
    public void open() {
        // Failures are only printed, so nothing is thrown back into the reading thread.
        try {
            tempFile = createTempFile();
            output = new FileOutputStream(tempFile);
            writeWavHeader(output, AudioFormat.CHANNEL_IN_MONO, sampleRate, AudioFormat.ENCODING_PCM_16BIT);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private File createTempFile() {
        AppContext appContext = AppContext.getInstance();
        File cacheDir = appContext.getExternalCacheDir();
        File targetDir = new File(cacheDir, "prepare");
        if (!targetDir.exists()) {
            // ignore mkdir() return is ok
            targetDir.mkdir();
        }

        // The millisecond timestamp gives each recording its own name of the form
        // AudioRecord_<millis>.wav.tmp.
        String fileName = "AudioRecord_" + System.currentTimeMillis() + ".wav.tmp";
        filePath = targetDir + File.separator + fileName;
        return new File(filePath);
    }

    /**
     * A failed write is printed and that chunk is lost, but later writes are still tried.
     */
    public void writeAudio(byte[] buffer) {
        try {
            if (output != null) {
                output.write(buffer, 0, buffer.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Closing first flushes all data, so the file length used to patch the header is final.
     */
    public void finishRecording(int stopReason) {
        try {
            output.close();
            File file;
            // only these stop reasons keep the recording
            if (stopReason == 1
                || stopReason == 4
                || stopReason == 7) {
                patchWavHeader(tempFile);

                // Cutting at the last dot removes .tmp, so AudioRecord_123.wav.tmp becomes
                // AudioRecord_123.wav.
                if (filePath.lastIndexOf(".") > 0) {
                    file = new File(filePath.substring(0, filePath.lastIndexOf(".")));

                    // If the rename fails, the temp file stays in place and no listener is told.
                    if (tempFile.renameTo(file)) {
                        if (recorder != null) {
                            h.b("PART_UPLOAD", "Save Audio: replay audio source has been saved!");
                            recorder.onSaved(file);
                        }
                    }
                }
            } else {
                // Any other stop reason discards the recording.
                if (tempFile.delete()) {
                    h.b("PART_UPLOAD", "Delete Audio: the audio source is deleted!");
                }
            }

        } catch (Exception e) {
            // On any exception, including a null stream left by a failed open, the temp file is
            // marked for removal when the VM exits.
            tempFile.deleteOnExit();
            e.printStackTrace();
        }
    }

    /**
     * The write wav header
     */
    public static void writeWavHeader(OutputStream out, int channelMask, int sampleRateInHz, int encoding)
            throws IOException {
        // Map the channel mask to a channel count.
        short channels;
        // Only mono and stereo masks map to a channel count; the recorder always passes mono.
        switch (channelMask) {
        case AudioFormat.CHANNEL_IN_MONO:
            channels = 1;
            break;
        case AudioFormat.CHANNEL_IN_STEREO:
            channels = 2;
            break;
        default:
            throw new IllegalArgumentException("Unacceptable channel mask");
        }

        // Map the encoding to bits per sample.
        short bitDepth;
        // The bit depth sets bytes per sample for the byte rate and block align, so 16-bit gives
        // 2.
        switch (encoding) {
        case AudioFormat.ENCODING_PCM_8BIT:
            bitDepth = 8;
            break;
        case AudioFormat.ENCODING_PCM_16BIT:
            bitDepth = 16;
            break;
        case AudioFormat.ENCODING_PCM_FLOAT:
            bitDepth = 32;
            break;
        default:
            throw new IllegalArgumentException("Unacceptable encoding");
        }

        writeHeaderBytes(out, channels, sampleRateInHz, bitDepth);
    }

    /**
     * Packs the fields into 2+4+4+2+2 = 14 little-endian bytes and places them in a fixed layout:
     * 12 bytes of RIFF header, 24 of fmt chunk and 8 of data header, 44 in all.
     */
    private static void writeHeaderBytes(OutputStream out, short channels, int sampleRateInHz, short bitDepth)
            throws IOException {
        // Convert the multi-byte integers to raw bytes in little endian format
        // as required by the spec
        byte[] littleBytes = ByteBuffer
                .allocate(14)
                .order(ByteOrder.LITTLE_ENDIAN)
                .putShort(channels)
                .putInt(sampleRateInHz)
                .putInt(sampleRateInHz * channels * (bitDepth / 8))
                .putShort((short) (channels * (bitDepth / 8)))
                .putShort(bitDepth)
                .array();
        // For 8000 Hz mono 16-bit, the byte rate is 8000 * 1 * 2 = 16000 and the block align is 2.
        // Both size fields stay zero until patchWavHeader fills them in.
        out.write(new byte[] {
                'R', 'I', 'F', 'F', 0, 0, 0, 0,    // Size of RIFF chunk
                'W', 'A', 'V', 'E',                 // Format
                'f', 'm', 't', ' ',                 // Start of fmt sub-chunk
                16, 0, 0, 0,                        // Size of fmt sub-chunk
                1, 0,                               // AudioFormat
                littleBytes[0], littleBytes[1],     // Number of channels
                littleBytes[2], littleBytes[3], littleBytes[4], littleBytes[5], // Sample rate
                littleBytes[6], littleBytes[7], littleBytes[8], littleBytes[9], // Byte rate
                littleBytes[10], littleBytes[11],   // Block align
                littleBytes[12], littleBytes[13],   // Bits per sample
                'd', 'a', 't', 'a',                 // Start of data sub-chunk
                0, 0, 0, 0                          // Size of data sub-chunk
        });
    }

    /**
     * The write wav to the RandomAccessFile
     */
    public static void patchWavHeader(File wavFile) throws IOException {
        RandomAccessFile raf = null;
        try {
            // The RIFF size counts everything after the first 8 bytes, and the data size counts
            // everything after the 44-byte header. A 16044-byte file gets 16036 and 16000.
            byte[] buffer = ByteBuffer
                    .allocate(8)
                    .order(ByteOrder.LITTLE_ENDIAN)
                    .putInt((int) (wavFile.length() - 8))
                    .putInt((int) (wavFile.length() - 44))
                    .array();

            raf = new RandomAccessFile(wavFile, "rw");
            // write RIFF chunk size
            raf.seek(4);
            raf.write(buffer, 0, 4);
            // write data sub-chunk size
            raf.seek(40);
            raf.write(buffer, 4, 4);
        } catch (IOException e) {
            // The write error reaches finishRecording, while an error during close is ignored so
            // it cannot replace it.
            throw e;
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void deleteOldFiles() {
        AppContext appContext = AppContext.getInstance();
        File cacheDir = appContext.getExternalCacheDir();
        File targetDir = new File(cacheDir, "prepare");
        // There is nothing to delete when the directory was never created.
        if (!targetDir.exists()) {
            return;
        }
        try {
            com.bytedance.common.util.FileUtils.deleteDir(targetDir.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on whichever thread runs finishRecording, which is the recorder's I/O thread.
     */
    public interface FileSavedListener {
        void onSaved(File file);
    }
}
