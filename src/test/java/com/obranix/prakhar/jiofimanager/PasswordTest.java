/*
 * Robolectric tests of Activity_Password, driven through the status screen. They cover the input
 * checks, saving a new SSID and key to each model in UsersTest.MODELS, reading the current values,
 * the open-network option, and the help and last-changes dialogs. Each check looks at both the
 * device's state properties and the app's storage preferences.
 */
package com.obranix.prakhar.jiofimanager;

import static com.obranix.prakhar.jiofimanager.HotspotRule.dialogWith;
import static com.obranix.prakhar.jiofimanager.HotspotRule.wifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import hotspot.HotspotStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Changing and showing the SSID and password, and the help and last-changes dialogs. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    @Rule
    public HotspotRule hotspot = new HotspotRule();

    /** Opens the password screen from the status screen's button, as the app does. */
    static Activity openPassword(String model) throws Exception {
        // Clears the static model so the wait below sees this launch's fetch; the button is
        // clicked only after the model is known.
        Activity_Details.devicemodel = "";
        Activity details = DetailsTest.launch();
        HotspotRule.waitFor(() -> Activity_Details.devicemodel.equals(model));
        details.findViewById(R.id.button_password).performClick();
        Intent intent = shadowOf(details).getNextStartedActivity();
        return Robolectric.buildActivity(Activity_Password.class, intent).setup().get();
    }

    static void save(Activity activity, String ssid, String key) {
        ((EditText) activity.findViewById(R.id.editText_register_name)).setText(ssid);
        ((EditText) activity.findViewById(R.id.editText_pwd)).setText(key);
        activity.findViewById(R.id.button_savepassword).performClick();
    }

    @Test
    public void invalidEntriesGiveTheirToastAndSendNothing() throws Exception {
        HotspotStandIn device = hotspot.start("JMR540");
        Activity activity = openPassword("JMR540");
        // Each case pairs the SSID and key entered with the expected toast: an empty SSID, a
        // 7-character key and a 33-character key.
        String[][] cases = {{"", "goodkey123", "Enter valid SSID"}, {"Net", "1234567", "The length of password must be over 8"},
                {"Net", "123456789012345678901234567890123", "The length of password must be less than 32"}};
        for (String[] c : cases) {
            save(activity, c[0], c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        assertNull(ShadowDialog.getLatestDialog());
        // No dialog appeared and the device still has its sample SSID, so none of the rejected
        // entries reached it.
        assertEquals("JioFi_JMR540_1A2B", device.state.getProperty("ssid"));

        activity.findViewById(R.id.checkBox_nopassword).performClick();
        // The no-password checkbox hides the key field, and a second click shows it again.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.editText_pwd).getVisibility());
        activity.findViewById(R.id.checkBox_nopassword).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.editText_pwd).getVisibility());
    }

    @Test
    public void savedSsidAndKeyReachTheDeviceAndTheLastChanges() throws Exception {
        for (String model : UsersTest.MODELS) {
            HotspotStandIn device = hotspot.start(model);
            Activity activity = openPassword(model);
            // After save, pressing Yes on the confirmation dialog is what starts the send; the
            // success text is awaited before the device state is read.
            save(activity, "Home_" + model, "newkey1234");
            ((AlertDialog) dialogWith("Are you sure you want to change SSID and Password ?")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            dialogWith("Turn OFF the JioFi device and then turn it ON again");
            assertEquals(model, "Home_" + model, device.state.getProperty("ssid"));
            assertEquals("newkey1234", device.state.getProperty("key"));
            assertEquals("Home_" + model, activity.getSharedPreferences("storage", 0).getString("SSID", ""));
            assertEquals("newkey1234", activity.getSharedPreferences("storage", 0).getString("PASSKEY", ""));
        }
        // A fresh screen with no intent still shows the last change, read from storage; the
        // expected text shows that the loop's last model is JMR1140.
        Activity activity = Robolectric.buildActivity(Activity_Password.class).setup().get();
        activity.findViewById(R.id.button_lastchanges).performClick();
        dialogWith("Last Changes Made:\nSSID: Home_JMR1140\nPassword: newkey1234");

        activity.findViewById(R.id.checkBox_nopassword).performClick();
        // With the checkbox on, the empty key is accepted and a different confirmation, warning
        // that the password is removed, comes up.
        save(activity, "OpenNet", "");
        ((AlertDialog) dialogWith("Password is removed")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialogWith("changed successfully");
        // hotspot.device is the last device started in the loop, and it is still running.
        assertEquals("OpenNet", hotspot.device.state.getProperty("ssid"));
        assertEquals("true", hotspot.device.state.getProperty("open"));

        wifi(false);
        Activity details = DetailsTest.launch();
        // The stored key is empty for an open network, so the status screen's text ends right
        // after the label.
        assertEquals("Last changes made:\nLast SSID: OpenNet\nLast Password: ", DetailsTest.text(details, R.id.textView_lastpassword));
    }

    @Test
    public void currentSsidAndKeyAreReadFromTheDeviceOrTheErrorShows() throws Exception {
        for (String model : UsersTest.MODELS) {
            hotspot.start(model);
            Activity activity = openPassword(model);
            activity.findViewById(R.id.button_currentpass).performClick();
            dialogWith("Current SSID: JioFi_" + model + "_1A2B\nCurrent Password: oldkey123");
            // The values read are also left in the static fields of Activity_Password.
            assertEquals("oldkey123", Activity_Password.currentkey);
        }
        // Stops the device so that the next read fails.
        hotspot.after();
        Activity activity = Robolectric.buildActivity(Activity_Password.class).setup().get();
        activity.findViewById(R.id.button_currentpass).performClick();
        dialogWith("Data can not be fetched");
        // The error path must still cancel the progress dialog.
        assertFalse(((Activity_Password) activity).progress.isShowing());
    }

    @Test
    public void helpExplainsTheRestart() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity_Password.class).setup().get();
        activity.findViewById(R.id.button_help).performClick();
        // Help explains the same restart that the success message asks for.
        dialogWith("turn OFF the JioFi device and then turn it ON again to activate the changes");
    }
}
