/*
 * Stand-in for Firebase messaging, which cannot run here: a() is the instance, a(topic) subscribes
 * to a topic, kept in topics.
 */
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public class a {
    private static final a instance = new a();
    public final Set<String> topics = new LinkedHashSet<>();

    public static a a() {
        return instance;
    }

    public synchronized void a(String topic) {
        topics.add(topic);
    }
}
