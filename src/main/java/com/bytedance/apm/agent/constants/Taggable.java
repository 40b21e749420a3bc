/*
 * Declares the single method through which an implementing object exposes a string tag.
 */
package com.bytedance.apm.agent.constants;

public interface Taggable {
    String getTag();
}
