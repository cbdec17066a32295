package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.firebase.MainThread;

/** Stand-in for Firebase Authentication's FirebaseUser: one account of the in-memory FirebaseAuth. */
public class FirebaseUser {

    private final String uid;
    String email;
    final String password;

    FirebaseUser(String uid, String email, String password) {
        this.uid = uid;
        this.email = email;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    /** There is no mail service here: the task just succeeds. */
    public Task<Void> sendEmailVerification() {
        return MainThread.done(null);
    }

    /** Fails for a malformed address or one that another account holds. */
    public Task<Void> updateEmail(String email) {
        // No recent sign-in is required here, unlike Firebase's updateEmail.
        return FirebaseAuth.getInstance().updateEmail(this, email);
    }
}
