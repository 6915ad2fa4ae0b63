/*
 * Builds two login dialogs from a stored Context. The first is a one-time disclaimer whose "don't
 * show again" state is keyed by disclaimerID. The second is a guest welcome whose Agree button
 * hands control to AuthenticationModule.onGuestLogin. The guest dialog's message and button
 * colours are changed only after show(), because those views are set up by then.
 */
package prilaria.pokemongospotting.view.login;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.TextView;

import com.yarolegovich.lovelydialog.LovelyInfoDialog;

import prilaria.pokemongospotting.R;
import prilaria.pokemongospotting.server.AuthenticationModule;

public class DisclaimerDialog {
    /**
     * Key under which the library remembers the "don't show again" choice; MainActivity.safeLogout
     * passes this same value to LovelyInfoDialog.reset so the disclaimer appears again after
     * logout.
     */
    public static int disclaimerID = 9000;

    Context context;

    public DisclaimerDialog(Context context) {
        this.context = context;
    }

    public void showDisclaimer() {
        LovelyInfoDialog initialDialog = new LovelyInfoDialog(context);
        initialDialog.setTopColorRes(R.color.colorPrimary);
        // With this key, later showDisclaimer calls can be skipped once the user has ticked the
        // option, so calling this method does not guarantee the dialog appears.
        initialDialog.setNotShowAgainOptionEnabled(disclaimerID);
        initialDialog.setTitle(R.string.initialOpen);
        initialDialog.setMessage(R.string.disclaimer);
        initialDialog.setConfirmButtonText("I agree");
        initialDialog.show();
    }

    public void showGuest(final AuthenticationModule authenticationModule) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle("Welcome!");
        alert.setMessage(context.getResources().getString(R.string.anonymous_account));
        alert.setPositiveButton("Agree", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                authenticationModule.onGuestLogin();
            }
        });

        AlertDialog anondialog = alert.create();

        anondialog.show();

        // The message view and positive button are looked up after show() because the dialog's
        // content is installed by then; a lookup before show() could find nothing to recolour.
        TextView anonmessage = (TextView) anondialog.findViewById(android.R.id.message);
        anonmessage.setTextColor(context.getResources().getColor(R.color.colorWhite));

        Button agreeButton = anondialog.getButton(DialogInterface.BUTTON_POSITIVE);
        agreeButton.setTextColor(context.getResources().getColor(R.color.colorWhite));
    }
}
