/*
 * Process helpers built on ActivityManager's running-process list. getProcessName matches the
 * current pid, isMainProcess compares that name with the package name, isAppInForeground looks for
 * the package-named process at foreground importance, and killProcess ends the current process.
 */
package com.edu.android.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.Iterator;
import java.util.List;

public class ProcessUtils {
    public static boolean isMainProcess(Context context){
        String packageName = context.getPackageName();
        String processName = getProcessName(context);
        // Called on the package name, so a null process name from a failed lookup gives false
        // instead of throwing.
        return packageName.equals(processName);
    }

    public static String getProcessName(Context context){
        // Stays null if the lookup throws or no entry has this pid.
        String processName = null;
        try{
            int p = android.os.Process.myPid();
            ActivityManager mActivityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> allProcesses = mActivityManager.getRunningAppProcesses();
            for(ActivityManager.RunningAppProcessInfo ai : allProcesses){
                // There is no break, so if several entries matched, the last one would win.
                if(ai.pid == p)
                    processName = ai.processName;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return processName;
    }

    /**
     *  本应用进程的 importance 为 IMPORTANCE_FOREGROUND 时返回 true
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null){
            List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
            // A null or empty process list counts as not in the foreground.
            if (appProcesses == null || appProcesses.isEmpty()) {
                return false;
            } else {
                Iterator iterator = appProcesses.iterator();

                ActivityManager.RunningAppProcessInfo processInfo;
                // Walks entries until one is both named exactly like the package and
                // IMPORTANCE_FOREGROUND; running out of entries returns false, so other processes
                // of the app never count.
                do {
                    if (!iterator.hasNext()) {
                        return false;
                    }

                    processInfo = (ActivityManager.RunningAppProcessInfo)iterator.next();
                } while(!processInfo.processName.equals(context.getPackageName()) || processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);

                return true;
            }
        }

       return false;
    }


    public static void killProcess(){
        try{
            // On success the process dies and no code after this call runs.
            android.os.Process.killProcess(android.os.Process.myPid());
        }catch (Exception e){

        }
    }

}
