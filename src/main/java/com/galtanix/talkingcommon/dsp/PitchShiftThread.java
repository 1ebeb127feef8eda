/*
 * A single loop on this thread does all the audio work: listen waits out a pause and restarts
 * recording, each chunk read is added to the take or dropped, and a finished take is resampled and
 * written to the track with the mouth set from each chunk's level. Other threads change its state
 * through setPitchFactor, pauseListening, resumeListening and end. paused and ended are guarded by
 * the object's monitor, while mouthOpen and playing are volatile so FaceView can read them while
 * drawing.
 */
package com.galtanix.talkingcommon.dsp;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Handler;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Plays back what the microphone hears, resampled by the pitch factor in semitones. A take starts
 * with a chunk whose level reaches the threshold and ends after SILENT_CHUNKS quiet chunks.
 */
public class PitchShiftThread extends Thread {

    private static final int SAMPLE_RATE = 22050;

    // 50 ms: takes are read, and the mouth moves, chunk by chunk.
    private static final int CHUNK = SAMPLE_RATE / 20;

    private static final int SILENT_CHUNKS = 10;

    private Handler handler;

    private AudioListener listener;

    /**
     * A percentage of full scale, as level returns; a chunk at or above it is loud and opens the
     * mouth.
     */
    private int threshold;

    /**
     * Read only when a take ends, so a new factor applies from the next take.
     */
    private volatile int pitchFactor;

    private volatile boolean mouthOpen;

    private volatile boolean playing;

    private boolean paused;

    private boolean ended;

    public PitchShiftThread(Context context, AudioListener listener, int threshold) {
        handler = new Handler(context.getMainLooper());
        this.listener = listener;
        this.threshold = threshold;
    }

    public void setPitchFactor(int pitchFactor) {
        this.pitchFactor = pitchFactor;
    }

    public boolean isMouthOpen() {
        return mouthOpen;
    }

    public boolean isPitchShifting() {
        return playing && pitchFactor != 0;
    }

    /**
     * Only sets the flag; recording stops at the thread's next listen, after any read or playback
     * under way.
     */
    public synchronized void pauseListening() {
        paused = true;
    }

    public synchronized void resumeListening() {
        paused = false;
        notifyAll();
    }

    public synchronized void end() {
        ended = true;
        notifyAll();
    }

    /**
     * wait releases the monitor, so resumeListening and end can enter and wake the thread.
     * Recording restarts here after a pause and after each playback, which stops it.
     */
    private synchronized boolean listen(AudioRecord record) throws InterruptedException {
        if (paused) {
            record.stop();
            while (paused && !ended) {
                wait();
            }
        }
        if (!ended && record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            record.startRecording();
        }
        return !ended;
    }

    @Override
    public void run() {
        // CHUNK * 2 bytes, as each 16-bit sample takes two.
        int bufferSize = Math.max(CHUNK * 2, AudioRecord.getMinBufferSize(SAMPLE_RATE,
            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE,
            AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        track.play();
        short[] take = new short[SAMPLE_RATE];
        int length = 0;
        int quiet = 0;
        try {
            while (listen(record)) {
                // take starts at one second and doubles whenever the next chunk might not fit.
                if (take.length < length + CHUNK) {
                    take = Arrays.copyOf(take, take.length * 2);
                }
                int read = record.read(take, length, CHUNK);
                boolean loud = read > 0 && level(take, length, read) >= threshold;
                // A quiet chunk before any loud one is not kept: length stays 0 and the next read
                // overwrites it. Once a take has begun, quiet chunks are kept and counted and a
                // loud one resets the count, so a take ends with its ten quiet chunks.
                if (loud || (read > 0 && length > 0)) {
                    length += read;
                    quiet = loud ? 0 : quiet + 1;
                }
                if (quiet == SILENT_CHUNKS) {
                    // Off while the take plays, so the microphone doesn't hear it
                    record.stop();
                    play(track, resample(take, length, pitchFactor));
                    length = 0;
                    quiet = 0;
                }
            }
        } catch (InterruptedException e) {
            // Ended
        }
        record.release();
        track.release();
    }

    // The peak as a percentage of full scale
    static int level(short[] samples, int offset, int count) {
        int peak = 0;
        for (int index = offset; index < offset + count; index++) {
            peak = Math.max(peak, Math.abs(samples[index]));
        }
        // e.g. a peak of 16000 gives 1600000 / 32768 = 48; -32768 is widened to int before abs,
        // giving 100.
        return peak * 100 / 32768;
    }

    // By 2^(factor/12): 12 is an octave up and half as long
    static short[] resample(short[] samples, int length, int factor) {
        // Output i is read at input position i * ratio, interpolated between its two neighbours,
        // and next is clamped to the last sample. Factor -12 gives ratio 0.5, twice the length,
        // with odd outputs averaging two inputs.
        double ratio = Math.pow(2.0, factor / 12.0);
        short[] result = new short[(int) (length / ratio)];
        for (int index = 0; index < result.length; index++) {
            double position = index * ratio;
            int previous = (int) position;
            int next = Math.min(previous + 1, length - 1);
            double fraction = position - previous;
            result[index] = (short) (samples[previous] * (1 - fraction) + samples[next] * fraction);
        }
        return result;
    }

    private void play(AudioTrack track, short[] samples) {
        playing = true;
        for (int offset = 0; offset < samples.length; offset += CHUNK) {
            int count = Math.min(CHUNK, samples.length - offset);
            // The mouth is set before each chunk is written, and closes once all are written.
            setMouthOpen(level(samples, offset, count) >= threshold);
            ByteBuffer bytes = ByteBuffer.allocate(count * 2).order(ByteOrder.LITTLE_ENDIAN);
            bytes.asShortBuffer().put(samples, offset, count);
            track.write(bytes.array(), 0, count * 2);
        }
        setMouthOpen(false);
        playing = false;
    }

    private void setMouthOpen(final boolean open) {
        // Posts only when the state flips, so the listener runs on the main thread once per
        // change.
        if (open != mouthOpen) {
            mouthOpen = open;
            handler.post(new Runnable() {

                @Override
                public void run() {
                    listener.onMouthChanged(open);
                }
            });
        }
    }

    public interface AudioListener {
        public void onMouthChanged(boolean mouthOpen);
    }
}
