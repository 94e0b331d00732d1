/*
 * Shows the blocked-users layout and starts a GetBlockedUsers thread with this activity as its
 * argument. Back finishes this screen and starts Activity_UsersConnected with Showadd false, while
 * Activity_Details opens that screen with true.
 */
package com.obranix.prakhar.jiofimanager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

public class Activity_BlockedUsers extends AppCompatActivity {

    private RecyclerView recyclerView2;
    Thread t2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__blocked_users);

        setTitle("Blocked Users");

        t2  = new GetBlockedUsers(this);
        t2.start();
    }

    @Override
    public void onBackPressed()
    {
        this.finish();
        Intent intent = new Intent(this, Activity_UsersConnected.class);
        intent.putExtra("Showadd",false);
        startActivity(intent);
    }
}
