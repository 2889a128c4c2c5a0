/*
 * Assigns NavBar's view fields from the inflated layout by id and is instantiated by
 * ButterKnife.bind in NavBar.initView. Each required lookup throws IllegalStateException naming
 * the field if the id is missing, and each cast checks the view's type, so the layout must contain
 * all of these ids with matching types.
 */
package com.talsafen.lock.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talsafen.lock.R;

public class NavBar_ViewBinding implements Unbinder {


    public NavBar_ViewBinding(final NavBar target, View source) {
        View view;
        view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
        target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
        // DebouncingOnClickListener drops clicks that arrive before its posted re-enable runs, so
        // a rapid double tap on the back image sends one Back press, not two.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.ivLogo = Utils.findRequiredViewAsType(source, R.id.iv_logo, "field 'ivLogo'", ImageView.class);
        target.rightContainer = Utils.findRequiredViewAsType(source, R.id.layout_right, "field 'rightContainer'", RelativeLayout.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.mainLayout = Utils.findRequiredViewAsType(source, R.id.main_layout, "field 'mainLayout'", RelativeLayout.class);
        target.subLayout = Utils.findRequiredViewAsType(source, R.id.sub_layout, "field 'subLayout'", LinearLayout.class);
        target.ivManager = Utils.findRequiredViewAsType(source, R.id.iv_manager, "field 'ivManager'", ImageView.class);
        target.ivEdit = Utils.findRequiredViewAsType(source, R.id.iv_edit, "field 'ivEdit'", ImageView.class);
    }

    @Override
    public void unbind() {
    }
}
