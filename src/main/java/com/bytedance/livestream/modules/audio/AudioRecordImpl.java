/*
 * Captures 16-bit stereo microphone PCM with AudioRecord on a background thread and passes each
 * read buffer to an AudioProcessor. Calls go in order: initMetaData builds the recorder at 44100
 * Hz or, failing that, 16000 Hz; initAudioRecorderProcessor sizes the processor from that rate;
 * start begins recording and launches RecordThread; stop clears the flags and releases the
 * recorder; destoryAudioRecorderProcessor frees the processor. RecordThread shares the live, pause
 * and mute flags and the listener settings with the calling thread, zeroes muted samples, reports
 * volume at most once per interval and flushes the processor when its loop ends.
 */
package com.bytedance.livestream.modules.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.bytedance.livestream.Livestream;
import com.bytedance.livestream.modules.exception.AudioConfigurationException;
import com.bytedance.livestream.modules.exception.StartLiveException;
import com.bytedance.livestream.modules.utils.ThreadUtils;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AudioRecordImpl implements AudioRecordInterfaces {

    private static final String TAG = "AudioRecordImpl";

    private static final int CHANNEL_CONFIGURATION = AudioFormat.CHANNEL_CONFIGURATION_STEREO;//立体声
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;//PCM_16
    private static final long AUDIO_RECORD_THREAD_JOIN_TIMEOUT_MS = 2000;

    protected AudioRecord audioRecord;
    private int AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;//音频采集源
    private AudioProcessor recordProcessor;
    /**
     * Public and mutable: initMetaData lowers it to 16000 when 44100 Hz cannot be initialized, and
     * nothing here raises it again, so later calls to initMetaData try 16000 first.
     */
    public static int SAMPLE_RATE_IN_HZ = 44100;

    private int bufferSizeInBytes = 0;
    private int bufferSizeInShorts = 0;

    private Thread recordThread;
    private volatile boolean isLive = false;
    private volatile boolean isPause = false;
    private boolean mMute = false;
    private Lock mAudioRecordLock = new ReentrantLock();
    private Livestream.IAudioVolumeListener mListener;
    private long mDuration = 100;
    private long mLastMill = 0;

    private boolean isUnAccom = false;

    /**
     * Eager singleton; the protected constructor leaves room for subclasses, which may also
     * override getAudioRecordBuffer.
     */
    private final static AudioRecordImpl instance = new AudioRecordImpl();

    protected AudioRecordImpl() {
    }

    public static AudioRecordImpl getInstance() {
        return instance;
    }

    public AudioProcessor getAudioRecorder() {
        if (recordProcessor == null) {
            recordProcessor = new AudioProcessorImpl();
        }
        return recordProcessor;
    }

    @Override
    public void initMetaData() throws AudioConfigurationException {
        if (audioRecord != null) {
            audioRecord.release();
        }
        try {
            bufferSizeInBytes = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ, CHANNEL_CONFIGURATION, AUDIO_FORMAT);
            audioRecord = new AudioRecord(AUDIO_SOURCE, SAMPLE_RATE_IN_HZ, CHANNEL_CONFIGURATION, AUDIO_FORMAT, bufferSizeInBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A failed constructor or a state other than 1, which is AudioRecord.STATE_INITIALIZED,
        // triggers one retry at 16000 Hz.
        if (audioRecord == null || audioRecord.getState() != 1) {
            try {
                SAMPLE_RATE_IN_HZ  = 16000;
                bufferSizeInBytes = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ, CHANNEL_CONFIGURATION, AUDIO_FORMAT);
                audioRecord = new AudioRecord(AUDIO_SOURCE, SAMPLE_RATE_IN_HZ, CHANNEL_CONFIGURATION, AUDIO_FORMAT, bufferSizeInBytes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (audioRecord == null || audioRecord.getState() != 1) {
            throw new AudioConfigurationException();
        }

        // Each 16-bit sample is one short, so a minimum buffer of 4096 bytes gives reads of 2048
        // shorts.
        bufferSizeInShorts = bufferSizeInBytes / 2;
    }

    @Override
    public void setAudioMute(boolean isMute) {
        mMute = isMute;
    }

    @Override
    public boolean initAudioRecorderProcessor() {
        getAudioRecorder();
        // Passes the sample rate as the buffer sample count too, e.g. 44100 and 44100, the same
        // value getAudioBufferSize reports; recordProcessor must exist before start, since
        // RecordThread uses it without a null check.
        recordProcessor.initAudioBufferSize(SAMPLE_RATE_IN_HZ, (int) (SAMPLE_RATE_IN_HZ * 1.0f));
        return true;
    }

    @Override
    public void start(Livestream.IAudioVolumeListener listener, long duration) throws StartLiveException {
        // Refuses to start without an initialized recorder or while another thread holds
        // mAudioRecordLock; the lock covers only startRecording.
        if (audioRecord == null || audioRecord.getState() != 1 || !mAudioRecordLock.tryLock()) {
            throw new StartLiveException();
        }
        try {
            audioRecord.startRecording();
        } finally {
            mAudioRecordLock.unlock();
        }
        mListener = listener;
        mDuration = duration;
        isLive = true;
        isPause = false;

        recordThread = new Thread(new RecordThread(), "RecordThread");
        recordThread.start();
    }

    @Override
    public void stop() {
        try {
            if (audioRecord != null) {
                // Clearing isLive before the join lets RecordThread leave its loop and flush the
                // processor.
                isLive = false;
                isPause = false;
                ThreadUtils.joinUninterruptibly(recordThread,  AUDIO_RECORD_THREAD_JOIN_TIMEOUT_MS);
                recordThread = null;
                releaseAudioRecord();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseAudioRecord() {
        // stop is called only on an initialized recorder, while release always runs; nulling the
        // field makes a later start throw until initMetaData runs again.
        if(audioRecord.getState() == 1)
            audioRecord.stop();
        audioRecord.release();//释放资源
        audioRecord = null;
    }

    @Override
    public void destoryAudioRecorderProcessor() {
        // The processor object is kept after destroy, so a later initAudioRecorderProcessor
        // re-initializes the same instance.
        if (recordProcessor != null) {
            recordProcessor.destroy();
        }
    }

    /**
     * 已经经过处理的AudioBuffer大小
     */
    @Override
    public int getAudioBufferSize() {
        return (int) (SAMPLE_RATE_IN_HZ * 1.0f);
    }

    @Override
    public int getSampleRate() {
        return SAMPLE_RATE_IN_HZ;
    }

    /**
     * Returns 10 * log10 of the mean squared sample, in dB relative to a sample value of 1: a
     * buffer of all 100s gives 10 * log10(10000) = 40. A silent buffer or a count of 0 returns 0
     * before any log10 or division, and each square fits in an int, at most 32768 * 32768 = 2^30.
     */
    private double calculateVolume(short[] buffer, int avaliableCount){
        double fAVolume = 0;
        for (int i = 0; i < avaliableCount; i++) {
            fAVolume += buffer[i] * buffer[i];
        }

        if(fAVolume <= 0){
            return 0;
        }

        return ( 10 * Math.log10(fAVolume / avaliableCount));
    }

    /**
     * MicInput Thread
     */
    class RecordThread implements Runnable {
        @Override
        public void run() {
            int avaliableCount = 0;
            int bufferSize = AudioRecordImpl.this.bufferSizeInShorts;
            short[] audioBuffer = new short[bufferSize];
            long bufferDuration = bufferSize * 1000L / SAMPLE_RATE_IN_HZ; // ms
            while (isLive) {
                boolean isPauseCapture = AudioRecordImpl.this.isPause;
                if(isUnAccom && isPauseCapture)
                    continue;
                avaliableCount = getAudioRecordBuffer(bufferSize, audioBuffer);
                // Zero, or a negative AudioRecord error code, means nothing usable was read; the
                // loop simply reads again.
                if (avaliableCount <= 0) {
                    continue;
                } else if (!isLive) {
                    break;
                } else {
                    boolean isMute = AudioRecordImpl.this.mMute;
                    // Zeroing happens before the volume check, so a muted stream reports volume 0.
                    if(isMute) {
                        //调整为静音
                        for (int i = 0; i < avaliableCount; i++) {
                            audioBuffer[i] = 0;
                        }
                    }

                    if (mListener != null) {
                        long now = System.currentTimeMillis();
                        // Allows one callback per mDuration milliseconds: with 100 ms and buffers
                        // arriving 40 ms apart, every third buffer reports.
                        if (now - mLastMill >= mDuration) {
                            double volume = calculateVolume(audioBuffer, avaliableCount);
                            mListener.onVolumeCallback(volume);
                            mLastMill = now;
                        }
                    }

                    //填充Buffer
                    recordProcessor.pushAudioBufferToQueue(audioBuffer, avaliableCount);
                }
            }

            recordProcessor.flushAudioBufferToQueue();
        }
    }

    protected int getAudioRecordBuffer(int bufferSize, short[] buffer) {
        int avaliableCount = 0;
        if (audioRecord != null) {
            avaliableCount = audioRecord.read(buffer, 0 , bufferSize);
        }

        return avaliableCount;
    }
}
