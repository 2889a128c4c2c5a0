/*
 * Looks up the connect form's views in the inflated layout, stores them in the activity's fields
 * and attaches its two click handlers, after the base constructor has bound the navigation bar
 * views. Each lookup is required, so a missing id or a view of the wrong type fails during binding
 * with a message naming the field. Clicks pass through ButterKnife's debouncing listener, which
 * ignores further clicks until a reset posted after the first one has run.
 */
package com.talsafen.lock.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talsafen.lock.R;

public class ConnectFormActivity_ViewBinding extends BaseNavBarActivity_ViewBinding {

    public ConnectFormActivity_ViewBinding(final ConnectFormActivity target, View source) {
        super(target, source);
        View view;
        target.tvLockName = Utils.findRequiredViewAsType(source, R.id.tv_lock_name, "field 'tvLockName'", TextView.class);
        target.layoutTitle = Utils.findRequiredViewAsType(source, R.id.layout_title, "field 'layoutTitle'", LinearLayout.class);
        target.etDeviceName = Utils.findRequiredViewAsType(source, R.id.et_device_name, "field 'etDeviceName'", EditText.class);
        target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
        target.etNickName = Utils.findRequiredViewAsType(source, R.id.et_nick_name, "field 'etNickName'", EditText.class);
        target.layoutForm = Utils.findRequiredViewAsType(source, R.id.layout_form, "field 'layoutForm'", LinearLayout.class);
        target.ivCheck = Utils.findRequiredViewAsType(source, R.id.iv_check, "field 'ivCheck'", ImageView.class);
        // The row is fetched once and used both for the field and for the listener, so the whole
        // check row is the tap area.
        view = Utils.findRequiredView(source, R.id.layout_check, "field 'layoutCheck' and method 'onClickNote'");
        target.layoutCheck = Utils.castView(view, R.id.layout_check, "field 'layoutCheck'", LinearLayout.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Toggles the check mark that gates the connect button.
                target.onClickNote();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_connect, "field 'btnConnect' and method 'onClick'");
        target.btnConnect = Utils.castView(view, R.id.btn_connect, "field 'btnConnect'", Button.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Runs the validation and confirmation flow.
                target.onClick();
            }
        });
    }
}
