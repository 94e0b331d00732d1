package com.obranix.prakhar.jiofimanager;

import static com.obranix.prakhar.jiofimanager.HotspotRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

/** The status notification and the Wi-Fi receiver that starts and stops it. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    @Rule
    public HotspotRule hotspot = new HotspotRule();

    /**
     * Both tests read notifications by id through this shadow of the application's
     * NotificationManager, so they never need the service instance.
     */
    static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void notificationShowsBatteryAndUsersUntilSwitchedOff() throws Exception {
        hotspot.start("JMR1140").state.setProperty("battery", "42");
        ServiceController<NotificationService> controller = Robolectric.buildService(NotificationService.class).create();
        // The service posts its notification after fetching the device page, not during create(),
        // so the test polls before reading it.
        waitFor(() -> notifications().getNotification(545412) != null);
        Notification notification = notifications().getNotification(545412);
        assertEquals("Battery:42% (Discharging) Users:2", shadowOf(notification).getContentText().toString());
        // The test expects the small icon to be the drawable named after the battery percentage:
        // 42 gives c0_42.
        assertEquals(R.drawable.c0_42, notification.getSmallIcon().getResId());
        assertEquals(Notification.FLAG_ONGOING_EVENT, notification.flags & Notification.FLAG_ONGOING_EVENT);

        // Setting Userchoice to false in the "Notification" preferences is the only trigger here,
        // so this expects the running service to notice the change on its own and stop.
        controller.get().getSharedPreferences("Notification", 0).edit().putBoolean("Userchoice", false).apply();
        waitFor(() -> shadowOf(controller.get()).isStoppedBySelf());
        assertNull(notifications().getNotification(545412));
        controller.destroy();
    }

    /**
     * Builds a Wi-Fi NetworkInfo whose detailed state and isConnected flag agree, then sends
     * NETWORK_STATE_CHANGED_ACTION. Idling the main looper afterwards makes registered receivers
     * run before the caller asserts.
     */
    static void broadcast(boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wifiReceiverStartsTheServiceOnConnectAndStopsItOnDisconnect() {
        Application app = RuntimeEnvironment.getApplication();
        broadcast(true);
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).notify(545412, new Notification());
        broadcast(false);
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(notifications().getNotification(545412));
    }
}
