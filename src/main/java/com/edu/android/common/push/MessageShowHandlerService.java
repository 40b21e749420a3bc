/*
 * Turns incoming push payloads into system notifications. Entry point a() either drops a message
 * through the onMessageDropped hook or posts dispatchMessage to the main thread. dispatchMessage
 * parses the JSON into a PushMessage and, when an image is wanted, waits for the subclass's
 * loadImage callback. showNotification then asks the subclass for an Intent, builds the
 * notification (lights, priority, sound and vibration from the message's flags), attaches a
 * PendingIntent and posts it. Subclasses supply loadImage and createIntent and may override
 * shouldShow and onMessageDropped.
 */
package com.edu.android.common.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bytedance.common.utility.h;
import com.bytedance.common.utility.m;
import com.edu.android.aikid.R;
import com.ss.android.newmedia.message.MessageReceiverService;

import org.json.JSONObject;

public abstract class MessageShowHandlerService extends MessageReceiverService {

  /**
   * Shared by all instances and bound to the main looper; its message callback does nothing, so it
   * is used only through post.
   */
  private static com.bytedance.common.utility.b.c mainHandler =
      new com.bytedance.common.utility.b.c(Looper.getMainLooper(), new com.bytedance.common.utility.b.c.a_2() {
        @Override
        public void handleMsg(Message message) {
        }
      });

  public interface ImageLoadCallback {
    void onLoaded(Bitmap image);
  }
  private NotificationManager notificationManager;

  @Override
  public void a(final Context context, final int type, final String obj, final int from, final String extra) {
    h.b("MessageShowHandlerService", "onHandMessage() called with: type = [" + type + "], obj = [" + obj + "], from = [" + from + "], extra = [" + extra + "]");

    // shouldShow is checked on the calling thread before anything is posted, so a dropped message
    // is never parsed.
    if (!shouldShow()) {
      onMessageDropped(context, type, obj, from, extra);
      return;
    }

    // The parameters are final so the Runnable can capture them; parsing and building happen later
    // on the main thread.
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        dispatchMessage(context, type, obj, from, extra);
      }
    });
  }

  public void dispatchMessage(final Context context, int type, final String obj, int from,
      String extra) {
    try {
      // Malformed JSON throws here and is caught below, so no notification appears and the hook is
      // not called.
      final PushMessage pushMessage = new PushMessage(new JSONObject(obj));
      // An image is fetched only when imageType is nonzero and a URL is present. If onLoaded gets
      // no usable bitmap, applyStyle resets imageType to 0 and the text style is built.
      if (pushMessage.imageType != 0 && !TextUtils.isEmpty(pushMessage.imageUrl)) {
        loadImage(pushMessage.imageUrl, new ImageLoadCallback() {
          @Override
          public void onLoaded(Bitmap image) {
            showNotification(context, pushMessage, image);
          }
        });
      } else {
        showNotification(context, pushMessage, null);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void showNotification(Context context, PushMessage pushMessage, Bitmap image) {
    try {
      // The field is overwritten on every call and is only used within this call.
      notificationManager =
          (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      Intent intent = createIntent(context, pushMessage);
      // A null Intent from the subclass suppresses the notification entirely.
      if (intent == null) {
        return;
      }
      Notification notification = buildNotification(context, pushMessage, image);
      if (notification == null) {
        return;
      }
      // The message id is the request code, and FLAG_UPDATE_CURRENT swaps the extras into any
      // existing PendingIntent with the same id.
      notification.contentIntent = PendingIntent.getActivity(context, pushMessage.id,
          intent, PendingIntent.FLAG_UPDATE_CURRENT);
      // Tag "app_notify" plus the message id identify the notification, so a later message with
      // the same id replaces the one shown.
      notificationManager.notify("app_notify", pushMessage.id, notification);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private Notification buildNotification(Context context, PushMessage pushMessage,
      Bitmap image) {
    try {
      PackageInfo packageInfo =
          context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      // When m.a holds for the title, it is replaced with the application's label.
      if (m.a(pushMessage.title)) {
        pushMessage.title = context.getString(packageInfo.applicationInfo.labelRes);
      }
      Notification.Builder builder =
          new Notification.Builder(context);
      long showTime = System.currentTimeMillis();
      builder.setTicker(pushMessage.title).setAutoCancel(true);
      builder.setWhen(showTime);
      // SDK_INT above 20 means API 21 or later, where the _l status icon is used.
      if (Build.VERSION.SDK_INT > 20) {
        builder.setSmallIcon(R.drawable.status_icon_l);
      } else {
        builder.setSmallIcon(R.drawable.status_icon);
      }
      if (pushMessage.useLed) {
        // Green light, on for 1000 ms and off for 2500 ms.
        builder.setLights(Color.GREEN, 1000, 2500);
      }

      if (Build.VERSION.SDK_INT > 20) {
        builder.setPriority(Notification.PRIORITY_HIGH);
        // High priority together with an empty vibration pattern is set only on API 21 and later.
        builder.setVibrate(new long[] { });
      }

      // applyStyle returns null only when an argument is null, which cannot happen here, so
      // notification is used directly.
      Notification notification = applyStyle(builder, context, pushMessage, image);
      if (pushMessage.playSound) {
        notification.defaults |= Notification.DEFAULT_SOUND;
      }
      if (pushMessage.useVibrator) {
        try {
          AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
          if (h.a()) {
            h.b("MessageShowHandlerService", "getRingerMode = " + mAudioManager.getRingerMode());
          }
          // Vibration is added only in vibrate or normal ringer mode; in silent mode the flag
          // stays off even if the message asks for it.
          switch (mAudioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
              break;
            case AudioManager.RINGER_MODE_VIBRATE:
            case AudioManager.RINGER_MODE_NORMAL:
              if (h.a()) {
                h.b("MessageShowHandlerService", "set DEFAULT_VIBRATE ");
              }
              notification.defaults |= Notification.DEFAULT_VIBRATE;
              break;
            default:
              break;
          }
        } catch (Throwable t) {
          t.printStackTrace();
        }
      }

      return notification;
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Reached only after an exception; showNotification treats null as nothing to show.
    return null;
  }
   /**
    * Builds the notification in the style chosen by the message's image type;
    * without a usable image it falls back to the text style.
    */
    public Notification applyStyle(Notification.Builder builder, Context context, PushMessage pushMessage,
      Bitmap image) {
      // With a null builder, context or message there is nothing to build, and null is returned.
      if (builder == null || context == null || pushMessage == null) {
          return null;
      }
      // Resetting the field changes the caller's PushMessage as well, so later readers see
      // imageType 0.
      if (image == null || image.isRecycled()) {
          pushMessage.imageType = 0;
      }
      // Type 1 selects big picture and type 2 large icon; 0 and any unknown value fall through to
      // the text style.
      switch (pushMessage.imageType) {
          case 0:
              return buildTextStyle(builder, context, pushMessage.title, pushMessage.text, image);
          case 1:
              return buildBigPictureStyle(builder, context, pushMessage.title, pushMessage.text,
                      image);
          case 2:
              return buildLargeIconStyle(builder, context, pushMessage.title, pushMessage.text,
                      image);
      }
      return buildTextStyle(builder, context, pushMessage.title, pushMessage.text, image);
  }

    /**
     * Shows the full text in an expandable style, with the app icon as the large icon when it can
     * be decoded.
     */
    public static Notification buildTextStyle(Notification.Builder builder,Context context,String title,String text,Bitmap image){
        Bitmap icon = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            // The icon is decoded from the app's launcher resource; any failure leaves it null and
            // the large icon is simply not set.
            icon = BitmapFactory.decodeResource(context.getResources(),
                    packageInfo.applicationInfo.icon);
        } catch (Exception e) {
        }
        builder.setContentTitle(title).setContentText(text);
        // BigTextStyle and build() need API 16; older devices get a plain notification from
        // getNotification.
        if (Build.VERSION.SDK_INT >= 16) {
            builder.setStyle(new Notification.BigTextStyle().bigText(text));
        }
        if (icon != null && !icon.isRecycled()) {
            builder.setLargeIcon(icon);
        }
        if (Build.VERSION.SDK_INT >= 16) {
            return builder.build();
        }
        return builder.getNotification();
    }

    public static Notification buildBigPictureStyle(Notification.Builder builder, Context context, String title,
            String text, Bitmap image) {
        Bitmap icon = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            icon = BitmapFactory.decodeResource(context.getResources(),
                    packageInfo.applicationInfo.icon);
        } catch (Exception e) {
        }

        builder.setContentTitle(title).setContentText(text);
        if (Build.VERSION.SDK_INT >= 16) {
            // The summary and the expanded title repeat text and title so the expanded view stays
            // labelled.
            Notification.BigPictureStyle style = new Notification.BigPictureStyle()
                    .bigPicture(image).setSummaryText(text).setBigContentTitle(title);
            // When expanded, the app icon replaces the large icon.
            if (icon != null && !icon.isRecycled()) {
                style.bigLargeIcon(icon);
            }
            // Below API 16 neither the picture nor the large icon is set, so only title and text
            // remain.
            builder.setStyle(style).setLargeIcon(image);
        }
        if (Build.VERSION.SDK_INT >= 16) {
            return builder.build();
        }
        return builder.getNotification();
    }

    public static Notification buildLargeIconStyle(Notification.Builder builder,
            Context context, String title, String text, Bitmap image) {

        // Only the image as large icon is added to title and text; no expanded style is set.
        builder.setContentTitle(title).setContentText(text).setLargeIcon(image);
        if (Build.VERSION.SDK_INT >= 16) {
            return builder.build();
        }
        return builder.getNotification();
    }

  /**
   * Implementations must call onLoaded, with the image or null, otherwise the notification is
   * never shown.
   */
  public abstract void loadImage(String imageUrl, ImageLoadCallback callback);

  /**
   * Returning null cancels the notification for this message.
   */
  public abstract Intent createIntent(Context context, PushMessage message);

  /**
   * Returning false sends every message to onMessageDropped instead of showing it.
   */
  public boolean shouldShow() {
    return true;
  }

  /**
   * Empty by default; called on the thread that delivered the message.
   */
  public void onMessageDropped(Context context, int type, String obj, int from, String extra) {

  }
}
