/*
 * Contract for choosing an image from a support Fragment and uploading it; onActivityResult takes
 * the fragment's result arguments and returns a String.
 */
package com.edu.android.common.depend.api;

import android.content.Intent;
import android.support.v4.app.Fragment;

public interface MediaDepend {
    void showChooseDialog(Fragment fm);

    String onActivityResult(Fragment fm, int requestCode, int resultCode,
                            Intent data);

    String getCurrentCropFile();

    void uploadAvatar(String imagePath, AccountDepend.UploadCallback callback);
}
