/*
 * Shows one row per lock from the item_lock layout and turns a long press into a call to
 * onLongClickLock, which subclasses override to act on it.
 */
package com.talsafen.lock.adapter;

import android.content.Context;
import android.view.View;

import com.cynevel.grandroid.ble.controller.BleDevice;
import com.talsafen.lock.R;

import java.util.List;

/**
 * The nearby and saved locks; a long press on a row asks to remove its lock.
 */
public class BleDeviceRecyclerAdapter extends ItemRecyclerAdapter<BleDeviceRecyclerAdapter.ItemObject> {

    public BleDeviceRecyclerAdapter(Context context, List<ItemObject> list, SimpleItemConfig config) {
        super(context, list, R.layout.item_lock);
    }

    @Override
    protected void bind(ViewHolder holder, final ItemObject item) {
        holder.tvName.setText(item.name);
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                onLongClickLock(item);
                // Returning true consumes the long press, so the row's click listener does not
                // also fire.
                return true;
            }
        });
    }

    public void onLongClickLock(ItemObject itemObject) {
    }

    public static class ItemObject {
        public final BleDevice device;
        public final String name;
        public final String address;

        public ItemObject(BleDevice device, String name, String address) {
            this.device = device;
            this.name = name;
            this.address = address;
        }

        public ItemObject(BleDevice device) {
            // Name and address are read from the device once, when the item is built; the name can
            // be null for a device that reports none.
            this(device, device.getName(), device.getAddress());
        }
    }
}
