package com.ss.live.sdk.stream.push.monitor;

/**
 * Stand-in for the live SDK's monitor listener (a host's receiver of the push's health reports);
 * the app sets none.
 */
public interface MonitorListener {
}
