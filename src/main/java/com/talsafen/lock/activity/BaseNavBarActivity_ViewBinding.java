package com.talsafen.lock.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talsafen.lock.R;
import com.talsafen.lock.view.NavBar;

/**
 * Binds the nav bar that every screen's layout holds; the screens' bindings add their own views.
 */
public class BaseNavBarActivity_ViewBinding implements Unbinder {

    public BaseNavBarActivity_ViewBinding(BaseNavBarActivity target, View source) {
        target.navBar = Utils.findRequiredViewAsType(source, R.id.nav_bar, "field 'navBar'", NavBar.class);
    }

    @Override
    public void unbind() {
    }
}
