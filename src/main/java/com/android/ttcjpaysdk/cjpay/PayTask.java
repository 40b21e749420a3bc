/*
 * One payment: start launches it, and onResult takes the raw result text.
 */
package com.android.ttcjpaysdk.cjpay;

/**
 * 对应每个 Pay 接口调用需要发起的业务实体类
 *
 */
public interface PayTask {

    void onResult(String resultText);

    void start() throws PayException;

}
