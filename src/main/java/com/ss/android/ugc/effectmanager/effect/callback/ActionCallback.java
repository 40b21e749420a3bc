/*
 * Single completion signal, fired by UpdateTagRepository for an EmptyResult message.
 */
package com.ss.android.ugc.effectmanager.effect.callback;

/**
 * 传递action事件的回调函数接口
 */

public interface ActionCallback {
  void onComplete();
}
