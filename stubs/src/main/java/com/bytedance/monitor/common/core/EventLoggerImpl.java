package com.bytedance.monitor.common.core;

import com.bytedance.frameworks.core.config.ConfigRegistry;

import java.util.List;

/**
 * Stand-in for the vendor SDK's exception-log switch: a log key is enabled unless the monitor's
 * config (ConfigRegistry's default) names it in its block list.
 */
public class EventLoggerImpl {

    public static boolean isEnabled(String logKey) {
        List<String> blocked = ConfigRegistry.getBlockList("default");
        return blocked == null || !blocked.contains(logKey);
    }
}
