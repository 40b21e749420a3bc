/*
 * Launches the system gallery or camera to pick or capture a photo, after asking for runtime
 * permissions through PermissionManager. Each entry point does its work only in onGranted, and a
 * denial is silently ignored. External storage must be mounted before launching, otherwise a toast
 * is shown. The result comes back with the caller's requestCode to the fragment when one is given,
 * else to the activity.
 */
package com.edu.android.common.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.bytedance.common.utility.DisplayUtils;
import com.edu.android.aikid.R;
import com.edu.android.common.permission.PermissionCallback;
import com.edu.android.common.permission.PermissionManager;

import java.io.File;

public final class PhotoPickerUtils {

    public static void openGallery(final Activity activity, final Fragment fragment, final int requestCode) {
        PermissionManager.getInstance().requestPermissions(activity, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, new PermissionCallback() {
            @Override
            public void onGranted() {
                if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    //SD卡不可用
                    DisplayUtils.showToastWithIcon(activity, R.drawable.close_popup_textpage, R.string.photo_error_no_sdcard);
                } else {
                    //打开系统相册选择图片
                    final Intent photoPickerIntent = new Intent();
                    photoPickerIntent.setType("image/*");
                    photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
                    try {
                        // Starting through the fragment delivers the result to the fragment's
                        // onActivityResult.
                        if (fragment != null) {
                            fragment.startActivityForResult(photoPickerIntent, requestCode);
                        } else {
                            activity.startActivityForResult(photoPickerIntent, requestCode);
                        }
                    } catch (Exception e) {
                        DisplayUtils.showToastWithIcon(activity, R.drawable.close_popup_textpage, R.string.photo_error_no_gallery);
                    }
                }
            }

            @Override
            public void onDenied(String str) {
            }
        });
    }

    /**
     * @param theme 图片保存目录
     * @param camera 图片文件名
     */
    public static void openCamera(final Activity activity, final Fragment fragment, final int requestCode, final String theme, final String camera) {
        PermissionManager.getInstance().requestPermissions(activity, new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, new PermissionCallback() {
            @Override
            public void onGranted() {
                if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    //SD卡不可用
                    DisplayUtils.showToast(activity, R.string.photo_error_no_sdcard);
                } else {
                    final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // theme is used as a directory path and camera as the file name inside it. The
                    // directory is created with any missing parents, and a failure to create it
                    // only shows up when the Uri is built.
                    File root = new File(theme);
                    if (!root.exists()) {
                        root.mkdirs();
                    }
                    File imageFile = new File(root, camera);
                    // From API 24 this creates the empty file first and throws
                    // IllegalStateException if it can't; that case shows the no-sdcard toast. It may
                    // also return null when the provider lookup fails.
                    Uri uri;
                    try {
                        uri = FileUriUtils.toUri(activity.getApplicationContext(), imageFile);
                    } catch (IllegalStateException e) {
                        DisplayUtils.showToast(activity, R.string.photo_error_no_sdcard);
                        return;
                    }
                    // EXTRA_OUTPUT asks the camera app to write the full image to this Uri, so the
                    // caller reads the photo from imageFile rather than from the result intent.
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    try {
                        if (fragment != null) {
                            fragment.startActivityForResult(cameraIntent, requestCode);
                        } else {
                            activity.startActivityForResult(cameraIntent, requestCode);
                        }
                    } catch (Exception ex) {
                        // Any exception from launching, such as no app handling image capture,
                        // shows the no-camera toast.
                        DisplayUtils.showToast(activity, R.string.photo_error_no_camera);
                    }
                }
            }

            @Override
            public void onDenied(String str) {

            }
        });
    }


}
