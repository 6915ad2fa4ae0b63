/**
 * Stand-in for Facebook login. logInWithReadPermissions starts, for a result, an Intent with
 * action "com.facebook.LOGIN" (request code LOGIN_REQUEST_CODE) standing for Facebook's login
 * screen. Its answer carries the token in the String extra "access_token".
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {

    private static final int LOGIN_REQUEST_CODE = 0xface;
    private static LoginManager instance;

    private AccessToken currentToken;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((LoginCallbackManager) callbackManager).callback = callback;
    }

    /** The permissions make no difference to the stand-in's login screen. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent("com.facebook.LOGIN"), LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        currentToken = null;
    }

    /** What CallbackManager.Factory.create() makes; it answers login results only. */
    public static class LoginCallbackManager implements CallbackManager {

        private FacebookCallback<LoginResult> callback;

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != LOGIN_REQUEST_CODE) {
                return false;
            }
            if (callback != null) {
                String token = data == null ? null : data.getStringExtra("access_token");
                if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(token)) {
                    AccessToken accessToken = new AccessToken(token);
                    getInstance().currentToken = accessToken;
                    callback.onSuccess(new LoginResult(accessToken));
                } else {
                    callback.onCancel();
                }
            }
            return true;
        }
    }
}
