/*
 * Assigns SignalStrengthDialog's radio buttons, radio group and setup button by id from a source
 * view. Each lookup throws if the id is missing or if the view has a different type.
 */
package com.talsafen.lock.view;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talsafen.lock.R;

public class SignalStrengthDialog_ViewBinding implements Unbinder {


    public SignalStrengthDialog_ViewBinding(final SignalStrengthDialog target, View source) {
        View view;
        target.rbH = Utils.findRequiredViewAsType(source, R.id.rb_h, "field 'rbH'", RadioButton.class);
        target.rbM = Utils.findRequiredViewAsType(source, R.id.rb_m, "field 'rbM'", RadioButton.class);
        target.rbL = Utils.findRequiredViewAsType(source, R.id.rb_l, "field 'rbL'", RadioButton.class);
        target.rbGroup = Utils.findRequiredViewAsType(source, R.id.rb_group, "field 'rbGroup'", RadioGroup.class);
        view = Utils.findRequiredView(source, R.id.btn_setup, "field 'btnSetup' and method 'onClick'");
        target.btnSetup = Utils.castView(view, R.id.btn_setup, "field 'btnSetup'", Button.class);
        // Only the setup button gets a listener, and the radio buttons are bound as fields only.
        // The listener calls the no-argument onClick, so the clicked view is not passed on.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick();
            }
        });
    }

    @Override
    public void unbind() {
    }
}
