/*
 * Generic RecyclerView adapter: rows are inflated from one layout, subclasses fill each row in
 * bind, and each click is reported to onItemClick with the item and its current position. The list
 * is held by reference, and only setList notifies the view of a change.
 */
package com.talsafen.lock.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talsafen.lock.R;

import java.util.List;

/**
 * A list of rows, one layout each, with a click hook; the lists of the app build on it.
 */
public abstract class ItemRecyclerAdapter<T> extends RecyclerView.Adapter<ItemRecyclerAdapter.ViewHolder> {

    protected final Context context;
    private final int layout;
    private List<T> list;

    public ItemRecyclerAdapter(Context context, List<T> list, int layout) {
        this.context = context;
        this.list = list;
        this.layout = layout;
    }

    public List<T> getList() {
        // Returns the live list; changes made through it need a notify call before the view shows
        // them.
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The list must not be null.
        return list.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final T item = list.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item is the one captured at bind time, but the position is read at click
                // time and can be RecyclerView.NO_POSITION if the row was removed since.
                onItemClick(holder, holder.getAdapterPosition(), item);
            }
        });
        bind(holder, item);
    }

    protected abstract void bind(ViewHolder holder, T item);

    public void onItemClick(ViewHolder holder, int position, T item) {
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView tvName;

        public ViewHolder(View itemView) {
            super(itemView);
            // Every row layout must contain tv_name, or this field is null.
            tvName = itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * How the rows look; the plain rows need no setting.
     */
    public static class SimpleItemConfig {
    }
}
