/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage: a message built from the extras of the
 * intent that delivers it (see FirebaseMessagingService).
 */
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {
  private final Notification notification;

  public RemoteMessage(Bundle extras) {
    String body = extras == null ? null : extras.getString(FirebaseMessagingService.EXTRA_BODY);
    // A message without a body gets no notification here, unlike Firebase.
    notification = body == null ? null : new Notification(body);
  }

  public Notification getNotification() {
    return notification;
  }

  public static class Notification {
    private final String body;

    Notification(String body) {
      this.body = body;
    }

    public String getBody() {
      return body;
    }
  }
}
