/*
 * Shows unlock records in a list. Each row binds one Log, taken from its ItemObject wrapper, into
 * the name text view of the item_log layout.
 */
package com.talsafen.lock.adapter;

import android.content.Context;

import com.talsafen.lock.R;
import com.talsafen.lock.model.Log;

import java.util.List;

/**
 * Unlock records: who, then the date and time.
 */
public class LogRecyclerAdapter extends ItemRecyclerAdapter<LogRecyclerAdapter.ItemObject> {

    public LogRecyclerAdapter(Context context, List<ItemObject> list, SimpleItemConfig config) {
        super(context, list, R.layout.item_log);
    }

    @Override
    protected void bind(ViewHolder holder, ItemObject item) {
        Log log = item.log;
        // Puts two spaces after the name, one space between the date and the hour, and a colon
        // between hour and minute, so the row reads as name, date, then time.
        holder.tvName.setText(log.getWho() + "  " + log.getMmdd() + " " + log.getHh() + ":" + log.getMm());
    }

    public static class ItemObject {
        public final Log log;

        public ItemObject(Log log) {
            this.log = log;
        }
    }
}
