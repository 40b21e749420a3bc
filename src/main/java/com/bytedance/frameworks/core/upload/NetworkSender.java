/*
 * Transport that UploadController looks up by scene in MonitorRegistry for each upload.
 */
package com.bytedance.frameworks.core.upload;

public interface NetworkSender {

    NetworkResponse send(long timeout, String url, byte[] data, int retryCount, String contentType);

}
