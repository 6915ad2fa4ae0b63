/*
 * Signs a user in by one of four routes, then hands over to MainActivity. Email login and
 * registration first pass both fields through LoginPresenter's textValidator, and registration
 * also asks for a nickname before calling AuthenticationModule.onRegister. Facebook and Google
 * open their own sign-in screens. Their answers come back through onActivityResult and are passed
 * on to AuthenticationModule. The auth listener runs only between onStart and onStop.
 * onLoginSuccess starts MainActivity with the anonymous flag and finishes this activity.
 */
package prilaria.pokemongospotting.view.login;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Arrays;

import prilaria.pokemongospotting.R;
import prilaria.pokemongospotting.presenterinteractor.login.LoginPresenter;
import prilaria.pokemongospotting.server.AuthenticationModule;
import prilaria.pokemongospotting.shared.BaseActivity;
import prilaria.pokemongospotting.shared.PermissionCallbacks;
import prilaria.pokemongospotting.view.main.MainActivity;

import pl.tajchert.nammu.Nammu;

/**
 * Login screen: email login and registration, guest, Facebook and Google sign-in. Every
 * successful sign-in reaches onLoginSuccess through the auth state listener.
 */
public class LoginActivity extends BaseActivity {

    private static String TAG = "LoginActivity";
    /**
     * Request code that marks the Google sign-in intent. onActivityResult sends every other code
     * to Facebook's callbackManager.
     */
    private static final int RC_SIGN_IN = 9001;

    private EditText emailInput;
    private EditText passwordInput;

    private LoginPresenter loginPresenter;
    private AuthenticationModule authenticationModule;
    private CallbackManager callbackManager;
    private GoogleApiClient googleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        new DisclaimerDialog(this).showDisclaimer();

        // The lengths match the ones named in LoginInteractor's messages.
        loginPresenter = new LoginPresenter();
        loginPresenter.setUsernameLength(7);
        loginPresenter.setPasswordLength(7);
        authenticationModule = new AuthenticationModule(this);

        // Initialized before checkLocationPermission, which asks through Nammu, and before any
        // permission result is forwarded to it.
        Nammu.init(getApplicationContext());
        checkLocationPermission();

        //Facebook
        callbackManager = CallbackManager.Factory.create();
        // Facebook's answer reaches this callback only through callbackManager in
        // onActivityResult. Success passes the access token to AuthenticationModule; cancel and
        // error show the same toast.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                authenticationModule.onFacebookLogin(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                onLoginFailed("Facebook Authentication Failed");
            }

            @Override
            public void onError(FacebookException error) {
                onLoginFailed("Facebook Authentication Failed");
            }
        });

        //Google
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .build();
        // Used only to build the Google sign-in intent from gso, which asks for an ID token.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        emailInput = (EditText) findViewById(R.id.email_input);
        passwordInput = (EditText) findViewById(R.id.password_input);

        Button loginButton = (Button) findViewById(R.id.login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failing field gets an error and no request is sent. For example,
                // LoginScreenTest expects "Password must have length of 7" for the password
                // "pika".
                if (validateInput()) {
                    authenticationModule.onLogin(emailInput.getText().toString(),
                            passwordInput.getText().toString());
                }
            }
        });

        Button registerButton = (Button) findViewById(R.id.register_button);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput()) {
                    // register opens the nickname dialog; the account is only requested once a
                    // nickname is accepted there.
                    register(emailInput.getText().toString(), passwordInput.getText().toString());
                }
            }
        });

        Button guestButton = (Button) findViewById(R.id.guest_button);
        guestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guest dialog receives authenticationModule, so accepting it can sign in as a
                // guest without leaving the dialog's code.
                new DisclaimerDialog(LoginActivity.this).showGuest(authenticationModule);
            }
        });

        Button facebookButton = (Button) findViewById(R.id.facebook_button);
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens Facebook's login screen; its result comes back through onActivityResult to
                // callbackManager.
                LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this,
                        Arrays.asList("email", "public_profile"));
            }
        });

        Button googleButton = (Button) findViewById(R.id.google_button);
        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                // The answer arrives in onActivityResult tagged with RC_SIGN_IN.
                startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop, so the listener only reacts while the screen is visible. A user who
        // is already signed in is sent straight to MainActivity, as LoginScreenTest's
        // returning-user case expects.
        authenticationModule.startListener();
    }

    @Override
    protected void onStop() {
        // Stopped before super.onStop, the reverse of onStart's order.
        authenticationModule.stopListenerSubscriber();
        super.onStop();
    }

    /**
     * Checks the email, then the password. The first message is shown as that field's error and
     * stops the check. Returns true only if both fields pass.
     */
    private boolean validateInput() {
        String emailError = loginPresenter.textValidator(emailInput.getText().toString(), "Email");
        if (!emailError.isEmpty()) {
            emailInput.setError(emailError);
            return false;
        }
        String passwordError = loginPresenter.textValidator(passwordInput.getText().toString(), "Password");
        if (!passwordError.isEmpty()) {
            passwordInput.setError(passwordError);
            return false;
        }
        return true;
    }

    /**
     * Both values have already passed validateInput; the nickname dialog collects the third value
     * that onRegister needs.
     */
    private void register(final String email, final String password) {
        final NicknameDialog nicknameDialog = new NicknameDialog();
        final AlertDialog dialog = nicknameDialog.buildNicknameDialog(this);

        // The dialog is already shown, so the button exists. Replacing its listener keeps the
        // dialog open when the nickname is rejected.
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText input = nicknameDialog.getNicknameInput();

                // Only an empty field or a single space is refused; a toast then appears and the
                // dialog stays open for another try.
                if (input.length() > 0 && !input.getText().toString().equals(" ")) {
                    authenticationModule.onRegister(email, password, input.getText().toString());
                    // The outcome arrives later: a refusal is shown as a toast, and a success
                    // comes through the auth listener.
                    dialog.dismiss();
                } else {
                    Toast.makeText(getApplicationContext(), "Nickname must not be empty", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Asks for fine location when it is not granted. PermissionCallbacks calls this again when
     * the permission is refused.
     */
    public void checkLocationPermission() {
        // Nothing is asked when the permission is already granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Nammu.askForPermission(this, Manifest.permission.ACCESS_FINE_LOCATION,
                    new PermissionCallbacks(this).permissionFineLocationCallback);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards results to Nammu, which onCreate initialized.
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            // A cancelled answer is passed on as well; LoginScreenTest expects the toast "Google
            // Authentication Failed." in that case.
            authenticationModule.onGoogleLogin(Auth.GoogleSignInApi.getSignInResultFromIntent(data));
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Called by the auth state listener for any signed-in user.
     */
    public void onLoginSuccess(boolean isAnonymous) {
        Log.d(TAG, "onLoginSuccess: anonymous " + isAnonymous);
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        // The key comes from the is_anonymous string resource; the tests read the extra as
        // "is_anonymous".
        intent.putExtra(getResources().getString(R.string.is_anonymous), isAnonymous);
        startActivity(intent);
        // Finishing removes the login screen, so Back from MainActivity does not return to it.
        finish();
    }

    public void onLoginFailed(String message) {
        // Facebook's cancel and error both end here with the same message.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
