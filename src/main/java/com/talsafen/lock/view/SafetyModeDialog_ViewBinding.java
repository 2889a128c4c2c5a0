/*
 * Assigns SafetyModeDialog's two text views, two buttons and timeout layout from the inflated view
 * by id when onCreateView calls ButterKnife.bind. A missing id or a wrong view type throws at bind
 * time, so the layout must contain all five.
 */
package com.talsafen.lock.view;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talsafen.lock.R;

public class SafetyModeDialog_ViewBinding implements Unbinder {


    public SafetyModeDialog_ViewBinding(final SafetyModeDialog target, View source) {
        View view;
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvSubtitle = Utils.findRequiredViewAsType(source, R.id.tv_subtitle, "field 'tvSubtitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'onClick'");
        target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", Button.class);
        // Both buttons share the dialog's onClick, which tells them apart by view id. Debouncing
        // keeps a fast double tap from advancing the two-step choice twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_right, "field 'btnRight' and method 'onClick'");
        target.btnRight = Utils.castView(view, R.id.btn_right, "field 'btnRight'", Button.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.layoutTimeout = Utils.findRequiredViewAsType(source, R.id.layout_timeout, "field 'layoutTimeout'", LinearLayout.class);
    }

    @Override
    public void unbind() {
    }
}
