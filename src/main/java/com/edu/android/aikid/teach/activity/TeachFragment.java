/*
 * Runs the home teaching screen. It shows a horizontal lecture list for the stored course unit, a
 * profile header, and a jewel balance entry that appears only when a session key is stored. On
 * each resume it reads the session ids from SessionUtils. It requests the lecture list from
 * LectureProvider only when those ids differ from the ones last loaded successfully; otherwise it
 * re-applies the statuses cached in LectureInfo2. Lecture actions by logged-in users on
 * unpurchased lectures pass through a purchase check and an optional purchase dialog before
 * routing by status. Invalid ids open a level-choosing guide dialog, and dismissing that dialog
 * loads again.
 */
package com.edu.android.aikid.teach.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bytedance.common.utility.DisplayUtils;
import com.bytedance.common.utility.n;
import com.edu.android.aikid.teach.LectureInfo2;
import com.edu.android.aikid.teach.R;
import com.edu.android.aikid.teach.entity.GiftData;
import com.edu.android.aikid.teach.entity.Jewel;
import com.edu.android.aikid.teach.entity.LectureListData;
import com.edu.android.aikid.teach.entity.LectureListInfo;
import com.edu.android.aikid.teach.entity.LectureStatus;
import com.edu.android.aikid.teach.entity.PurchaseData;
import com.edu.android.aikid.teach.entity.TryPurchaseData;
import com.edu.android.aikid.teach.entity.UnitMeta;
import com.edu.android.aikid.teach.provider.JewelProvider;
import com.edu.android.aikid.teach.provider.LectureProvider;
import com.edu.android.aikid.teach.provider.PurchaseProvider;
import com.edu.android.aikid.teach.views.ChooseLevelDialog;
import com.edu.android.aikid.teach.views.LectureListAdapter;
import com.edu.android.aikid.teach.views.PurchaseDialog;
import com.edu.android.aikid.teach.views.TeachCoverView;
import com.edu.android.aikid.teach.views.seekbar.GiftPurchaseDialog;
import com.edu.android.common.activity.BaseFragment;
import com.edu.android.common.config.ApiHost;
import com.edu.android.common.depend.ModuleRouter;
import com.edu.android.common.depend.api.PlayerService;
import com.edu.android.common.depend.api.ShopService;
import com.edu.android.common.network.LectureFlagStore;
import com.edu.android.common.network.LoginGuard;
import com.edu.android.common.network2.NetworkStatus;
import com.edu.android.common.prefs.PreferenceStore;
import com.edu.android.common.preload.PreloadManager;
import com.edu.android.common.provider.ProviderCallback;
import com.edu.android.common.utils.EventLogger;
import com.edu.android.common.utils.FontUtils;
import com.edu.android.common.utils.SessionUtils;
import com.edu.android.util.ClickThrottle;
import com.edu.android.util.LayoutDirectionUtils;
import com.edu.android.widget.ErrorView;
import com.facebook.drawee.view.SimpleDraweeView;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.json.JSONObject;

/**
 * Implements the adapter's OnLectureActionListener, so each lecture's action buttons call back
 * into onLectureAction with that lecture's status.
 */
public class TeachFragment extends BaseFragment implements LectureListAdapter.OnLectureActionListener {

  private RecyclerView recyclerView;
  private LectureListAdapter adapter;

  private View profileView;
  private SimpleDraweeView avatarView;
  private TextView nameText;
  private TextView chooseCourseText;
  private TextView levelUnitText;
  private View chooseClassView;

  private View loadSuccessView;
  private RelativeLayout errorContainer;

  /**
   * Holds the lectures from the last successful load and is null until one arrives. The item click
   * handler, saveLectures and refreshLectureStatuses all read it, and refreshLectureStatuses
   * changes its items in place.
   */
  private List<LectureListInfo> lectureInfos;

  private ErrorView errorView;
  private ErrorView offlineView;

  /**
   * Stays true until the first lecture callback finishes. It gates the LectureFlagStore start mark
   * and the one-time launch report.
   */
  private boolean isFirstLectureLoad = true;
  /**
   * Set while a lecture request is in flight, so an overlapping loadLectureData call with changed
   * ids returns instead of sending a second request.
   */
  private boolean isLectureRequesting;

  private UnitMeta unitMeta;
  private LottieAnimationView jewelEntryAnimation;

  /**
   * The current ids are read from SessionUtils at the start of each loadLectureData call. The last
   * ids are copied from them only on a successful response and reset to empty on invalid ids, so
   * any mismatch between a pair triggers a new request.
   */
  private String currentUid;
  private String lastUid;
  private String currentToken;
  private String lastToken;
  private String currentCourseId;
  private String lastCourseId;
  /**
   * True when user prefs hold a non-empty session_key. initView and onResume recompute it, and the
   * retry and guide-dialog callbacks read it to decide whether to fetch jewels or gifts.
   */
  private boolean isLoggedIn;

  //jewel
  private View jewelEntry;
  private TextView jewelCountText;
  private ImageView jewelIcon;

  private PurchaseDialog purchaseDialog;
  private ChooseLevelDialog guideDialog;
  private Handler uiHandler;
  private GiftPurchaseDialog giftDialog;
  /**
   * Cached after the first successful gift request, so later showGiftDialog calls reuse it without
   * fetching.
   */
  private GiftData giftData;
  //guide view
  private View rightContainer;

  private TeachCoverView coverView;

  private String userName;
  private String userAvatar;
  private boolean hasDisplayName;

  /**
   * A single listener is shared by the profile, choose-class and jewel views, and it dispatches on
   * the view id.
   */
  private View.OnClickListener clickListener;

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.teach_activity, container, false);
    profileView = rootView.findViewById(R.id.profile);
    chooseClassView = rootView.findViewById(R.id.choose_class);
    recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
    linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    recyclerView.setLayoutManager(linearLayoutManager);
    // The decoration reads dimension resources in its constructor, which works here because the
    // fragment is attached while its view is created.
    recyclerView.addItemDecoration(new SpacingDecoration());

    jewelEntry = rootView.findViewById(R.id.jewel_entry);
    jewelCountText = (TextView) rootView.findViewById(R.id.jewel_count);
    jewelIcon = (ImageView) rootView.findViewById(R.id.jewel_icon);
    jewelEntryAnimation = (LottieAnimationView) rootView.findViewById(R.id.jewel_entry_lottie);
    // The animation loads from the app's assets and starts hidden. Only updateJewelView shows it
    // and plays it.
    jewelEntryAnimation.setAnimation("jewelentry/data.json");
    jewelEntryAnimation.setImageAssetsFolder("jewelentry/images");
    jewelEntryAnimation.loop(true);
    jewelEntryAnimation.setVisibility(View.GONE);

    avatarView = (SimpleDraweeView) rootView.findViewById(R.id.avatar);
    nameText = (TextView) rootView.findViewById(R.id.name);
    levelUnitText = (TextView) rootView.findViewById(R.id.choose_level_unit);
    // Must run after nameText is found, because it reads that view's paint typeface.
    applyHeadingFont();

    chooseCourseText = (TextView) rootView.findViewById(R.id.choose_course);
    loadSuccessView = rootView.findViewById(R.id.load_list_success_view);
    errorContainer = (RelativeLayout) rootView.findViewById(R.id.load_list_error_view);
    coverView = (TeachCoverView) rootView.findViewById(R.id.teach_cover_view);
    // The cover view reacts to list scrolling through a listener that it provides itself.
    recyclerView.addOnScrollListener(coverView.getScrollListener());

    rightContainer = rootView.findViewById(R.id.right_contaienr);

    return rootView;
  }

  @Override
  protected void initView() {
    // Login is decided only by whether a session_key string is stored in user prefs.
    String userId = PreferenceStore.getUserPrefs(getActivity()).getString("session_key", "");
    isLoggedIn = !TextUtils.isEmpty(userId);
    if (!isLoggedIn) {
      jewelEntry.setVisibility(View.GONE);
      jewelEntryAnimation.setVisibility(View.GONE);
    }
    // Creates the adapter that loadLectureData and refreshLectureList use.
    setupLectureList();
  }

  /**
   * A persistent app-level flag. Only markJewelClicked writes it, always as true, so once set the
   * entry animation cannot play again.
   */
  private boolean isEntryJewelClicked() {
    return PreferenceStore.getAppPrefs(getActivity()).getBoolean("entry_jewel_click", false);
  }

  private void markJewelClicked() {
    PreferenceStore.getAppEditor(getActivity()).putBoolean("entry_jewel_click", true).apply();
  }

  /**
   * Caches the name view's current typeface in FontUtils under the key museo_700. Nothing is
   * cached when the paint has no typeface.
   */
  private void applyHeadingFont() {
    Typeface seedFont = nameText.getPaint().getTypeface();
    if (null != seedFont) {
      FontUtils.cacheTypeface("museo_700", seedFont);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Login state is read again on every resume so that a login or logout made elsewhere is seen
    // before the profile header and the jewel entry are refreshed.
    String userId = PreferenceStore.getUserPrefs(getActivity()).getString("session_key", "");
    isLoggedIn = !TextUtils.isEmpty(userId);
    loadLectureData();
    refreshUserInfo();
    if (isLoggedIn) {
      loadJewel();
    } else {
      jewelEntry.setVisibility(View.GONE);
      jewelEntryAnimation.setVisibility(View.GONE);
    }
  }

  private void updateJewelView(Jewel jewel) {
    // Balances above 99999 show a fixed capped label instead of the number. For example, 120000
    // shows the label and 99999 shows 99999.
    if (jewel.getBalance() > 99999) {
      jewelCountText.setText("10万+");
    } else {
      jewelCountText.setText("" + jewel.getBalance());
    }
    boolean shouldPlayAnimation = false;

    // The animation replaces the static icon only when the entry was never clicked, the user is
    // new and the balance is at least 50. A new user with 50 sees it; a new user with 49 does not.
    if (!isEntryJewelClicked() && jewel.isNewUser() && jewel.getBalance() >= 50) {
      shouldPlayAnimation = true;
    }
    if (shouldPlayAnimation) {
      jewelIcon.setVisibility(View.GONE);
      jewelEntryAnimation.setVisibility(View.VISIBLE);
      jewelEntryAnimation.playAnimation();
      reportEnoughDiamondShown();
    } else {
      jewelIcon.setVisibility(View.VISIBLE);
      jewelEntryAnimation.setVisibility(View.GONE);
      jewelEntryAnimation.cancelAnimation();
      // A user who is not new gets the clicked flag set here, so the animation stays off for that
      // install even if a later response marks the user as new.
      if (!isEntryJewelClicked() && !jewel.isNewUser()) {
        markJewelClicked();
      }
    }
  }

  /**
   * Sends show_enough_diamond with first_time set to yes on the first report and to no afterwards.
   * The first-show flag turns false only after the event call returns without throwing. Nothing is
   * sent when the fragment is detached or the device is offline, so a showing while offline does
   * not use up the first-time report.
   */
  private void reportEnoughDiamondShown() {
    if (getActivity() == null) {
      return;
    }
    if (!NetworkStatus.isConnected()) {
      return;
    }
    boolean firstShow = PreferenceStore.getAppPrefs(getActivity()).getBoolean("entry_jewel_first_show", true);
    try {
      JSONObject json = new JSONObject();
      if (firstShow) {
        json.put("first_time", "yes");
      } else {
        json.put("first_time", "no");
      }
      com.ss.android.common.analytics.AnalyticsUtils.onEvent("show_enough_diamond", json);
      if (firstShow) {
        PreferenceStore.getAppEditor(getActivity()).putBoolean("entry_jewel_first_show", false).apply();
      }
    } catch (Exception ignore) {

    }
  }

  /**
   * Placeholder count shown when the jewel fetch fails or returns null data.
   */
  private void showJewelUnavailable() {
    jewelCountText.setText("-");
  }

  private void onJewelClicked() {
    com.ss.android.common.analytics.AnalyticsUtils.onEvent("click_diamond", null);
    // Setting the clicked flag stops the animation now and keeps it off for later balance updates.
    markJewelClicked();
    jewelIcon.setVisibility(View.VISIBLE);
    jewelEntryAnimation.setVisibility(View.GONE);
    jewelEntryAnimation.cancelAnimation();
    // The webview URL is the gem card path appended to ApiHost.getHost(), and the page is
    // requested in landscape orientation with the two monitor keys.
    com.bytedance.router.h.a(getActivity(), "//browser/webview")
        .a("url", ApiHost.getHost() + "/data-edu/aikid-gem/card/")
        .a("orientation", "landscape")
        .a("monitor_launch_event", "jewel_card_load")
        .a("monitor_page_fail", "jewel_card_whitescreen")
        .a();
  }

  private void loadJewel() {
    // The entry becomes visible before the fetch, so the previous count stays shown until the
    // callback replaces it or shows the placeholder.
    jewelEntry.setVisibility(View.VISIBLE);
    JewelProvider.getInstance().fetchJewel(new ProviderCallback<Jewel>() {
      @Override
      public void onSuccess(Jewel data) {
        if (null != data) {
          updateJewelView(data);
        } else {
          showJewelUnavailable();
        }
      }

      @Override
      public void onFailure(Throwable error) {
        showJewelUnavailable();
      }
    });
  }

  @Override
  protected void initData(Bundle savedInstanceState) {
    clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // ClickThrottle is checked before any dispatch, so rapid repeat taps on any of the three
        // views are dropped.
        if (!ClickThrottle.shouldAllow()) {
          return;
        }
        if (v.getId() == R.id.profile) {
          openProfile();
        } else if (v.getId() == R.id.choose_class) {
          // Only the choose-class tap is gated on the network check; profile and jewel taps go
          // through without it.
          if (!LoginGuard.checkNetwork(true)) {
            return;
          }
          openSwitchCourse();
        } else if (v.getId() == R.id.jewel_entry) {
          onJewelClicked();
        }
      }
    };
    profileView.setOnClickListener(clickListener);
    chooseClassView.setOnClickListener(clickListener);

    jewelEntry.setOnClickListener(clickListener);

    ModuleRouter.getService(PlayerService.class).start();

    // Preloading runs on an RxJava io thread through subscribe() with no callbacks, so nothing
    // here reacts to its completion or errors.
    Completable.create(new CompletableOnSubscribe() {
      @Override
      public void subscribe(CompletableEmitter emitter) throws Exception {
        PreloadManager.getInstance().preload();
      }
    })
        .subscribeOn(Schedulers.io())
        .subscribe();
  }

  @Override
  protected void initListener() {
  }

  private void setupLectureList() {
    adapter = new LectureListAdapter(getActivity(), this);
    recyclerView.setAdapter(adapter);
    adapter.setOnItemClickListener(new LectureListAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(View v, int position) {
        if (!ClickThrottle.shouldAllow()) {
          return;
        }
        if (!LoginGuard.checkNetwork(true)) {
          return;
        }
        // A tap is ignored when lectureInfos is null or the position is past its end. Otherwise
        // the class outline opens with that lecture's id, which is the same route used for the
        // report status.
        if (lectureInfos != null && lectureInfos.size() > position) {
          LectureListInfo item = lectureInfos.get(position);
          com.bytedance.router.h.a(getActivity(), "//teach/classoutline")
              .a("lesson_id", item.getLectureInfo().getLectureId())
              .a();
        }
      }
    });
  }

  private void openProfile() {
    com.bytedance.router.h.a(getContext(), "//mine/mine").a();
  }

  private void openSwitchCourse() {
    EventLogger.logEvent("click_switch_course");
    // True only when the offline view exists and is visible. It is sent to the unit screen as
    // lecture_Offline.
    boolean offline = (offlineView != null && offlineView.getVisibility() == View.VISIBLE);
    com.bytedance.router.h.a(getContext(), "//teach/unit")
        .a("lecture_Offline", offline)
        .a();
  }

  private void refreshUserInfo() {
    if (isLoggedIn) {
      // For logged-in users, an empty stored name or avatar leaves the view's current text or
      // image unchanged instead of clearing it.
      userName = PreferenceStore.getUserPrefs(getActivity()).getString("name", "");
      userAvatar = PreferenceStore.getUserPrefs(getActivity()).getString("avatar", "");
      hasDisplayName = !TextUtils.isEmpty(userName);
      if (!TextUtils.isEmpty(userName)) {
        nameText.setText(userName);
      }
      if (!TextUtils.isEmpty(userAvatar)) {
        avatarView.setImageURI(userAvatar);
      }
    } else {
      // Visitors get the stored visitor name, falling back to a string resource, and an empty
      // avatar URI.
      String visitorName = PreferenceStore.getSettingPrefs(getContext()).getString("app_visitor_name", getResources().getString(R.string.teach_temp_user_name));
      nameText.setText(visitorName);
      avatarView.setImageURI("");
    }
  }

  private void updateCourseHeader(boolean visible, String text) {
    // Both branches make the right container and the choose-class view visible again, which undoes
    // the hiding done for invalid ids and by the guide dialog.
    rightContainer.setVisibility(View.VISIBLE);
    chooseClassView.setVisibility(View.VISIBLE);
    if (visible) {
      if (unitMeta == null) {
        levelUnitText.setText("-");
        chooseCourseText.setVisibility(View.GONE);
      } else {
        chooseCourseText.setVisibility(View.VISIBLE);
        // Spaces are stripped from the level title only. For example, level "Level 1" and unit
        // "Unit 2" give "Level1 Unit 2".
        levelUnitText.setText(unitMeta.getLevelTitle().replace(" ", "") + " " + unitMeta.getUnitTitle());
        chooseCourseText.setText(unitMeta.getCourseName());
      }
    } else {
      // The caller's text goes in the level line and the course name is hidden; failure paths pass
      // "-" or a fixed label.
      levelUnitText.setText(text);
      chooseCourseText.setVisibility(View.GONE);
    }
  }

  private void refreshLectureList() {
    // The list always goes to the adapter, null included, and the view jumps back to the first
    // item only when the list is non-empty.
    adapter.setLectures(lectureInfos);
    if (lectureInfos != null && lectureInfos.size() > 0) {
      recyclerView.scrollToPosition(0);
    }
  }

  private void saveLectures() {
    if (lectureInfos == null) {
      return;
    }

    // One builder is reset for each lecture, so every saved title is the unit title, title and
    // lecture name joined by single spaces.
    StringBuilder builder = new StringBuilder();
    for (LectureListInfo lectureInfo : lectureInfos) {
      long id = lectureInfo.getLectureInfo().getLectureId();
      long teacherId = lectureInfo.getTeacherInfo().getTeacherId();
      LectureStatus status = lectureInfo.getLectureInfo().getLectureStatus();
      int purchaseStatus = lectureInfo.getLectureInfo().getPurchaseStatus();
      builder.setLength(0);
      builder.append(lectureInfo.getLectureInfo().getUnitTitle());
      builder.append(" ");
      builder.append(lectureInfo.getLectureInfo().getTitle());
      builder.append(" ");
      builder.append(lectureInfo.getLectureInfo().getLectureName());

      // refreshLectureStatuses later reads the status and purchase status back from LectureInfo2
      // by lecture id.
      LectureInfo2.saveLecture(id, teacherId, builder.toString(), status, purchaseStatus);
    }
  }

  private void loadLectureData() {
    // The course id goes to currentUid, the level id to currentToken and the unit id to
    // currentCourseId. Only the first two are checked for validity, and the unit id is what the
    // request sends.
    SessionUtils.SessionInfo sessionInfo = SessionUtils.getCurrentIds();
    currentUid = sessionInfo.getCourseId();
    currentToken = sessionInfo.getLevelId();
    currentCourseId = sessionInfo.getUnitId();
    // Invalid ids clear the list, empty the last ids so the next valid ids are sure to differ and
    // trigger a request, hide the switch button and show the guide dialog.
    if (!SessionUtils.areAllValidIds(currentUid, currentToken)) {
      adapter.clearLectures();
      lastUid = "";
      lastToken = "";
      lastCourseId = "";
      chooseClassView.setVisibility(View.GONE);
      showGuideDialog();
      return;
    }
    //uid or token changed
    if (!TextUtils.equals(lastUid, currentUid) || !TextUtils.equals(lastToken, currentToken)
        || !TextUtils.equals(lastCourseId, currentCourseId)) {
      // The loading UI appears only when the device is connected, and the launch start mark is
      // recorded only before the first load finishes.
      if (NetworkStatus.isConnected()) {
        showDefaultLoading();
      }
      if (isFirstLectureLoad) {
        LectureFlagStore.markLoadStart(getActivity());
      }
      // An in-flight request makes this call return without touching the last ids, so the next
      // load compares against them again.
      if (isLectureRequesting) {
        return;
      }
      isLectureRequesting = true;
      LectureProvider.getInstance().getLectureList(currentCourseId, new ProviderCallback<LectureListData>() {

        @Override
        public void onSuccess(LectureListData data) {
          isLectureRequesting = false;
          // LectureInfo2 is cleared before handleLectureData refills it through saveLectures, so
          // entries from a previously loaded unit do not linger.
          LectureInfo2.clear();
          dismissLoading();
          handleLectureData(data);
          // The gift dialog follows any successful callback while user_need_show_present is set,
          // even when the data reports failure. showGiftDialog clears that flag once gift data is
          // available.
          if (PreferenceStore.getUserPrefs(getActivity()).getBoolean("user_need_show_present", false)) {
            showGiftDialog();
          }
        }

        @Override
        public void onFailure(Throwable error) {
          // A failure clears the first-load flag without the launch report, which only
          // handleLectureData sends. The last ids stay as they were, so the next load or retry
          // requests again.
          isFirstLectureLoad = false;
          isLectureRequesting = false;
          dismissLoading();
          // LectureLoadException leads to the offline view with a fixed header label; any other
          // error leads to the general load error with "-".
          if (error instanceof LectureProvider.LectureLoadException) {
            updateCourseHeader(false, "未选择");
            showOfflineError();
          } else {
            updateCourseHeader(false, "-");
            showLoadError(); // 整个页面的失败UI，
          }
          // -1 passed to showUnitCover sets the fallback cover for this path; the name text uses the
          // dark color that goes with it.
          coverView.showUnitCover(-1);
          nameText.setTextColor(Color.parseColor("#2F3437"));
          error.printStackTrace();
        }
      });
    } else {
      refreshLectureStatuses();
    }
  }

  private void handleLectureData(LectureListData data) {
    if (data.isSuccess()) {
      // Only a successful response records the ids as loaded. After a failed response the same ids
      // still differ from the last ones and are requested again.
      lastUid = currentUid;
      lastToken = currentToken;
      lastCourseId = currentCourseId;

      // Shows the success view and hides the error container before the list and header are
      // filled.
      showLoadingView();
      lectureInfos = data.getLectureInfos();
      unitMeta = data.getUnitMeta();
      // Saving comes before the adapter refresh, so LectureInfo2 already holds every lecture in
      // the list being shown.
      saveLectures();
      refreshLectureList();
      updateCourseHeader(true, "");
      // showUnitCover returns true when the cover needs white name text, otherwise the dark color is
      // used.
      if (coverView.showUnitCover(data.getUnitNumber())) {
        nameText.setTextColor(Color.WHITE);
      } else {
        nameText.setTextColor(Color.parseColor("#2F3437"));
      }
    } else {
      //handled by error view
      showLoadError();
      updateCourseHeader(false, "-");
    }

    // The launch report is sent once, on the first response that reaches here, whether or not the
    // data succeeded.
    if (isFirstLectureLoad) {
      LectureFlagStore.reportLaunchLoad(getActivity());
      isFirstLectureLoad = false;
    }
  }

  private void refreshLectureStatuses() {
    if (lectureInfos == null) {
      return;
    }
    boolean dataSetChanged = false;
    List<LectureListInfo> list = lectureInfos;
    for (LectureListInfo lectureInfo : list) {
      long lectureId = lectureInfo.getLectureInfo().getLectureId();
      LectureStatus localStatus = lectureInfo.getLectureInfo().getLectureStatus();
      //get new status
      LectureStatus tempStatus = LectureInfo2.getLectureStatus(lectureId);
      // A cached status that is present and different replaces the item's status and counts as a
      // change.
      if (tempStatus != null && !tempStatus.equals(localStatus)) {
        lectureInfo.getLectureInfo().setLectureStatus(tempStatus);
        dataSetChanged = true;
      }
      int tempPurchaseStatus = LectureInfo2.getPurchaseStatus(lectureId);
      // A cached purchase status is applied whenever it is not -1, but it does not count as a
      // change.
      if (tempPurchaseStatus != -1) {
        lectureInfo.getLectureInfo().setPurchaseStatus(tempPurchaseStatus);
      }
    }
    // A status change calls refreshLectureList, which also scrolls to the first item. A
    // purchase-only update just calls notifyDataSetChanged and keeps the scroll position.
    if (dataSetChanged) {
      refreshLectureList();
    } else {
      adapter.notifyDataSetChanged();
    }
  }

  private void showLoadError() {
    // The error view is built and added to errorContainer once; later calls only switch
    // visibility.
    if (errorView == null) {
      errorView = new ErrorView(getContext());
      errorView.setText("数据加载异常，请检查网络");
      errorView.setRetryListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (!LoginGuard.checkNetwork(true)) {
            return;
          }
          // Retry requests again because the last ids were not updated on failure, and it fetches
          // jewels again for logged-in users.
          loadLectureData();
          if (isLoggedIn) {
            loadJewel();
          }
        }
      });
      // Both -1 values are MATCH_PARENT, so the error view fills the container.
      errorContainer.addView(errorView, new RelativeLayout.LayoutParams(-1, -1));
    }
    errorContainer.setVisibility(View.VISIBLE);
    errorView.setVisibility(View.VISIBLE);

    if (offlineView != null) {
      offlineView.setVisibility(View.GONE);
    }
    loadSuccessView.setVisibility(View.GONE);
  }

  private void showOfflineError() {
    if (getContext() == null) {
      return;
    }
    // The offline view is built once, with the empty image, no retry button and an extra image
    // pinned top-right. Its margins are 10dp on top and 40dp on the right, converted to pixels for
    // this display.
    if (offlineView == null) {
      offlineView = new ErrorView(getContext());
      offlineView.setText("选择的课程已下线，快去看看别的吧!");
      offlineView.imageView.setImageResource(R.drawable.common_empty_image);
      offlineView.retryView.setVisibility(View.GONE);
      ImageView chooseImageView = new ImageView(getContext());
      chooseImageView.setImageResource(R.drawable.teach_imageholder_choose);
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.WRAP_CONTENT,
          RelativeLayout.LayoutParams.WRAP_CONTENT);
      params.topMargin = (int) DisplayUtils.dpToPx(getContext(), 10.0F);
      params.rightMargin = (int) DisplayUtils.dpToPx(getContext(), 40.0F);
      params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      offlineView.addView(chooseImageView, params);
      errorContainer.addView(offlineView, new RelativeLayout.LayoutParams(-1, -1));
    }
    // The offline view shows in place of both the load-error view and the success view within the
    // same container.
    errorContainer.setVisibility(View.VISIBLE);
    offlineView.setVisibility(View.VISIBLE);

    if (errorView != null) {
      errorView.setVisibility(View.GONE);
    }
    loadSuccessView.setVisibility(View.GONE);
  }

  private void showLoadingView() {
    // Does nothing when the fragment is detached; otherwise it swaps the error container for the
    // success view.
    if (getContext() == null) {
      return;
    }
    loadSuccessView.setVisibility(View.VISIBLE);
    errorContainer.setVisibility(View.GONE);
  }

  @Override
  public void onLectureAction(@LectureStatus.Status final int status, final LectureListInfo info) {
    if (!ClickThrottle.shouldAllow()) {
      return;
    }
    if (!LoginGuard.checkNetwork(true)) {
      return;
    }

    // Login is read from prefs again here instead of using the cached isLoggedIn field.
    String userId = PreferenceStore.getUserPrefs(getContext()).getString("session_key", "");
    boolean isLogin = !TextUtils.isEmpty(userId);
    // Logged-in users on an unpurchased lecture go through checkPurchase first. Visitors and
    // purchased lectures route directly.
    if (isLogin && !info.getLectureInfo().isPurchase()) {
      checkPurchase(status, info);
    } else {
      handleLectureStatus(status, info);
    }

  }

  private void handleLectureStatus(@LectureStatus.Status int status, LectureListInfo info) {
    // The lecture is marked in LectureInfo2 before routing, even for a status that has no
    // destination.
    LectureInfo2.markLecture(info.getLectureInfo().getLectureId(), 1);
    switch (status) {
      case LectureStatus.STATUS_TEACH:
        openHaveClass(getContext(), info);
        break;
      case LectureStatus.STATUS_PREPARE:
        openPrepare(getContext(), info);
        break;
      case LectureStatus.STATUS_PRACTICE:
        openHomework(getContext(), info);
        break;
      case LectureStatus.STATUS_REPORT:
        // The report status reuses the class outline route with only the lecture id.
        long lectureId = info.getLectureInfo().getLectureId();
        com.bytedance.router.h.a(getContext(), "//teach/classoutline")
            .a("lesson_id", lectureId)
            .a();
        break;
      default:
        break;
    }
  }

  private void openPrepare(Context context, LectureListInfo info) {
    String lessonTitle = info.getLectureInfo().getUnitTitle();
    String title = info.getLectureInfo().getTitle();
    String lecture = info.getLectureInfo().getLectureName();
    com.bytedance.router.h.a(context, "//teach/prepare")
        .a("lecture_id", info.getLectureInfo().getLectureId())
        .a("teacher_id", info.getTeacherInfo().getTeacherId())
        .a("lecture_title", lessonTitle + " " + title + " " + lecture)
        .a("lesson_enter_from", "cover")
        .a();
  }

  private void openHaveClass(Context context, LectureListInfo info) {
    String lessonTitle = info.getLectureInfo().getUnitTitle();
    String title = info.getLectureInfo().getTitle();
    String lecture = info.getLectureInfo().getLectureName();
    com.bytedance.router.h.a(context, "//teach/have_class")
        .a("lecture_id", info.getLectureInfo().getLectureId())
        .a("teacher_id", info.getTeacherInfo().getTeacherId())
        .a("lecture_title", lessonTitle + " " + title + " " + lecture)
        .a("lesson_enter_from", "cover")
        .a();
  }

  private void openHomework(Context context, LectureListInfo info) {
    // Unlike prepare and class, no title is sent, and homework_from is added.
    com.bytedance.router.h.a(context, "//teach/homework")
        .a("lecture_id", info.getLectureInfo().getLectureId())
        .a("teacher_id", info.getTeacherInfo().getTeacherId())
        .a("homework_from", "home")
        .a("lesson_enter_from", "cover")
        .a();
  }

  /**
   * The loading UI is shown here and hidden by each outcome; when getActivity() is null in the success
   * callback it is left up.
   */
  public void checkPurchase(@LectureStatus.Status final int status, final LectureListInfo info) {
    // When needBuy is false, the lecture routes straight away. When it is true, the price and
    // balance go to showPurchaseDialog, which decides between buying at once and showing a dialog.
    showDefaultLoading();
    PurchaseProvider
        .getInstance()
        .tryPurchase(info.getLectureInfo().getLectureId(), info.getTeacherInfo().getTeacherId(),
            new ProviderCallback<TryPurchaseData>() {
              @Override
              public void onSuccess(TryPurchaseData data) {
                if (getActivity() == null) {
                  return;
                }
                if (data.needBuy()) {
                  showPurchaseDialog(getActivity(), status, info, data.getLessonPrice(),
                      data.getUserBalance());
                } else {
                  handleLectureStatus(status, info);
                  dismissLoading();
                }
              }

              @Override
              public void onFailure(Throwable error) {
                dismissLoading();
                LoginGuard.showNetError();
              }
            });
  }

  private void showPurchaseDialog(final Context context, @LectureStatus.Status final int status,
      final LectureListInfo info, int lessonPrice, int userBalance) {
    // A balance that covers the price buys at once with no dialog, for example balance 30 against
    // price 20, and the loading UI stays until the purchase callback. A balance of 10 against
    // price 20 shows the dialog instead.
    if (userBalance >= lessonPrice) {
      purchaseLecture(context, status, info); // can buy
      return;
    }
    // The dialog label joins the unit title and the title with one space.
    String units = info.getLectureInfo().getUnitTitle() + " " + info.getLectureInfo().getTitle();
    purchaseDialog = new PurchaseDialog(context, units, lessonPrice, userBalance);
    purchaseDialog.setListener(new PurchaseDialog.PurchaseDialogListener() {
      @Override
      public void onPay() {
        // Pay calls purchaseLecture directly, and recharge opens the shop product window.
        purchaseLecture(context, status, info);
      }

      @Override
      public void onRecharge() {
        openProductWindow();
      }
    });
    // Loading is dismissed here, just before the dialog is shown.
    dismissLoading();
    purchaseDialog.show();
  }

  private void purchaseLecture(Context context, @LectureStatus.Status final int status,
      final LectureListInfo info) {
    PurchaseProvider
        .getInstance()
        .purchase(info.getLectureInfo().getLectureId(), info.getTeacherInfo().getTeacherId(),
            new ProviderCallback<PurchaseData>() {
              @Override
              public void onSuccess(PurchaseData data) {
                // Routing happens only when the returned purchase status is 1. Any other status
                // just dismisses loading without a message.
                if (1 == data.getPurchaseStatus()) {
                  handleLectureStatus(status, info);
                }
                dismissLoading();
              }

              @Override
              public void onFailure(Throwable error) {
                dismissLoading();
                LoginGuard.showNetError();
              }
            });
  }

  private void openProductWindow() {
    ModuleRouter.getService(ShopService.class)
        .showProductWindow(getContext(), "购买课程", null);
  }

  private void showGuideDialog() {
    // Nothing happens while offline, so the guide appears again on a later resume that still has
    // invalid ids.
    if (!NetworkStatus.isConnected()) {
      return;
    }
    if (guideDialog == null) {
      guideDialog = new ChooseLevelDialog(getActivity(), false, "main");
      // The dialog and its dismiss callback are created once. Dismissing it loads lectures again,
      // which reopens the guide if the ids are still invalid, shows the gift dialog for logged-in
      // users and restores the right container.
      guideDialog.setDismissCallback(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
          if (getActivity() == null) {
            return;
          }
          loadLectureData();
          if (isLoggedIn) {
            showGiftDialog();
          }
          rightContainer.setVisibility(View.VISIBLE);
        }
      });
    }
    if (uiHandler == null) {
      uiHandler = new Handler();
    }

    // A Handler built with no arguments uses the calling thread's looper. The dialog shows 200 ms
    // later and hides the right container at the same moment.
    uiHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        guideDialog.show();
        rightContainer.setVisibility(View.GONE);
      }
    }, 200);
  }

  private void showGiftDialog() {
    showDefaultLoading();
    // The first call fetches gift data and later calls reuse giftData. A fetch failure leaves
    // user_need_show_present set, so the next successful lecture load tries again.
    if (giftData == null) {
      com.bytedance.common.utility.h.b("GIFT_COUNT", "fetch data and show gift dialog");
      PurchaseProvider.getInstance().requestGiftMessage(new ProviderCallback<GiftData>() {
        @Override
        public void onSuccess(GiftData data) {
          dismissLoading();
          EventLogger.logEvent("show_give_away_alert");
          giftData = data;
          // A new dialog is built only when none is showing, so repeated triggers do not stack
          // dialogs.
          if (giftDialog == null || !giftDialog.isShowing()) {
            giftDialog = new GiftPurchaseDialog(getContext(), data);
            giftDialog.show();
          }
          PreferenceStore.getUserEditor(getActivity()).putBoolean("user_need_show_present", false).apply();
        }

        @Override
        public void onFailure(Throwable error) {
          dismissLoading();
        }
      });
    } else {
      if (giftDialog == null || !giftDialog.isShowing()) {
        giftDialog = new GiftPurchaseDialog(getContext(), giftData);
        giftDialog.show();
      }
      PreferenceStore.getUserEditor(getActivity()).putBoolean("user_need_show_present", false).apply();
    }
  }

  @Override
  public boolean shouldInterceptBack() {
    // Back is consumed in order: by an open loading UI when dismissLoading reports closing one,
    // then while the guide dialog is showing, then by dismissing an open purchase dialog.
    // Otherwise BaseFragment decides.
    if (dismissLoading()) {
      return true;
    }
    if (guideDialog != null && guideDialog.isShowing()) {
      n.a(getActivity(), R.string.teach_back_toast);
      return true;
    }
    if (purchaseDialog != null && purchaseDialog.isShowing()) {
      purchaseDialog.dismiss();
      return true;
    }
    return super.shouldInterceptBack();
  }

  /**
   * Sets horizontal gaps for the lecture list. The first item gets the teach_list_top dimension on
   * its left and every other item gets teach_list_middle.
   */
  private class SpacingDecoration extends RecyclerView.ItemDecoration {

    private int bottomSpacing = 0;
    private int extraEndSpacing = 0;
    private int topSpacing;
    private int middleSpacing;
    /**
     * Keeps only the last computed right gap; the offsets are recomputed on every call.
     */
    private int lastItemRight = 0;

    private SpacingDecoration() {
      bottomSpacing = getResources().getDimensionPixelSize(R.dimen.teach_list_bottom);
      extraEndSpacing = getResources().getDimensionPixelSize(R.dimen.teach_list_top_x);
      middleSpacing = getResources().getDimensionPixelSize(R.dimen.teach_list_middle);
      topSpacing = getResources().getDimensionPixelSize(R.dimen.teach_list_top);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      // A view being removed can report NO_POSITION, which is -1. It then gets the middle gap on
      // the left, and a right gap only when the item count is 0.
      final int itemPosition = parent.getChildAdapterPosition(view);
      if (itemPosition == 0) {
        outRect.left = topSpacing;
      } else {
        outRect.left = middleSpacing;
      }
      // state.getItemCount() is used as the item count, so the right gap is set only on the final position.
      if (itemPosition == state.getItemCount() - 1) {
        // The right gap is teach_list_top_x when LayoutDirectionUtils.hasNotch reports true for
        // the list, and teach_list_bottom otherwise.
        lastItemRight = LayoutDirectionUtils.hasNotch(parent) ? extraEndSpacing : bottomSpacing;
        outRect.right = lastItemRight;
      }
    }
  }


}
