/*
 * Holds three public static int marker values, which are not final, so any code can reassign them.
 */
package com.bytedance.apm.agent.constants;

public class StatusCodes {
    public static int MARK_A = -16777215;
    public static int MARK_B = -16777214;
    public static int MARK_C = -16777213;
}
