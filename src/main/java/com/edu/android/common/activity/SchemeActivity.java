/*
 * Trampoline activity that reads a deep link URI from its intent, acts on it and finishes straight
 * away. When launched from a notification, it first reports the push click. It then requires a
 * non-empty session_key in the user prefs; without one, it passes "//account/login" to h.a
 * instead. A host of "webview", or a host of "teach" with path "/classreport", is turned into a
 * route carrying query parameters. Any other link is logged as an error and the intent from e.a is
 * started.
 */
package com.edu.android.common.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bytedance.router.g;
import com.bytedance.router.h;
import com.edu.android.common.prefs.PreferenceStore;
import com.ss.android.common.util.e;
import com.ss.android.pushmanager.client.MessageAppManager;

public class SchemeActivity extends BaseActivity {
  protected Uri uri;
  protected String host;
  protected String path;
  protected String extra;
  private boolean loggedIn;
  private boolean hasUserName;
  private boolean fromNotification;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    // If the intent or its data is missing, the activity finishes (unless it is already finishing)
    // and returns, so no later step runs.
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    if (intent == null) {
      if (!isFinishing()) {
        finish();
      }
      return;
    }

    handleNotification(intent);

    uri = intent.getData();
    if (uri == null) {
      if (!isFinishing()) {
        finish();
      }
      return;
    }

    host = uri.getHost();
    path = uri.getPath();
    extra = intent.getStringExtra("extra");
    // Login status depends only on whether session_key in the user prefs is non-empty.
    loggedIn = !TextUtils.isEmpty(PreferenceStore.getUserPrefs(this).getString("session_key", ""));
    hasUserName = !TextUtils.isEmpty(PreferenceStore.getUserPrefs(this).getString("name", ""));
    if (!loggedIn) {
      h.a(getBaseContext(), "//account/login").a();
      finish();
      return;
    }

    dispatchScheme();
    finish();
  }

  private void handleNotification(@NonNull Intent intent) {
    fromNotification = intent.getBooleanExtra("from_notification", false);
    if (fromNotification) {
      // A missing msg_id is reported as -1, and a missing msg_post_back as null.
      int id = intent.getIntExtra("msg_id", -1);
      intent.getIntExtra("message_from", -1);
      String logExtra = intent.getStringExtra("msg_post_back");
      MessageAppManager.inst().trackClickPush(this, id, true, logExtra, null);
    }
  }

  private void dispatchScheme() {
    g builder = null;
    switch (host) {
      // Copies the url query parameter into the route; if the link has no url parameter, null is
      // passed.
      case "webview":
        builder = h.a(getApplication(), "//browser/webview");
        builder.a("url", uri.getQueryParameter("url"));
        break;
      case "teach":
        // Under host teach, only path /classreport produces a route. For query
        // lesson_id=5&status=1, it passes lesson_id "5" and status "1"; other paths leave builder
        // null and fall through to the fallback.
        if (TextUtils.equals(path, "/classreport")) {
          builder = h.a(getBaseContext(), "//teach/classreport");
          builder.a("lesson_id", uri.getQueryParameter("lesson_id"));
          builder.a("status", uri.getQueryParameter("status"));
        }
        break;
      default:
        break;
    }

    if (null != builder) {
      builder.a();
    } else {
      // Fallback for every link that matched no route: the host and path are logged, then the
      // intent from e.a is started.
      Intent intent = e.a(this, getPackageName());
      com.bytedance.common.utility.h.c("open scheme error:" + host + " " + path);
      startActivity(intent);
    }
  }

  /**
   * The UI hooks are empty because this activity finishes inside onCreate and never shows a
   * layout.
   */
  @Override protected void initViews() {

  }

  @Override protected boolean interceptCreate(Bundle savedInstanceState) {
    return false;
  }

  @Override protected void initData() {

  }

  @Override protected void initListeners() {

  }
}
