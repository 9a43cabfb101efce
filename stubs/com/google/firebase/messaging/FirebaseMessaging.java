/*
 * Stand-in for Firebase messaging, which cannot run here: getInstance() is the instance,
 * subscribeToTopic(topic) subscribes to a topic, kept in topics.
 */
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    public final Set<String> topics = new LinkedHashSet<>();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /**
     * Only records the topic; no server is contacted.
     */
    public synchronized void subscribeToTopic(String topic) {
        topics.add(topic);
    }
}
