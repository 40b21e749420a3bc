/*
 * Form for sending one feedback text with optional contact text and one photo. The photo comes
 * from the gallery (request 1003) or the camera (1002, saved to cacheDir/camera.data).
 * onActivityResult keeps its path in photoPath and shows a 50 by 50 thumbnail. submitFeedback
 * validates the text and shows a blocking progress dialog. If the photo needs re-encoding, that
 * runs on a worker thread that posts message 10007, and handleMsg then starts the
 * FeedbackSubmitTask and finishes with RESULT_OK on what 10. submitting and submitGeneration tie
 * these steps together so a cancel or pause discards work still in progress.
 */
package com.edu.android.aikid.feedback.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.common.utility.BitmapUtils;
import com.bytedance.common.utility.DisplayUtils;
import com.bytedance.common.utility.EmptyChecker;
import com.bytedance.common.utility.b.c;
import com.bytedance.log.local.upload.LocalLogInitializer;
import com.edu.android.aikid.feedback.FeedbackPayload;
import com.edu.android.aikid.feedback.FeedbackSettings;
import com.edu.android.aikid.feedback.FeedbackSubmitTask;
import com.edu.android.aikid.feedback.R;
import com.edu.android.common.activity.CommonTitleActivity;
import com.edu.android.common.utils.PhotoPickerUtils;
import com.edu.android.util.LayoutDirectionUtils;
import com.ss.android.common.util.ErrorCodeMessages;
import com.ss.android.common.util.MediaPathUtils;
import com.bytedance.monitor.core.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

public class SubmitFeedbackActivity extends CommonTitleActivity implements c.a_2 {
    private c handler = new c(this);

    private InputMethodManager inputMethodManager;
    /**
     * Only a weak reference to the newest task is kept. cancelSubmit uses it to cancel that task
     * if it still exists.
     */
    private WeakReference<FeedbackSubmitTask> submitTaskRef;
    private ProgressDialog progressDialog;

    private ImageView photoView;
    private EditText contentEdit;
    private EditText contactEdit;
    private View contentLayout;
    private TextView contactTipView;
    /**
     * Blocks repeated taps on send. It is cleared by the dialog's cancel button, by onPause and by
     * every message other than 10007.
     */
    private boolean submitting = false;
    /**
     * Bumped by each cancelSubmit. The image worker captures it, and handleMsg drops a 10007
     * message whose arg1 no longer matches.
     */
    private int submitGeneration;
    private String photoPath;
    private String appKey;
    private String cameraFileName;
    private String uploadFileName;
    private String cacheDir;
    private boolean hideTitleInPortrait;
    private TextView backButton3;

    @Override
    protected void initViews() {
        setContentView(R.layout.feedback_submit_activity);
    }

    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        return false;
    }

    /**
     * Must run before anything uses cacheDir or appKey, which is why initData calls it first. A
     * missing key becomes an empty string. cacheDir is the app's cache folder under external
     * storage, and both file names are fixed inside it.
     */
    protected void getPreviousPair(){
        final Intent intent = getIntent();
        if (intent != null) {
            appKey = intent.getStringExtra("key_appkey");
        }
        if (appKey == null) {
            appKey = "";
        }

        inputMethodManager=(InputMethodManager) getSystemService(Context
                .INPUT_METHOD_SERVICE);

        String path = Environment.getExternalStorageDirectory().getPath();
        cacheDir=path +"/Android/data/" + getPackageName() + "/cache";
        cameraFileName="camera.data";
        uploadFileName="upload.data";

    }
    @Override
    protected void initListeners(){

    }

    @Override
    public void initData(){
        getPreviousPair();
        titleText = findViewById(R.id.title);
        rightText = findViewById(R.id.right_text);
        titleText.setText(R.string.title_feedback);
        hideTitleInPortrait = LayoutDirectionUtils.hasNotch(titleText);
        updateTitleVisibility();
        backButton3=findViewById(R.id.back);
        backButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        rightText.setText(R.string.label_send);
        rightText.setVisibility(View.VISIBLE);
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
                LocalLogInitializer.init();
            }
        });
        photoView=findViewById(R.id.image_btn);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPhotoPicker();
            }
        });
        contentEdit=findViewById(R.id.content);
        contactEdit=findViewById(R.id.contact);
        contentLayout=findViewById(R.id.content_layout);
        contactTipView=findViewById(R.id.contact_tip);
        // The contact field is prefilled from the value saved in onPause.
        contactEdit.setText(FeedbackSettings.getInstance().getContact(this));
    }

    private void updateTitleVisibility() {
        if (hideTitleInPortrait) {
            if (getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT) {
                titleText.setVisibility(View.INVISIBLE);
            } else {
                titleText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // After a 200 ms delay, the keyboard is shown only if contentEdit actually took focus.
        contactEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (contentEdit.requestFocus()) {
                    if (inputMethodManager != null) {
                        inputMethodManager.showSoftInput(contentEdit, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }
        }, 200);
    }

    private void showPhotoPicker(){
        String[] items = getResources().getStringArray(R.array.account_avatar_type);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hideKeyboard();
                // Item 0 opens the gallery under 1003 and item 1 opens the camera under 1002,
                // writing to cacheDir/camera.data. Any other index does nothing.
                switch (which) {
                    case 0:
                        PhotoPickerUtils.openGallery(SubmitFeedbackActivity.this, null, 1003);
                        break;
                    case 1:
                        PhotoPickerUtils.openCamera(SubmitFeedbackActivity.this, null, 1002, cacheDir, cameraFileName);
                        break;
                    default:
                        break;
                }
            }
        });
        builder.show();
    }

    private void hideKeyboard(){
        if(inputMethodManager != null){
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }
    @Override
    protected void onActivityResult(final int requestCode,
            final int resultCode, final Intent data) {
        // Gallery result: a cancel or missing data keeps the previous photo. A path that cannot be
        // resolved or a file that does not exist shows a toast and also keeps it.
        if (requestCode == 1003) {
            if (resultCode == RESULT_CANCELED) {
                return;
            }
            if (data == null) {
                return;
            }
            String path = MediaPathUtils.getPathFromUri(this, data.getData());

            if (EmptyChecker.isEmpty(path))
            {
                DisplayUtils.showToastWithIcon(this, R.drawable.close_popup_textpage, R.string.photo_error_no_photo);
                return;
            }

            File file = new File(path);
            if (!file.exists())
            {
                DisplayUtils.showToastWithIcon(this, R.drawable.close_popup_textpage, R.string.photo_error_no_photo);
                return;
            }
            photoPath=path;
            // Only a 50 by 50 thumbnail is decoded for display, rotated by the degree BitmapUtils
            // reports. If decoding fails, photoPath is cleared so the entry is sent without an
            // image.
            Bitmap bm = BitmapUtils.decodeBitmap(photoPath, 50, 50);
            int rotate=BitmapUtils.getRotationDegree(photoPath);
            if (rotate != 0) {
                bm = BitmapUtils.rotate(bm, rotate);
            }
            if (bm != null) {
                photoView.setImageBitmap(bm);
            }else{
                photoPath="";
            }
        }else if(requestCode == 1002){
            if (resultCode == RESULT_CANCELED) {
                return;
            }
            // Camera result: the picture is read from the fixed camera file, so no intent data is
            // used.
            photoPath=cacheDir+"/" + cameraFileName;
            Bitmap bm = BitmapUtils.decodeBitmap(photoPath, 50, 50);
            int rotate=BitmapUtils.getRotationDegree(photoPath);
            if (rotate != 0) {
                bm = BitmapUtils.rotate(bm, rotate);
            }
            if (bm != null) {
                photoView.setImageBitmap(bm);
            }else{
                photoPath="";
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void submitFeedback() {
        if(submitting){
            return;
        }
        if(!NetworkUtils.isNetworkAvailable(this)){
            DisplayUtils.showToastWithIcon(this, R.drawable.close_popup_textpage, R.string.ss_error_no_connections);
            return;
        }
        final String content=contentEdit.getText().toString();
        final String contact=contactEdit.getText().toString();

        // Content needs at least 2 characters: "a" is rejected and "ok" is accepted.
        if (EmptyChecker.isEmpty(content) || content.length() < 2) {
            DisplayUtils.showToastWithIcon(this, R.drawable.close_popup_textpage, R.string.info_too_less);
            contentEdit.requestFocus();
            return;
        }
        submitting = true;
        // The dialog cannot be dismissed with back, so its cancel button is the only way to abort.
        // That button clears submitting before cancelSubmit bumps the generation.
        if(progressDialog == null){
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(R.string.tip);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.toast_commit));
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    submitting = false;
                    SubmitFeedbackActivity.this.cancelSubmit();
                }
            });
            progressDialog.show();
        }else {
            progressDialog.show();
        }

        // Two cases are sent as they are: no photo, or a photo already re-encoded to
        // cacheDir/upload.data by an earlier attempt. Any other photo goes through the worker
        // first.
        if(EmptyChecker.isEmpty(photoPath) || (cacheDir + "/" + uploadFileName).equals(photoPath)) {
            FeedbackPayload payload = new FeedbackPayload();
            payload.appKey = appKey;
            payload.content = content;
            payload.contact = contact;
            payload.imagePath = photoPath;
            startSubmitTask(payload);
        }else{
            // Captured before the worker starts, so a cancel or pause during encoding makes its
            // result stale.
            final int generation = submitGeneration;
            new com.bytedance.common.utility.c.e("feedback-image") {
                @Override
                public void run() {
                    Bitmap bm = BitmapUtils.decodeBitmap(photoPath, 1000);
                    int rotate=BitmapUtils.getRotationDegree(photoPath);
                    if (bm != null) { /* 有可显示的图像 */
                        ByteArrayOutputStream bos =
                                new ByteArrayOutputStream();
                        // The photo is re-encoded as JPEG at quality 80 into cacheDir/upload.data.
                        // photoPath is switched to that file, so a later retry skips this step.
                        bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                        BitmapUtils.saveBytes(bos.toByteArray(), cacheDir, uploadFileName);
                        bm.recycle();
                        photoPath=cacheDir+"/" + uploadFileName;
                        // A non-zero rotation is applied by decoding the saved file again,
                        // rotating it and overwriting the same file. An OutOfMemoryError or a
                        // missing file leaves the unrotated copy in place.
                        if (rotate != 0) {
                            Bitmap bitmap = null;
                            FileOutputStream fileOutStream = null;
                            try {
                                bitmap = BitmapUtils.decodeBitmap(photoPath, 1000);
                                if (bitmap != null) {
                                    Bitmap rotateBitmap = BitmapUtils.rotate(bitmap, rotate);
                                    if (rotateBitmap != bitmap) {
                                        bitmap.recycle();
                                    }
                                    if (rotateBitmap != null) {
                                        fileOutStream = new FileOutputStream(photoPath);
                                        rotateBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutStream);
                                        rotateBitmap.recycle();
                                    }
                                }
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // If the first decode returned null, the payload still carries the original
                    // photo path.
                    FeedbackPayload payload = new FeedbackPayload();
                    payload.appKey = appKey;
                    payload.content = content;
                    payload.contact = contact;
                    payload.imagePath = photoPath;
                    // The payload goes back as message 10007 with the captured generation in arg1,
                    // instead of the task being started from this worker thread.
                    Message msg=handler.obtainMessage(10007);
                    msg.obj=payload;
                    msg.arg1=generation;
                    handler.sendMessage(msg);
                }
            }.start();
        }
    }

    /**
     * The new task is started before the old reference is cleared. Clearing drops only the
     * reference and does not cancel the older task.
     */
    private void startSubmitTask(final FeedbackPayload payload) {
        FeedbackSubmitTask task = new FeedbackSubmitTask(this.handler, this, payload);
        task.start();
        if (submitTaskRef != null) {
            submitTaskRef.clear();
            submitTaskRef = null;
        }
        submitTaskRef = new WeakReference<FeedbackSubmitTask>(task);
    }

    /**
     * The generation is bumped even when no task is tracked, so a photo still being encoded is
     * discarded as well.
     */
    private void cancelSubmit() {
        submitGeneration++;
        if (null == submitTaskRef) {
            return;
        }
        FeedbackSubmitTask task = submitTaskRef.get();
        if (null != task) {
            task.cancel();
        }
        submitTaskRef.clear();
        submitTaskRef = null;
    }

    @Override
    public void onBackPressed() {
        if (isFinishing()) {
            return;
        }
        // When this is the task root and the computed intent is non-null, that intent is started
        // after finish and no result is set. Otherwise RESULT_CANCELED is returned to the caller.
        final Intent intent = isTaskRoot() ? com.ss.android.common.util.e.a(this, getPackageName()) : null;
        if (intent != null) {
            finish();
            startActivity(intent);
          } else {
              setResult(RESULT_CANCELED);
            finish();
          }
    }

    @Override
    protected void onPause() {
        // Leaving the screen dismisses the dialog, saves the contact text and cancels any
        // submission, so the user must tap send again after returning.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onPause();
        if(contactEdit!=null) {
            FeedbackSettings.getInstance().saveContact(getApplication(),
                    contactEdit.getText().toString());
        }
        cancelSubmit();
        submitting = false;
    }

    @Override
    public void handleMsg(Message msg) {
        if (isFinishing()) {
            return;
        }
        // 10007 starts the upload only while still submitting and with a matching generation.
        // Example: generation 0 is captured, a cancel bumps it to 1, and the message with arg1 0
        // is dropped.
        if (msg.what == 10007) {
            if (submitting && msg.arg1 == submitGeneration && msg.obj instanceof FeedbackPayload) {
                startSubmitTask((FeedbackPayload) msg.obj);
            }
            return;
        }
        // Any other message ends the submission. what 10 means success and returns RESULT_OK, so
        // FeedBackActivity marks its list for reload. Anything else shows the message mapped from
        // arg1.
        submitting = false;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (msg.what == 10) {
            DisplayUtils.showToast(this, R.string.toast_send_success);
            setResult(RESULT_OK);
            finish();
        } else {
            DisplayUtils.showToast(this, getString(ErrorCodeMessages.getMessageId(msg.arg1)));
        }
    }
}
