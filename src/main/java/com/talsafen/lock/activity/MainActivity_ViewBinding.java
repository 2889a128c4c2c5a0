/*
 * Looks up each required view in the inflated layout by id and assigns it to the matching
 * MainActivity field, after the base class binds its own views. findRequiredViewAsType fails with
 * an error naming the field if a view is missing or has the wrong type, so the layout must contain
 * all five ids.
 */
package com.talsafen.lock.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.talsafen.lock.R;

public class MainActivity_ViewBinding extends BaseNavBarActivity_ViewBinding {
    public MainActivity_ViewBinding(MainActivity target, View source) {
        super(target, source);

        target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tvStatus'", TextView.class);
        target.layoutTitle = Utils.findRequiredViewAsType(source, R.id.layout_title, "field 'layoutTitle'", LinearLayout.class);
        target.tvNearby = Utils.findRequiredViewAsType(source, R.id.tv_nearby, "field 'tvNearby'", TextView.class);
        target.progressbar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progressbar'", ProgressBar.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    }
}
