/*
 * Collects a device name, password and optional nickname for a lock, asks for confirmation, then
 * passes them to the presenter's login. A tap on the check row toggles a check mark, and the
 * connect button does nothing unless that mark is shown. The activity registers with EventBus in
 * initViews and unregisters in onDestroy. Service events either hide the loading dialog or report
 * a disconnect and close the screen. Every call to finish first asks the presenter to disconnect.
 */
package com.talsafen.lock.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talsafen.lock.Logger;
import com.talsafen.lock.R;
import com.talsafen.lock.model.ServiceEvent;
import com.talsafen.lock.presenter.ConnectFormPresenter;
import com.cynevel.grandroid.mvp.UsingPresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@UsingPresenter(ConnectFormPresenter.class)
public class ConnectFormActivity extends BaseNavBarActivity<ConnectFormPresenter> {

    TextView tvLockName;
    LinearLayout layoutTitle;
    EditText etDeviceName;
    EditText etPassword;
    EditText etNickName;
    LinearLayout layoutForm;
    ImageView ivCheck;
    LinearLayout layoutCheck;
    Button btnConnect;
    boolean checked;

    /**
     * Packs the values under the literal keys NAME and ADDRESS, so whatever reads this bundle must
     * use the same spellings.
     */
    public static Bundle newBundle(String name, String address) {
        Bundle bundle = new Bundle();
        bundle.putString("NAME", name);
        bundle.putString("ADDRESS", address);
        return bundle;
    }

    /**
     * Hides the loading dialog before the alert. OK closes the screen through finish, so the
     * connection is also dropped.
     */
    public void showUserFull() {
        hideLoadingDialog();
        alert(getString(R.string.connect_lock_user_full), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
    }

    public void setLockName(String lockName) {
        tvLockName.setText(lockName);
    }

    @Override
    public void finish() {
        // Requesting the disconnect before super.finish means every close path here, including the
        // alert buttons, drops the connection.
        getPresenter().requestDisconnect();
        super.finish();
    }

    @Override
    public void initViews() {
        super.initViews();
        setContentView(R.layout.activity_connect_form);
        // Binding must follow setContentView, because the view lookups search the inflated layout;
        // until then the view fields are null.
        ButterKnife.bind(this);

        getNavBar().setTitle(R.string.connect_nav_title);
        getNavBar().showBackButton();
        // Paired with the unregister in onDestroy, so the subscriber stays registered for the
        // whole life of the activity, including while it is in the background.
        EventBus.getDefault().register(this);
    }

    public void onClickNote() {
        // checked keeps the state from before the flip: shown becomes GONE, hidden becomes
        // VISIBLE. isShown is also false when a parent view is hidden.
        checked = ivCheck.isShown();
        ivCheck.setVisibility(checked ? View.GONE : View.VISIBLE);
    }

    public void onClick() {
        // Only proceeds while the check mark is shown
        checked = ivCheck.isShown();
        if (checked) {
            int msg;
            final String deviceName = etDeviceName.getText().toString();
            final String password = etPassword.getText().toString();
            // Spaces are stripped only for this test, so a name of "   " is rejected. The password
            // is not trimmed, so " " passes.
            if (TextUtils.isEmpty(deviceName.replace(" ", ""))) {
                msg = R.string.alert_name_empty;
            } else if (TextUtils.isEmpty(password)) {
                msg = R.string.alert_pwe_empty;
            } else {
                // The nickname is read when OK is tapped, not now, and may be empty. Cancel only
                // dismisses the dialog.
                alert(getString(R.string.connect_confirm_title), getString(R.string.connect_confirm_content),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                getPresenter().login(deviceName, password, etNickName.getText().toString());
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                // Skips the error alert below, which is reached only when one of the two checks
                // has set msg.
                return;
            }
            alert(getString(msg));
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * MAIN delivery runs the dialog calls on the UI thread, whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ServiceEvent event) {
        Logger.log("onMessageEvent from service Status:" + event.status);
        ServiceEvent.Status status = event.status;
        // Statuses other than DeviceReady and Disconnected are only logged.
        if (status == ServiceEvent.Status.DeviceReady) {
            hideLoadingDialog();
        } else if (status == ServiceEvent.Status.Disconnected) {
            hideLoadingDialog();
            // OK dismisses the dialog and then finishes, which also requests the disconnect.
            alert(getString(R.string.disconnect), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    finish();
                }
            });
        }
    }

}
