/*
 * Marker interface that adds no members to ClientCallback.
 */
package com.bytedance.frameworks.cache;

import com.bytedance.retrofit2.client.ClientCallback;

public interface CacheCallback extends ClientCallback {

}
