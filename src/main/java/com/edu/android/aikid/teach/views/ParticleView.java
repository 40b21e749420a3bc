/*
 * Draws ripple particles on each frame and adds new ones from RxJava timers. Particles are created
 * faster as the reported level rises. start arms a one-shot timer for the first particle and
 * begins a redraw loop of about 60 frames per second. updateLevel replaces the repeating timer
 * each time the level goes up. stop cancels both timers and ends the redraw loop. Particles are
 * kept in a copy-on-write list, so io-thread timers can add them while onDraw iterates and removes
 * dead ones.
 */
package com.edu.android.aikid.teach.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class ParticleView extends View {

    private List<CanvasEffect> particles;

    private Disposable levelTimer;
    private Disposable fixedTimer;
    private boolean running = false;
    private float baseY;

    private int level = 0;
    private int lastLevel = 0;

    public ParticleView(Context context) {
        this(context, null);
    }

    public ParticleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParticleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initParticles(context);
    }

    private void initParticles(Context context) {
        particles = new CopyOnWriteArrayList<>();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if(canvas != null) {
            for(CanvasEffect particle : particles) { //绘制粒子
                particle.draw(canvas);
                // Removing during the for-each is allowed by the copy-on-write list; the loop
                // keeps walking its snapshot.
                if (!particle.isAlive()) {
                    particles.remove(particle);
                }
            }

        }
        if(running) {
            // 1000/60 is 16 ms in integer math, so the view redraws about 60 times a second until
            // stop clears running.
            postInvalidateDelayed(1000/60);
        }

    }
    public void start() {
        running = true;
        // Any level-driven timer is dropped on start, and one particle is added after 900 ms.
        cancelLevelTimer();
        setFixedTimer(900);
        invalidate();
    }

    private void cancelLevelTimer() {
        if (levelTimer != null && !levelTimer.isDisposed()) {
            levelTimer.dispose();
            levelTimer = null;
        }
    }

    private void setFixedTimer(long delay) {
        fixedTimer = Flowable.timer(delay, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(
                        new Consumer<Long>() {
                            @Override
                            public void accept(Long t) throws Exception {
                                addParticle();
                                // baseY is set to 50 after that first particle.
                                baseY = 50f;
                            }
                        }
                );
    }

    private void cancelFixedTimer() {
        if (fixedTimer != null && !fixedTimer.isDisposed()) {
            fixedTimer.dispose();
            fixedTimer = null;
        }
    }

    private void setTimer(int new_level) {
        int delay = 900;
        // Higher levels emit faster: level 1 every 700 ms, level 2 every 500 ms, level 3 every 300
        // ms, and anything else every 900 ms.
        switch (new_level) {
            case 1:
                delay = 700;
                break;
            case 2:
                delay = 500;
                break;
            case 3:
                delay = 300;
                break;
            default:
                break;
        }
        // The interval runs until cancelled; this method does not dispose a previous levelTimer,
        // so callers cancel first, as updateLevel does.
        levelTimer = Flowable.interval(delay, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(
                        new Consumer<Long>() {
                            @Override
                            public void accept(Long t) throws Exception {
                                addParticle();
                            }
                        }
                );
    }

    public void stop() {
        running = false;
        cancelLevelTimer();
        cancelFixedTimer();
    }

    public void addParticle() {
        if(particles != null) {
            particles.add(new RippleEffect());
        }

    }

    public void updateLevel(float breathHeightScale, int nowlevel) {
        // Only a rise adds an instant particle and restarts the timer at the new rate. A drop or
        // equal level keeps the current rate but still updates lastLevel, so rising from 2 to 1 to
        // 2 restarts the timer again.
        if (nowlevel > lastLevel) {
            addParticle();
            cancelLevelTimer();
            setTimer(nowlevel);
        }
        lastLevel = nowlevel;
    }
}
