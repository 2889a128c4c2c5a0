/*
 * Custom title bar view: each constructor inflates view_nav_bar into this layout, binds the child
 * views through NavBar_ViewBinding, then reads the navTitle attribute. Setting a title by
 * resource, by text or by a replacement TextView hides the logo image. The back image forwards its
 * clicks to onClick, which sends a Back key press through BackAction. A right-hand slot holds at
 * most one view supplied by the caller.
 */
package com.talsafen.lock.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talsafen.lock.R;
import com.cynevel.grandroid.actions.BackAction;

public class NavBar extends RelativeLayout {

    RelativeLayout mainLayout;
    LinearLayout subLayout;
    ImageView ivBack;
    ImageView ivLogo;
    RelativeLayout rightContainer;
    TextView tvTitle;
    ImageView ivManager;
    ImageView ivEdit;
    private String title;
    View rightView;

    public NavBar(Context context) {
        super(context);
        initView(context, null, 0, 0);
    }

    public NavBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0, 0);
    }

    public NavBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr, 0);
    }

    public NavBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs, defStyleAttr, defStyleRes);
    }

    private void applyTitle() {
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
    }

    public void showBackButton() {
        ivBack.setVisibility(View.VISIBLE);
    }

    /**
     * Only the navTitle attribute is read, and it is used as the title. If that attribute is absent
     * or empty, the title text is left as is and the logo stays visible.
     */
    protected void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // defStyleAttr and defStyleRes are passed through so that theme and style defaults for
        // NavBar can also supply navTitle.
        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.NavBar, defStyleAttr, defStyleRes);
        if (a != null) {
            int n = a.getIndexCount();
            // getIndexCount and getIndex cover only the attributes that actually have a value, so
            // when navTitle is absent, title stays null.
            for (int i = 0; i < n; i++) {
                int index = a.getIndex(i);
                switch (index) {
                    case R.styleable.NavBar_navTitle:
                        title = a.getString(index);
                        break;
                }

            }
            // Recycled after the loop, so the TypedArray must not be read past this point.
            a.recycle();
        }
        applyTitle();
    }

    protected void initView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Inflating with attachToRoot set to true adds the layout under this view and returns
        // this, so binding finds the children inside NavBar. It must run before readAttributes,
        // because applyTitle uses tvTitle and ivLogo.
        ButterKnife.bind(this, LayoutInflater.from(getContext()).inflate(R.layout.view_nav_bar, this, true));
        readAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    public View getRightView() {
        return rightView;
    }

    public TextView getTitleTextView() {
        return tvTitle;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // getContext() must be an Activity, since BackAction casts it to one.
                new BackAction(getContext()).execute();
                break;
        }
    }

    public void setDrawerLayout(DrawerLayout mDrawer) {
    }

    public void setRightView(View rightView) {
        // Clearing the container first keeps only the newest view in the right slot.
        rightContainer.removeAllViews();
        this.rightView = rightView;
        rightContainer.addView(this.rightView);
    }

    public void setTitle(int title) {
        tvTitle.setText(title);
        ivLogo.setVisibility(View.GONE);
    }

    public void setTitle(TextView tvTitle) {
        // Only the field is replaced, not the view in the layout: later setTitle and setTitleColor
        // calls act on the given TextView, while the inflated title stays on screen.
        this.tvTitle = tvTitle;
        ivLogo.setVisibility(View.GONE);
    }

    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
        ivLogo.setVisibility(View.GONE);
    }
    public void setTitleColor(int color){
        tvTitle.setTextColor(color);
    }


}
