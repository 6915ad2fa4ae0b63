/**
 * Stand-in for LovelyDialog's info dialog: an AlertDialog with a coloured title area, the message,
 * a confirm button and optionally a "Don't show again" box. A ticked box is kept in the
 * "lovely_dialog" preferences under "dont_show_again_<id>".
 */
package com.yarolegovich.lovelydialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.TextView;

public class LovelyInfoDialog {

    private static final String PREFS_NAME = "lovely_dialog";

    private final Context context;
    private int topColorRes;
    private boolean notShowAgainEnabled;
    private int notShowAgainId;
    private int titleRes;
    private int messageRes;
    private String confirmButtonText = "OK";

    public LovelyInfoDialog(Context context) {
        this.context = context;
    }

    public LovelyInfoDialog setTopColorRes(int colorRes) {
        this.topColorRes = colorRes;
        return this;
    }

    public LovelyInfoDialog setNotShowAgainOptionEnabled(int id) {
        this.notShowAgainEnabled = true;
        this.notShowAgainId = id;
        return this;
    }

    public LovelyInfoDialog setTitle(int titleRes) {
        this.titleRes = titleRes;
        return this;
    }

    public LovelyInfoDialog setMessage(int messageRes) {
        this.messageRes = messageRes;
        return this;
    }

    public LovelyInfoDialog setConfirmButtonText(String text) {
        this.confirmButtonText = text;
        return this;
    }

    public void show() {
        final SharedPreferences prefs = prefs(context);
        if (notShowAgainEnabled && prefs.getBoolean(key(notShowAgainId), false)) {
            return;
        }

        TextView titleView = new TextView(context);
        titleView.setText(titleRes);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(20);
        titleView.setPadding(48, 48, 48, 48);
        if (topColorRes != 0) {
            titleView.setBackgroundColor(ContextCompat.getColor(context, topColorRes));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setCustomTitle(titleView)
                .setMessage(messageRes);

        final CheckBox notShowAgain = new CheckBox(context);
        if (notShowAgainEnabled) {
            notShowAgain.setText("Don't show again");
            builder.setView(notShowAgain);
        }

        builder.setPositiveButton(confirmButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (notShowAgainEnabled && notShowAgain.isChecked()) {
                    prefs.edit().putBoolean(key(notShowAgainId), true).apply();
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public static void reset(Context context, int id) {
        prefs(context).edit().remove(key(id)).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String key(int id) {
        return "dont_show_again_" + id;
    }
}
