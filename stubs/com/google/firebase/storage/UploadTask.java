package com.google.firebase.storage;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.MainThread;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Stand-in for Firebase Storage's UploadTask: the copy runs afterwards on the main thread; progress
 * listeners then hear once (all bytes sent), and success or failure listeners follow. Each add
 * method returns the upload, so calls chain.
 */
public class UploadTask {

    private final TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<>();
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new ArrayList<>();

    UploadTask(final StorageReference target, final Callable<InputStream> input, final String contentType) {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                try {
                    TaskSnapshot snapshot = new TaskSnapshot(target.store(input.call(), contentType));
                    for (OnProgressListener<? super TaskSnapshot> l : progressListeners) l.onProgress(snapshot);
                    source.setResult(snapshot);
                } catch (Exception e) {
                    // The raw exception is passed on here, unlike Firebase, which wraps upload
                    // failures in StorageException.
                    source.setException(e);
                }
            }
        });
    }

    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        source.getTask().addOnSuccessListener(listener);
        return this;
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        source.getTask().addOnFailureListener(listener);
        return this;
    }

    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        progressListeners.add(listener);
        return this;
    }

    /** How much of the upload has been sent. */
    public static class TaskSnapshot {
        private final long bytes;

        TaskSnapshot(long bytes) {
            this.bytes = bytes;
        }

        public long getBytesTransferred() {
            return bytes;
        }

        public long getTotalByteCount() {
            return bytes;
        }
    }
}
