/*
 * Stand-in for Firebase's instance id, which cannot run here: getInstance() is the instance and
 * getToken() the token, made once and then kept.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /**
     * Never null here; Firebase can give null before registration.
     */
    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        return token;
    }
}
