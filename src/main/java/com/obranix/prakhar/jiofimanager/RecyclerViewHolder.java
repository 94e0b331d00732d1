/*
 * Caches the views of one card row (name, mac, ip, time, status and a block button), looked up
 * once when the row is created. RecyclerView can then rebind recycled rows through these fields
 * without searching the layout again.
 */
package com.obranix.prakhar.jiofimanager;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class RecyclerViewHolder extends RecyclerView.ViewHolder{
    public TextView name;
    public TextView mac;
    public TextView ip;
    public TextView time;
    public TextView status;
    public Button blockbutton;

    public RecyclerViewHolder(View itemView) {
        super(itemView);
        name = (TextView) itemView.findViewById(R.id.carditem_name);
        mac = (TextView) itemView.findViewById(R.id.carditem_mac);
        ip = (TextView) itemView.findViewById(R.id.carditem_ip);
        time = (TextView) itemView.findViewById(R.id.carditem_time);
        status = (TextView) itemView.findViewById(R.id.carditem_status);
        blockbutton = (Button) itemView.findViewById(R.id.button_blockusers);
    }


}
