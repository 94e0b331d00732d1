/*
 * Shows a list of blocked devices as cards, each with its name and MAC, and lets the user unblock
 * one. Holders come from BlockedHolder and are filled from the list and context passed to the
 * constructor. Pressing a card's unblock button opens a confirmation dialog. On "Yes", WifiCheck
 * decides the path: if it passes, a progress dialog is shown, a BlockUnblock thread is started
 * with the "unblock" action, and a Firebase select-content event is logged; otherwise an error
 * dialog is shown instead.
 */
package com.obranix.prakhar.jiofimanager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class BlockedAdapter extends RecyclerView.Adapter<BlockedHolder> {
    private Context context;
    private FirebaseAnalytics mFirebaseAnalytics;
    ArrayList<BlockedData> arrayList;
    /**
     * Shared by every row and replaced each time "Yes" is pressed, so it only refers to the most
     * recent progress dialog.
     */
    ProgressDialog progress;
    public BlockedAdapter(ArrayList<BlockedData> arrayList, Context context)
    {
        this.arrayList = arrayList;
        this.context=context;
    }
    @Override
    public BlockedHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_blocked,parent,false);
        return new BlockedHolder(view);
    }
    @Override
    public void onBindViewHolder(BlockedHolder holder, int position) {
        // Final so the anonymous click listeners can capture it; each listener keeps the row data
        // it was bound with.
        final BlockedData model = arrayList.get(position);
        holder.textView_blockedname.setText(model.getName());
        holder.textView_blockedmac.setText(model.getMac());
        holder.btnButton_unblock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setMessage("Are you sure you want to unblock this user ?");
                // Not cancelable, so back or an outside tap cannot close the dialog; only "Cancel"
                // or "Yes" can.
                alert.setCancelable(false).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });
                alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Checked when "Yes" is pressed rather than when the card is bound, so the
                        // connection state is current at that moment.
                        if(WifiCheck.wifiavailable(context)) {
                            progress = new ProgressDialog(context);
                            progress.setMessage("Saving changes..");
                            progress.show();
                            // The thread gets the open progress dialog and the context along with
                            // the row's name and MAC; the last argument picks the unblock action.
                            Thread thd = new BlockUnblock(model.getName(), model.getMac(), progress, context, "unblock");
                            thd.start();
                            mFirebaseAnalytics =FirebaseAnalytics.getInstance(context);
                            Bundle bundle = new Bundle();
                            // Name and MAC are joined with "||", so a device named Phone is logged
                            // as "Unblocked: Phone||" followed by its MAC.
                            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Unblocked: "+model.getName()+"||"+model.getMac());
                            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Unblocked");
                            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Unblocked User");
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
                alertDialog.setTitle("Unblock User");
                alertDialog.show();
            }
        });
    }
    @Override
    public int getItemCount() {
        return arrayList!=null ? arrayList.size() : 0; // 0 when there is no list
    }
}
