/*
 * Runs the profile edit screen, where the user sets a nickname and avatar and saves them.
 * onCreateView binds the views and creates a main-looper Handler. initData then resets the visitor
 * course, level and unit prefs, reads the "from" extra, and wires listeners, so it needs those
 * views bound first. Typing updates nickName and recolors the send button through ShopService;
 * sending calls AccountDepend.updateUserInfo and, on success, caches the profile and navigates by
 * "from". Avatar taps open the MediaDepend chooser, and onActivityResult uploads the crop, posting
 * the outcome back through the Handler.
 */
package com.edu.android.aikid.account.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bytedance.common.utility.n;
import com.bytedance.router.h;
import com.edu.android.aikid.account.R;
import com.edu.android.aikid.account.prefs.AccountSession;
import com.edu.android.common.activity.BaseFragment;
import com.edu.android.common.depend.ModuleRouter;
import com.edu.android.common.depend.api.AccountDepend;
import com.edu.android.common.depend.api.MediaDepend;
import com.edu.android.common.depend.api.ShopService;
import com.edu.android.common.lifecycle.ActivityTracker;
import com.edu.android.common.network.NetworkUtils;
import com.edu.android.common.prefs.PreferenceStore;
import com.edu.android.common.utils.EventLogger;
import com.edu.android.util.ClickThrottle;
import com.edu.android.util.StringUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.Map;

public class AccountEditFragment extends BaseFragment {
    private View sendButton;
    private SimpleDraweeView avatarView;
    private EditText nameInput;
    private View changeAccountView;
    private View avatarCameraView;
    /**
     * Starts as "" and becomes the trimmed field text, or null once the field is empty; both the
     * validity check and the upload read it.
     */
    private String nickName = "";
    /**
     * One listener serves all four clickable views and dispatches on view id.
     */
    private View.OnClickListener clickListener;
    /**
     * The "from" intent extra; navigateAfterSave compares it with "login_page", and any other
     * value, including null, takes the finish path.
     */
    private String from;
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.account_edit_activity, container, false);
        avatarView = view.findViewById(R.id.edit_avatar);
        sendButton = view.findViewById(R.id.edit_send);
        avatarCameraView = view.findViewById(R.id.edit_avatar_camera);
        nameInput = view.findViewById(R.id.edit_name);
        changeAccountView = view.findViewById(R.id.account_change);
        // Bound to the main looper so that upload callbacks in onActivityResult can post UI work;
        // onActivityResult therefore relies on onCreateView having run.
        handler = new Handler(Looper.getMainLooper());
        return view;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The visitor course, level and unit ids are reset to "0" every time this screen
        // initializes its data.
        PreferenceStore.getVisitorEditor(getActivity()).putString("visitor_course_id", "0").putString("visitor_level_id", "0").putString("visitor_unit_id", "0").apply();
        PreferenceStore.getUserEditor(getActivity()).putBoolean("user_need_show_present", true).apply();
        from = getActivity().getIntent().getStringExtra("from");
        setupListeners();
    }

    @Override
    protected void initListener() {

    }

    private void setupListeners() {
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every click on the four views passes this throttle first; a rejected click does
                // nothing at all.
                if (!ClickThrottle.shouldAllow()) {
                    return;
                }

                int id = view.getId();
                if (R.id.edit_send == id) {
                    submitProfile();
                } else if (R.id.edit_avatar == id || R.id.edit_avatar_camera == id) {
                    showAvatarChooser();
                }else if(R.id.account_change == id){
                    // The account switch logs an event, logs out through AccountDepend, routes to
                    // the login path, and then finishes the host only if the fragment is still
                    // attached.
                    EventLogger.logEvent("change_user");
                    ModuleRouter.getService(AccountDepend.class).logout();
                    h.a(getActivity(), "//account/login").a();
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }
        };
        changeAccountView.setOnClickListener(clickListener);
        avatarView.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);
        avatarCameraView.setOnClickListener(clickListener);
        // Logs click_profile_name on every focus change, gained or lost, because hasFocus is not
        // checked.
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                Map<String, Object> extra = new HashMap<>();
                extra.put("position", "new");
                EventLogger.logEvent("click_profile_name", extra);
            }
        });
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Empty text stores null rather than "", so the validity check receives null for a
                // cleared field.
                if (!TextUtils.isEmpty(charSequence)) {
                    nickName = StringUtils.trim(charSequence.toString());
                } else {
                    nickName = null;
                }
                updateSendButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Changes only the background drawable: red when the name passes, gray otherwise. The button
     * stays clickable either way, and submitProfile repeats the check itself.
     */
    private void updateSendButton() {
        if (hasValidNickName()) {
            this.sendButton.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.common_sure_button_red_bg));
        } else {
            this.sendButton.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.common_sure_button_gray));
        }

    }

    /**
     * Delegates entirely to ShopService.isNickNameValid, so the rules for null, empty and length
     * live there.
     */
    private boolean hasValidNickName() {
        ShopService service = ModuleRouter.getService(ShopService.class);
        return service.isNickNameValid(nickName);
    }

    /**
     * An invalid name logs a fail result, passes the nick_nomatch_rule string to n.a, and returns
     * before any loading or network call.
     */
    private void submitProfile() {
        boolean validNickName = hasValidNickName();
        if (!validNickName) {
            Map<String, Object> map = new HashMap<>();
            map.put("result", "fail");
            EventLogger.logEvent("click_confirm_profile", map);
            n.a(getContext(), getActivity().getResources().getString(R.string.nick_nomatch_rule));
            return;
        }

        // Both callback paths dismiss this loading state, so each outcome must keep its
        // dismissLoading call.
        showDefaultLoading();
        AccountDepend.UploadCallback callback = new AccountDepend.UploadCallback() {
            @Override
            public void onUploadSuccess(String url) {
                dismissLoading();
                // Only the name is new here; avatar and location are re-read from the cache, and
                // the avatar was already stored by setAvatar when its upload finished.
                AccountSession.updateCache(nickName, AccountSession.getAvatar(), AccountSession.getLocation());
                Map<String, Object> map = new HashMap<>();
                map.put("result", "done");
                EventLogger.logEvent("click_confirm_profile", map);
                navigateAfterSave();
            }

            @Override
            public void onUploadError(int error, String msg) {
                // An error logs fail and leaves the user on this screen with the typed name kept.
                dismissLoading();
                Map<String, Object> map = new HashMap<>();
                map.put("result", "fail");
                EventLogger.logEvent("click_confirm_profile", map);
            }
        };
        // The server update sends the current nickName together with the avatar and location
        // already cached in AccountSession.
        ModuleRouter.getService(AccountDepend.class).updateUserInfo(nickName, AccountSession.getAvatar(), AccountSession.getLocation(), callback);
    }

    private void navigateAfterSave() {
        // 如果来源是登陆页面，跳转至新页面
        // 否则本页面只是编辑信息，结束就可
        if (TextUtils.equals("login_page", from)) {
            ActivityTracker.finishAll();
            NetworkUtils.openAppDetails(getActivity());
        } else {
            NetworkUtils.setMainShowed(true);
            getActivity().finish();
        }
    }

    private void showAvatarChooser() {
        Map<String, Object> extra = new HashMap<>();
        extra.put("position", "new");
        EventLogger.logEvent("click_profile_picture", extra);
        ModuleRouter.getService(MediaDepend.class).showChooseDialog(this);

    }

    private Handler handler;

    /**
     * The URL is persisted before the view check, so the stored avatar updates even when the view
     * is gone; only the image refresh is skipped.
     */
    private void setAvatar(String url) {
        AccountSession.setAvatar(url);
        if (!isViewCreated()) {
            return;
        }
        avatarView.setImageURI(url);
    }

    private void showAvatarUploadError() {
        n.a(getContext(), "头像上传失败，检查网络");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10002: request code of the cropped avatar image
        if (resultCode == Activity.RESULT_OK && requestCode == 10002) {
            // Uploads the current crop file from MediaDepend; both outcomes are posted to the
            // main-looper handler so that the view and UI calls run on the main thread.
            ModuleRouter.getService(MediaDepend.class).uploadAvatar(ModuleRouter.getService(MediaDepend.class).getCurrentCropFile(), new AccountDepend.UploadCallback() {
                @Override
                public void onUploadSuccess(final String url) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            setAvatar(url);
                        }
                    });
                }

                @Override
                public void onUploadError(int error, String msg) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showAvatarUploadError();
                        }
                    });
                }
            });
        } else {
            // Any other request code, or a non-OK result, is handed to MediaDepend together with
            // this fragment.
            ModuleRouter.getService(MediaDepend.class).onActivityResult(this, requestCode, resultCode, data);
        }
    }
}
