/*
 * A missing object fails with FileNotFoundException here, while Firebase reports a
 * StorageException with code ERROR_OBJECT_NOT_FOUND.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.firebase.MainThread;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.concurrent.Callable;

/** Stand-in for Firebase Storage's StorageReference: one path, kept as a file of the app. */
public class StorageReference {

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String name) {
        return new StorageReference(storage, path.isEmpty() ? name : path + "/" + name);
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public UploadTask putBytes(final byte[] bytes) {
        return new UploadTask(this, new Callable<InputStream>() {
            @Override
            public InputStream call() {
                return new ByteArrayInputStream(bytes);
            }
        }, null);
    }

    /** Takes file: and content: URIs; the content type comes from the content provider or the file name. */
    public UploadTask putFile(final Uri uri) {
        final boolean content = "content".equals(uri.getScheme());
        String type = content ? FirebaseStorage.context().getContentResolver().getType(uri)
                : URLConnection.guessContentTypeFromName(uri.getPath());
        return new UploadTask(this, new Callable<InputStream>() {
            @Override
            public InputStream call() throws IOException {
                return content ? FirebaseStorage.context().getContentResolver().openInputStream(uri)
                        : new FileInputStream(uri.getPath());
            }
        }, type);
    }

    /** A file: URI of the stored copy; fails where nothing is stored. */
    public Task<Uri> getDownloadUrl() {
        return MainThread.task(new Callable<Uri>() {
            @Override
            public Uri call() throws IOException {
                return Uri.fromFile(stored());
            }
        });
    }

    /** The content type given at upload. */
    public Task<StorageMetadata> getMetadata() {
        return MainThread.task(new Callable<StorageMetadata>() {
            @Override
            public StorageMetadata call() throws IOException {
                stored();
                synchronized (storage) {
                    // Content types are kept only in memory, so after a restart a file that is
                    // still stored reads back as application/octet-stream. Firebase keeps metadata
                    // with the object.
                    String type = storage.contentTypes.get(path);
                    return new StorageMetadata(type != null ? type : "application/octet-stream");
                }
            }
        });
    }

    private File stored() throws FileNotFoundException {
        File file = new File(storage.folder(), path);
        if (!file.isFile()) throw new FileNotFoundException("Object does not exist at location: " + path);
        return file;
    }

    /** Copies the stream into this path's file; gives the number of bytes stored. */
    long store(InputStream in, String contentType) throws IOException {
        File file = new File(storage.folder(), path);
        file.getParentFile().mkdirs();
        long count = 0;
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; count += n) out.write(buffer, 0, n);
        }
        synchronized (storage) {
            storage.contentTypes.put(path, contentType != null ? contentType : "application/octet-stream");
        }
        return count;
    }
}
