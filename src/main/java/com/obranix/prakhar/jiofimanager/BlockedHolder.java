/*
 * Holds the card's name text, MAC text and unblock button. It looks them up by id once in the
 * constructor, so BlockedAdapter can fill them on each bind without searching again.
 */
package com.obranix.prakhar.jiofimanager;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class BlockedHolder extends RecyclerView.ViewHolder {
    Button btnButton_unblock;
    TextView textView_blockedmac,textView_blockedname;
    BlockedHolder(View view) {
        super(view);
        textView_blockedmac = (TextView)view.findViewById(R.id.carditem_blockedmac);
        textView_blockedname = (TextView)view.findViewById(R.id.carditem_blockedname);
        btnButton_unblock = (Button)view.findViewById(R.id.button_unblockusers);
    }
}
