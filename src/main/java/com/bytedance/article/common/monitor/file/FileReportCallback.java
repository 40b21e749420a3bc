package com.bytedance.article.common.monitor.file;

import java.util.List;

public interface FileReportCallback {
    /**
     * 收集需要上传的者端文件
     *
     * @return 需要上的文件路径列表
     */
    List<String> listFiles();

    /**
     * 开始上传某个文件之前的回调
     *
     * @param absoluteFilePath 上传的文件绝对路径
     */
    void beginUpload(String absoluteFilePath);

    /**
     * 文件上传结束回调，无论成功或者失败，都会回调到此
     *
     * @param absoluteFilePath 上传的文件绝对路径
     * @param success          true 上传成功，一般可以在此来删除掉文件
     */
    void finishUpload(String absoluteFilePath, boolean success);
}
