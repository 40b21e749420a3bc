/*
 * Declares an empty public class with no fields or behavior.
 */
package com.bytedance.common.wschannel.pushmanager;

public class Callback {
}
