/*
 * Defines CaptchaDialogFragment, a DialogFragment that shows a Base64-encoded captcha image above
 * a text field, with a prompt line that an error line replaces when there is an error message. The
 * captcha data and scenario travel in the fragment arguments and are copied into fields in
 * onCreate, while the listener is held only in a field. onCreateDialog builds the views and
 * renders the stored data through updateCaptcha. onStart then attaches the positive-button handler
 * that validates input. The change and submit actions both report to the listener instead of
 * acting on their own.
 */
package com.edu.android.aikid.account.captcha;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.edu.android.aikid.account.R;

public final class CaptchaDialogs {
    private static boolean shown;
    public static class CaptchaDialogFragment extends DialogFragment {
        private String captchaData;
        /**
         * Not kept in the arguments, so a fragment the system recreates from its arguments has a
         * null listener, and the positive button then only dismisses.
         */
        private CaptchaDialogListener listener;
        private ImageView captchaImage;
        private View changeButton;
        private View promptView;
        private EditText captchaInput;
        private TextView errorText;
        private int scenario;

        public interface CaptchaDialogListener {
            void onSubmit(String captchaStr, int scenario);
            void onChangeClicked();
        }
        /**
         * Use this instead of the constructor, because onCreate reads both values from the
         * arguments set here.
         */
        public static CaptchaDialogFragment newInstance(String data, int scenario,
                                                        CaptchaDialogListener listener) {
            CaptchaDialogFragment fragment = new CaptchaDialogFragment();
            Bundle args = new Bundle();
            args.putString("captcha_data", data);
            args.putInt("captcha_scenario", scenario);
            fragment.setArguments(args);
            fragment.setListener(listener);
            return fragment;
        }

        @Override
        public void onCreate(Bundle icicle) {
            super.onCreate(icicle);
            Bundle args = getArguments();
            captchaData = args.getString("captcha_data");
            scenario = args.getInt("captcha_scenario");
        }

        public void setListener(CaptchaDialogListener listener) {
            this.listener = listener;
        }

        /**
         * Keeps the current scenario and only swaps the image and error text.
         */
        public void reloadCaptcha(String capchaStr, String errorTips) {
            updateCaptcha(capchaStr, errorTips, scenario);
        }
        public void updateCaptcha(String catchaStr, String errTip, int currentScenario) {
            this.scenario = currentScenario;
            this.captchaData = catchaStr;
            // Before onCreateDialog() creates the views, only the fields are updated, and onCreateDialog() later renders the
            // stored data.
            if (captchaImage != null) {
                ViewGroup.LayoutParams params = captchaImage.getLayoutParams();
                try {
                    // Any decoding failure lands in the catch and collapses the image height to 0.
                    // This includes undecodable bytes, where BitmapFactory returns null and
                    // getWidth throws.
                    byte[] decodedByte = Base64.decode(captchaData, Base64.NO_PADDING);
                    final Bitmap bitmap =
                            BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
                    captchaImage.setImageBitmap(bitmap);
                    if (bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                        // Fixes the width from account_capture_image_width and keeps the bitmap's
                        // aspect ratio. For example, a 300 px width with a 150x50 bitmap gives a
                        // height of 300 * 50 / 150 = 100.
                        params.width = getResources()
                                .getDimensionPixelSize(R.dimen.account_capture_image_width);
                        params.height = params.width * bitmap.getHeight() / bitmap.getWidth();
                    } else {
                        params.height = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    params.height = 0;
                }
            }
            if (promptView == null || errorText == null) {
                return;
            }
            // An empty or null errTip shows the prompt and hides the error line. Any other text
            // hides the prompt and shows the text.
            if (TextUtils.isEmpty(errTip)) {
                promptView.setVisibility(View.VISIBLE);
                errorText.setVisibility(View.GONE);
            } else {
                promptView.setVisibility(View.GONE);
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(errTip);
            }
        }

        @Override
        @SuppressLint("InflateParams")
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            android.support.v7.app.AlertDialog.Builder builder =
                    new android.support.v7.app.AlertDialog.Builder(getContext());
            View content = getActivity().getLayoutInflater()
                    .inflate(R.layout.account_input_captcha_dialog, null);
            captchaImage = (ImageView) content.findViewById(R.id.captcha);
            changeButton = content.findViewById(R.id.change_btn);
            captchaInput = (EditText) content.findViewById(R.id.captcha_edit);
            errorText = (TextView) content.findViewById(R.id.error);
            promptView = content.findViewById(R.id.prompt);
            // Rendering with an empty error means a freshly built dialog always opens with the
            // prompt, even if an error was passed before the views existed.
            updateCaptcha(captchaData, "", scenario);
            // Without a listener the change button does nothing.
            changeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onChangeClicked();
                    }
                }
            });
            builder.setView(content);
            // Given no listener here because onStart() installs the real positive-button handler once
            // the dialog exists. Setting it directly on the button keeps the dialog open after a
            // click.
            builder.setPositiveButton(R.string.sure, null);
            builder.setNegativeButton(R.string.cancel, null);
            return builder.create();
        }

        @Override
        public void onStart() {
            super.onStart();
            android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) getDialog();
            if (dialog != null) {
                // -1 is DialogInterface.BUTTON_POSITIVE. The button exists only once the dialog is
                // shown, which is why the handler is attached in onStart rather than
                // onCreateDialog.
                dialog.getButton(-1)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    String input = captchaInput.getText().toString();
                                    // Empty input shows the empty-captcha error and never reaches
                                    // the listener. Non-empty input is submitted with the current
                                    // scenario, and the dialog stays open, leaving dismissal to
                                    // whoever handles onSubmit.
                                    if (TextUtils.isEmpty(input)) {
                                        promptView.setVisibility(View.GONE);
                                        errorText
                                                .setText(R.string.account_error_captcha_empty);
                                        errorText.setVisibility(View.VISIBLE);
                                    } else {
                                        listener.onSubmit(
                                                captchaInput.getText().toString(), scenario);
                                    }
                                } else {
                                    dismiss();
                                }
                            }
                        });
            }
        }
        @Override
        public void onDismiss(DialogInterface dialog) {
            // errorText is null when the dialog is dismissed before onCreateDialog() built the views.
            if (null != errorText) {
                errorText.setVisibility(View.INVISIBLE);
            }
            super.onDismiss(dialog);
        }
    }
}
