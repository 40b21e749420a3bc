package com.ss.ttpreloader.listener;

/** Stand-in for the preloader's listener: a task finished (result 0) or failed (-1), and its log. */
public interface TTAVPreloaderListener {
    void onFinishTask(int result, long handle);

    void onLogInfo(int level, int tag, String msg);
}
