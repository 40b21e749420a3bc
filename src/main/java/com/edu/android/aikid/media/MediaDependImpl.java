/*
 * Picks, crops and uploads the avatar picture. showChooseDialog sends the fragment to the gallery
 * or the camera, and the fragment hands each answer to onActivityResult. That method starts a
 * square crop into a new file and returns the file's path. It also keeps the path in
 * currentCropFile, so getCurrentCropFile can answer when the crop's own result arrives.
 * uploadAvatar passes the path unchanged to the account service found through ModuleRouter.
 */
package com.edu.android.aikid.media;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.Keep;
import android.support.v4.app.Fragment;

import com.bytedance.common.utility.DisplayUtils;
import com.edu.android.aikid.R;
import com.edu.android.common.depend.ModuleRouter;
import com.edu.android.common.depend.api.AccountDepend;
import com.edu.android.common.depend.api.MediaDepend;
import com.edu.android.common.utils.FileUriUtils;
import com.edu.android.common.utils.PhotoPickerUtils;

import java.io.File;

/**
 * The avatar's picture (named in DependRegistry): the choice of gallery or camera, then the
 * system's crop of the picture into a square file (answered at request 10002, which the fragment
 * uploads), and the upload through the account module. Pictures are kept in the external cache's
 * avatar folder, which the app's FileProvider shares with the camera and the crop.
 */
@Keep
public class MediaDependImpl implements MediaDepend {
    /**
     * onActivityResult tells the gallery's answer from the camera's by these codes, so they must
     * stay distinct. The crop's own answer (REQUEST_CROP) falls to the last branch there and
     * yields null.
     */
    private static final int REQUEST_GALLERY = 10000;
    private static final int REQUEST_CAMERA = 10001;
    private static final int REQUEST_CROP = 10002;
    /**
     * The camera writes to this one fixed name, so each shot overwrites the last one. That is also
     * how onActivityResult finds the picture without the camera returning a path.
     */
    private static final String CAMERA_FILE = "camera.jpg";

    /**
     * Path of the last crop started. It stays set after that crop ends and is only replaced when
     * the next crop starts.
     */
    private String currentCropFile;

    @Override
    public void showChooseDialog(final Fragment fm) {
        final Activity activity = fm.getActivity();
        new AlertDialog.Builder(activity)
                .setItems(R.array.account_avatar_type, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 opens the gallery. Every other item opens the camera, which
                        // writes to folder/camera.jpg.
                        if (which == 0) {
                            PhotoPickerUtils.openGallery(activity, fm, REQUEST_GALLERY);
                        } else {
                            PhotoPickerUtils.openCamera(activity, fm, REQUEST_CAMERA, folder(activity).getPath(), CAMERA_FILE);
                        }
                    }
                })
                .show();
    }

    /** A picture taken or chosen goes to the crop; the answer is the file the crop writes, or null. */
    @Override
    public String onActivityResult(Fragment fm, int requestCode, int resultCode, Intent data) {
        // A cancelled pick, or a fragment already detached from its activity, ends here with null
        // and starts no crop.
        if (resultCode != Activity.RESULT_OK || fm.getActivity() == null) {
            return null;
        }
        Uri picture;
        // The gallery's answer carries the picture's uri. The camera's answer carries none, so its
        // picture is read back from the fixed file.
        if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
            picture = data.getData();
        } else if (requestCode == REQUEST_CAMERA) {
            picture = FileUriUtils.toUri(fm.getContext(), new File(folder(fm.getActivity()), CAMERA_FILE));
        } else {
            return null;
        }
        // A name such as crop_<millis>.jpg gives every crop its own file, so a later crop never
        // overwrites one still being uploaded.
        File crop = new File(folder(fm.getActivity()), "crop_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(picture, "image/*");
        // A 1:1 aspect with a 300x300 output gives a square picture. return-data false makes the
        // crop write the file named in EXTRA_OUTPUT instead of returning a bitmap in the result.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        Uri output;
        // Turning the crop file into a uri throws IllegalStateException when the storage can't be
        // used. In that case the user gets the storage toast, no crop starts and null is returned.
        try {
            output = FileUriUtils.toUri(fm.getContext(), crop);
        } catch (IllegalStateException e) {
            DisplayUtils.showToast(fm.getActivity(), R.string.photo_error_no_sdcard);
            return null;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // The output uri is put in ClipData and both grant flags are added. Together they let the
        // crop app read the picture and write its output through the content uri.
        intent.setClipData(ClipData.newRawUri(null, output));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The path is stored before the crop starts, so getCurrentCropFile already answers when
        // the crop's result comes back.
        currentCropFile = crop.getPath();
        fm.startActivityForResult(intent, REQUEST_CROP);
        return currentCropFile;
    }

    @Override
    public String getCurrentCropFile() {
        return currentCropFile;
    }

    @Override
    public void uploadAvatar(String imagePath, AccountDepend.UploadCallback callback) {
        ModuleRouter.getService(AccountDepend.class).uploadAvatar(imagePath, callback);
    }

    private static File folder(Activity activity) {
        // The result of mkdirs is not checked. The folder is made on each call when it is missing
        // and left as it is when present.
        File folder = new File(activity.getExternalCacheDir(), "avatar");
        folder.mkdirs();
        return folder;
    }
}
