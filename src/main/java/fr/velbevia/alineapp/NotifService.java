/*
 * Receives Firebase push messages and posts a system notification showing the payload body. It
 * does so only when the notification preference is on and the message carries a notification
 * payload; data-only messages are ignored. Tapping the notification opens Main with
 * FLAG_ACTIVITY_CLEAR_TOP through a one-shot pending intent.
 */
package fr.velbevia.alineapp;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import fr.velbevia.aiveprofessionnels.R;

import java.util.Date;

public class NotifService extends FirebaseMessagingService {

  @Override
  public void onMessageReceived(RemoteMessage message) {
    super.onMessageReceived(message);
    if (isNotifEnabled() && message.getNotification() != null)
      showNotification(message.getNotification().getBody());
  }

  private void showNotification(CharSequence txt) {
    NotificationManager nMgr =
      (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    Intent intent = new Intent(this, Main.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    PendingIntent pendingIntent = PendingIntent.getActivity(
      this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

    Uri soundUri =
      RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(this)
      .setSmallIcon(R.drawable.ic_notif)
      .setContentTitle(getString(R.string.appname))
      .setContentText(txt)
      .setAutoCancel(true)
      .setSound(soundUri)
      .setGroup(getString(R.string.appname))
      .setGroupSummary(true)
      .setContentIntent(pendingIntent);

    nMgr.notify(notificationId(), notifBuilder.build());
  }

  /**
   * The id is seconds since the epoch, taken modulo Integer.MAX_VALUE so the int cast cannot turn
   * negative; for example 5,250 ms gives id 5. Two messages within the same second share an id, so
   * the later one replaces the earlier.
   */
  private static int notificationId() {
    // For a simple int we loose precision, and it doesn't matter
    return (int) ( (new Date()).getTime() / 1000 % Integer.MAX_VALUE );
  }

  /**
   * Read from the default shared preferences, not Main's activity preferences; a missing value
   * counts as enabled.
   */
  private boolean isNotifEnabled() {
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
      this.getApplicationContext());
    return sp.getBoolean(this.getString(R.string.pref_key_notif), true);
  }
}
