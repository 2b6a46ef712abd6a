/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging, which the Maven registry does not
 * serve: it keeps the topics the app subscribes to, on this device only.
 */
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
  private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

  private final Set<String> topics = new LinkedHashSet<>();

  public static FirebaseMessaging getInstance() {
    return INSTANCE;
  }

  /**
   * Stores the topic locally only; Firebase's call returns a Task.
   */
  public void subscribeToTopic(String topic) {
    topics.add(topic);
  }

  /** The topics subscribed to so far. */
  public Set<String> getTopics() {
    return topics;
  }
}
