package com.android.ttcjpaysdk.h5;

/**
 * 表单提交的回调接口
 *
 */
public interface SubmitCallback {

    /**
     * 接收提交的数据
     *
     * @param params 提交的数据
     */
    void onSubmit(RequestParams params);

}
