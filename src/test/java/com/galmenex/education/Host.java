package com.galmenex.education;

import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import com.galmenex.education.helpers.Libs;
import com.galmenex.education.model.User;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * The part of Android's host that Robolectric leaves out (the manifest's content providers), and
 * the accounts the tests start from.
 */
public class Host {

    /**
     * Reads the provider list from the app's own manifest. Class.forName throws if a declared
     * provider class is not on the test classpath.
     */
    public static void setupProviders() throws Exception {
        ProviderInfo[] providers = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(android.content.ContentProvider.class),
                    provider.authority);
        }
    }

    public static void idle() {
        // Firebase callbacks and UI posts in these tests run on the main looper, so they only take
        // effect once it is drained here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String email() {
        // Eight random hex characters, so accounts from different tests do not collide.
        return UUID.randomUUID().toString().substring(0, 8) + "@mail.com";
    }

    /**
     * Signs up a new account and writes its record as Registration does (type 1 teacher, 2
     * student), then leaves it signed in. Returns the uid.
     */
    public static String signUp(String name, int typeAccount, float balance) {
        return signUp(email(), name, typeAccount, balance);
    }

    /** The same with a known email; an account that exists is signed in again and its record written anew. */
    public static String signUp(String email, String name, int typeAccount, float balance) {
        // The result is not awaited. signIn below drains the looper, and the fixed password must
        // match signIn's.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        signIn(email);
        String uid = Libs.getUid();
        // These fixed fields ("20", "0500", "Male") are what the profile test expects to see on
        // screen.
        Libs.getUserRef().child(uid).setValue(new User("20", email, name, "0500", "Male", uid,
                null, typeAccount, false, balance, 0));
        // Any type other than 2 is stored as a teacher.
        new Libs(RuntimeEnvironment.getApplication()).setTeacher(typeAccount != 2);
        idle();
        return uid;
    }

    public static void signIn(String email) {
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret1");
        idle();
    }

    public static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    /** What is stored at the path now. */
    public static DataSnapshot read(String path) {
        // A one-element array, because the anonymous listener can only write to an effectively
        // final variable.
        final DataSnapshot[] out = new DataSnapshot[1];
        db(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot d) {
                out[0] = d;
            }

            @Override
            public void onCancelled(DatabaseError e) {
            }
        });
        idle();
        // Null if the read did not complete during idle(), for example on cancellation.
        return out[0];
    }
}
