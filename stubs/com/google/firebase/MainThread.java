package com.google.firebase;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.Callable;

/**
 * Stand-in helper shared by the Firebase stand-ins (no counterpart in the real SDK): results come
 * afterwards on the main thread, never inside the call that asked for them.
 */
public final class MainThread {

    private MainThread() {
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** A task that runs the work later on the main thread and ends with its result or its exception. */
    public static <T> Task<T> task(final Callable<T> work) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    source.setResult(work.call());
                } catch (Exception e) {
                    source.setException(e);
                }
            }
        });
        return source.getTask();
    }

    public static <T> Task<T> done(final T result) {
        return task(new Callable<T>() {
            @Override
            public T call() {
                return result;
            }
        });
    }
}
