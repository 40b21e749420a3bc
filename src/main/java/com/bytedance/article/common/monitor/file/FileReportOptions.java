package com.bytedance.article.common.monitor.file;

/**
 * 标记上传文件上传之后，是否要删除文件
 */
public interface FileReportOptions extends FileReportCallback {
    /**
     * 设置是否压缩上传
     *
     * @return true表示要压缩上传, 否则表示不压缩上传
     */
    boolean isGzipEnabled();

    /**
     * 设置上传成功后，文件要不要保留
     *
     * @return 如果返回true, 上传成功后文件不会删除，否则会删除文件
     */
    boolean keepFileAfterUpload();

    /**
     * 在limitFileSize内强制上传文件，不受10分钟上传一次流控的限制
     */
    boolean isForceUpload();
}
