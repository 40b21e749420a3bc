package com.android.ttcjpaysdk.h5;

import java.util.Map;

/**
 * 请求参数实体类
 *
 */
public class RequestParams {

    /**
     * Defaults to 2; submit() also falls back to 2 when no parameters were set, so the two must
     * stay in step.
     */
    private int mode = 2;
    private String url;
    private Map<String, String> params;

    public RequestParams() {
    }

    /**
     * 设置调用方式，默认值为 2
     *
     * @param mode 调用方式
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Only the mode has a getter here; the url and the form map are write-only in this class.
     */
    public int getMode() {
        return mode;
    }

    /**
     * 设置 POST 表单项的 Map
     *
     * @param params 参数项的 key，及对应的 value 构成的 Map.
     */
    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    /**
     * 设置要请求的 URL
     *
     * @param url 当前调用所要请求的 URL
     */
    public void setUrl(String url) {
        this.url = url;
    }

}
