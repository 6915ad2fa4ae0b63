/*
 * Drives LoginActivity through Robolectric by clicking its buttons and answering its dialogs and
 * sign-in screens. It then checks the toasts, the field errors and the intent that opens
 * MainActivity. Sign-ins are asynchronous, so each case waits with AppTestSupport's settle or
 * waitFor. Accounts are created directly through FirebaseAuth to set up returning or conflicting
 * users. assertMainOpened checks both the target class and the is_anonymous extra.
 */
package prilaria.pokemongospotting;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import prilaria.pokemongospotting.server.AuthenticationModule;
import prilaria.pokemongospotting.shared.objects.User;
import prilaria.pokemongospotting.view.login.LoginActivity;
import prilaria.pokemongospotting.view.main.MainActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static prilaria.pokemongospotting.AppTestSupport.find;
import static prilaria.pokemongospotting.AppTestSupport.settle;
import static prilaria.pokemongospotting.AppTestSupport.waitFor;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;

    @Test
    public void startShowsDisclaimerOnceAndAsksForLocationAgainWhenRefused() throws Exception {
        // Built without granting location, so the activity must ask for it.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AlertDialog disclaimer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(disclaimer.isShowing());
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{FINE}, request.requestedPermissions);
        // The refusal arrives as the permission screen's answer, through Activity's dispatch.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{FINE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{PackageManager.PERMISSION_DENIED}));
        // A second, distinct request shows that the refusal led to asking again.
        PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
        assertNotSame(request, again);
        assertArrayEquals(new String[]{FINE}, again.requestedPermissions);

        // The box is ticked before accepting. The next LoginActivity then shows no new dialog, so
        // the latest dialog is still this one.
        find(disclaimer.getWindow().getDecorView(), CheckBox.class).setChecked(true);
        disclaimer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(disclaimer.isShowing());
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertSame(disclaimer, ShadowDialog.getLatestDialog());
    }

    @Test
    public void emailLoginChecksFieldsAndOpensMainAsAccountUser() throws Exception {
        // The account exists but is signed out, so the screen stays open instead of going straight
        // to MainActivity.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ash@example.com", "pikachu1");
        FirebaseAuth.getInstance().signOut();
        settle();
        LoginActivity activity = start().get();
        EditText email = activity.findViewById(R.id.email_input);
        EditText password = activity.findViewById(R.id.password_input);
        View login = activity.findViewById(R.id.login_button);

        // With both fields empty only the email error is set, because validation stops at the
        // first failing field.
        login.performClick();
        assertEquals("Email must not be blank", String.valueOf(email.getError()));
        email.setText("ash@example.com");
        password.setText("pika");
        login.performClick();
        assertEquals("Password must have length of 7", String.valueOf(password.getError()));

        // "wrongpass" passes the local checks, so the refusal comes from sign-in itself and no
        // activity is started.
        password.setText("wrongpass");
        login.performClick();
        settle();
        assertEquals("Login failed. Wrong email/password?", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        password.setText("pikachu1");
        login.performClick();
        assertMainOpened(activity, false);
    }

    @Test
    public void registerAsksNicknameCreatesAccountAndWritesUser() throws Exception {
        // misty exists beforehand, so registering that email is refused.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("misty@example.com", "starmie1");
        FirebaseAuth.getInstance().signOut();
        settle();
        LoginActivity activity = start().get();
        EditText email = activity.findViewById(R.id.email_input);
        ((EditText) activity.findViewById(R.id.password_input)).setText("togepi12");

        email.setText("misty@example.com");
        nickname(activity, "Misty").performClick();
        waitFor(() -> "Registration Failed. Email already exists in the system."
                .equals(ShadowToast.getTextOfLatestToast()));
        // any other refusal gives its own reason
        new AuthenticationModule(activity).onRegister("brock@example.com", "", "Brock");
        waitFor(() -> "Registration Failed. The email address and password must not be empty."
                .equals(ShadowToast.getTextOfLatestToast()));

        email.setText("brock@example.com");
        View register = nickname(activity, "");
        register.performClick();
        // The empty nickname is refused on the spot and the dialog stays open, so the same button
        // can be clicked again.
        assertEquals("Nickname must not be empty", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("Brock");
        register.performClick();
        assertMainOpened(activity, false);

        // The user record is written under users/<uid> after MainActivity opens, so the test polls
        // until it appears.
        String path = "users/" + FirebaseAuth.getInstance().getCurrentUser().getUid();
        waitFor(() -> AppTestSupport.read(path, User.class) != null);
        assertEquals("Brock", AppTestSupport.read(path, User.class).getUsername());
    }

    @Test
    public void guestAgreesAndOpensMainAsGuest() throws Exception {
        LoginActivity activity = start().get();
        activity.findViewById(R.id.guest_button).performClick();
        // Accepting the guest dialog signs in anonymously.
        AlertDialog guest = (AlertDialog) ShadowDialog.getLatestDialog();
        guest.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertMainOpened(activity, true);
    }

    @Test
    public void facebookAnswerSignsInOrShowsFailure() throws Exception {
        LoginActivity activity = start().get();
        Intent request = signInRequest(activity, R.id.facebook_button, "com.facebook.LOGIN");
        // A cancelled answer shows the Facebook failure toast. Then an OK answer with an
        // access_token extra signs in as an account user.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, new Intent());
        settle();
        assertEquals("Facebook Authentication Failed", ShadowToast.getTextOfLatestToast());

        request = signInRequest(activity, R.id.facebook_button, "com.facebook.LOGIN");
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("access_token", "tok"));
        assertMainOpened(activity, false);
    }

    @Test
    public void googleAnswerSignsInOrShowsFailure() throws Exception {
        String action = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
        LoginActivity activity = start().get();
        Intent request = signInRequest(activity, R.id.google_button, action);
        // A cancelled Google answer also ends in a failure toast, whose text, unlike Facebook's,
        // ends with a period.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, new Intent());
        settle();
        assertEquals("Google Authentication Failed.", ShadowToast.getTextOfLatestToast());

        request = signInRequest(activity, R.id.google_button, action);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("id_token", "tok"));
        assertMainOpened(activity, false);
    }

    @Test
    public void returningUserGoesStraightToMain() throws Exception {
        // Signed in before the screen starts, so the auth listener opens MainActivity without any
        // click.
        FirebaseAuth.getInstance().signInAnonymously();
        settle();
        ActivityController<LoginActivity> first = start();
        assertMainOpened(first.get(), true);
        // The first screen is torn down so its listener stops before the user changes.
        first.pause().stop().destroy();

        FirebaseAuth.getInstance().signOut();
        // Creating the account also signs it in, so the next screen opens MainActivity as an
        // account user.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ash@example.com", "pikachu1");
        settle();
        assertMainOpened(start().get(), false);
    }

    private static ActivityController<LoginActivity> start() throws Exception {
        // Granting location first keeps a permission request out of each case.
        AppTestSupport.grantLocation();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        settle();
        return controller;
    }

    /** Clicks Register and returns the nickname dialog's Register button after typing the nickname. */
    private static View nickname(LoginActivity activity, String nickname) {
        activity.findViewById(R.id.register_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(nickname);
        // Returned after the text is typed, so the caller decides when registration is submitted.
        return ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
    }

    private static Intent signInRequest(LoginActivity activity, int button, String action) {
        activity.findViewById(button).performClick();
        // Takes and removes the started intent, so a later call sees only the next request.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(action, intent.getAction());
        return intent;
    }

    private static void assertMainOpened(Activity activity, boolean anonymous) throws Exception {
        Intent[] next = new Intent[1];
        // Polls because sign-in completes asynchronously; the lambda stores the intent it finds.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // The default is the opposite of the expected value, so a missing extra fails.
        assertEquals(anonymous, next[0].getBooleanExtra("is_anonymous", !anonymous));
    }
}
