/*
 * Declares the sound-effect controls that Engine.getAudioEffectManager returns. Each effect is
 * addressed by an integer soundId or acted on all at once, and every method except
 * getEffectsVolume returns an int.
 */
package com.bytedance.livestream.modules.rtc.engine.interfaces;

public interface IAudioEffectManagerInterface {

    public int playEffect(int soundId, String filePath, boolean loop , double pitch, double pan, double gain);

    public int preloadEffect(int soundId, String filePath);

    public int unloadEffect(int soundId);

    public int pauseEffect(int soundId);

    public int pauseAllEffects();

    public int resumeEffect(int soundId);

    public int resumeAllEffects();

    public int setEffectsVolume(double volume);

    public double getEffectsVolume();

    public int stopEffect(int soundId);

    public int stopAllEffects();
}
