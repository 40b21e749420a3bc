/*
 * Listener for download start, percentage progress, cancellation, success with the file, or
 * failure.
 */
package com.edu.android.aikid.update;

import java.io.File;

public interface UpdateCallback {

    void onDownloadStart();

    void onDownloadProgress(int percent);

    void onDownloadCancel();

    void onDownloadSuccess(File file);

    void onDownloadFail();
}
