/*
 * Settings screen with a checkbox for the permanent notification and a privacy-policy button. The
 * checkbox starts from Userchoice in the Notification preferences, the same file and key
 * Activity_Details reads, with true as the default. Each change is written back,
 * NotificationService is started or stopped to match, and an analytics event is logged for either
 * choice. Back only finishes the activity.
 */
package com.obranix.prakhar.jiofimanager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Activity_Settings extends AppCompatActivity {

    CheckBox checkBox;
    SharedPreferences notificationcheck;
    Boolean check;
    private FirebaseAnalytics mFirebaseAnalytics;
    Button privatePolicy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__settings);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        notificationcheck = getSharedPreferences("Notification", MODE_PRIVATE);
        check = notificationcheck.getBoolean("Userchoice",true);

        checkBox = (CheckBox) findViewById(R.id.checkBox_permanentnotification);
        // setChecked runs before the listener is attached, so loading the saved value neither
        // writes it back nor starts the service.
        checkBox.setChecked(check);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                Bundle bundle = new Bundle();

                // Saved before the service is touched, so the stored choice changes even when
                // switching on finds no Wi-Fi.
                notificationcheck.edit().putBoolean("Userchoice",isChecked).apply();

                if(isChecked)
                {
                    // Switching on starts the service only when Wi-Fi is available. Otherwise only
                    // the choice is stored, and Activity_Details starts the service on a later
                    // create with Wi-Fi connected.
                    if(WifiCheck.wifiavailable(Activity_Settings.this))
                    {
                        Intent intent2 = new Intent(Activity_Settings.this, NotificationService.class);
                        startService(intent2);
                    }
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Notification Turned On");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Notification");
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Notification Turned On");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                }
                else
                {
                    // Switching off stops the service whether or not Wi-Fi is available.
                    Intent intent3 = new Intent(Activity_Settings.this, NotificationService.class);
                    stopService(intent3);

                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Notification Turned Off");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Notification");
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Notification Turned Off");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                }
            }
        });

        privatePolicy = (Button) findViewById(R.id.buttonPrivatePolicy);
        privatePolicy.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                Uri uri = Uri.parse("https://privacy.example/hotspot-manager");
                // ACTION_VIEW hands the URI to whichever installed app can open it.
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // Only finishes, returning to whatever screen started this one; no new activity is
        // launched.
        this.finish();
    }
}
