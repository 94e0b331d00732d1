/*
 * Main screen of the app. On create it reads its preference files, starts loading one interstitial
 * ad and checks Wi-Fi. With Wi-Fi connected it starts a GetDetails thread and, if the user allows
 * it, NotificationService. Without Wi-Fi it shows an error, hides the three action buttons and
 * shows the last saved SSID and password. The user-list and password buttons share one gate: a tap
 * while the ad is loaded shows the ad, and later taps log an analytics event and open the next
 * screen only for three accepted model strings held in devicemodel. The refresh menu item repeats
 * the Wi-Fi check.
 */
package com.obranix.prakhar.jiofimanager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

public class Activity_Details extends AppCompatActivity {

    TextView lastdetails;
    /**
     * Static and starts empty, so one value is shared by every instance. While it is empty, the
     * model check in both button handlers fails and they show the unsupported-feature dialog.
     */
    static String devicemodel = "";
    /**
     * Counts interstitials shown by this instance. Every ad gate requires adCount<1, so at most
     * one ad is shown per instance, whether the user-list button, the password button or back
     * triggers it.
     */
    int adCount = 0;

    String lastssid,lastpass;
    /**
     * Set true in onCreate and false only in onDestroy. It is part of every ad gate, so no ad is
     * shown once the activity is destroyed.
     */
    Boolean running;
    SharedPreferences notification;
    /**
     * Holds the SSID and PASSKEY strings shown as the last changes; this activity only reads them.
     */
    SharedPreferences storage = null;
    /**
     * A separate preferences file that holds only the first flag, so the first-run default below
     * is written once, until app data is cleared.
     */
    SharedPreferences firstrun ;
    Boolean first;
    Boolean check;

    InterstitialAd mInterstitialAd;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onStop()
    {
        super.onStop();
        System.out.println("onStop called");
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        running = false;
        System.out.println("Running false");
    }
    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        running = true;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        storage = getSharedPreferences("storage", MODE_PRIVATE);
        notification =  getSharedPreferences("Notification", MODE_PRIVATE);
        firstrun =  getSharedPreferences("firstnotification", MODE_PRIVATE);
        first = firstrun.getBoolean("first",true);

        // On the first run the permanent notification is switched on by default
        if(first)
        {
            notification.edit().putBoolean("Userchoice",true).apply();
            firstrun.edit().putBoolean("first",false).apply();
        }

        // The default is true here too, so a missing Userchoice key also means the notification
        // service is wanted.
        check = notification.getBoolean("Userchoice",true);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // This is the only load request in the activity. Once the ad has been shown, adCount
        // blocks further ads anyway.
        requestNewInterstitial();

        // Missing keys become empty strings, which the length check below treats as nothing to
        // show.
        lastssid = storage.getString("SSID", "");
        lastpass = storage.getString("PASSKEY", "");

        lastdetails = (TextView) findViewById(R.id.textView_lastpassword);
        lastdetails.setVisibility(View.INVISIBLE);

        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);


        // Details are fetched, and the notification service started, only while Wi-Fi is
        // connected. check comes from Userchoice, which Activity_Settings toggles.
        if (mWifi.isConnected())
        {
            Thread t;
            t = new GetDetails(this);
            t.start();

            if(check)
            {
                Intent intent2 = new Intent(this, NotificationService.class);
                startService(intent2);
            }
        }
        else
        {
            // The dialog only informs the user. The buttons hidden below stay hidden until the
            // refresh menu item finds Wi-Fi again.
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage("No JioFi HotSpot is Connected")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alertDialog = alert.create();
            alertDialog.setTitle("Error");
            alertDialog.show();

            Button b = (Button) findViewById(R.id.button_details);
            b.setVisibility(View.GONE);
            Button b2 = (Button) findViewById(R.id.button_userlist);
            b2.setVisibility(View.GONE);
            Button b3 = (Button) findViewById(R.id.button_password);
            b3.setVisibility(View.GONE);

            // Requires at least two characters. An empty stored SSID, or a one-character one such
            // as "A", leaves the text invisible.
            if(lastssid.length() > 1)
            {
                lastdetails.setVisibility(View.VISIBLE);
                lastdetails.setText("Last changes made:\nLast SSID: "+lastssid+"\nLast Password: "+lastpass);
            }
        }

        // Looks up the same id as b above. The click listener is attached even when the button has
        // been hidden.
        Button b4 = (Button) findViewById(R.id.button_details);
        b4.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Activity_Details.this, Extended.class);
                startActivity(intent);
            }
        });

        final Button b5 = (Button) findViewById(R.id.button_userlist);
        b5.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // If the ad is loaded, the first tap shows it, adCount goes from 0 to 1 and
                // nothing else happens. The next tap fails adCount<1 and takes the else branch. If
                // the ad never loaded, the first tap navigates at once.
                if(mInterstitialAd.isLoaded() && adCount<1 && running)
                {
                    mInterstitialAd.show();
                    adCount++;
                }
                else
                {
                    // Logs the current model string under SELECT_CONTENT on every navigation
                    // attempt, including attempts that end in the unsupported-feature dialog.
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, devicemodel);
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, devicemodel);
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Device Model "+devicemodel);
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                    // Exact, case-sensitive comparison against three model strings. Any other
                    // value, including the initial empty one, takes the else branch.
                    if(devicemodel.equals("JMR540") || (devicemodel.equals("M2S")) || (devicemodel.equals("JMR1140")))
                    {
                        Intent intent = new Intent(Activity_Details.this, Activity_UsersConnected.class);
                        // Passes the model string on to Activity_UsersConnected along with Showadd
                        // true.
                        intent.putExtra("Showadd", true);
                        intent.putExtra("model", devicemodel);
                        startActivity(intent);
                    }
                    else
                    {
                        AlertDialog.Builder alert = new AlertDialog.Builder(Activity_Details.this);
                        alert.setMessage("This feature is only supported on JioFi M2S, JioFi 3 and JioFi 4 Hotspot.Please use the detailed page to see the list of users connected.")
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alertDialog = alert.create();
                        alertDialog.setTitle("Sorry");
                        alertDialog.show();
                    }
                }
            }
        });



        final Button b6 = (Button)findViewById(R.id.button_password);
        b6.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Same ad gate as the user-list button, sharing the same adCount, so the two
                // buttons and back together show one ad at most.
                if(mInterstitialAd.isLoaded() && adCount<1 && running)
                {
                    mInterstitialAd.show();
                    adCount++;
                }
                else
                {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, devicemodel);
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, devicemodel);
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Device Model "+devicemodel);
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                    // Accepts the same three model strings as the user-list button. Unlike that
                    // path, it passes no extras to the next screen.
                    if(devicemodel.equals("JMR540") || (devicemodel.equals("M2S")) || (devicemodel.equals("JMR1140")))
                        startActivity(new Intent(Activity_Details.this, Activity_Password.class));
                    else
                    {
                        AlertDialog.Builder alert = new AlertDialog.Builder(Activity_Details.this);
                        alert.setMessage("This feature is only supported on JioFi M2S, JioFi 3 and JioFi 4 Hotspot.Please use the detailed page to change ssid and password.")
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alertDialog = alert.create();
                        alertDialog.setTitle("Sorry");
                        alertDialog.show();
                    }
                }
            }
        });



    }

    /**
     * Builds a default AdRequest and starts loading. isLoaded stays false until the load
     * completes, so taps made before then skip the ad and navigate directly.
     */
    private void requestNewInterstitial()
    {
        //Call this method to load a new ad
        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(adRequest);
    }


    @Override
    public void onBackPressed()
    {
        // With a loaded ad, the first back press shows the ad and stays on this screen, raising
        // adCount to 1; the second press finishes. Without a loaded ad, back finishes at once.
        if(mInterstitialAd.isLoaded())
        {
            if(adCount<1 && running)
            {
                mInterstitialAd.show();
                adCount++;
            }
            else
            {
                finish();
            }

        }
        else
        {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity__details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // Repeats the Wi-Fi check from onCreate. With Wi-Fi it restores the three buttons, starts
        // a fresh GetDetails thread and hides the stored details; otherwise it hides the buttons
        // and shows the stored details.
        if (id == R.id.action_refresh) {

            ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            final Button b = (Button) findViewById(R.id.button_details);
            final Button b2 = (Button) findViewById(R.id.button_userlist);
            final Button b3 = (Button) findViewById(R.id.button_password);


            if (mWifi.isConnected())
            {
                b.setVisibility(View.VISIBLE);
                b2.setVisibility(View.VISIBLE);
                b3.setVisibility(View.VISIBLE);
                Thread t;
                t = new GetDetails(this);
                t.start();
                lastdetails.setVisibility(View.INVISIBLE);
            } else
            {

                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setMessage("No JioFi HotSpot is Connected")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alertDialog = alert.create();
                alertDialog.setTitle("Error");
                alertDialog.show();

                b.setVisibility(View.GONE);
                b2.setVisibility(View.GONE);
                b3.setVisibility(View.GONE);

                // Re-read here so values saved since onCreate appear. There is no length check on
                // this path, so an empty SSID is shown as a blank after its label.
                lastssid = storage.getString("SSID", "");
                lastpass = storage.getString("PASSKEY", "");
                lastdetails.setVisibility(View.VISIBLE);
                lastdetails.setText("Last changes made:\nLast SSID: " + lastssid + "\nLast Password: " + lastpass);
            }

            // Only refresh returns true directly. Share and settings start their activity and then
            // fall through to super.
            return true;
        }
        if(id == R.id.action_share)
        {
            // A plain-text ACTION_SEND wrapped in a chooser, so the user picks which app to share
            // with.
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBody1 = "Hotspot Manager for JioFi";
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareBody1);

            String shareBody2 = "Hey there! Check out this cool app . \n\n\n https://play.google.com/store/apps/details?id=com.example.jiofimanager";
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody2);

            startActivity(Intent.createChooser(sharingIntent, "Share Application via"));
        }
        if(id == R.id.action_settings)
        {
            Intent intent = new Intent(Activity_Details.this, Activity_Settings.class);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

}
