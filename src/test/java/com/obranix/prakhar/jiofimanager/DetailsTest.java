/*
 * Robolectric tests of the launcher's status screen: its refresh, share and settings menu entries,
 * the details page and the message for unsupported models. Each test sets the Wi-Fi state through
 * HotspotRule and, when a device is needed, starts one from a sample state file before launching.
 * It then waits on the main looper for the app's worker threads to update views or show dialogs.
 * Values such as the battery percentage are compared with what the sample state serves.
 */
package com.obranix.prakhar.jiofimanager;

import static com.obranix.prakhar.jiofimanager.HotspotRule.dialogWith;
import static com.obranix.prakhar.jiofimanager.HotspotRule.waitFor;
import static com.obranix.prakhar.jiofimanager.HotspotRule.wifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** The status screen, its menu, Settings and the detailed page. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    /**
     * The rule stops any running device after each test, so a test that starts none finds the
     * hotspot unreachable.
     */
    @Rule
    public HotspotRule hotspot = new HotspotRule();

    @Before
    public void resetModel() {
        // devicemodel is static, so a value left over from an earlier test could satisfy a waitFor
        // on it at once; clearing it makes those waits observe this test's own fetch.
        Activity_Details.devicemodel = "";
    }

    /** Starts the launcher activity the way Android does: through the manifest's launcher intent. */
    static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Resolving the intent makes the test follow whichever activity the manifest declares as
        // launcher, instead of naming a class.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        Class<? extends Activity> start = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup() drives the activity through create, start and resume, and the launcher intent is
        // passed in as the activity's intent.
        return Robolectric.buildActivity(start, launcher).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void statusScreenShowsTheDeviceAndStartsTheNotification() throws Exception {
        hotspot.start("JMR540");
        Activity activity = launch();
        // Only the battery text is waited on; the other fields are asserted right after it, so
        // they are expected to be filled in by the same update.
        waitFor(() -> text(activity, R.id.textView_batteryPerc).equals("57%"));
        assertEquals("2", text(activity, R.id.textView_users));
        assertEquals("Discharging", text(activity, R.id.textView_batterystatus));
        assertEquals("02:15:40", text(activity, R.id.textView_time));
        assertEquals("Excellent", text(activity, R.id.textView_signalstrength));
        waitFor(() -> Activity_Details.devicemodel.equals("JMR540"));
        // Checks that launching with the device present also started NotificationService.
        assertEquals(NotificationService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void withoutWifiTheButtonsHideAndTheLastChangesShow() throws Exception {
        wifi(false);
        // Seeds the values that a past change would have saved, so the offline screen has
        // something to show under last changes.
        RuntimeEnvironment.getApplication().getSharedPreferences("storage", 0).edit()
                .putString("SSID", "HomeNet").putString("PASSKEY", "secret123").apply();
        Activity activity = launch();
        dialogWith("No JioFi HotSpot is Connected");
        for (int id : new int[]{R.id.button_details, R.id.button_userlist, R.id.button_password}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
        assertEquals("Last changes made:\nLast SSID: HomeNet\nLast Password: secret123", text(activity, R.id.textView_lastpassword));
    }

    @Test
    public void unreachableDeviceGivesTheErrorDialog() throws Exception {
        // Wi-Fi reports connected but no device is running, so the fetch fails and the error
        // dialog must appear.
        wifi(true);
        launch();
        dialogWith("Data can not be fetched");
    }

    @Test
    public void refreshFetchesAgainOnWifiAndShowsTheLastChangesOff() throws Exception {
        wifi(false);
        Activity activity = launch();
        // start also turns Wi-Fi on; the battery property is changed after starting, so the
        // expected 81% can only come from the fetch that refresh makes.
        hotspot.start("M2S").state.setProperty("battery", "81");
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        waitFor(() -> text(activity, R.id.textView_batteryPerc).equals("81%"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_userlist).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.textView_lastpassword).getVisibility());

        // Turning Wi-Fi off again takes refresh back to the offline layout, with the buttons
        // hidden and the last changes visible.
        wifi(false);
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        dialogWith("No JioFi HotSpot is Connected");
        assertEquals(View.GONE, activity.findViewById(R.id.button_password).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textView_lastpassword).getVisibility());
    }

    @Test
    public void shareSendsTheChooserWithTheShareText() throws Exception {
        wifi(false);
        Activity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Hotspot Manager for JioFi", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hey there! Check out this cool app"));
    }

    @Test
    public void settingsSwitchSavesTheChoiceAndStartsOrStopsTheService() throws Exception {
        wifi(true);
        Activity details = launch();
        // Clears the service start made during launch, so the next started service seen later
        // comes from the checkbox.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        shadowOf(details).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(Activity_Settings.class.getName(), intent.getComponent().getClassName());
        Activity settings = Robolectric.buildActivity(Activity_Settings.class, intent).setup().get();
        CheckBox box = settings.findViewById(R.id.checkBox_permanentnotification);
        // The checkbox starts out checked when the Notification preferences hold no choice yet.
        assertTrue(box.isChecked());

        box.performClick();
        assertEquals(false, settings.getSharedPreferences("Notification", 0).getBoolean("Userchoice", true));
        assertEquals(NotificationService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        box.performClick();
        assertEquals(true, settings.getSharedPreferences("Notification", 0).getBoolean("Userchoice", false));
        assertEquals(NotificationService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        settings.findViewById(R.id.buttonPrivatePolicy).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(settings).getNextStartedActivity().getAction());
    }

    @Test
    public void detailsButtonOpensTheHotspotPage() throws Exception {
        hotspot.start("JMR540");
        Activity details = launch();
        details.findViewById(R.id.button_details).performClick();
        Intent intent = shadowOf(details).getNextStartedActivity();
        Extended extended = Robolectric.buildActivity(Extended.class, intent).setup().get();
        ShadowWebView web = shadowOf(extended.webView);
        assertEquals("http://jiofi.local.html/", web.getLastLoadedUrl());
        assertTrue(extended.webView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void otherModelsGetTheSorryDialog() throws Exception {
        // Overrides the served model with one the app has no branch for, while keeping the JMR540
        // sample data for everything else.
        hotspot.start("JMR540").state.setProperty("model", "MF91");
        Activity details = launch();
        waitFor(() -> Activity_Details.devicemodel.equals("MF91"));
        details.findViewById(R.id.button_userlist).performClick();
        dialogWith("This feature is only supported on JioFi M2S, JioFi 3 and JioFi 4 Hotspot");
        details.findViewById(R.id.button_password).performClick();
        dialogWith("to change ssid and password");
        // Neither button may open a screen for an unsupported model.
        assertEquals(null, shadowOf(details).getNextStartedActivity());
    }
}
