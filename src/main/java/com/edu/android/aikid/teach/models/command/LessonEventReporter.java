/*
 * Reports the start and end of a command's execution as instructExecute events to ClassMonitor.
 * start() takes a fresh id from a static counter and registers commandInfo in a static map shared
 * by every instance. finish() removes that entry and reports an end event under the instance's own
 * name. finishById closes an event by id alone, naming it after the stored commandInfo's type, and
 * reports only while the id is still registered.
 */
package com.edu.android.aikid.teach.models.command;

import com.edu.android.aikid.teach.entity.CommandInfo;
import com.edu.android.aikid.teach.models.lesson.command.base.Command;
import com.edu.android.aikid.teach.monitor.ClassMonitor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 命令事件（开始、结束）
 */
public abstract class LessonEventReporter implements Command {


    /**
     * Shared by every subclass instance; ids start at 1 because nextId pre-increments.
     */
    static long counter = 0;

    protected  String instructName;
    protected CommandInfo commandInfo;
    /**
     * Ids with an open start event; an entry lives from start() until finish() or finishById()
     * removes it.
     */
    static Map<Long,CommandInfo> commandInfos = new HashMap<>();

    /**
     * Zero until start() runs; finish() before start() then removes key 0, which is never
     * registered because ids begin at 1.
     */
    private long startId;

    public LessonEventReporter(String instructName, CommandInfo commandInfo) {
        this.commandInfo = commandInfo;
        this.instructName = instructName;
    }

    /**
     * Reports a start event and registers commandInfo under a fresh id, which it returns (finishById
     * closes the event by it).
     */
    public long start(){
        startId = nextId();
        commandInfos.put(startId,commandInfo);

        JSONObject jo = new JSONObject();
        try {
            jo.put("eventName","instructExecute");
            jo.put("state","normal");
            jo.put("executeType","start");
            jo.put("instructName",instructName);
            JSONObject params = new JSONObject();
            params.put("data",commandInfo.getDataJson());
            jo.put("params",params);
            jo.put("message","success");
        }
        catch (Exception e){
        }
        // Reported even when a put above failed, carrying whatever fields were set before the
        // exception.
        ClassMonitor.reportEvent(jo);

        return startId;
    }

    /**
     * Returns the same JSON it reports; with success false, state is "error" and message is
     * errorMsg, e.g. finish(false, "timeout") gives state error and message timeout.
     */
    public JSONObject finish(boolean success, String errorMsg) {
        commandInfos.remove(startId);

        JSONObject jo = new JSONObject();
        try {
            jo.put("eventName","instructExecute");
            if(success){
                jo.put("state","normal");
            }else
                jo.put("state","error");

            jo.put("executeType","end");
            jo.put("instructName",instructName);
            JSONObject params = new JSONObject();
            params.put("data",commandInfo.getDataJson());
            jo.put("params",params);
            if(success){
                jo.put("message","success");
            }else {
                jo.put("message",errorMsg);
            }
        }
        catch (Exception e){
        }
        ClassMonitor.reportEvent(jo);

        return jo;
    }

    /**
     * Same event shape as finish(), but instructName comes from commandInfo.getType(), since no
     * instance is at hand.
     */
    private static JSONObject buildEndEvent(boolean success, String errorMsg,CommandInfo commandInfo){
        JSONObject jo = new JSONObject();
        try {
            jo.put("eventName","instructExecute");
            if(success){
                jo.put("state","normal");
            }else
                jo.put("state","error");

            jo.put("executeType","end");
            jo.put("instructName",commandInfo.getType());
            JSONObject params = new JSONObject();
            params.put("data",commandInfo.getDataJson());
            jo.put("params",params);
            if(success){
                jo.put("message","success");
            }else {
                jo.put("message",errorMsg);
            }
        }
        catch (Exception e){
        }
        ClassMonitor.reportEvent(jo);

        return jo;
    }
    public static long nextId() {
        return ++counter;
    }

    /**
     * An id that is already finished or never started reports nothing, and the remove then changes
     * nothing.
     */
    public static void finishById(long id, boolean success, String errorMsg){
        CommandInfo commandInfo = commandInfos.get(id);

        if(commandInfo !=null){
            buildEndEvent(success,errorMsg, commandInfo);
        }

        commandInfos.remove( id);

    }
}
