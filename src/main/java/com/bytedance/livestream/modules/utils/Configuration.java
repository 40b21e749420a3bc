/*
 * Answers device-specific capture questions from two sources: the build model string, matched
 * exactly against hard-coded lists, and boolean flags in the private "sp_live_setting"
 * preferences. The camera code turns the filter and colour answers into 1/0 flags in its config,
 * and uses the front-camera pair to override the computed display orientation.
 */
package com.bytedance.livestream.modules.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class Configuration {

    private static final String KEY_ENABLE_FILTER = "enable_filter";
    private static final String KEY_SPECIAL_COLOR = "key_special_color";
    private static final String SP_LIVE_SETTING = "sp_live_setting";

    public static boolean shouldForbidFilter(Context context) {
        // Mode 0 is MODE_PRIVATE. The flag defaults to false, so filters are forbidden unless the
        // preference is true and the model is not listed.
        SharedPreferences share = context.getSharedPreferences(SP_LIVE_SETTING, 0);
        boolean enableFilter = share.getBoolean(KEY_ENABLE_FILTER, false);
        return IsInNotSupportedList() || (!enableFilter);
    }

    public static boolean shouldHandleSpecialColor(Context context) {
        SharedPreferences share = context.getSharedPreferences(SP_LIVE_SETTING, 0);
        boolean enableSpecial = share.getBoolean(KEY_SPECIAL_COLOR, false);
        // Either source alone is enough: a listed model, or the preference set to true.
        return IsInSpecialColorList() || enableSpecial;
    }

    public static boolean IsInNotSupportedList(){
        // compareTo(...)==0 is an exact, case-sensitive match; any model not listed falls through
        // to false.
        if(Build.MODEL.compareTo("HUAWEI G750-T20")==0){
            return true;
        }
        else if(Build.MODEL.compareTo("H30-T10")==0){
            return true;
        }
        else if(Build.MODEL.compareTo("Mate S")==0){
            return true;
        }
        else if(Build.MODEL.compareTo("HUAWEI CRR-UL00")==0){
            return true;
        }
        else if(Build.MODEL.compareTo("MI 3")==0){
            return true;
        }
        //OPPO R9m
        else if(Build.MODEL.compareTo("OPPO R9m")==0){
            return true;
        }
        //S39h
        else if(Build.MODEL.compareTo("S39h")==0){
            return true;
        }
        return false;
    }

    public static boolean IsInSpecialColorList(){
        if(Build.MODEL.compareTo("SM-C7000")==0)
            return true;
        else
            return false;
    }
    /**
     * Feature:
     * Front camera that needs a special orientation.
     *
     * Model: Nexus 6P
     */

    //Nexus 6P android 7.0开始参数需要换下
    public static boolean isSpecialFrontCamera() {
        String model = Build.MODEL;
        int version = Build.VERSION.SDK_INT;
        // Needs both the exact model and SDK_INT 24 or higher; on lower levels that model uses the
        // sensor orientation like any other front camera.
        return (0 == model.compareTo("Nexus 6P")) && version >= 24;
    }

    public static int getSpecialFrontCameraDegrees() {
        return 270;
    }
}
