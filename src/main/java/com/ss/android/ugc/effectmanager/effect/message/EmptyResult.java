/*
 * A task result that carries no data beyond its base type.
 */
package com.ss.android.ugc.effectmanager.effect.message;

import com.ss.android.ugc.effectmanager.common.task.BaseTaskResult;

public class EmptyResult extends BaseTaskResult {
}
