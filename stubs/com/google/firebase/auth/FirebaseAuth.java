/*
 * Failures here are plain Exception objects that carry Firebase's messages, whereas Firebase fails
 * with FirebaseAuthException subclasses such as FirebaseAuthWeakPasswordException or
 * FirebaseAuthUserCollisionException.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.firebase.MainThread;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Stand-in for Firebase Authentication's FirebaseAuth: email/password accounts kept in memory for
 * the process. Creating an account or signing in makes that account the current user when the
 * task completes (afterwards, on the main thread).
 */
public class FirebaseAuth {

    private static FirebaseAuth instance;

    private final Map<String, FirebaseUser> accounts = new HashMap<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    /** Null until someone signs up or in. */
    public synchronized FirebaseUser getCurrentUser() {
        // Firebase restores the user signed in during an earlier run at start-up; this stub starts
        // every process with no one signed in.
        return currentUser;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(final String email, final String password) {
        return MainThread.task(new Callable<AuthResult>() {
            @Override
            public AuthResult call() throws Exception {
                synchronized (FirebaseAuth.this) {
                    checkFree(email);
                    if (password.length() < 6) {
                        throw new Exception("The given password is invalid. [ Password should be at least 6 characters ]");
                    }
                    String uid = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
                    FirebaseUser user = new FirebaseUser(uid, email, password);
                    accounts.put(email, user);
                    return signIn(user);
                }
            }
        });
    }

    public Task<AuthResult> signInWithEmailAndPassword(final String email, final String password) {
        return MainThread.task(new Callable<AuthResult>() {
            @Override
            public AuthResult call() throws Exception {
                synchronized (FirebaseAuth.this) {
                    FirebaseUser user = accounts.get(email);
                    if (user == null) {
                        throw new Exception("There is no user record corresponding to this identifier. The user may have been deleted.");
                    }
                    if (!user.password.equals(password)) {
                        throw new Exception("The password is invalid or the user does not have a password.");
                    }
                    return signIn(user);
                }
            }
        });
    }

    /** Moves the account to the new address unless it is malformed or another account holds it. */
    Task<Void> updateEmail(final FirebaseUser user, final String email) {
        return MainThread.task(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                synchronized (FirebaseAuth.this) {
                    if (accounts.get(email) == user) return null;
                    checkFree(email);
                    accounts.remove(user.email);
                    user.email = email;
                    accounts.put(email, user);
                    return null;
                }
            }
        });
    }

    private void checkFree(String email) throws Exception {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Exception("The email address is badly formatted.");
        if (accounts.containsKey(email)) throw new Exception("The email address is already in use by another account.");
    }

    private AuthResult signIn(final FirebaseUser user) {
        currentUser = user;
        return new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        };
    }
}
