package com.obranix.prakhar.jiofimanager;

import static com.obranix.prakhar.jiofimanager.HotspotRule.dialogWith;
import static com.obranix.prakhar.jiofimanager.HotspotRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import hotspot.HotspotStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Users connected, the credentials dialog, blocking, the blocked list and unblocking, on each model. */
@RunWith(RobolectricTestRunner.class)
public class UsersTest {

    /**
     * PHONE is the client the tests expect in the first row and block. TABLET is the MAC they
     * expect the filter to hold at the start.
     */
    static final String[] MODELS = {"JMR540", "M2S", "JMR1140"};
    static final String PHONE = "AA:BB:CC:00:00:01", TABLET = "AA:BB:CC:00:00:03";

    @Rule
    public HotspotRule hotspot = new HotspotRule();

    /** Opens the users screen from the status screen's button, as the app does. */
    static Activity openUsers(String model) throws Exception {
        // Activity_Details.devicemodel is static. Clearing it makes the wait below see this
        // launch's model rather than one left from an earlier pass or test.
        Activity_Details.devicemodel = "";
        Activity details = DetailsTest.launch();
        // The users button is clicked only after the status screen has read the model, so the
        // intent it starts belongs to this device.
        waitFor(() -> Activity_Details.devicemodel.equals(model));
        details.findViewById(R.id.button_userlist).performClick();
        Intent intent = shadowOf(details).getNextStartedActivity();
        // The status screen sends Showadd true. The block and back flows below expect false on the
        // intents they start.
        assertTrue(intent.getBooleanExtra("Showadd", false));
        return Robolectric.buildActivity(Activity_UsersConnected.class, intent).setup().get();
    }

    /** Waits for the list to hold the given number of rows, lays it out and returns the row views. */
    static RecyclerView rows(Activity activity, int id, int count) {
        RecyclerView list = activity.findViewById(id);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /**
     * The latest dialog must be an AlertDialog, or the cast throws. The tests use it for the
     * yes/no confirmation that follows a block or unblock click.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static void ok(String message) {
        ((AlertDialog) dialogWith(message)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void connectedUsersShowOnEveryModel() throws Exception {
        for (String model : MODELS) {
            hotspot.start(model);
            RecyclerView list = rows(openUsers(model), R.id.recyclerview, 2);
            RecyclerViewHolder row = (RecyclerViewHolder) list.findViewHolderForAdapterPosition(1);
            // Passing the model as the message makes a failure name the model it happened on.
            assertEquals(model, "Laptop", row.name.getText().toString());
            assertEquals("AA:BB:CC:00:00:02", row.mac.getText().toString());
            assertEquals("192.168.225.22", row.ip.getText().toString());
            assertEquals("01:05:33", row.time.getText().toString());
            assertEquals("Connected", row.status.getText().toString());
        }
    }

    @Test
    public void credentialsAreAskedStoredAndUsedOrCancelClosesTheScreen() throws Exception {
        hotspot.start("JMR540").state.setProperty("password", "s3cret99");
        Activity users = openUsers("JMR540");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_editText_name)).setText(" administrator ");
        ((EditText) dialog.findViewById(R.id.dialog_editText_password)).setText("s3cret99");
        dialog.findViewById(R.id.btn_dialog).performClick();
        rows(users, R.id.recyclerview, 2);
        // The "default" flag turning false marks that credentials are now stored.
        assertFalse(users.getSharedPreferences("default", 0).getBoolean("default", true));
        assertEquals("administrator", users.getSharedPreferences("storage", 0).getString("username", ""));

        // Changing the device password makes the stored pair fail. A new screen must then show a
        // fresh dialog, which is why the wait below excludes the first one.
        hotspot.device.state.setProperty("password", "changed123");
        Activity again = Robolectric.buildActivity(Activity_UsersConnected.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_cancel).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void blockingMovesTheUserToTheFilter() throws Exception {
        for (String model : MODELS) {
            HotspotStandIn device = hotspot.start(model);
            Activity users = openUsers(model);
            RecyclerView list = rows(users, R.id.recyclerview, 2);
            ((RecyclerViewHolder) list.findViewHolderForAdapterPosition(0)).blockbutton.performClick();
            confirm();
            ok("successfully blocked");
            waitFor(() -> device.blocked.containsKey(PHONE));
            // The models leave the screen differently. After a JMR540 block the app starts a new
            // users screen with Showadd false, while the other models finish the screen, so the
            // test reopens it.
            if (model.equals("JMR540")) {
                Intent back = shadowOf(users).getNextStartedActivity();
                assertFalse(back.getBooleanExtra("Showadd", true));
                users = Robolectric.buildActivity(Activity_UsersConnected.class, back).setup().get();
            } else {
                assertTrue(users.isFinishing());
                users = Robolectric.buildActivity(Activity_UsersConnected.class).setup().get();
            }
            RecyclerViewHolder left = (RecyclerViewHolder) rows(users, R.id.recyclerview, 1).findViewHolderForAdapterPosition(0);
            assertEquals(model, "Laptop", left.name.getText().toString());
        }
        RecyclerView list = rows(Robolectric.buildActivity(Activity_UsersConnected.class).setup().get(), R.id.recyclerview, 1);
        HotspotRule.wifi(false);
        ((RecyclerViewHolder) list.findViewHolderForAdapterPosition(0)).blockbutton.performClick();
        confirm();
        dialogWith("No JioFi HotSpot is Connected");
        assertEquals(2, hotspot.device.blocked.size());
    }

    /** Opens the blocked list from the users screen. */
    static Activity openBlocked(Activity users) {
        // The button finishes the users screen and starts the blocked list, so the intent is taken
        // from the users activity's record.
        users.findViewById(R.id.button_blockedusers).performClick();
        assertTrue(users.isFinishing());
        Intent intent = shadowOf(users).getNextStartedActivity();
        return Robolectric.buildActivity(Activity_BlockedUsers.class, intent).setup().get();
    }

    @Test
    public void blockedListShowsTheFilterAndBackReopensTheUsers() throws Exception {
        for (String model : MODELS) {
            hotspot.start(model);
            Activity blocked = openBlocked(openUsers(model));
            BlockedHolder row = (BlockedHolder) rows(blocked, R.id.recyclerView_BlockedUsers, 1).findViewHolderForAdapterPosition(0);
            // The JMR1140's filter reply carries MACs without names, so the test expects "User"
            // there and the stored name "Tablet" on the other models.
            assertEquals(model, model.equals("JMR1140") ? "User" : "Tablet", row.textView_blockedname.getText().toString());
            assertEquals(TABLET, row.textView_blockedmac.getText().toString());
            assertEquals(View.GONE, blocked.findViewById(R.id.textView_nouser).getVisibility());
        }
        hotspot.device.blocked.clear();
        Activity empty = Robolectric.buildActivity(Activity_BlockedUsers.class).setup().get();
        TextView none = empty.findViewById(R.id.textView_nouser);
        waitFor(() -> none.getText().toString().equals("No Entries Found"));
        // Back on the blocked list is expected to finish it and reopen the users screen with
        // Showadd false.
        empty.onBackPressed();
        assertTrue(empty.isFinishing());
        Intent back = shadowOf(empty).getNextStartedActivity();
        assertEquals(Activity_UsersConnected.class.getName(), back.getComponent().getClassName());
        assertFalse(back.getBooleanExtra("Showadd", true));
    }

    @Test
    public void unblockingDropsTheUserFromTheFilter() throws Exception {
        for (String model : MODELS) {
            HotspotStandIn device = hotspot.start(model);
            // PHONE is added after TABLET in the ordered map, so TABLET is row 0. Unblocking it
            // must leave only PHONE, printed as "[AA:BB:CC:00:00:01]".
            device.blocked.put(PHONE, "Phone");
            Activity blocked = openBlocked(openUsers(model));
            RecyclerView list = rows(blocked, R.id.recyclerView_BlockedUsers, 2);
            ((BlockedHolder) list.findViewHolderForAdapterPosition(0)).btnButton_unblock.performClick();
            confirm();
            ok("successfully unblocked");
            waitFor(() -> !device.blocked.containsKey(TABLET));
            assertEquals(model, "[" + PHONE + "]", device.blocked.keySet().toString());
        }
    }

    @Test
    public void aFailedSaveShowsAnErrorAndNoSuccess() throws Exception {
        HotspotStandIn device = hotspot.start("JMR540");
        for (int i = 10; i < 25; i++) {
            device.blocked.put("AA:BB:CC:00:01:" + i, "Old" + i);
        }
        RecyclerView list = rows(openUsers("JMR540"), R.id.recyclerview, 2);
        ((RecyclerViewHolder) list.findViewHolderForAdapterPosition(0)).blockbutton.performClick();
        confirm();
        ok("could not be saved");
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // The test fails if any dialog shown during the attempt claims success or if a
            // progress dialog is still left open.
            assertFalse(HotspotRule.message(shown), HotspotRule.message(shown).contains("successfully") || shown instanceof ProgressDialog && shown.isShowing());
        }
        assertEquals(16, device.blocked.size());
    }

    @Test
    public void aModelWithoutAUserListLeavesTheListEmpty() throws Exception {
        hotspot.start("JMR540").state.setProperty("model", "JMR815");
        Activity_UsersConnected users = Robolectric.buildActivity(Activity_UsersConnected.class).setup().get();
        // Joining the screen's worker thread t1 and then idling the main looper runs any UI work
        // it posted before the null check.
        users.t1.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(((RecyclerView) users.findViewById(R.id.recyclerview)).getAdapter());
    }

    @Test
    public void savedCredentialsLogInToTheJMR1140() throws Exception {
        HotspotStandIn device = hotspot.start("JMR1140");
        device.state.setProperty("password", "s3cret99");
        RuntimeEnvironment.getApplication().getSharedPreferences("default", 0).edit().putBoolean("default", false).commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("storage", 0).edit()
                .putString("username", "administrator").putString("password", "s3cret99").commit();
        Activity blocked = Robolectric.buildActivity(Activity_BlockedUsers.class).setup().get();
        rows(blocked, R.id.recyclerView_BlockedUsers, 1);
        RecyclerView list = rows(Robolectric.buildActivity(Activity_UsersConnected.class).setup().get(), R.id.recyclerview, 2);
        ((RecyclerViewHolder) list.findViewHolderForAdapterPosition(0)).blockbutton.performClick();
        confirm();
        ok("successfully blocked");
        assertTrue(device.blocked.containsKey(PHONE));
        // The password screen's current-password button is expected to show the SSID read from the
        // device in a dialog.
        Robolectric.buildActivity(Activity_Password.class).setup().get().findViewById(R.id.button_currentpass).performClick();
        dialogWith("Current SSID: JioFi_JMR1140_1A2B");
    }
}
