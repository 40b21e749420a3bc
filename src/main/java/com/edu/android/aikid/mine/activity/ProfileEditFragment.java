/*
 * Profile editing screen: it shows the stored nick, area, avatar and phone and lets the user
 * change the first three. Each nick or area change sends name, avatar and location together
 * through AccountDepend.updateUserInfo, taking the unchanged values from UserProfileHelper. A nick
 * edit is committed when the VisibilityWatcher reports the container hidden; success keeps the new
 * text and failure restores the stored name. Avatar changes go through MediaDepend's chooser and
 * return via onActivityResult, where the uploaded URL is saved to the user preferences and shown.
 * The main-thread handler created in onCreateView is shared by the keyboard delay and the upload
 * callbacks.
 */
package com.edu.android.aikid.mine.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bytedance.common.utility.h;
import com.bytedance.common.utility.n;
import com.edu.android.aikid.mine.NickValidator;
import com.edu.android.aikid.mine.R;
import com.edu.android.aikid.mine.RegionPicker;
import com.edu.android.aikid.mine.VisibilityWatcher;
import com.edu.android.common.activity.BaseFragment;
import com.edu.android.common.app.AppContext;
import com.edu.android.common.depend.ModuleRouter;
import com.edu.android.common.depend.api.AccountDepend;
import com.edu.android.common.depend.api.MediaDepend;
import com.edu.android.common.prefs.PreferenceStore;
import com.edu.android.common.utils.EventLogger;
import com.edu.android.util.KeyboardUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.Map;

public class ProfileEditFragment extends BaseFragment {

    private View rootView;
    private View container;
    private SimpleDraweeView avatarView;
    private EditText nickEdit;
    private TextView nickText;
    private View backContainer;
    /**
     * Triggers commitNick whenever the edit container is reported not visible.
     */
    private VisibilityWatcher visibilityWatcher;
    private TextView areaText;
    private TextView phoneText;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout_ attributes from XML are not resolved
        // against the container.
        rootView = inflater.inflate(R.layout.mine_profile_edit_fragment, null);
        this.container = rootView.findViewById(R.id.profile_edit_container);
        // Assigned here rather than at declaration, so enterNickEdit and onActivityResult depend
        // on onCreateView having run.
        handler = new Handler(Looper.getMainLooper());
        avatarView = (SimpleDraweeView) rootView.findViewById(R.id.profile_edit_head);
        nickEdit = (EditText) rootView.findViewById(R.id.profile_edit_nick);
        nickText = (TextView) rootView.findViewById(R.id.profile_nick_tv);
        phoneText = (TextView) rootView.findViewById(R.id.profile_edit_phone);
        areaText = (TextView) rootView.findViewById(R.id.profile_area);
        backContainer = rootView.findViewById(R.id.back_container);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseAvatar();
            }
        });
        areaText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickArea();
            }
        });
        backContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closePage();
            }
        });
        nickText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterNickEdit();
            }
        });

        visibilityWatcher = new VisibilityWatcher();
        visibilityWatcher.setListener(new VisibilityWatcher.Listener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                h.b("ProfileEditFragment", "onVisibilityChanged "+visible);
                // Only the hidden transition commits; becoming visible again does nothing.
                if(!visible){
                    commitNick();
                }
            }
        });
        visibilityWatcher.watch(this.container);

        return rootView;
    }

    /**
     * Swaps the text view for the editor and puts the cursor after the current nick. The keyboard
     * is then opened 200 ms later through the main-thread handler.
     */
    private void enterNickEdit() {
        Map<String, Object> data = new HashMap<>();
        data.put("position", "profile");
        EventLogger.logEvent("click_profile_name", data);

        nickText.setVisibility(View.GONE);
        nickEdit.setVisibility(View.VISIBLE);
        nickEdit.requestFocus();
        nickEdit.setSelection(nickEdit.getText().length());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(getContext().getApplicationContext(), nickEdit);
            }
        }, 200);
    }

    /**
     * Runs after a successful update: the text view shows the editor's text in display mode and a
     * success message follows.
     */
    private void saveNick(){
        nickText.setText(nickEdit.getText());
        nickText.setVisibility(View.VISIBLE);
        nickEdit.setVisibility(View.GONE);
        n.a(AppContext
                .getInstance()
                .getApplicationContext(), R.string.mine_update_success);
    }

    /**
     * Used on update failure. It also resets the editor to the stored name, so the next edit
     * starts from that name.
     */
    private void cancelNickEdit(){
        nickText.setVisibility(View.VISIBLE);
        nickEdit.setVisibility(View.GONE);
        // commitNick showed the refused nick already: the stored one comes back
        nickText.setText(UserProfileHelper.getInstance(AppContext.getInstance()).getName());
        nickEdit.setText(nickText.getText());
    }

    /**
     * Guarded by isAdded because it runs from an upload callback that can arrive after the
     * fragment is detached.
     */
    private void showAvatar(String url){
        if(!isAdded()) return;
        n.a(getContext(), "头像上传成功");
        avatarView.setImageURI(url);
    }

    /**
     * Uses the application context, so it does not depend on the fragment still being attached.
     */
    private void showAvatarError() {
        n.a(AppContext
                .getInstance()
                .getApplicationContext(), R.string.mine_update_avatar_error);
    }

    private void onAreaUpdateFailed(){

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initListener() {

    }

    /**
     * Always returns the row to display mode first, copying the editor text into the text view. If
     * that text equals what was shown before, for example when the editor was opened and closed
     * without typing, nothing is sent.
     */
    private void commitNick(){
        nickText.setVisibility(View.VISIBLE);
        String before = nickText.getText().toString();
        nickText.setText(nickEdit.getText());
        nickEdit.setVisibility(View.GONE);
        if(before.equals(nickText.getText().toString())) return;

        Context appContent = AppContext
                .getInstance()
                .getApplicationContext();
        // An invalid nick only gets the rule message; no update is sent.
        if(!NickValidator.isValid(nickEdit.getText().toString())){
            n.a(getContext(), R.string.nick_nomatch_rule);
        } else {
            UserProfileHelper helper  = UserProfileHelper.getInstance(appContent);
            // The name comes from the editor, while avatar and location are resent from
            // UserProfileHelper because updateUserInfo takes all three fields.
            ModuleRouter.getService(AccountDepend.class).updateUserInfo(nickEdit.getText().toString(),helper.getAvatar(), helper.getLocation(), new AccountDepend.UploadCallback() {

                @Override
                public void onUploadSuccess(String avatarUrl) {
                    saveNick();
                }

                @Override
                public void onUploadError(int errorCode, String errorMsg) {
                    cancelNickEdit();
                    Context appContent = AppContext
                            .getInstance()
                            .getApplicationContext();

                    // Error code 101 gets its own message; every other code falls back to
                    // mine_update_fail.
                    if(errorCode == 101){
                        n.a(appContent, "昵称中包含敏感词，请重新输入");
                    } else {
                        n.a(appContent, R.string.mine_update_fail);
                    }
                }
            });
        }
    }

    /**
     * Logged with position profile, the same data the nick click sends.
     */
    private void chooseAvatar(){
        Map<String, Object> data = new HashMap<>();
        data.put("position", "profile");
        EventLogger.logEvent("click_profile_picture", data);
        ModuleRouter.getService(MediaDepend.class).showChooseDialog(this);
    }

    private Handler handler;
    /**
     * Created on the first pickArea and reused afterwards.
     */
    RegionPicker regionPicker;

    /**
     * Joins as province-city when city is non-empty, otherwise uses province alone. For example
     * (Guangdong, Shenzhen) gives Guangdong-Shenzhen, and (Beijing, empty) gives Beijing.
     */
    private void showArea(String province, String city) {
        if(!isAdded()) return;
        String area;
        if(!TextUtils.isEmpty(city)){
            area = province +  "-"  + city;
        } else {
            area = province;
        }
        areaText.setText(area);
    }

    private void pickArea() {
        if(regionPicker == null){
            regionPicker = new RegionPicker();
        }
        regionPicker.show(getActivity(), "", "", new RegionPicker.Listener() {
            @Override
            public void onPicked(final String province, final String city) {

                // getContext() is read when the pick arrives, not when pickArea ran.
                UserProfileHelper helper  = UserProfileHelper.getInstance(getContext());
                String area;
                if(!TextUtils.isEmpty(city)){
                    area = province + "-" + city;
                } else {
                    area = province;
                }
                // The area string is built the same way as in showArea. The new area goes out with
                // the stored name and avatar, and the label changes only on success, through
                // showArea.
                ModuleRouter.getService(AccountDepend.class).updateUserInfo(helper.getName(), helper.getAvatar(), area, new AccountDepend.UploadCallback() {



                    @Override
                    public void onUploadSuccess(String avatarUrl) {
                        showArea(province, city);
                    }

                    @Override
                    public void onUploadError(int errorCode, String errorMsg) {
                        // A failed update leaves the area label unchanged.
                        onAreaUpdateFailed();
                    }
                });
            }
        });
    }

    /**
     * Finishes the host activity rather than removing the fragment, and does nothing once
     * getActivity() is null.
     */
    private void closePage(){
        if(getActivity() != null){
            getActivity().finish();
        }
    }

    /**
     * Reads views found in onCreateView, so it must run after that. Filling both the label and the
     * editor with the same nick means commitNick sees no change until the user types.
     */
    @Override
    protected void initView() {
        nickText.setVisibility(View.VISIBLE);
        nickEdit.setVisibility(View.GONE);
        String nick =  UserProfileHelper.getInstance(getContext()).getName();
        String area = UserProfileHelper.getInstance(getContext()).getLocation();
        String avatar =  UserProfileHelper.getInstance(getContext()).getAvatar();
        String phone =  UserProfileHelper.getInstance(getContext()).getPhone();
        // An empty stored area shows a fixed placeholder text instead.
        if(TextUtils.isEmpty(area)){
            areaText.setText("未设置");
        } else {
            areaText.setText(area);
        }

        nickText.setText(nick);
        nickEdit.setText(nick);

        // The avatar is set only when a URL is stored; otherwise the view keeps whatever image it
        // already has.
        if(!TextUtils.isEmpty(avatar)) {
            avatarView.setImageURI(avatar);
        }
        phoneText.setText(phone);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // a cropped avatar is ready: upload it
        if(resultCode == Activity.RESULT_OK && requestCode == 10002){
            // The crop file is fetched from MediaDepend and uploaded. Both callbacks post to the
            // handler, so the preference write and the view updates run on the main thread
            // whatever thread the upload reports on.
            ModuleRouter.getService(MediaDepend.class).uploadAvatar(ModuleRouter.getService(MediaDepend.class).getCurrentCropFile(), new AccountDepend.UploadCallback() {
                @Override
                public void onUploadSuccess(final String url) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The URL is saved under the avatar key with apply(), which writes
                            // asynchronously, before the view is updated.
                            PreferenceStore.getUserEditor(AppContext
                                    .getInstance()
                                    .getApplicationContext()).putString("avatar", url).apply();
                            showAvatar(url);
                        }
                    });
                }

                @Override
                public void onUploadError(int errorCode, String errorMsg) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showAvatarError();
                        }
                    });
                }
            });
        }  else {
            // Any other request code, or a non-OK result, goes to MediaDepend together with this
            // fragment.
            ModuleRouter.getService(MediaDepend.class).onActivityResult(this, requestCode, resultCode, data);
        }
    }
}
