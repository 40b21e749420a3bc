/*
 * Loads three reward sound effects into a SoundPool when constructed and plays them on demand at
 * full volume, with no loop and normal rate.
 */
package com.edu.android.aikid.teach.models;

import android.media.AudioManager;
import android.media.SoundPool;

import com.bytedance.common.utility.Logger;
import com.edu.android.aikid.teach.R;
import com.edu.android.common.app.AppContext;

import java.util.HashMap;

public class ScoreRewardModel {

    /**
     * Keys 1, 2 and 3 map to the diamond, diamond_end and score sound ids. SoundPool loads
     * asynchronously, so a play call made right after construction may be silent.
     */
    HashMap<Integer, Integer> soundIds = new HashMap<>();
    private SoundPool soundPool;


    public ScoreRewardModel() {
        long start = System.currentTimeMillis();
        // Allows up to 5 streams at once on the music stream.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        soundIds.put(1, soundPool.load(AppContext.getInstance(), R.raw.diamond, 1));
        soundIds.put(2, soundPool.load(AppContext.getInstance(), R.raw.diamond_end, 1));
        soundIds.put(3, soundPool.load(AppContext.getInstance(), R.raw.score, 1));
        Logger.e("HaveClassSoundPool", "load soundEffect cost====" + (System.currentTimeMillis() - start));
    }

    public void playDiamond() {
        soundPool.play(soundIds.get(1), 1, 1, 0, 0, 1);
    }

    public void playDiamondEnd() {
        soundPool.play(soundIds.get(2), 1, 1, 0, 0, 1);
    }

    public void playScore() {
        soundPool.play(soundIds.get(3), 1, 1, 0, 0, 1);
    }

    public void release() {
        soundPool.release();
    }
}
