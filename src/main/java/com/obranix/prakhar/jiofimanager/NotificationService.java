/*
 * Polls a local status page every five seconds while the "Userchoice" preference is on, and shows
 * an ongoing notification with battery level, charging state and client count. onCreate starts the
 * getdata worker thread. The worker fetches and parses the page, stores the values in the public
 * fields, then calls showNotification, which posts the notification under the fixed id 545412. The
 * volatile running flag is shared by the worker, showNotification and onDestroy: clearing it ends
 * the loop, and showNotification stops the service once running or the preference is false.
 */
package com.obranix.prakhar.jiofimanager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class NotificationService extends Service {
    PendingIntent pintent;
    NotificationManager notificationManager;
    public String usersNum;
    public String battery;
    public String ctime;
    public String bstatus;
    public String devicemodel;
    SharedPreferences notification;
    volatile boolean running;
    boolean check;
    Notification noti;
    Intent intent;
    Thread data;
    /**
     * c0_1 sits at index 0 and c0_100 at index 99, so showNotification indexes with the parsed
     * level minus one.
     */
    int[] icons = {
            R.drawable.c0_1,R.drawable.c0_2,R.drawable.c0_3,R.drawable.c0_4,R.drawable.c0_5,R.drawable.c0_6,R.drawable.c0_7,
            R.drawable.c0_8,R.drawable.c0_9,R.drawable.c0_10,R.drawable.c0_11,R.drawable.c0_12,R.drawable.c0_13,R.drawable.c0_14,
            R.drawable.c0_15,R.drawable.c0_16,R.drawable.c0_17,R.drawable.c0_18,R.drawable.c0_19,R.drawable.c0_20,R.drawable.c0_21,
            R.drawable.c0_22,R.drawable.c0_23,R.drawable.c0_24,R.drawable.c0_25,R.drawable.c0_26,R.drawable.c0_27,R.drawable.c0_28,
            R.drawable.c0_29,R.drawable.c0_30,R.drawable.c0_31,R.drawable.c0_32,R.drawable.c0_33,R.drawable.c0_34,R.drawable.c0_35,
            R.drawable.c0_36,R.drawable.c0_37,R.drawable.c0_38,R.drawable.c0_39,R.drawable.c0_40,R.drawable.c0_41,R.drawable.c0_42,
            R.drawable.c0_43,R.drawable.c0_44,R.drawable.c0_45,R.drawable.c0_46,R.drawable.c0_47,R.drawable.c0_48,R.drawable.c0_49,
            R.drawable.c0_50,R.drawable.c0_51,R.drawable.c0_52,R.drawable.c0_53,R.drawable.c0_54,R.drawable.c0_55,R.drawable.c0_56,
            R.drawable.c0_57,R.drawable.c0_58,R.drawable.c0_59,R.drawable.c0_60,R.drawable.c0_61,R.drawable.c0_62,R.drawable.c0_63,
            R.drawable.c0_64,R.drawable.c0_65,R.drawable.c0_66,R.drawable.c0_67,R.drawable.c0_68,R.drawable.c0_69,R.drawable.c0_70,
            R.drawable.c0_71,R.drawable.c0_72,R.drawable.c0_73,R.drawable.c0_74,R.drawable.c0_75,R.drawable.c0_76,R.drawable.c0_77,
            R.drawable.c0_78,R.drawable.c0_79,R.drawable.c0_80,R.drawable.c0_81,R.drawable.c0_82,R.drawable.c0_83,R.drawable.c0_84,
            R.drawable.c0_85,R.drawable.c0_86,R.drawable.c0_87,R.drawable.c0_88,R.drawable.c0_89,R.drawable.c0_90,R.drawable.c0_91,
            R.drawable.c0_92,R.drawable.c0_93,R.drawable.c0_94,R.drawable.c0_95,R.drawable.c0_96,R.drawable.c0_97,R.drawable.c0_98,
            R.drawable.c0_99,R.drawable.c0_100
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        intent = new Intent(this, Activity_Details.class);
        // Tapping the notification opens Activity_Details through this PendingIntent, which every
        // update reuses.
        pintent = PendingIntent.getActivity(this, 0, intent, 0);
        notification = getSharedPreferences("Notification", MODE_PRIVATE);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The worker starts only when the preference is on. Otherwise the service stays created
        // with running false and no thread.
        check = notification.getBoolean("Userchoice", true);
        if (check) {
            running = true;
            data = new Thread(new getdata(this));
            data.start();
        }
    }

    private synchronized void showNotification(String msg, String users) {

        // Re-reading the preference on every call means turning it off takes effect on the next
        // poll, which then stops the service.
        check = notification.getBoolean("Userchoice", true);

        //noinspection all
        if (running & check) {
                // The text before the first % is the level. For example, "57%" gives 57 and index
                // 56 (c0_57). A non-number or a level outside 1..100 throws here, and the worker's
                // catch turns that into running = false.
                int batteryperc = Integer.parseInt(battery.split("%")[0]);
                noti = new Notification.Builder(this)
                        .setTicker("JioFi Connected")
                        .setContentTitle("JioFi Connected")
                        .setContentText(msg + users)
                        .setSmallIcon(icons[batteryperc - 1])
                        .setOngoing(true)
                        .setContentIntent(pintent).getNotification();
                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                // The fixed id makes each poll replace the previous notification. onDestroy and
                // WifiReceiver cancel it with the same id.
                nm.notify(545412, noti);

        }else {
            // Reached after the worker cleared running or the preference is off. stopSelf leads to
            // onDestroy, which removes the notification.
            stopSelf();
        }
    }
    @Override
    public synchronized void onDestroy() {
        running = false;
        notificationManager.cancel(545412);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which reruns
        // onCreate and restarts polling.
        return START_STICKY;
    }

    final class getdata implements Runnable {
        Context context;

        getdata(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            int statuscode;


            // Any exception in a pass ends the loop by clearing running. This covers a timeout
            // past five seconds, a missing element, or a throw from showNotification.
            while (running) {
                try {
                    Connection.Response connect = Jsoup.connect("http://jiofi.local.html/#").method(Connection.Method.GET).timeout(5000).execute();
                    statuscode = connect.statusCode();
                    check = notification.getBoolean("Userchoice", true);
                    //noinspection all
                    if ((statuscode == 200 & check)) {
                        Element elementBatteryPerc = connect.parse().getElementById("batterylevel");
                        Element clientsNum = connect.parse().getElementById("noOfClient");
                        Element batteryStatus = connect.parse().getElementById("batterystatus");
                        Element connectionTime = connect.parse().getElementById("ConnectionTime");


                        battery = elementBatteryPerc.val();
                        usersNum = clientsNum.val();
                        bstatus = batteryStatus.val();
                        ctime = connectionTime.val();
                        showNotification("Battery:" + battery + " (" + bstatus + ")", " Users:" + usersNum);

                        // After this pause the loop tests running again, so onDestroy stops
                        // polling within one interval.
                        Thread.sleep(5000);
                    } else {
                        notificationManager.cancel(545412);
                        running = false;
                        // With running now false, this call takes showNotification's else branch
                        // and stops the service.
                        showNotification("", "");
                    }
                } catch (Exception e) {
                    Log.e("Exception:", "Can not Connect" + e);
                    running = false;
                }
            }

        }
    }
}
