package com.ss.android.ugc.effectmanager.common.interfaces;

import java.io.InputStream;

/**
 * Stand-in for the effect platform SDK's JSON parser, which the host gives.
 */
public interface IJsonConverter {
    /** The stream's JSON as an object of the class, or null when it is not. */
    <T> T convertJsonToObj(InputStream in, Class<T> type);
}
