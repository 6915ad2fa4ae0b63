/*
 * Signs users in to Firebase by email and password, Facebook token, Google account or anonymously,
 * registers new email accounts, and reports outcomes to the login screen. Each sign-in method
 * reports failures directly. Success reaches the screen through the auth-state listener, which is
 * active only between startListener and stopListenerSubscriber. Registration runs as two RxJava
 * steps: creating the account, then writing a user record under the user's id. The firebaseUser
 * and registrationError fields carry state from the first step to the second.
 * stopListenerSubscriber undoes startListener and unsubscribes any registration steps that were
 * started.
 */
package prilaria.pokemongospotting.server;

import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import prilaria.pokemongospotting.R;
import prilaria.pokemongospotting.shared.objects.User;
import prilaria.pokemongospotting.view.login.LoginActivity;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AuthenticationModule {
    private String TAG = "AuthenticationModule";
    private FirebaseAuth firebaseAuth;
    private FirebaseAuth.AuthStateListener authStateListener;
    private LoginActivity loginActivity;
    private FirebaseDatabase database;
    private DatabaseReference databaseReference;
    /**
     * Set by onRegister's completion callback to the newly signed-in user and read later by
     * setupAccountNickname for the record's key, so the second step depends on the first having
     * run.
     */
    private FirebaseUser firebaseUser;
    private Subscription registrationSubscription;
    private Subscription setupUserSubscription;
    /**
     * Failure cause of the last account creation, written on the completion callback just before
     * the result is emitted and read by the subscriber to build the message; null after a success.
     */
    private Exception registrationError;

    /**
     * Builds the listener but does not register it; no sign-in is reported to the screen until
     * startListener is called.
     */
    public AuthenticationModule(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
        firebaseAuth = FirebaseAuth.getInstance();
        authStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    // User is signed in
                    Log.d(TAG, "onAuthStateChanged:signed_in:" + user.getUid());
                    // Fires for every sign-in path, including the sign-in Firebase performs after
                    // a successful account creation, and passes along whether the session is a
                    // guest one.
                    loginActivity.onLoginSuccess(user.isAnonymous());
                } else {
                    // User is signed out
                    Log.d(TAG, "onAuthStateChanged:signed_out");
                }
            }
        };
    }

    /**
     * Reads the shared FirebaseAuth instance directly, so it reflects the current session even
     * before startListener has been called.
     */
    public boolean isSignedIn() {
        return FirebaseAuth.getInstance().getCurrentUser() != null;
    }

    /**
     * Precondition: a user is signed in, so check isSignedIn first; with assertions disabled a
     * null user fails with a NullPointerException on the return.
     */
    public boolean isAnonymous() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assert user != null;
        return user.isAnonymous();
    }

    public void onLogin(String emailInput, String passInput) {
        // The completion listener is tied to loginActivity, so Play services removes it when that
        // activity stops and a result arriving after that is not reported.
        firebaseAuth.signInWithEmailAndPassword(emailInput, passInput)
                .addOnCompleteListener(loginActivity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        Log.d(TAG, "signInWithEmail:onComplete:" + task.isSuccessful());

                        // If sign in fails, display a message to the user. If sign in succeeds
                        // the auth state listener will be notified and logic to handle the
                        // signed in user can be handled in the listener.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "signInWithEmail", task.getException());
                            // Any email sign-in failure, whatever its cause, is shown with this
                            // same text; the real cause only goes to the log.
                            loginActivity.onLoginFailed("Login failed. Wrong email/password?");
                        }
                    }
                });
    }

    /**
     * Exchanges a Facebook access token for a Firebase credential; the token must come from a
     * completed Facebook login.
     */
    public void onFacebookLogin(AccessToken token) {
        //When Facebook Login Success
        Log.d(TAG, "handleFacebookAccessToken:" + token);

        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(loginActivity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        Log.d(TAG, "signInWithCredential:onComplete:" + task.isSuccessful());

                        // If sign in fails, display a message to the user. If sign in succeeds
                        // the auth state listener will be notified and logic to handle the
                        // signed in user can be handled in the listener.
                        if (!task.isSuccessful()) {
                            loginActivity.onLoginFailed("Facebook Authentication Failed");
                        } else {
                            Log.e(TAG, "signInWithCredentialSuccess");
                        }
                    }
                });
    }

    /**
     * Three outcomes: a failed Google result reports failure at once, a successful one without an
     * account does nothing, and otherwise the account's ID token is exchanged for a Firebase
     * credential.
     */
    public void onGoogleLogin(GoogleSignInResult result) {
        if (result.isSuccess()) {
            // Google Sign In was successful, authenticate with Firebase
            GoogleSignInAccount account = result.getSignInAccount();
            if (account != null) {
                // The access token argument is null and only the ID token is used, so the Google
                // sign-in has to have requested an ID token.
                AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
                firebaseAuth.signInWithCredential(credential)
                        .addOnCompleteListener(loginActivity, new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {
                                Log.d(TAG, "signInWithCredential:onComplete:" + task.isSuccessful());

                                // If sign in fails, display a message to the user. If sign in succeeds
                                // the auth state listener will be notified and logic to handle the
                                // signed in user can be handled in the listener.
                                if (!task.isSuccessful()) {
                                    Log.e(TAG, "onComplete: Failed" + task.getException().toString());
                                    loginActivity.onLoginFailed("Google Authentication Failed.");
                                }
                            }
                        });
            }
        } else {
            Log.e(TAG, "onComplete: Failed" + result.getStatus().toString());
            loginActivity.onLoginFailed("Google Authentication Failed.");
        }
    }

    /**
     * Creates an anonymous Firebase session; the auth-state listener then reports it with
     * isAnonymous true.
     */
    public void onGuestLogin() {
        firebaseAuth.signInAnonymously()
                .addOnCompleteListener(loginActivity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        Log.d(TAG, "signInAnonymously:onComplete:" + task.isSuccessful());

                        // If sign in fails, display a message to the user. If sign in succeeds
                        // the auth state listener will be notified and logic to handle the
                        // signed in user can be handled in the listener.
                        if (!task.isSuccessful()) {
                            Log.e(TAG, "signInAnonymously", task.getException());
                            loginActivity.onLoginFailed("Guest Authentication Failed");
                        }
                    }
                });
    }

    /**
     * On success the nickname is stored twice: as the Firebase display name and, through
     * setupAccountNickname, in the database user record. The failure text tells an address already
     * in use apart from any other error.
     */
    public void onRegister(final String email, final String password, final String nickname) {
        registrationSubscription = Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                // Although the work is subscribed on the io scheduler, this completion listener is
                // bound to loginActivity and runs on the main thread; observeOn below keeps the
                // subscriber on the main thread too.
                firebaseAuth.createUserWithEmailAndPassword(email, password)
                        .addOnCompleteListener(loginActivity, new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {
                                if (task.isSuccessful()) {
                                    UserProfileChangeRequest.Builder profileUpdate = new UserProfileChangeRequest.Builder();
                                    profileUpdate.setDisplayName(nickname);
                                    // Account creation signs the new account in, so the current
                                    // user here is the one just created.
                                    firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                                    if (firebaseUser != null) {
                                        // The profile update is started and not awaited; the
                                        // database record does not depend on it because it takes
                                        // the nickname argument directly.
                                        firebaseUser.updateProfile(profileUpdate.build());
                                    } else {
                                        Toast.makeText(loginActivity.getApplicationContext(),
                                                "The email address is already in use by another account.",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                                // Every outcome emits once. A failed task arrives as false, with
                                // its cause kept for the message.
                                registrationError = task.getException();
                                subscriber.onNext(task.isSuccessful());
                            }
                        });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean registered) {
                        // false means the creation task failed, so registrationError holds its
                        // cause; a collision exception becomes a fixed message, and any other
                        // exception contributes its own message.
                        if (!registered) {
                            loginActivity.onLoginFailed("Registration Failed. " +
                                    (registrationError instanceof FirebaseAuthUserCollisionException
                                            ? "Email already exists in the system."
                                            : registrationError.getMessage()));
                        } else {
                            // Reached only after a successful creation, so firebaseUser has been
                            // set by then.
                            setupAccountNickname(nickname);
                        }
                    }
                });
    }

    /**
     * Writes a fresh User record for the registered account at users-key/uid, replacing anything
     * already stored there.
     */
    private void setupAccountNickname(final String nickname) {
        // The resource lookup happens on the calling main thread, before the work is handed to the
        // io scheduler.
        final String usersKey = loginActivity.getResources().getString(R.string.users);
        setupUserSubscription = Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                // The record starts with the given nickname and a fixed placeholder description;
                // the remaining constructor values are the same for every new account.
                User user = new User(nickname, "No profile description!",
                        null, null, 1, 0, false);
                database = FirebaseDatabase.getInstance();
                databaseReference = database.getReference(usersKey);
                // setValue only queues the write; the emitted null below does not wait for the
                // server to confirm it.
                databaseReference.child(firebaseUser.getUid()).setValue(user);
                subscriber.onNext(null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe();
    }

    /**
     * FirebaseAuth also invokes a newly added listener with the current state, so an already
     * signed-in user is reported right away.
     */
    public void startListener() {
        firebaseAuth.addAuthStateListener(authStateListener);
    }

    /**
     * Can be called before any registration: each subscription is null-checked because it exists
     * only after onRegister, or after a successful registration for the setup step, has run.
     */
    public void stopListenerSubscriber() {
        if (authStateListener != null) {
            firebaseAuth.removeAuthStateListener(authStateListener);
        }

        if (registrationSubscription != null) {
            registrationSubscription.unsubscribe();
        }

        if (setupUserSubscription != null) {
            setupUserSubscription.unsubscribe();
        }
    }
}
