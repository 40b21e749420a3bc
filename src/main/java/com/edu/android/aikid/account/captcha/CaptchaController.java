/*
 * Drives a single captcha dialog for an activity. The first showCaptcha call creates and shows a
 * CaptchaDialogFragment under the tag "captcha", and later calls made while that fragment exists
 * only reload its image and error text. Submitted text goes to the caller's CaptchaCallback. The
 * dialog's change button asks accountApi for a new captcha through verifyCallback, whose responses
 * are pushed back into the dialog. dismiss releases both the dialog and any pending
 * verifyCallback.
 */
package com.edu.android.aikid.account.captcha;

import android.support.v4.app.FragmentActivity;

import com.bytedance.common.utility.h;
import com.bytedance.common.utility.n;
import com.bytedance.sdk.account.api.a.d;
import com.bytedance.sdk.account.api.e;
import com.bytedance.sdk.account.b.c;
import com.edu.android.aikid.account.captcha.CaptchaDialogs.CaptchaDialogFragment;
import com.edu.android.aikid.account.captcha.CaptchaDialogs.CaptchaDialogFragment.CaptchaDialogListener;

/**
 * 自己定义captcha展示
 */

public class CaptchaController {
    private FragmentActivity activity;
    private e accountApi;
    private CaptchaDialogFragment captchaDialog;
    /**
     * Set by startVerification and cleared by dismiss. Each change click replaces it with a new
     * instance.
     */
    private com.bytedance.sdk.account.c.b.a.b_2 verifyCallback;

    public CaptchaController(FragmentActivity activity) {
        this.activity = activity;
        this.accountApi = c.a(activity);
    }
    public interface CaptchaCallback {
        void onCaptchaInput(String str);
    }
    public void showCaptcha(String data, String errorMessage, final int scenario,
                            final CaptchaCallback callback) {
        h.c("login", "show Captcha ");
        if (activity.getSupportFragmentManager().findFragmentByTag("captcha") == null) {
            h.c("login", "show Captcha create");
            captchaDialog = CaptchaDialogFragment
                    .newInstance(data, scenario, new CaptchaDialogListener() {
                        @Override
                        public void onSubmit(String str, int inputScenario) {
                            // The inputScenario reported by the dialog is dropped; the callback
                            // receives only the typed text.
                            if (null != callback) {
                                callback.onCaptchaInput(str);
                            }
                        }

                        @Override
                        public void onChangeClicked() {
                            startVerification(scenario);
                        }
                    });
            // Any Throwable from show is swallowed, so the caller gets no signal when the dialog
            // could not be shown.
            try {
                captchaDialog.show(activity.getSupportFragmentManager(), "captcha");
            } catch (Throwable throwable) {
                //no-op
            }
        } else {
            updateCaptcha(data, errorMessage);
        }
    }
    public void dismiss() {
        if (null != captchaDialog) {
            captchaDialog.dismiss();
            captchaDialog = null;
        }
        if (null != verifyCallback) {
            // Calls a() on the pending callback before dropping it, so a later change click starts
            // from a fresh instance.
            verifyCallback.a();
            verifyCallback = null;
        }
    }
    public void updateCaptcha(String captcha, String errorMessage) {
        // Both checks are needed: captchaDialog may be set without being attached, and a tagged
        // fragment may exist that this controller did not create.
        if (null != captchaDialog && activity.getSupportFragmentManager()
                .findFragmentByTag("captcha") != null) {
            captchaDialog.reloadCaptcha(captcha, errorMessage);
        }
    }
    private void startVerification(int scenario) {
        verifyCallback = new
                com.bytedance.sdk.account.c.b.a.b_2() {
            @Override
            public void b(d<com.bytedance.sdk.account.c.a.d> dVerificationApiResponse) {
                // Passes an empty error so the dialog shows its prompt rather than the error line.
                updateCaptcha(dVerificationApiResponse.e.f, "");
            }
            @Override
            public void a(d<com.bytedance.sdk.account.c.a.d> dVerificationApiResponse, int status) {
                // Only when e.b() returns true is the dialog reloaded, with e.f as the image and
                // the e.b text as the error. n.a receives that text only while the activity is
                // non-null and not finishing.
                if (dVerificationApiResponse.e.b()) {
                    updateCaptcha(dVerificationApiResponse.e.f, dVerificationApiResponse
                            .e.b);
                }
                if (null != activity && !activity.isFinishing()) {
                    n.a(activity, dVerificationApiResponse.e.b);
                }
            }
            @Override
            public void a(d<com.bytedance.sdk.account.c.a.d> dVerificationApiResponse, String s) {
            }
        };
        // The callback is stored before the request so that dismiss can reach it while the request
        // is still pending.
        accountApi.a(scenario, verifyCallback);
    }
}
