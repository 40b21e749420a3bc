/*
 * Replays a recorded class by turning a stored JSON timeline into timed command dispatches. load
 * parses the playback JSON, stamps each reward animation with a running reward total, and hands
 * the instruction list to scheduleInstructions. That method emits the instructions one after
 * another on a new thread, each delayed until its startExecuteTime on the playback clock, and each
 * emitted instruction goes through handleJson and processJson to a lazily created CommandManager.
 * seekTo cancels the running schedule, releases the dispatcher, pauses the clock and reschedules
 * from the seek target, while a generation counter guarded by the instance lock stops instructions
 * from a replaced schedule from running.
 */
package com.edu.android.aikid.teach.models;

import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.edu.android.aikid.teach.entity.CourseInstruction;
import com.edu.android.aikid.teach.entity.Instruction;
import com.edu.android.aikid.teach.entity.PlaybackData;
import com.edu.android.aikid.teach.models.command.CommandManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplayModel extends HaveClassModel {

    private static final String TAG = ReplayModel.class.getSimpleName();

    /**
     * Supplies the playback JSON, the video id returned by init and the PPT URL lookups; null
     * until load is called.
     */
    private PlaybackData playbackData;

    private JSONArray instructionArray;
    private JSONObject currentJson;

    /**
     * Optional clock set through setPlaybackClock; when it is null, delays are measured from the
     * last stored currentTime, which is 0 after resetPlayback.
     */
    private ReplayControl playbackClock;

    /**
     * Instructions in timeline order, holding the same JSON objects as instructionArray, so the
     * reward totals written in load reach handleJson. Null when the playback has no instruction
     * array.
     */
    private List<JSONObject> instructionList;

    private Disposable scheduledTask;

    private int index = 0;

    /**
     * Last clock reading in milliseconds, used as the base for each instruction's delay.
     */
    private long currentTime;
    /**
     * Pending seek position in milliseconds; 0 means no seek is pending. It is cleared when the
     * first instruction of the current schedule fires.
     */
    private long seekTarget;

    /**
     * Incremented under the instance lock for each new schedule; an emission whose captured
     * generation no longer matches is dropped.
     */
    private int scheduleGeneration;

    //通过计算方式获得当前奖励的总量
    private int totalRewardCount;

    /**
     * Playback clock in milliseconds that the replay reads to compute delays, moves forward during
     * a seek, and pauses on reset.
     */
    public interface ReplayControl{
        long getTime();
        void setTime(long time);
        void pause();
    }

    public ReplayModel() {
        super(-1, -1);
    }

    /**
     * A JSONException is printed, and if the instruction array was never read, nothing is
     * scheduled.
     */
    public void load(PlaybackData playbackData) {
        this.playbackData = playbackData;
        try {
            currentJson = new JSONObject(playbackData.getPlayback());
            instructionArray = currentJson.optJSONArray("instruction");
            courseInstruction = gson.fromJson(playbackData.getPlayback(), CourseInstruction.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (instructionArray != null && instructionArray.length() > 0) {
            instructionList = new ArrayList<>();
            for (int i = 0; i < instructionArray.length(); i++) {
                instructionList.add(instructionArray.optJSONObject(i));
                Logger.e("dev", "current_total_count="+totalRewardCount +"," +i + ","+ instructionArray.optJSONObject(i));
                JSONArray command_array = instructionArray.optJSONObject(i).optJSONArray("commands");
                if (command_array != null && command_array.length() > 0){
                    for (int j = 0; j < command_array.length(); j ++) {
                        JSONObject commandJSON = command_array.optJSONObject(j);
                        if (commandJSON != null && "animation".equalsIgnoreCase(commandJSON.optString("type"))){
                            JSONObject dataJSON = commandJSON.optJSONObject("data");
                            if (dataJSON == null) continue;
                            if ("reward".equalsIgnoreCase(dataJSON.optString("animation_type"))){
                                long count = dataJSON.optLong("count");
                                // Reward counts accumulate across the whole timeline in order, so
                                // rewards with counts 3, 2 and 5 are stamped with
                                // current_total_count 3, 5 and 10; a missing count adds 0.
                                totalRewardCount += count;
                                try {
                                    dataJSON.put("current_total_count", totalRewardCount);
                                    Logger.e("dev", "current_total_count="+totalRewardCount);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
            // Scheduling starts at once, with delays measured from the clock's current time.
            scheduleInstructions(instructionList);
        }
    }

    public void handleJson(String data) {
        Logger.d(TAG, "handle json =" + data);
        processJson(data);
    }

    @Override
    protected void processJson(String json) {
        // Null or empty input is ignored.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        Instruction instruction = gson.fromJson(json, Instruction.class);
        Logger.e(TAG, "parseJson..." + instruction.toString());
        if (instruction != null) {
            // The listener is told about the instruction before it is dispatched.
            if (listener != null)
                listener.onInstruction();
            // The dispatcher is created on first use, and again after resetPlayback has released
            // it during a seek.
            if (commandDispatcher == null)
                commandDispatcher = new CommandManager();
            commandDispatcher.handleInstruction(instruction, this);
        }
    }

    /**
     * Synchronized so it cannot interleave with the generation check in a firing instruction.
     * seekTarget must be set before rescheduling because each instruction reads it when its turn
     * comes.
     */
    public synchronized void seekTo(long playbackTime) {
        Logger.d(TAG, "seekTo "+ playbackTime);
        this.seekTarget = playbackTime;

        cancelSchedule();
        resetPlayback();

        scheduleInstructions(instructionList);
    }

    public void scheduleInstructions(List<JSONObject> instructionList) {
        // A null or empty list schedules nothing and leaves the generation unchanged.
        if (instructionList == null || instructionList.size() <= 0)
            return;
        final int generation;
        synchronized (this) {
            generation = ++scheduleGeneration;
        }
        // concatMap subscribes to an instruction's delayed source only after the previous one
        // completes, so instructions run strictly in list order and each delay is computed when
        // its turn comes, from the clock at that moment.
        scheduledTask = Observable.fromIterable(instructionList)
                .concatMap(new Function<JSONObject, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(JSONObject json) throws Exception {
                        Logger.e(TAG, "-----" + json.toString());
                        // startExecuteTime is in seconds (2.35 for 2350 ms after the class's start)
                        long startTime = (long) (json.optDouble("startExecuteTime") * 1000);
                        if (playbackClock != null) {
                            currentTime = playbackClock.getTime();
                        }
                        // Delay is measured from the clock's current time. Example:
                        // startExecuteTime 12.7 gives 12700, and at clock 9500 that is a 3200 ms
                        // delay.
                        long delayTime = startTime - currentTime;
                        // During a seek, the first instruction starting after the target moves the
                        // clock to its own start and runs at once. Example: seeking to 30000 with
                        // instructions at 12.7 s, 28 s, 31.5 s and 40 s skips the first two, sets
                        // the clock to 31500 and runs the third immediately; the seek is then
                        // cleared, so the fourth waits 40000 minus the clock reading, 8500 ms at
                        // 31500.
                        if (seekTarget != 0) {
                            if (startTime - seekTarget > 0) {
                                //时间误差，认为是要播放的指令
                                if (playbackClock != null) {
                                    Logger.e(TAG,"时间校准。。" + seekTarget + "===>" + startTime);
                                    playbackClock.setTime(startTime);
                                    delayTime = 0;
                                }
                            }
                        }
                        Logger.e(TAG, "startTime.." + startTime + "," + seekTarget + ",==" + delayTime);
                        // Instructions before the seek target are skipped; one exactly at the
                        // target is kept and waits its normal delay.
                        if (startTime < seekTarget) {
                            return Observable.empty();
                        } else {
                            // A negative delay, for an instruction already due, is clamped to 0 so
                            // it fires immediately.
                            return Observable.just(json)
                                    .delay(delayTime < 0 ? 0 : delayTime, TimeUnit.MILLISECONDS)
                                    .doOnNext(new Consumer<JSONObject>() {
                                        @Override
                                        public void accept(JSONObject jsonObject) throws Exception {
                                            synchronized (ReplayModel.this) {
                                                // Drops an emission from a schedule that a later
                                                // seekTo or scheduleInstructions call has replaced.
                                                if (generation != scheduleGeneration) {
                                                    return;
                                                }
                                                seekTarget = 0;
                                            }
                                            handleJson(jsonObject.toString());
                                        }
                                    });
                        }
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .subscribe();
    }

    /**
     * Disposing stops any pending delay; an emission already past its delay is caught by the
     * generation check instead.
     */
    private void cancelSchedule() {
        if (scheduledTask != null && !scheduledTask.isDisposed()) {
            scheduledTask.dispose();
            scheduledTask = null;
        }
    }

    /**
     * Releases the dispatcher so commands from before the seek stop, and pauses the clock until a
     * seek instruction sets it again.
     */
    private void resetPlayback() {
        currentTime = 0;
        if (commandDispatcher != null) {
            commandDispatcher.release();
            commandDispatcher = null;
        }

        if (playbackClock != null) {
            playbackClock.pause();
        }
    }

    @Override
    public void onTimeout(boolean timeout, long startTime) {
        Logger.e(TAG, "showTimeOutNotReceiveCmd=" + startTime);
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    public String getPptUrl(String src) {
        // Delegates to the loaded playback data; returns null before load.
        if (playbackData != null) {
            return playbackData.getPptUrl(src);
        }
        return null;
    }

    @Override
    public void reportLessonResult() {

    }

    @Override
    public void onDestroy() {
        // The schedule is stopped after the superclass cleanup so no further instructions get
        // dispatched.
        super.onDestroy();
        cancelSchedule();
    }

    //=====================GetterAndSetter============================
    public void setPlaybackClock(ReplayControl playbackClock) {
        this.playbackClock = playbackClock;
    }

    /**
     * Returns the video id of the loaded playback, or null before load.
     */
    public String init() {
        if (playbackData != null) {
            return playbackData.getVid();
        }
        return null;
    }
}
