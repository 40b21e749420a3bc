/*
 * Builds the settings screen. onCreateView inflates the layout, stores its rows in fields, and
 * wires two hidden tap counters and the face effect toggle. initView and initData then attach the
 * row click handlers, hide the logout row when no session is stored, and fill in the version and
 * release texts; both read fields that onCreateView sets, so they must run after it. The fragment
 * registers itself with PlayerService as a version listener, so onVersionChecked can show or hide
 * the update dot at any later time.
 */
package com.edu.android.aikid.mine.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.common.utility.Logger;
import com.bytedance.router.h;
import com.edu.android.aikid.mine.R;
import com.edu.android.common.activity.BaseFragment;
import com.edu.android.common.activity.ExitConfirmDialog;
import com.edu.android.common.network.AgreementRouter;
import com.edu.android.common.app.AppContext;
import com.edu.android.common.config.AppConfig;
import com.edu.android.common.depend.ModuleRouter;
import com.edu.android.common.depend.api.AccountDepend;
import com.edu.android.common.depend.api.PlayerService;
import com.edu.android.common.depend.api.TeachDepend;
import com.edu.android.common.prefs.PreferenceStore;
import com.edu.android.common.utils.EventLogger;

import java.util.HashMap;
import java.util.Map;

public class SettingFragment extends BaseFragment implements
        PlayerService.VersionCheckedListener {

    private View mardUsContainer;
    private View feedbackContainer;
    private View aboutContainer;
    private View agreementContainer;
    private View titleBackContainer;
    private View logoutContainer;
    private View privacyContainer;
    private ImageView updateDot;

    private View versionUpdateContainer;
    private TextView versionInfo;
    private View scrollContainer;
    private TextView releaseInfo;
    /**
     * Both hidden tap listeners share lastClickTime and clickCount, so a fast run of taps that
     * starts on one row carries over when tapping continues on the other row.
     */
    private long lastClickTime = 0;
    private int clickCount = 0;
    private View faceEffectContainer;
    /**
     * Its selected state mirrors the "face_effect_switch" app preference, which is read in
     * onCreateView and written on each toggle.
     */
    private ImageView faceEffectSwitch;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mine_setting_fragment, null);
        mardUsContainer = view.findViewById(R.id.mard_us_container);
        feedbackContainer = view.findViewById(R.id.feedback_container);
        aboutContainer = view.findViewById(R.id.about_container);
        agreementContainer = view.findViewById(R.id.agreement_container);
        titleBackContainer = view.findViewById(R.id.title_back_container);
        logoutContainer = view.findViewById(R.id.logout_container);
        privacyContainer = view.findViewById(R.id.privacy_container);
        updateDot = view.findViewById(R.id.setting_update_dot);
        // The dot starts hidden and is shown only when PlayerService reports isVersionOut.
        updateDot.setVisibility(View.GONE);

        versionUpdateContainer = view.findViewById(R.id.version_update_container);
        versionInfo = view.findViewById(R.id.tv_version_info);
        scrollContainer = view.findViewById(R.id.container_scrollview);

        // 关注版本升级
        PlayerService playerService = ModuleRouter.getService(PlayerService.class);
        // After registration, PlayerService can call onVersionChecked, which keeps the dot in step
        // with later results.
        playerService.registerVersionCheckedListener(this);
        if (playerService.isVersionOut()) {
            updateDot.setVisibility(View.VISIBLE);
        }

        // 连续快速点击5次显示发布信息
        View testOutContainer = view.findViewById(R.id.test_out_container);
        testOutContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long now = System.currentTimeMillis();
                // A tap extends the run if it lands within 1000 ms of the previous tap, or if no
                // tap has been recorded yet (lastClickTime is 0); otherwise the run restarts at 1.
                // For example, taps at 0.0, 0.4, 0.8, 1.2 and 1.6 s reach five and reveal the
                // release text, while a gap of 1 s or more starts over.
                if (now - lastClickTime < 1000 || lastClickTime == 0) {
                    clickCount += 1;
                } else {
                    clickCount = 1;
                }
                if (clickCount >= 5) {
                    clickCount = 0;
                    // releaseInfo is assigned just after this listener is created, and before any
                    // tap can run, so the field is already set here.
                    releaseInfo.setVisibility(View.VISIBLE);
                }
                lastClickTime = now;
            }
        });
        releaseInfo = view.findViewById(R.id.release_info);

        // 连续快速点击8次打开项目页
        releaseInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long now = System.currentTimeMillis();
                // Uses the same timing rule as the other counter but needs 8 taps. Because the
                // counter is shared and was reset to 0 when the text appeared, it takes eight
                // further fast taps on this row to trigger.
                if (now - lastClickTime < 1000 || lastClickTime == 0) {
                    clickCount += 1;
                } else {
                    clickCount = 1;
                }
                if (clickCount >= 8) {
                    clickCount = 0;

                    // The count is reset before the call, so a ninth tap starts a new run rather
                    // than triggering again.
                    h.a(hostActivity, "//project/project").a();
                }
                lastClickTime = now;
            }
        });

        faceEffectSwitch = view.findViewById(R.id.face_effect_switch);
        faceEffectContainer = view.findViewById(R.id.face_effect_container);
        SharedPreferences appPrefs = PreferenceStore.getAppPrefs(getContext());
        // The preference defaults to true when it has never been stored, so the effect starts
        // selected.
        boolean isChecked = appPrefs.getBoolean("face_effect_switch", true);
        faceEffectSwitch.setSelected(isChecked);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isClosing holds the new selected state, the inverse of the current one; true is
                // logged as "on" and saved. The container and the switch share this listener, so
                // tapping either one toggles the state exactly once.
                boolean isClosing = !faceEffectSwitch.isSelected();
                faceEffectSwitch.setSelected(isClosing);

                Map<String, Object> params = new HashMap<>();
                params.put("status", isClosing ? "on" : "off");
                EventLogger.logEvent("special_effects_switch", params);
                // apply() writes asynchronously, and this is the same key read at creation time,
                // so the toggle survives the next visit.
                PreferenceStore.getAppEditor(getContext())
                        .putBoolean("face_effect_switch", isClosing).apply();
            }
        };
        faceEffectContainer.setOnClickListener(listener);
        faceEffectSwitch.setOnClickListener(listener);
        return view;
    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        // The text is filled in now but stays hidden until the five-tap run reveals it.
        releaseInfo.setText(AppConfig.getInstance().getReleaseInfo());
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initView() {
        titleBackContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // The user counts as logged in only when "session_key" in the user preferences is
        // non-empty; a missing key falls back to "", which counts as logged out.
        boolean isLogin = !TextUtils.isEmpty(PreferenceStore.getUserPrefs(getActivity())
                .getString("session_key", ""));
        if (isLogin) {
            logoutContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLogoutDialog();
                }
            });
        } else {
            logoutContainer.setVisibility(View.GONE);
            // With the logout row gone, the bottom margin is set equal to the top margin. The cast
            // requires the scroll container's parent to be a FrameLayout, otherwise it throws
            // ClassCastException.
            FrameLayout.LayoutParams lp = ((FrameLayout.LayoutParams)scrollContainer.getLayoutParams());
            lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.topMargin);
        }

        mardUsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMarket();
            }
        });

        feedbackContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFeedback();
            }
        });

        aboutContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAbout();
            }
        });

        agreementContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAgreement();
            }
        });

        privacyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPrivacy();
            }
        });

        versionUpdateContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUpdate();
            }
        });

        PlayerService playerService = ModuleRouter.getService(PlayerService.class);
        String currentVersionName = playerService.getCurrentVersionName();
        // The label is the fixed prefix followed by whatever version name PlayerService returns.
        versionInfo.setText(String.format("当前版本 %s", currentVersionName));

    }

    private void goBack() {
        // getActivity() is null once the fragment is detached, so the finish call is guarded.
        if(getActivity() != null) {
            getActivity().finish();
        }
    }

    private void openMarket() {
        // If no installed app can handle the market URI, startActivity throws; the catch swallows
        // the error and shows a toast only in debug builds.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // 跳转到应用市场中本应用的详情页
            Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
            intent.setData(uri);
            startActivity(intent);
        } catch (Exception e) {
            if (Logger.isDebug()) {
                Toast.makeText(getActivity(), "您的手机上没有安装Android应用市场", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }


    private void showLogoutDialog() {
        ExitConfirmDialog dialog = new ExitConfirmDialog();
        dialog.setCallback(new ExitConfirmDialog.ExitCallback() {
            @Override
            public void onCancel() {
                // Cancelling only closes the dialog and changes no state.
                dialog.dismiss();
            }

            @Override
            public void onExit() {
                // The steps run in this order: reset the entry flag, log out of the account,
                // notify the teaching module, and finally close the host activity.
                PreferenceStore.resetEntryJewelClick(AppContext.getInstance().getApplicationContext());
                ModuleRouter.getService(AccountDepend.class).logout();
                ModuleRouter.getService(TeachDepend.class).onLogout();
                getActivity().finish();
            }
        });
        dialog.setMessage(getString(R.string.mine_exit_confirm));
        dialog.show(getFragmentManager(), "exit_dialog");
    }


    private void openFeedback() {
        // Passes the route path with an extra "key_appkey" set to "aikid_android".
        h.a(getContext(), "//setting/feedback").a("key_appkey", "aikid_android")
                .a();
    }

    private void openAbout() {
        h.a(getContext(), "//mine/about")
                .a();
    }

    private void openAgreement() {
        AgreementRouter.openAgreement(getContext());
    }

    private void openPrivacy(){
        AgreementRouter.openPrivacy(getContext());
    }

    private void checkUpdate() {
        PlayerService playerService = ModuleRouter.getService(PlayerService.class);
        // Uses the same isVersionOut check as the dot, so the dialog shown here matches what the
        // dot shows.
        if (playerService.isVersionOut()) {
            playerService.showNormalUpdateDialog(getActivity());
        } else {
            playerService.showNoUpdateDialog(getActivity());
        }
    }

    @Override
    public void onVersionChecked() {
        PlayerService playerService = ModuleRouter.getService(PlayerService.class);
        // Both branches set the visibility, so the dot also hides again when the version is no
        // longer reported as out.
        if (playerService.isVersionOut()) {
            updateDot.setVisibility(View.VISIBLE);
        } else {
            updateDot.setVisibility(View.GONE);
        }
    }

}
