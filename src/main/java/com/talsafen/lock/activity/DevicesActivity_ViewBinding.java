/*
 * Binds the devices screen's list, the three radio buttons, their group and the setup button to
 * the activity's fields, after the base constructor has bound the navigation bar. Only the setup
 * button gets a handler, which calls onClickSetup. The power index it sends comes from rbGroup's
 * child order, not from the rbH, rbM and rbL fields. Each lookup is required and fails during
 * binding if the id is missing or the type differs.
 */
package com.talsafen.lock.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talsafen.lock.R;

public class DevicesActivity_ViewBinding extends BaseNavBarActivity_ViewBinding {

    public DevicesActivity_ViewBinding(final DevicesActivity target, View source) {
        super(target, source);
        View view;
        target.layoutTitle = Utils.findRequiredViewAsType(source, R.id.layout_title, "field 'layoutTitle'", LinearLayout.class);
        target.recyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
        target.rbH = Utils.findRequiredViewAsType(source, R.id.rb_h, "field 'rbH'", RadioButton.class);
        target.rbM = Utils.findRequiredViewAsType(source, R.id.rb_m, "field 'rbM'", RadioButton.class);
        target.rbL = Utils.findRequiredViewAsType(source, R.id.rb_l, "field 'rbL'", RadioButton.class);
        // Fetched once for both the field and the debounced click listener.
        view = Utils.findRequiredView(source, R.id.btn_setup, "field 'btnSetup' and method 'onClickSetup'");
        target.btnSetup = Utils.castView(view, R.id.btn_setup, "field 'btnSetup'", Button.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickSetup();
            }
        });
        // Bound after the listener is set, which causes no gap, since no click can arrive before
        // the constructor returns.
        target.rbGroup = Utils.findRequiredViewAsType(source, R.id.rb_group, "field 'rbGroup'", RadioGroup.class);
    }
}
