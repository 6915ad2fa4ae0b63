/**
 * Stand-in for the Play services Task: the result of an asynchronous stub call. Listeners run on
 * the main thread, also when added after completion. The stubs that create a Task complete it
 * through setResult/setException (stand-in plumbing, not part of the app-facing API).
 */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnCompleteListener<TResult>> pending = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    /** The activity is ignored; the listener is called once, on the main thread. */
    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        synchronized (this) {
            if (!complete) {
                pending.add(listener);
                return this;
            }
        }
        deliver(listener);
        return this;
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public synchronized TResult getResult() {
        return result;
    }

    /** Stand-in plumbing: completes the task successfully and posts the waiting listeners. */
    public void setResult(TResult result) {
        complete(result, null);
    }

    /** Stand-in plumbing: fails the task and posts the waiting listeners. */
    public void setException(Exception exception) {
        complete(null, exception);
    }

    private void complete(TResult result, Exception exception) {
        List<OnCompleteListener<TResult>> listeners;
        synchronized (this) {
            this.complete = true;
            this.result = result;
            this.exception = exception;
            listeners = new ArrayList<>(pending);
            pending.clear();
        }
        for (OnCompleteListener<TResult> listener : listeners) {
            deliver(listener);
        }
    }

    private void deliver(final OnCompleteListener<TResult> listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
    }
}
