/*
 * Loads the router's status page once on a background thread and copies five values from its
 * elements into the detail TextViews on the UI thread. Three independent try blocks run in order.
 * The first fetches the page and finds the elements, the second reads their values and posts them
 * (or posts an error dialog), and the third stores the device model in the static
 * Activity_Details.devicemodel for other screens. A failure in one block does not stop the later
 * blocks.
 */
package com.obranix.prakhar.jiofimanager;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.TextView;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

class GetDetails extends Thread{

    Document document;
    Element elementBatteryPerc;
    Element clientsNum;
    Element batteryStatus;
    Element connectionTime;
    Element model;
    Element signal;
    public String bstatus;
    public String ctime;
    public String usersNum;
    public String battery;
    public String devicemodel;
    public String sstrength;
    /**
     * Posts go to the Looper of the thread that constructs this object, so it must be built on the
     * main thread.
     */
    Handler handler = new Handler();
    Activity activity;
    TextView batteryinfo;
    TextView users;
    TextView status;
    TextView time;
    TextView signalstrength;




    public GetDetails(){

    }
    public GetDetails(Activity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            document = Jsoup.connect("http://jiofi.local.html/#").timeout(5000).get();
            elementBatteryPerc = document.getElementById("batterylevel");
            clientsNum = document.getElementById("noOfClient");
            batteryStatus = document.getElementById("batterystatus");
            connectionTime = document.getElementById("ConnectionTime");
            signal = document.getElementById("signalstrength");

        }

        catch (IOException e){
            // After an IOException the document and elements stay null, so the next block throws
            // and the error dialog is shown.
            Log.e("Exception:", "Can not Connect");
        }


        try{
            // The values are read here on the worker thread, so the posted runnable only touches
            // views.
            battery = elementBatteryPerc.val();
            usersNum = clientsNum.val();
            bstatus = batteryStatus.val();
            ctime = connectionTime.val();
            sstrength = signal.val();



            handler.post(new Runnable(){
                public void run(){
                    batteryinfo = (TextView) activity.findViewById(R.id.textView_batteryPerc);
                    users = (TextView) activity.findViewById(R.id.textView_users);
                    status = (TextView) activity.findViewById(R.id.textView_batterystatus);
                    time = (TextView) activity.findViewById(R.id.textView_time);
                    signalstrength = (TextView) activity.findViewById(R.id.textView_signalstrength);

                    batteryinfo.setText(battery);
                    users.setText(usersNum);
                    status.setText(bstatus);
                    time.setText(ctime);
                    signalstrength.setText(sstrength);

                }
            });}

        catch (Exception e){
            // Any missing element or failed fetch ends in a dialog that cannot be cancelled; only
            // OK dismisses it.
            handler.post(new Runnable() {
                public void run() {
                    Log.e("Exception", "Data can not be fetched");
                    AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setMessage("Data can not be fetched")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
            AlertDialog dialog = alert.create();
            dialog.setTitle("Error");
            dialog.show();
                }
            });

        }

        // Runs even after the earlier failures; if the page was never fetched, document is null,
        // and the exception is only logged.
        try{
            model = document.getElementById("devicemodel");
            devicemodel = model.val();
            // A static field, so it is shared with every reader of Activity_Details.
            Activity_Details.devicemodel = devicemodel;
        }

        catch (Exception e){
            Log.e(e.toString()," " + "Can not get device model");

        }
    }
}
