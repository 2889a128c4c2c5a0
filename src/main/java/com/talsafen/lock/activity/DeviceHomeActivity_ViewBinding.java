/*
 * Looks up the device home views, stores them in the activity's fields and routes taps, after the
 * base constructor has bound the navigation bar. The lock status, battery and signal icons all go
 * to onClick(View) with the tapped view, and the id switch there decides what happens. The signal
 * row goes to onClickSignal. The auto-unlock switch is only bound here; its listener is set in
 * initViews(Lock). Every lookup is required and fails during binding if the id is absent or the
 * type differs, and clicks pass through ButterKnife's debouncing listener.
 */
package com.talsafen.lock.activity;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talsafen.lock.R;

public class DeviceHomeActivity_ViewBinding extends BaseNavBarActivity_ViewBinding {

    public DeviceHomeActivity_ViewBinding(final DeviceHomeActivity target, View source) {
        super(target, source);
        View view;
        target.tvLockName = Utils.findRequiredViewAsType(source, R.id.tv_lock_name, "field 'tvLockName'", TextView.class);
        target.layoutTitle = Utils.findRequiredViewAsType(source, R.id.layout_title, "field 'layoutTitle'", LinearLayout.class);
        // Fetched once so the same view receives both the field and the listener.
        view = Utils.findRequiredView(source, R.id.iv_lock_status, "field 'ivLockStatus' and method 'onClick'");
        target.ivLockStatus = Utils.castView(view, R.id.iv_lock_status, "field 'ivLockStatus'", ImageView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Passing the tapped view lets onClick pick the action by its id.
                target.onClick(p0);
            }
        });
        target.layoutLock = Utils.findRequiredViewAsType(source, R.id.layout_lock, "field 'layoutLock'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.iv_battery, "field 'ivBattery' and method 'onClick'");
        target.ivBattery = Utils.castView(view, R.id.iv_battery, "field 'ivBattery'", ImageView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.switchAutoUnlock = Utils.findRequiredViewAsType(source, R.id.switch_auto_unlock, "field 'switchAutoUnlock'", SwitchCompat.class);
        view = Utils.findRequiredView(source, R.id.iv_signal_strength, "field 'ivSignalStrength' and method 'onClick'");
        target.ivSignalStrength = Utils.castView(view, R.id.iv_signal_strength, "field 'ivSignalStrength'", ImageView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Reaches onClick, which does nothing for this id; the refresh comes from the
                // signal row below.
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_signal, "field 'layoutSignal' and method 'onClickSignal'");
        target.layoutSignal = Utils.castView(view, R.id.layout_signal, "field 'layoutSignal'", LinearLayout.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Triggers an immediate signal refresh.
                target.onClickSignal();
            }
        });
    }
}
