/*
 * Models a push payload as public fields read from its JSON, with defaults for absent keys. The
 * constructor reads top-level keys directly, and the "extra_str" string is parsed again as nested
 * JSON into ExtraConfig, whose "rule_desc" object becomes a StrongRule. Senders such as
 * PushNotifier and MessageShowHandlerService change some fields after construction (title,
 * imageType, openUrl, messageFrom, extraString).
 */
package com.edu.android.common.push;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessage {

  public int passThrough = 1;
  public int filter = 1;
  public String text = "";
  public String title = "";
  public String imageUrl = "";
  public int imageType = 0;
  public int lockType = 0;
  public int id = 0;
  public String callback = "";
  public int isPing = 0;
  public int alertType = 0;
  public String openUrl = "";
  public String soundUrl = "";
  public boolean preloadArticle = false;
  public JSONObject appData = null;
  public boolean playSound;
  public boolean useVibrator;
  public boolean useLed = false;
  public boolean isLocalPush = false;
  public ExtraConfig extraConfig;
  public String postBack = "";
  public boolean flagOne = false;
  public boolean flagTwo = false;
  public boolean flagThree = false;
  public int messageFrom = -1;

  public String extraString = "";

  public JSONObject rawJson;

  /**
   * Marks a message as strong when "strong" equals 1; any other value or a missing key leaves it
   * false.
   */
  public static class StrongRule {
    public boolean strong = false;
    public JSONObject ruleDesc;
    public long strongTime;

    public StrongRule() {
    }

    /**
     * Unlike updateFrom, this constructor does not read "st", so strongTime stays 0.
     */
    public StrongRule(JSONObject ruleDesc) {
      this.ruleDesc = ruleDesc;
      if (ruleDesc != null) {
        strong = ruleDesc.optInt("strong", 0) == 1;
      }
    }

    /**
     * A null argument clears ruleDesc but keeps the previous strong and strongTime.
     */
    public void updateFrom(JSONObject ruleDesc) {
      this.ruleDesc = ruleDesc;
      if (ruleDesc != null) {
        strong = ruleDesc.optInt("strong", 0) == 1;
        // optLong returns 0 when "st" is missing.
        strongTime = ruleDesc.optLong("st");
      }
    }
  }

  public static class ExtraConfig {
    public int stickTop = 0;
    public int imageStyle = 0;
    public JSONObject json;
    public StrongRule rule;
    public boolean stickScreenTop;

    public String soundUrl = "";

    public int lockStyle = 0;

    /**
     * On empty input, on a parse error and on success alike, rule ends up set, so callers can read
     * rule.strong without a null check.
     */
    public ExtraConfig(String config) {
      try {
        if (TextUtils.isEmpty(config)) {
          this.rule = new StrongRule();
          return;
        }
        json = new JSONObject(config);
        this.stickTop = json.optInt("stick_top", 0);
        this.imageStyle = json.optInt("image_style", 0);
        this.lockStyle = json.optInt("lock_style", 0);
        // Any positive value counts as true; 0, a negative value or a missing key gives false.
        this.stickScreenTop = json.optInt("is_stick_screen_top", 0) > 0;
        this.soundUrl = json.optString("sound_url", "");
        this.rule = new StrongRule();
        this.rule.updateFrom(json.optJSONObject("rule_desc"));
      } catch (JSONException e) {
        e.printStackTrace();
        this.rule = new StrongRule();
      }
    }
  }

  public PushMessage(JSONObject rawJson) {
    this.rawJson = rawJson;
    this.openUrl =
        rawJson != null ? rawJson.optString("open_url") : null;
    this.passThrough = rawJson.optInt("pass_through", 1);
    this.filter = rawJson.optInt("filter", 1);
    this.text = rawJson.optString("text");
    this.title = rawJson.optString("title");
    this.imageUrl = rawJson.optString("image_url");
    this.imageType = rawJson.optInt("image_type", 0);
    this.lockType = rawJson.optInt("lock_type", 0);
    this.id = rawJson.optInt("id", 0);
    this.callback = rawJson.optString("callback");
    this.isPing = rawJson.optInt("is_ping", 0);
    this.alertType = rawJson.optInt("alert_type", 0);
    // Flags stored as ints become true only for values above 0.
    this.preloadArticle = rawJson.optInt("preload_article", 0) > 0;
    this.appData = rawJson.optJSONObject("app_data");
    this.postBack = rawJson.optString("post_back");
    this.soundUrl = rawJson.optString("sound_url");
    this.isLocalPush = rawJson.optInt("is_local_push", 0) > 0;
    // A missing "extra_str" becomes "", which takes ExtraConfig's empty path.
    this.extraConfig = new ExtraConfig(rawJson.optString("extra_str"));
    // The three boolean flags are read through a_2.a with false as the default.
    this.useLed = com.ss.android.common.a_2.a(rawJson, "use_led", false);
    this.playSound = com.ss.android.common.a_2.a(rawJson, "sound", false);
    this.useVibrator = com.ss.android.common.a_2.a(rawJson, "use_vibrator", false);
  }
}
