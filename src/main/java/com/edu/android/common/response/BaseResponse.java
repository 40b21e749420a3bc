/*
 * Gson-mapped base of server replies holding an error number, tips and a message, with checks for
 * success (0) and errNo equal to SESSION_EXCEED (1).
 */
package com.edu.android.common.response;

import com.google.gson.annotations.SerializedName;

/**
 * Base response entity.
 * <p>
 * 主要执行对于服务器返回错误码的逻辑.
 *
 */
public class BaseResponse {

    private static final int SESSION_EXCEED = 1;

    @SerializedName("err_no")
    public int errNo;

    @SerializedName("err_tips")
    public String errTips;

    @SerializedName("message")
    public String message;

    /**
     * A reply without err_no keeps the int default 0 and so counts as success.
     */
    public boolean isSuccess() {
        return errNo == 0;
    }

    public boolean isSessionExceed() {
        return errNo == SESSION_EXCEED;
    }

    @Override
    public String toString() {
        return "BaseResponse{" +
                "message='" + message + '\'' +
                ", errNo=" + errNo +
                ", errTips='" + errTips + '\'' +
                '}';
    }
}
