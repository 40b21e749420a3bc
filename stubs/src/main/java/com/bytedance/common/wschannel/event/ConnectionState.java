package com.bytedance.common.wschannel.event;

/**
 * Stand-in for the channel SDK's connection state, in the order of the native long connection's
 * state numbers (0 unknown, 1 connecting, 2 failed, 3 closed, 4 connected), so that a state number
 * is its ordinal.
 */
public enum ConnectionState {
    CONNECT_UNKNOWN, CONNECTING, CONNECT_FAILED, CONNECT_CLOSED, CONNECTED
}
