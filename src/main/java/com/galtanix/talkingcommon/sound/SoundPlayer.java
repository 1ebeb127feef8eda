/*
 * Plays two short effects, swipe and undo, through a SoundPool. The pool exists only between load
 * and release, and load creates it only when SoundSettings reports sound as enabled. Each play
 * method checks the pool first, so with sound off or after release the calls do nothing.
 */
package com.galtanix.talkingcommon.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.galtanix.talkingsmiley.R;

public class SoundPlayer {

    private SoundPool soundPool;

    private int swipeSoundId;

    private int undoSoundId;

    public void release() {
        if (soundPool != null) {
            soundPool.release();
            // Clearing the field makes a second release and any later play call do nothing.
            soundPool = null;
        }
    }

    public void load(Context context) {
        if (SoundSettings.isSoundEnabled(context)) {
            // Allows up to two sounds at once on the music stream.
            soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
            swipeSoundId = soundPool.load(context, R.raw.swipe, 1);
            undoSoundId = soundPool.load(context, R.raw.undo, 1);
        }
    }

    public void playSwipe() {
        if (soundPool != null) {
            soundPool.play(swipeSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
        }
    }

    public void playUndo() {
        if (soundPool != null) {
            soundPool.play(undoSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
        }
    }
}
