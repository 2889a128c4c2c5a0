/*
 * Finds the three required views of the record layout by id and assigns them to RecordActivity's
 * fields after the base class binds its own. A missing id or a view of another type makes
 * findRequiredViewAsType fail with an error naming the field.
 */
package com.talsafen.lock.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.talsafen.lock.R;

public class RecordActivity_ViewBinding extends BaseNavBarActivity_ViewBinding {
    public RecordActivity_ViewBinding(RecordActivity target, View source) {
        super(target, source);

        target.tvLockName = Utils.findRequiredViewAsType(source, R.id.tv_lock_name, "field 'tvLockName'", TextView.class);
        target.layoutTitle = Utils.findRequiredViewAsType(source, R.id.layout_title, "field 'layoutTitle'", LinearLayout.class);
        target.recyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
    }
}
