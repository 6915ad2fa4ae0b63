/**
 * Stand-in for Firebase Authentication: an in-memory sign-in service, one per process (a new
 * Application means a new process). Methods may be called from any thread; task listeners and
 * then auth state listeners run on the main thread.
 */
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private static Application instanceApp;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, FirebaseUser> accounts = new HashMap<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth);
    }

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        Application app = ActivityThread.currentApplication();
        if (instance == null || instanceApp != app) {
            instance = new FirebaseAuth();
            instanceApp = app;
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Also reports the current state to this listener once, right after attaching it. */
    public synchronized void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        notifyListener(listener);
    }

    public synchronized void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String stored = passwords.get(email);
        if (stored == null || !stored.equals(password)) {
            return finish(null, new Exception("There is no user with this email and password."));
        }
        return finish(accounts.get("password:" + email), null);
    }

    /** Fails on an empty or already used email or an empty password; on success the new user is signed in. */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            return finish(null, new Exception("The email address and password must not be empty."));
        }
        if (passwords.containsKey(email)) {
            return finish(null, new FirebaseAuthUserCollisionException(
                    "The email address is already in use by another account."));
        }
        passwords.put(email, password);
        FirebaseUser user = new FirebaseUser(false);
        accounts.put("password:" + email, user);
        return finish(user, null);
    }

    /** Keeps the current user if it is already anonymous, otherwise signs in a new anonymous user. */
    public synchronized Task<AuthResult> signInAnonymously() {
        if (currentUser != null && currentUser.isAnonymous()) {
            return finish(currentUser, null);
        }
        return finish(new FirebaseUser(true), null);
    }

    /** One user per provider and token; a missing token fails. */
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential.token == null || credential.token.isEmpty()) {
            return finish(null, new Exception("The supplied auth credential is malformed."));
        }
        String key = credential.provider + ":" + credential.token;
        FirebaseUser user = accounts.get(key);
        if (user == null) {
            user = new FirebaseUser(false);
            accounts.put(key, user);
        }
        return finish(user, null);
    }

    public synchronized void signOut() {
        if (currentUser != null) {
            currentUser = null;
            for (AuthStateListener listener : listeners) {
                notifyListener(listener);
            }
        }
    }

    /**
     * Signs in the user (or fails with the exception) and posts the task's completion to the main
     * thread; that completion then posts the auth state notifications, so task listeners run first.
     */
    private Task<AuthResult> finish(FirebaseUser user, final Exception exception) {
        final TaskCompletionSource<AuthResult> task = new TaskCompletionSource<>();
        final AuthResult result = exception == null ? new AuthResult(user) : null;
        final boolean changed = exception == null && user != currentUser;
        if (changed) {
            currentUser = user;
        }
        final List<AuthStateListener> toNotify = changed ? new ArrayList<>(listeners)
                : new ArrayList<AuthStateListener>();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (exception == null) {
                    task.setResult(result);
                } else {
                    task.setException(exception);
                }
                for (AuthStateListener listener : toNotify) {
                    notifyListener(listener);
                }
            }
        });
        return task.getTask();
    }

    /** Posts one notification; it is skipped if the listener was removed in the meantime. */
    private void notifyListener(final AuthStateListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (FirebaseAuth.this) {
                    if (!listeners.contains(listener)) {
                        return;
                    }
                }
                listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }
}
