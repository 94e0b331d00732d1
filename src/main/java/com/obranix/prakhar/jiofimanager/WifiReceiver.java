/*
 * Reacts to Wi-Fi state broadcasts. On a connected state it starts NotificationService if the
 * "Userchoice" preference allows. On a state neither connected nor connecting it stops the service
 * and cancels its notification id 545412. A connecting state matches neither branch and is
 * ignored.
 */
package com.obranix.prakhar.jiofimanager;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class WifiReceiver extends BroadcastReceiver {
    boolean servicestarted = false;
    SharedPreferences notification;
    Boolean check;
    @Override
    public void onReceive(Context context, Intent intent) {
        notification =  context.getSharedPreferences("Notification",Context.MODE_PRIVATE);
        check = notification.getBoolean("Userchoice",true);

        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        if (info != null) {
            if (info.isConnected()) {
                    // servicestarted blocks repeat starts from this same receiver instance.
                    if (!servicestarted && check) {
                        Intent intent2 = new Intent(context,NotificationService.class);
                        context.startService(intent2);
                        servicestarted = true;
                    }



            } else if (!info.isConnectedOrConnecting()) {
                Intent intent3 = new Intent(context,NotificationService.class);
                context.stopService(intent3);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Cancelled here as well as in onDestroy, so the notification is removed even if
                // the service was not running.
                notificationManager.cancel(545412);

            }
        }
    }
}
