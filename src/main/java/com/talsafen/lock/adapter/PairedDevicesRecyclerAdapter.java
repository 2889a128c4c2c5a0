/*
 * Lists a lock's users by name. One edit-mode flag shows or hides the delete button on every row
 * at once. A click on a delete button passes the row's current position and its item to
 * onClickDeleteDevice, which has an empty body here, so a subclass supplies the action.
 */
package com.talsafen.lock.adapter;

import android.content.Context;
import android.view.View;

import com.talsafen.lock.R;
import com.talsafen.lock.model.Device;

import java.util.List;

/**
 * The lock's users; in edit mode each row shows its delete button.
 */
public class PairedDevicesRecyclerAdapter extends ItemRecyclerAdapter<PairedDevicesRecyclerAdapter.ItemObject> {

    /**
     * Read in bind, so a change only shows once the rows are bound again; setEditMode does that.
     */
    private boolean editMode;

    public PairedDevicesRecyclerAdapter(Context context, List<ItemObject> list, SimpleItemConfig config) {
        super(context, list, R.layout.item_user);
    }

    @Override
    protected void bind(final ViewHolder holder, final ItemObject item) {
        holder.tvName.setText(item.device.getName());
        View delete = holder.itemView.findViewById(R.id.btn_delete);
        // GONE rather than INVISIBLE, so outside edit mode the button takes no space in the row.
        delete.setVisibility(editMode ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the click happens, not when the row was bound, so it
                // stays right after rows above it are added or removed. It is
                // RecyclerView.NO_POSITION (-1) if the row has left the adapter.
                onClickDeleteDevice(holder.getAdapterPosition(), item);
            }
        });
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Rebinds every row so that each delete button's visibility follows the new flag.
        notifyDataSetChanged();
    }

    public void onClickDeleteDevice(int position, ItemObject item) {
    }

    public static class ItemObject {
        public final Device device;

        public ItemObject(Device device) {
            this.device = device;
        }
    }
}
