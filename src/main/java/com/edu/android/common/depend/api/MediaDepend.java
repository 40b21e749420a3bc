package com.edu.android.common.depend.api;

import android.content.Intent;
import android.support.v4.app.h;

/**
 * Resolved through ModuleRouter, using the class mapped in DependRegistry.
 */
public interface MediaDepend {
    void showChooseDialog(h fm);

    String onActivityResult(h fm, int requestCode, int resultCode,
                            Intent data);

    String getCurrentCropFile();

    void uploadAvatar(String imagePath, AccountDepend.UploadCallback callback);
}
