/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: a plain Service that hands
 * each message delivered to it, as an intent of action MESSAGING_EVENT whose extras hold the
 * notification body under EXTRA_BODY, to onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
  public static final String ACTION = "com.google.firebase.MESSAGING_EVENT";
  public static final String EXTRA_BODY = "notification.body";

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null && ACTION.equals(intent.getAction()))
      onMessageReceived(new RemoteMessage(intent.getExtras()));
    stopSelf(startId);
    return START_NOT_STICKY;
  }

  public void onMessageReceived(RemoteMessage message) {
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
