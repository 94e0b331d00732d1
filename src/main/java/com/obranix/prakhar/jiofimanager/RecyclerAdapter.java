/*
 * Feeds the list of connected clients to a RecyclerView, with one cardview_users card per
 * DataModel. Each card's block button asks for confirmation and checks Wi-Fi through WifiCheck. It
 * then starts a BlockUnblock thread with that client's name and MAC and the shared progress
 * dialog, and logs the action to Firebase Analytics.
 */
package com.obranix.prakhar.jiofimanager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

/**
 * Binds the connected clients to their cards; each card's button blocks its client.
 */
public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {
    /**
     * An Activity rather than a plain Context, because the alert and progress dialogs built from
     * it need an activity window.
     */
    private Activity context;
    private FirebaseAnalytics mFirebaseAnalytics;
    ArrayList<DataModel> arrayList;
    /**
     * Used only to label the analytics event with the hotspot model.
     */
    String devicemodel;
    /**
     * One field serves all cards: each confirmed block replaces it with a new dialog, which is
     * handed to that block's BlockUnblock thread.
     */
    ProgressDialog progress;

    public RecyclerAdapter(ArrayList<DataModel> arrayList, Activity context, String devicemodel)
    {
        this.arrayList = arrayList;
        this.context = context;
        this.devicemodel = devicemodel;
    }
    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_users, parent, false);
        return new RecyclerViewHolder(view);
    }
    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        final DataModel model = arrayList.get(position);
        holder.name.setText(model.getName());
        holder.mac.setText(model.getMac());
        holder.ip.setText(model.getIp());
        holder.time.setText(model.getTime());
        holder.status.setText(model.getStatus());
        // The listener is set on every bind because holders are recycled; it captures the
        // DataModel of this position, so a reused card blocks the client it currently shows.
        holder.blockbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setMessage("Are you sure you want to block this user ?");
                alert.setCancelable(false).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });
                alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Wi-Fi is checked only after the user confirms, so a connection lost
                        // since the list loaded brings up the error dialog instead of starting a
                        // thread.
                        if(WifiCheck.wifiavailable(context)) {
                            progress = new ProgressDialog(context);
                            progress.setMessage("Saving changes..");
                            progress.show();
                            Thread thd = new BlockUnblock(model.getName(), model.getMac(), progress, context, "block");
                            thd.start();
                            // The event is logged as soon as the thread starts, before its outcome
                            // is known. For a client named Phone on JMR540, the item id reads
                            // Blocked: Phone||, then the MAC, then on JMR540.
                            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                            Bundle bundle = new Bundle();
                            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Blocked: "+model.getName()+"||"+model.getMac()+" on "+devicemodel);
                            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Blocked");
                            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Blocked User");
                            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                        }
                        else
                        {
                            AlertDialog.Builder alert = new AlertDialog.Builder(context);
                            alert.setMessage("No JioFi HotSpot is Connected").setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.cancel();
                                        }
                                    });
                            AlertDialog alertDialog = alert.create();
                            alertDialog.setTitle("Error");
                            alertDialog.show();
                        }
                    }
                });
                AlertDialog alertDialog = alert.create();
                alertDialog.setTitle("Block User");
                alertDialog.show();
            }
        });
    }
    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no cards instead of failing.
        return arrayList!=null ? arrayList.size() : 0;
    }
}
