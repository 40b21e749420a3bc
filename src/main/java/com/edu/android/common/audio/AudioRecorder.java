/*
 * Captures mono 16-bit microphone audio on an I/O thread and sends each chunk to a WavFileWriter
 * and to an AudioDataListener. startRecording gives the writer its sample rate and then builds a
 * new pipeline: a Flowable that reads from AudioRecord, shared through a PublishProcessor with two
 * subscribers. The volatile state field is shared by the reading thread, stopRecording and the
 * file subscriber, and the lock guards its changes. stopRecording blocks until the file subscriber
 * has finished or failed and set state back to 0.
 */
package com.edu.android.common.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Pair;

import com.bytedance.common.utility.h;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class AudioRecorder {

    private static final String TAG = "a";

    // 0 = idle, 1 = starting, 3 = recording, 2 = stop requested, -1 = read returned no data
    private volatile int state;

    /**
     * The audio data bytes read from the audio source.
     */
    private byte[] buffer;
    /**
     * Built again on each start; reading begins only when the processor subscribes to it at the
     * end of startCapture.
     */
    private Flowable<Pair<byte[], Integer>> audioSource;
    private CompositeDisposable disposables;
    /**
     * Shares the single source with both subscribers, so the microphone is opened once rather than
     * once per subscriber.
     */
    private PublishProcessor<Pair<byte[], Integer>> audioSubject;

    /**
     * Stored before the stop request, so the file subscriber's onComplete can pass it to
     * finishRecording once the read loop exits on the I/O thread.
     */
    private int stopReason;
    /**
     * startRecording replaces this before capture. At 8000 Hz, one 4096-byte read holds 2048
     * 16-bit samples, about 256 ms.
     */
    private int sampleRate = 8000;

    private AudioDataListener listener;

    private WavFileWriter fileWriter = null;

    /**
     * stopRecording waits on this monitor, and both terminal callbacks of the file subscriber
     * notify it.
     */
    private final Object lock = new Object();

    /**
     * While true, the read loop spins without reading, so no chunks are emitted but state is still
     * checked.
     */
    private final AtomicBoolean paused = new AtomicBoolean(false);

    public AudioRecorder(WavFileWriter writer) {
        fileWriter = writer;
    }

    /**
     * Setting -1 ends the read loop, because the loop only continues while state is 3.
     */
    private void markFailed() {
        state = -1;
    }

    /**
     * Starts capturing audio at the given sample rate.
     */
    public void startRecording(int rate) {
        // The writer needs the rate before open writes the header, and open runs only once reading
        // starts.
        sampleRate = rate;
        fileWriter.setSampleRate(sampleRate);
        // State 1 lets the reader move to 3 only if no stop has arrived in the meantime.
        state = 1;
        startCapture();
    }

    /**
     * Deletes leftover recordings from the cache directory.
     */
    public void prepareOutput() {
        if (fileWriter != null) {
            fileWriter.deleteOldFiles();
        }
    }

    /**
     * Registers an audio data listener.
     * @param listener the {@link AudioRecorder.AudioDataListener} object.
     */
    public void setListener(AudioDataListener listener) {
        this.listener = listener;
    }

    /**
     * Disposes any previous pipeline, then wires a new source, processor and subscribers.
     */
    private void startCapture() {
        if (disposables != null) {
            if (!disposables.isDisposed()) {
                disposables.dispose();
            }
            disposables.clear();
            disposables = null;
        }

        disposables = new CompositeDisposable();

        audioSource = createAudioSource();
        audioSubject = PublishProcessor.create();

        DisposableSubscriber<Pair<byte[], Integer>> fileWriterSubscriber = new DisposableSubscriber<Pair<byte[], Integer>>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // Resetting to 0 on error wakes a stopRecording caller, which would otherwise keep
                // waiting while state is 2.
                synchronized (lock) {
                    state = 0;
                    lock.notifyAll();
                }
            }

            @Override
            public void onComplete() {
                // The file is finalised or discarded before state returns to 0, so stopRecording
                // does not return until the file is settled.
                fileWriter.finishRecording(stopReason);

                synchronized (lock) {
                    state = 0;
                    lock.notifyAll();
                }
            }

            @Override
            public void onNext(Pair<byte[], Integer> audioData) {
                writeChunk(audioData);
            }

            public void writeChunk(Pair<byte[], Integer> audioData) {
                fileWriter.writeAudio(audioData.first);
            }
        };

        // Passes each chunk to the listener on the I/O thread; setListener must have been called
        // first, since listener is used without a null check.
        DisposableSubscriber<Pair<byte[], Integer>> listenerSubscriber = new DisposableSubscriber<Pair<byte[], Integer>>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
                listener.onRecordingFinished();
            }

            @Override
            public void onNext(Pair<byte[], Integer> audioData) {
                writeChunk(audioData);
            }

            public void writeChunk(Pair<byte[], Integer> audioData) {
                listener.onAudioData(audioData.first);
            }
        };

        // Created but never subscribed.
        new DisposableSubscriber<Pair<byte[], Integer>>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(Pair<byte[], Integer> audioData) {
                writeChunk(audioData);
            }

            public void writeChunk(Pair<byte[], Integer> audioData) {
            }
        };

        // Holding both subscribers in the composite lets stopRecording or the next startCapture
        // cancel them together.
        disposables.add(listenerSubscriber);
        disposables.add(fileWriterSubscriber);

        // Both subscribe before the source starts, because a PublishProcessor does not replay
        // items, and so the first chunk reaches each of them.
        audioSubject.subscribe(listenerSubscriber);
        audioSubject.subscribe(fileWriterSubscriber);

        // subscribeOn runs the blocking read loop on an I/O thread so the caller is not held up.
        audioSource.subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(audioSubject);
    }

    /**
     * Returns at once when state is 0; otherwise it requests a stop and blocks the calling thread
     * until a file-subscriber callback resets state.
     */
    public void stopRecording(int reason) {
        stopReason = reason;
        h.b("PART_UPLOAD", "stop record audio by reason: " + reason);

        if (state != 0) {
            synchronized (lock) {
                // A stop that arrives while state is still 1 also becomes 2, so the reader never
                // switches to 3 and leaves after one pass of its do-while loop.
                if (state == 1 || state == 3) {
                    state = 2;
                }
                // Interrupts are swallowed, and the wait repeats while the stop is still pending.
                do {
                    if (state != 0) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                } while (state == 2);
            }
        }

        // Disposing after the wait cancels both subscribers once their terminal events have been
        // delivered.
        if (disposables != null) {
            disposables.dispose();
        }
    }

    /**
     * Each subscription opens its own AudioRecord with a 4096-byte buffer and runs the whole read
     * loop inside subscribe.
     */
    private Flowable<Pair<byte[], Integer>> createAudioSource() {
        Flowable<Pair<byte[], Integer>> dataFlowableemitter = Flowable.create(new FlowableOnSubscribe<Pair<byte[], Integer>>() {
            @Override
            public void subscribe(FlowableEmitter<Pair<byte[], Integer>> emitter) throws Exception {
                final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 4096);
                // open writes the header before any chunk arrives, so the data follows the 44
                // header bytes.
                fileWriter.open();
                try {
                    // mark as recording unless a stop was already requested
                    synchronized (lock) {
                        if (state == 1) {
                            state = 3;
                        }
                    }
                    audioRecord.startRecording();
                    // A single array is reused for every read; each chunk is copied before it is
                    // emitted, so downstream consumers never see it overwritten by the next read.
                    buffer = new byte[4096];

                    int read;
                    do {
                        if (!paused.get()) {
                            read = audioRecord.read(buffer, 0, 4096);
                            // A zero-byte read sets state to -1, which ends the loop just as a
                            // stop request does.
                            if (read == 0) {
                                markFailed();
                            } else {
                                // The pair holds the copied chunk and the count that read
                                // returned.
                                emitter.onNext(new Pair<>(Arrays.copyOf(buffer, buffer.length), read));
                            }
                        }
                    } while (state == 3);
                } finally {
                    // Release runs even when reading throws, so the microphone is freed.
                    audioRecord.release();
                }

                // Reached only when the loop ends without throwing; the processor passes it to
                // both subscribers, which finishes the file and notifies the listener.
                emitter.onComplete();
            }
        }, BackpressureStrategy.DROP);
        return dataFlowableemitter;
    }

    /**
     * Both callbacks arrive on an I/O thread, not on the thread that started recording.
     */
    public interface AudioDataListener {
        void onAudioData(byte[] data);
        void onRecordingFinished();
    }
}
