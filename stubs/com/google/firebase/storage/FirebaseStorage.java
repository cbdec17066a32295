package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Storage's FirebaseStorage: stored objects are files under the app's files
 * folder ("firebase-storage/<path>"), and their download URLs are file: URIs of those files.
 */
public class FirebaseStorage {

    private static FirebaseStorage instance;

    /** Content type of each upload, by path. */
    final Map<String, String> contentTypes = new HashMap<>();
    private File folder;

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) instance = new FirebaseStorage();
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    /** Takes back the download URLs this storage gives out. */
    public StorageReference getReferenceFromUrl(String url) {
        String start = folder().getAbsolutePath() + "/";
        Uri uri = Uri.parse(url);
        if (!"file".equals(uri.getScheme()) || uri.getPath() == null || !uri.getPath().startsWith(start)) {
            throw new IllegalArgumentException("Not a URL of this storage: " + url);
        }
        return new StorageReference(this, uri.getPath().substring(start.length()));
    }

    /** Chosen once, so that stored files stay reachable for the whole process. */
    synchronized File folder() {
        if (folder == null) folder = new File(context().getFilesDir(), "firebase-storage");
        return folder;
    }

    /** The running application, found without help from the app's code. */
    static Context context() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("No application to keep the storage files in", e);
        }
    }
}
