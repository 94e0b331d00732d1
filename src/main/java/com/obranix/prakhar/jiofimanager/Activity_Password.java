/*
 * Screen for changing the hotspot SSID and password. The save button checks Wi-Fi, copies both
 * fields into SSID and WPA_PSK_KEY, validates them with isvalid and asks for confirmation. After a
 * Yes it shows a progress dialog, logs an analytics event and starts ChangePass with mode 2.
 * textviewonclick handles the help, last-changes and current-password buttons; the
 * current-password path starts ChangePass with mode 1. The checkbox listener keeps nopassflag in
 * step with the box and hides the password field while it is checked.
 */
package com.obranix.prakhar.jiofimanager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

public class Activity_Password extends AppCompatActivity {

    EditText editText_ssid;
    EditText editText_password;
    CheckBox nopass;
    ProgressDialog progress;
    /**
     * Set by the checkbox listener, so it stays false until the box is first changed. It decides
     * whether isvalid checks the password length.
     */
    boolean nopassflag;
    /**
     * Holds the most recent ChangePass thread from either the save or the fetch path; each start
     * replaces the reference.
     */
    Thread t2;
    /**
     * Filled from the text fields only when save is tapped with Wi-Fi connected. Until then it
     * stays empty, and the fetch path passes that value.
     */
    String SSID = "";
    String WPA_PSK_KEY = "";
    /**
     * Read only by the last-changes dialog in textviewonclick.
     */
    SharedPreferences storage = null;
    SharedPreferences defaultpass =null;
    InterstitialAd mInterstitialAd;
    private AdView mAdView;
    Boolean running;
    int adCount = 0;

    static String currentssid = "";
    static String currentkey = "";

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onStop()
    {
        super.onStop();
        running = false;
    }
    @Override
    protected void onPause()
    {
        super.onPause();

        running = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__password);

        mAdView = (AdView) findViewById(R.id.adView2);

        running = true;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setTitle("Change SSID and Password");

        storage = getSharedPreferences("storage", MODE_PRIVATE);
        defaultpass = getSharedPreferences("default", MODE_PRIVATE);

        editText_ssid = (EditText) findViewById(R.id.editText_register_name);
        editText_password = (EditText) findViewById(R.id.editText_pwd);

        nopass = (CheckBox) findViewById(R.id.checkBox_nopassword);

        // Hide the password field when the hotspot is to run without a password
        nopass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // The two ifs cover both states. INVISIBLE keeps the field's layout space, and the
                // typed password is left in place, so unchecking shows it again.
                if(isChecked)
                    editText_password.setVisibility(View.INVISIBLE);
                if(!isChecked)
                    editText_password.setVisibility(View.VISIBLE);
                nopassflag=isChecked;
            }
        });


        Button b = (Button) findViewById(R.id.button_savepassword);
        b.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // Wi-Fi is checked before the fields are read, so with no Wi-Fi nothing is
                // validated or sent.
                if (mWifi.isConnected())
                {
                    boolean b;
                    // The values are stored in fields rather than locals because isvalid and the
                    // later Yes callback both read them.
                    SSID = editText_ssid.getText().toString();
                    WPA_PSK_KEY = editText_password.getText().toString();

                    // isvalid shows its own toast on failure, so a false result simply ends the
                    // click without a dialog.
                    b = isvalid();

                    if(b == true)
                    {
                        AlertDialog.Builder alert = new AlertDialog.Builder(Activity_Password.this);

                        // Reads the checkbox directly; nopassflag carries the same state through
                        // the listener.
                        if(nopass.isChecked())
                            alert.setMessage("Password is removed and all wireless clients can connect to this JioFi device.\nDo you want to continue ?");
                        else
                            alert.setMessage("Are you sure you want to change SSID and Password ?");

                        alert.setCancelable(false)
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int id)
                                    {


                                        // The progress dialog is passed to ChangePass, and nothing
                                        // in this class dismisses it.
                                        progress = new ProgressDialog(Activity_Password.this);
                                        progress.setMessage("Saving changes..");
                                        progress.show();

                                        Bundle bundle = new Bundle();
                                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, SSID);
                                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, SSID);
                                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Password Change");
                                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                                        // Uses mode 2 on the save path. The fetch path in
                                        // textviewonclick passes mode 1 with the same other
                                        // arguments.
                                        t2 = new ChangePass(Activity_Password.this, SSID, WPA_PSK_KEY, nopassflag, progress, 2);
                                        t2.start();
                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alertDialog = alert.create();
                        alertDialog.setTitle("Sure ?");
                        alertDialog.show();
                    }
                }
                else
                {
                    android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(Activity_Password.this);
                    alert.setMessage("No JioFi HotSpot is Connected")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    android.support.v7.app.AlertDialog alertDialog = alert.create();
                    alertDialog.setTitle("Error");
                    alertDialog.show();
                }
            }
        });
    }

    /**
     * Dispatches clicks by view id to three buttons. Each if is independent, so an unrecognised id
     * does nothing.
     */
    public void textviewonclick(View v)
    {
        int id = v.getId();

        if(id == R.id.button_help)
        {
            android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(this);
            alert.setMessage("Enter the SSID and Password in the respective fields and click save. After" +
                    " changing the SSID or Password, turn OFF the JioFi device and then turn it ON again to activate the changes")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            android.support.v7.app.AlertDialog alertDialog = alert.create();
            alertDialog.setTitle("Instructions");
            alertDialog.show();
        }

        if(id == R.id.button_lastchanges)
        {
            android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(this);
            // Reads storage at click time, so the latest saved values appear. Missing keys show as
            // empty strings after the labels.
            alert.setMessage("Last Changes Made:\nSSID: "+storage.getString("SSID","")+"\nPassword: "+storage.getString("PASSKEY",""))
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            android.support.v7.app.AlertDialog alertDialog = alert.create();
            alertDialog.setTitle("Last Changes");
            alertDialog.show();
        }

        if(id == R.id.button_currentpass)
        {
            ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWifi.isConnected())
            {
                progress = new ProgressDialog(this);
                progress.setMessage("Fetching Data..");
                progress.show();
                // Passes SSID and WPA_PSK_KEY as last copied by a save attempt, which are empty
                // strings if save was never tapped.
                t2 = new ChangePass(this, SSID, WPA_PSK_KEY, nopassflag, progress, 1);
                t2.start();
            }
            else
            {
                android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(this);
                alert.setMessage("No JioFi HotSpot is Connected")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                android.support.v7.app.AlertDialog alertDialog = alert.create();
                alertDialog.setTitle("Error");
                alertDialog.show();

            }
        }

    }
    /**
     * Returns true when SSID has 1 to 32 characters and either nopassflag is set or the key has 8
     * to 32 characters. Each failure shows one toast and returns false. For example, key "abc1234"
     * (7 characters) gets the short-password toast and "abc12345" (8 characters) passes. With
     * nopassflag true, any key, even an empty one, passes.
     */
    boolean isvalid()
    {
        boolean b = false;

        // Checked first, so an invalid SSID hides any password problem; only one toast is shown
        // per call.
        if (SSID.length() < 1 || SSID.length() > 32)
            Toast.makeText(this, "Enter valid SSID", Toast.LENGTH_SHORT).show();

        else if(nopassflag == false)
        {
            if (WPA_PSK_KEY.length() < 8)
                Toast.makeText(this, "The length of password must be over 8", Toast.LENGTH_SHORT).show();
            else if (WPA_PSK_KEY.length() > 32)
                Toast.makeText(this, "The length of password must be less than 32", Toast.LENGTH_SHORT).show();
            else
                b = true;
        }
        else
            b = true;

        return b;
    }
}
