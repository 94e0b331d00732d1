package com.obranix.prakhar.jiofimanager;

import android.app.Activity;

import hotspot.HotspotStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start, not a test: plays the hotspot from -Dhotspot.state, launches the app through its
 * launcher intent on Wi-Fi, and prints what the status screen shows. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // Both -Dhotspot.state and -Dhttp.proxyPort must be set. Integer.getInteger gives null for
        // a missing port, and unboxing that null into the int parameter throws before anything
        // starts.
        HotspotStandIn device = HotspotStandIn.start(System.getProperty("hotspot.state"), Integer.getInteger("http.proxyPort"));
        try {
            HotspotRule.wifi(true);
            Activity activity = DetailsTest.launch();
            // Either outcome ends the wait, so the printout covers both a screen that read the
            // device and one that only showed a dialog.
            HotspotRule.waitFor(() -> !DetailsTest.text(activity, R.id.textView_batteryPerc).isEmpty()
                    || ShadowDialog.getLatestDialog() != null);
            System.out.println("Hotspot Manager for JioFi: " + device.state.getProperty("model")
                    + "\nBattery: " + DetailsTest.text(activity, R.id.textView_batteryPerc)
                    + "\nUsers: " + DetailsTest.text(activity, R.id.textView_users)
                    + "\nBattery status: " + DetailsTest.text(activity, R.id.textView_batterystatus)
                    + "\nConnection time: " + DetailsTest.text(activity, R.id.textView_time)
                    + "\nSignal: " + DetailsTest.text(activity, R.id.textView_signalstrength)
                    + "\n" + HotspotRule.message(ShadowDialog.getLatestDialog()));
        } finally {
            // Stopping in finally frees the port even when the launch or the wait throws.
            device.stop();
        }
    }
}
