package com.google.firebase.auth;

/** Stand-in for Firebase Authentication's AuthResult. */
public interface AuthResult {

    FirebaseUser getUser();
}
