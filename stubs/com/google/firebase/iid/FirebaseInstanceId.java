/*
 * The token is new in each process, unlike Firebase's, which survives restarts.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.firebase.MainThread;

import java.util.UUID;

/** Stand-in for Firebase Instance ID's FirebaseInstanceId: one token for the process. */
public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return MainThread.<InstanceIdResult>done(new InstanceIdResult() {
            @Override
            public String getToken() {
                return token;
            }
        });
    }
}
