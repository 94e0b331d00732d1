/*
 * JUnit rule that runs a HotspotStandIn for a test and stops it afterwards. It also holds static
 * helpers the tests share: setting the emulated Wi-Fi state, pumping the main looper until a
 * condition holds, and finding the dialog that shows a given text.
 */
package com.obranix.prakhar.jiofimanager;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import hotspot.HotspotStandIn;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Test helper: the hotspot stand-in on the proxy port, the host's Wi-Fi, and waiting for threads. */
public class HotspotRule extends ExternalResource {

    HotspotStandIn device;

    /** Plays the given model from its sample state file; Wi-Fi is connected. */
    HotspotStandIn start(String model) throws Exception {
        // Stops any device already running, so tests that loop over models can call start
        // repeatedly.
        after();
        device = HotspotStandIn.start("stubs/device/" + model + ".properties", Integer.getInteger("http.proxyPort"));
        wifi(true);
        return device;
    }

    @Override
    protected void after() {
        if (device != null) {
            device.stop();
            device = null;
        }
    }

    static void wifi(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network info is always marked available; only its detailed state and its connected
        // flag follow the argument.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    /** Runs the main looper until the app's threads have made the condition true. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling first runs whatever the app's threads have posted to the main handler, such
            // as the dialogs from ChangePass, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // After 15 seconds, fail throws an AssertionError, which ends the loop.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for a shown dialog whose message holds the text, and returns it. */
    static Dialog dialogWith(String text) {
        try {
            waitFor(() -> message(ShadowDialog.getLatestDialog()).contains(text));
        } catch (AssertionError e) {
            // Rethrows the timeout with the latest dialog's message, to show what appeared
            // instead.
            throw new AssertionError("no dialog with \"" + text + "\"; latest: " + message(ShadowDialog.getLatestDialog()));
        }
        return ShadowDialog.getLatestDialog();
    }

    static String message(Dialog dialog) {
        // A missing, hidden or message-less dialog reads as an empty string, which keeps the
        // waitFor condition from throwing.
        TextView view = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(android.R.id.message);
        return view == null ? "" : view.getText().toString();
    }
}
