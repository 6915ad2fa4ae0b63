/*
 * Builds and shows the register prompt for a guest on the main screen, and tints its message and
 * both buttons white once they exist.
 */
package prilaria.pokemongospotting.view.main;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.TextView;

import prilaria.pokemongospotting.R;

/**
 * Dialogs opened from MainActivity's menu.
 */
public class MainDialog {

    /**
     * Used both to build the dialog and to read the white color, so it must be able to host a
     * dialog, such as an activity.
     */
    Context context;

    public MainDialog(Context context) {
        this.context = context;
    }

    /**
     * Guests register on the login screen, so Register logs the guest out and goes there.
     */
    public void registerDialog(final MainActivity mainActivity) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle("Register");
        alert.setMessage("With an account you can add markers to the map. " +
                "Register on the login screen to create one.");
        alert.setPositiveButton("Register", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // safeLogout on the given MainActivity performs both the logout and the move to
                // the login screen.
                mainActivity.safeLogout();
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancel only closes the prompt; the guest stays signed in.
                dialog.dismiss();
            }
        });

        AlertDialog registerDialog = alert.create();

        registerDialog.show();

        // The message view and buttons exist only after show().
        TextView message = (TextView) registerDialog.findViewById(android.R.id.message);
        message.setTextColor(context.getResources().getColor(R.color.colorWhite));

        Button positive = registerDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positive.setTextColor(context.getResources().getColor(R.color.colorWhite));
        Button negative = registerDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negative.setTextColor(context.getResources().getColor(R.color.colorWhite));
    }
}
