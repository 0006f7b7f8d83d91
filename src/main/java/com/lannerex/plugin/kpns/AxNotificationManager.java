/*
 * Turns a decrypted KPNS message into a status-bar notification that reopens the app's launch
 * activity with the message attached. The payload's "noti" object supplies the texts, with fixed
 * defaults when it is missing or incomplete. The transaction id serves as both the notification id
 * and the pending-intent request code, which ties notify and cancel together.
 */
package com.lannerex.plugin.kpns;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages a notification
 */
public class AxNotificationManager {

  /**
   * Singleton instance of it {@link AxNotificationManager}
   */
  private static AxNotificationManager INSTANCE;

  /**
   * Application context
   */
  private Context context;

  /**
   * Gets a current singleton instance of {@link AxNotificationManager}
   * 
   * @param context
   * @return INSTANCE
   */
  public static AxNotificationManager getInstance(Context context) {
    if (INSTANCE == null) {
      INSTANCE = new AxNotificationManager(context);
    }
    return INSTANCE;
  }

  /**
   * @param context
   *          Application context
   */
  private AxNotificationManager(Context context) {
    this.context = context;
  }

  /**
   * @param kpnsMessage
   *          A message with JSON tpye
   * @throws JSONException
   */
  public void notify(KpnsMessage kpnsMessage) throws JSONException {
    KpnsNotiData noti = null;
    try {

      JSONObject notiJSON = kpnsMessage.getPayload().getJSONObject("noti");

      noti = new KpnsNotiData(notiJSON);
    } catch (JSONException e) {
      // Any JSONException from the lookup or the constructor, such as a missing tickerText key,
      // falls back to these default texts.
      noti = new KpnsNotiData("메시지 도착", "메시지 도착", "새 메시지가 도착하였습니다.");
    }

    Notification notification = new Notification();
    String key = "ax_icon";
    String pkgName = context.getPackageName();
    // The icon is looked up at runtime by the drawable name "ax_icon" in the app's own package,
    // and getIdentifier yields 0 if it is absent.
    notification.icon = context.getResources().getIdentifier(key, "drawable",
        pkgName);
    PackageManager pm = context.getPackageManager();
    Intent notificationIntent = pm.getLaunchIntentForPackage(pkgName);

    int transId = kpnsMessage.getTransationId();

    // KpnsPlugin.onActivityResume reads these extras back when the notification is tapped.
    notificationIntent.putExtra("trans_id", transId);
    notificationIntent.putExtra("payload", kpnsMessage.getPayload().toString());

    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
        | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    Context appContext = this.context.getApplicationContext();
    // Using transId as the request code keeps one PendingIntent per transaction, and
    // FLAG_UPDATE_CURRENT refreshes its extras when an id repeats.
    PendingIntent contentIntent = PendingIntent.getActivity(appContext, transId,
        notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    CharSequence contentTitle = noti.getContentTitle();

    CharSequence contentText = noti.getContentText();

    notification.setLatestEventInfo(this.context, contentTitle, contentText,
        contentIntent);

    notification.tickerText = noti.getTickerText();

    notification.when = System.currentTimeMillis();

    notification.flags = Notification.FLAG_AUTO_CANCEL;

    NotificationManager notificationManager = (NotificationManager) this.context
        .getSystemService(Context.NOTIFICATION_SERVICE);
    // Posting with an existing transId replaces that notification; for example, two messages with
    // id 7 leave only the second visible.
    notificationManager.notify(transId, notification);
  }

  /**
   * Cancels a notification
   * 
   * @param transId
   *          transaction Id.
   */
  public void cancel(int transId) {
    NotificationManager notiManager = (NotificationManager) context
        .getSystemService(Context.NOTIFICATION_SERVICE);
    notiManager.cancel(transId);
  }
}
