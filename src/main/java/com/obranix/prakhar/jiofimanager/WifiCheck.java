/*
 * Reports whether Wi-Fi is connected by asking ConnectivityManager for the Wi-Fi NetworkInfo and
 * returning its isConnected result.
 */
package com.obranix.prakhar.jiofimanager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class WifiCheck {

    public static boolean wifiavailable(Context context) {

        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWifi.isConnected())
        {
            return true;
        }
        else
            return false;
    }
}
