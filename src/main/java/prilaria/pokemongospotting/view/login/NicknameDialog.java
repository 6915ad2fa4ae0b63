/*
 * Builds and at once shows nickname-entry dialogs, each holding a single EditText capped at 20
 * characters. The EditText is stored in a field so callers can read it later through
 * getNicknameInput. Each positive button gets an empty click listener. A caller takes the returned
 * dialog's button and sets its own View.OnClickListener, as MainActivity.checkNickname does, so
 * the dialog stays open until the caller dismisses it. Each build call replaces the stored
 * EditText, so getNicknameInput always refers to the most recently built dialog.
 */
package prilaria.pokemongospotting.view.login;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.LinearLayout;

import prilaria.pokemongospotting.R;

public class NicknameDialog {
    /**
     * Shared by both builders; null until one of them has run.
     */
    EditText nicknameInput;

    public AlertDialog buildNicknameDialog(final Context context) {
        AlertDialog.Builder nickBuilder = new AlertDialog.Builder(context);

        nickBuilder.setTitle("Enter your nickname");

        // Set up the input
        nicknameInput = new EditText(context);

        nicknameInput.setTextColor(context.getResources().getColor(R.color.colorWhite));
        // The length filter rejects typed or pasted characters beyond the twentieth.
        nicknameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, so this margin varies in physical size with screen density.
        lp.setMargins(10, 10, 10, 10);
        nicknameInput.setLayoutParams(lp);

        nickBuilder.setView(nicknameInput);

        // The empty listener still makes the builder create a Register button, which a caller can
        // fetch and give real behaviour.
        nickBuilder.setPositiveButton("Register", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        nickBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        final AlertDialog dialog = nickBuilder.create();

        // Button colours are set in onShow because the buttons only exist once the dialog is
        // shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.colorWhite));
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.colorWhite));
            }
        });

        // Show it
        dialog.show();

        return dialog;

    }

    /**
     * Unlike buildNicknameDialog, this variant has no Cancel button and no white text colours, so
     * the user can leave it only through the caller's Confirm handling or by other means the
     * dialog allows. Because show() runs before returning, the caller can fetch the positive
     * button straight away.
     */
    public AlertDialog buildNicknameCheckerDialog(Context context) {
        AlertDialog.Builder nickBuilder = new AlertDialog.Builder(context);

        nickBuilder.setTitle("Enter your nickname");

        // Set up the input
        nicknameInput = new EditText(context);

        nicknameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(10, 10, 10, 10);
        nicknameInput.setLayoutParams(lp);

        nickBuilder.setView(nicknameInput);

        nickBuilder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });

        final AlertDialog dialog = nickBuilder.create();

        // Show it
        dialog.show();

        return dialog;

    }

    /**
     * Returns the input of whichever dialog was built last, or null if neither builder has run on
     * this instance.
     */
    public EditText getNicknameInput() {
        return nicknameInput;
    }

}
