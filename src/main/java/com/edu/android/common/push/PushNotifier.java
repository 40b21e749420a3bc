/*
 * Handles a push payload delivered through a notification click: it parses the JSON, reports a
 * push_show event, then decides by the message's flags whether to open something. The screen and
 * display state are collected but used only for debug output. A message is acted on only if
 * passThrough or filter is 0. With empty text it just launches the app when passThrough is 0.
 * Otherwise the main handler later builds a deep-link Intent and starts it directly, but only when
 * passThrough is 0; no system notification is posted here.
 */
package com.edu.android.common.push;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Display;

import com.bytedance.common.utility.h;
import com.bytedance.common.utility.m;

import org.json.JSONObject;

public class PushNotifier {
	/**
	 * Bound to the main looper with an empty message callback, so it serves only to post
	 * Runnables.
	 */
	private static com.bytedance.common.utility.b.c mainHandler = new com.bytedance.common.utility.b.c(Looper.getMainLooper(), new com.bytedance.common.utility.b.c.a_2() {
        @Override
        public void handleMsg(Message message) {}
    });

	/**
	 * A null or empty payload, or malformed JSON, ends here without any event being reported.
	 */
	public static void showFromPayload(final Context context, final String obj, final int from, final String extra) {
	    try {
            if(m.a(obj)) {
                return;
            }
            PushMessage pushMessage = new PushMessage(new JSONObject(obj));
            // rawJson is replaced by a second parse, so it is a separate object from the one the
            // constructor read.
            pushMessage.rawJson = new JSONObject(obj);
            pushMessage.messageFrom = from;
            pushMessage.extraString = extra;
            showMessage(context, pushMessage);
        } catch (Exception e) {
	        e.printStackTrace();
        }
    }

    public static void showMessage(final Context context, final PushMessage pushMessage) {
        try {
            // The whole screen-state block only feeds a debug message, and its exceptions are
            // swallowed so reporting below still runs.
            boolean isScreenOn = ((PowerManager)context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
            Integer displayState = -1;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                DisplayManager manager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
                // Display id 0 is the default display; getState is read by reflection through
                // f.d.a, and only an Integer result is kept.
                Display display = manager.getDisplay(0);
                if (display != null) {
                    Object state = com.bytedance.common.utility.f.d.a(Display.class, "getState", display);
                    if (state instanceof Integer) {
                        displayState = (Integer) state;
                    }
                    if (h.a() && displayState != null) {
                        h.b("PushService", "displayState = " + displayState);
                    }
                }
            }
            JSONObject brightness = new JSONObject();
            brightness.put("interactive_state", isScreenOn);
            // display_state is added only when a state was read; the default of -1 leaves it out.
            if (displayState > -1) {
                brightness.put("display_state", displayState);
            }
            if (h.a()) {
                h.b("PushService", "brightness = " + brightness.toString());
            }
        } catch (Exception e) {

        }

        try {
            // 记录统计
            JSONObject extra = new JSONObject();
            // The push_show event is sent before any filtering, so pings and filtered messages are
            // counted too.
            extra.put("rule_id",pushMessage.id);
            extra.put("post_back",pushMessage.postBack);
            extra.put("is_local_push",pushMessage.isLocalPush ? 1:0);
            extra.put("with_image", TextUtils.isEmpty(pushMessage.imageUrl) ? 0 : 1);
            com.ss.android.common.analytics.AnalyticsUtils.onEvent("push_show",extra);

            if (pushMessage.isPing == 1) { // 为ping推送，不以通知栏形式展示
                return;
            }

            int messageFrom = pushMessage.messageFrom;
            // With passThrough 1 and filter 1 the message stops here; passThrough 0 or filter 0
            // lets it continue.
            if (pushMessage.passThrough != 0 && pushMessage.filter != 0) {
                return;
            }
            // With passThrough 0 and empty text the app is launched; with passThrough 1, filter 0
            // and empty text nothing happens.
            if(m.a(pushMessage.text)) {
                if (pushMessage.passThrough == 0){
                    openApp(context);
                }
                return;
            } else {
                // No image is loaded on this path.
                postShow(context, pushMessage, null);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

	}

	private static void openApp(Context context) {

        if (context == null) {
            return;
        }
        try {
            // The launch Intent for this package comes from e.a; a null result or any failure to
            // start it is ignored.
            Intent intent = com.ss.android.common.util.e.a(context,context.getPackageName());
            if (intent == null) {
                return;
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The extra tells the launched activity it came from a notification.
            intent.putExtra("from_notification", true);
            context.startActivity(intent);
        } catch (Throwable t) {

        }

    }

    private static void postShow(final Context context, final PushMessage pushMessage, final Bitmap image) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // 显示通知
                showNotification(context, image, pushMessage);
            }
        });
    }

    /**
     * The activity is started only when type is 0; a failed start is logged and reported as false.
     */
    private static boolean startActivityIfSilent(int type, Context context, Intent intent) {
        if (type == 0) {
            try {
                intent.putExtra("msg_from", 1);
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private static void showNotification(final Context context, Bitmap image,
				final PushMessage pushMessage) {

		String packageName = context.getPackageName();
		if (pushMessage == null) {
			return;
		}

		try {
	        Intent intent = buildIntent(context, pushMessage);
	        if (intent == null) {
	            return;
	        }

	        // buildIntent has already set msg_from to 1, so this put leaves it unchanged.
	        intent.putExtra("msg_from", 1);
            // With passThrough 1 nothing is started, and the method ends with no visible result.
            if (startActivityIfSilent(pushMessage.passThrough, context, intent)) {
                return;
            }
        } catch (Exception e) {

        }
	}

  public static Intent buildIntent(Context context, PushMessage pushMessage) {
    if (TextUtils.isEmpty(pushMessage.openUrl)) {
      pushMessage.openUrl = "sslocal://launch";
    }

    Uri openUrl = Uri.parse(pushMessage.openUrl);
    String scheme = openUrl.getScheme();
    String host = openUrl.getHost();
    if ("sslocal".equals(scheme)) {
      pushMessage.openUrl = PushDependencyImpl.normalizeScheme(pushMessage.openUrl);
      openUrl = Uri.parse(pushMessage.openUrl);
    }

    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_VIEW);
    // scheme was taken before the rewrite, so an sslocal link is flagged as coming from the app
    // itself.
    if (PushDependencyImpl.isSslocalScheme(scheme)) {
      intent.putExtra("key_is_from_self", true);
    }
    intent.setData(openUrl);

    if (intent == null) {
      intent = com.ss.android.common.util.e.a(context, context.getPackageName());
    } else {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra("from_notification", true);

      intent.putExtra("notification_image_type", pushMessage.imageType);
      intent.putExtra("msg_from", 1);
      intent.putExtra("msg_id", pushMessage.id);
      intent.putExtra("message_from", pushMessage.messageFrom);
      // This relies on ExtraConfig always creating rule.
      intent.putExtra("is_strong_message", pushMessage.extraConfig.rule.strong);
      intent.putExtra("msg_post_back", pushMessage.postBack);
      // message_extra is added only when the extra string passes the m.a check.
      if (!m.a(pushMessage.extraString)) {
        intent.putExtra("message_extra", pushMessage.extraString);
      }
    }
    return intent;
  }
}
