/*
 * Shows the clients connected to the hotspot: onCreate starts a GetUsers thread that is handed
 * this activity, and a button replaces this screen with Activity_BlockedUsers. An interstitial ad
 * is loaded only when the starting intent carries Showadd true.
 */
package com.obranix.prakhar.jiofimanager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Lists the connected clients through GetUsers and leads to the blocked list. Showadd false (the
 * way back from Activity_BlockedUsers and BlockUnblock) requests no ad.
 */
public class Activity_UsersConnected extends AppCompatActivity {

    /**
     * Holds the GetUsers worker, started once per onCreate with this activity, so every recreation
     * of the screen starts a fresh fetch.
     */
    Thread t1;
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__users_connected);

        setTitle("Users Connected");

        // A missing extra reads as false, so an intent that leaves out Showadd loads no ad and
        // leaves mInterstitialAd null.
        if (getIntent().getBooleanExtra("Showadd", false)) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }

        t1 = new GetUsers(this);
        t1.start();

        Button blocked = (Button) findViewById(R.id.button_blockedusers);
        blocked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Activity_BlockedUsers reopens this screen when going back.
                finish();
                startActivity(new Intent(Activity_UsersConnected.this, Activity_BlockedUsers.class));
            }
        });
    }
}
