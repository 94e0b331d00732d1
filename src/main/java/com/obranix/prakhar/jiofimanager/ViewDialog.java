/*
 * Shows a modal dialog for a username and password. Confirming saves both to the "storage"
 * preferences, sets the "default" flag false and starts a GetUsers thread for the activity.
 * Cancelling closes both the dialog and the activity.
 */
package com.obranix.prakhar.jiofimanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

class ViewDialog {

    SharedPreferences storage = null;
    SharedPreferences defaultpass = null;
    String username;
    String password;
    Thread t1;
    void showDialog(final Activity activity) {


        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside taps are ignored, so the user must pick one of the two buttons.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog);

        storage = activity.getSharedPreferences("storage", Context.MODE_PRIVATE);
        defaultpass = activity.getSharedPreferences("default", Context.MODE_PRIVATE);
        final EditText edit_user = (EditText) dialog.findViewById(R.id.dialog_editText_name);
        final EditText edit_pass = (EditText) dialog.findViewById(R.id.dialog_editText_password);


        Button dialogButton = (Button) dialog.findViewById(R.id.btn_dialog);
        Button dialogcancel = (Button) dialog.findViewById(R.id.btn_dialog_cancel);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultpass.edit().putBoolean("default",false).apply();
                // Both fields are trimmed, so leading or trailing spaces are never stored.
                username = edit_user.getText().toString().trim();
                password = edit_pass.getText().toString().trim();
                // apply updates the in-memory preferences at once. Anything started below that
                // reads them sees the new values even before the disk write finishes.
                storage.edit().putString("username", username).apply();
                storage.edit().putString("password", password).apply();
                t1 = new GetUsers(activity);
                t1.start();
                dialog.dismiss();
            }
        });
        dialogcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Finishing the activity means no screen is left waiting for credentials that were
                // never given.
                activity.finish();
            }
        });
        dialog.show();

    }
}
