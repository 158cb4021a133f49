// Stand-in for Firebase's FirebaseInstanceId (firebase-iid): the push token of this install,
// made once from a random id and kept for the process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = "fcm:" + UUID.randomUUID().toString().replace("-", "");
        }
        return token;
    }
}
