/*
 * Shows the state of a connected lock: its name, a lock icon, battery and signal icons, and an
 * auto-unlock switch, with the presenter pushing updates through the public setters.
 * initViews(Lock) inflates and binds the layout, so setters that touch views need it to have run
 * first. Between onResume and onStop, a Timer asks the presenter for a signal refresh every 3
 * seconds and the activity receives service events. A Disconnected event raises an alert whose OK
 * finishes the screen, and finish asks the presenter to disconnect and return home.
 */
package com.talsafen.lock.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talsafen.lock.Logger;
import com.talsafen.lock.R;
import com.talsafen.lock.model.Lock;
import com.talsafen.lock.model.ServiceEvent;
import com.talsafen.lock.model.SignalStrength;
import com.talsafen.lock.presenter.DeviceHomePresenter;
import com.cynevel.grandroid.mvp.UsingPresenter;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;

@UsingPresenter(value = DeviceHomePresenter.class, singleton = false)
public class DeviceHomeActivity extends BaseNavBarActivity<DeviceHomePresenter> {
    /**
     * Replaced on each onResume and cancelled in onStop; null until the first resume.
     */
    private Timer timer;
    /**
     * Chooses the lock icon and is passed to the presenter when that icon is tapped.
     */
    private boolean connected = false;
    TextView tvLockName;
    LinearLayout layoutTitle;
    ImageView ivLockStatus;
    RelativeLayout layoutLock;
    ImageView ivBattery;
    SwitchCompat switchAutoUnlock;
    ImageView ivSignalStrength;
    LinearLayout layoutSignal;

    public static Bundle newBundle(boolean isConnected) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("IS_CONNECTED", isConnected);
        return bundle;
    }

    // Asks the presenter to refresh every 3 seconds
    private void startTimer() {
        // A cancelled Timer cannot be reused, so each start builds a new one. A resume after a
        // pause without a stop cancels the previous one here; otherwise onStop cancels it.
        if (timer != null) timer.cancel();
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, not the UI thread, so anything this
                // triggers that touches views has to post back, as setSignalStrength does.
                getPresenter().refreshRssi();
            }
        };
        // The first run comes after 3000 ms, then the task repeats every 3000 ms with fixed delay,
        // so a late run pushes later ones back.
        timer.schedule(task, 3000, 3000);
    }


    public void showTimeout() {
        hideLoadingDialog();
        // OK only dismisses; the screen stays open.
        alert(getString(R.string.timer_out), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
    }

    public void showErrorAndDisconnect(int msg) {
        // OK calls disconnect() rather than finish, and the loading dialog is left as it is.
        alert(getString(msg), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                disconnect();
            }
        });
    }

    public void setBatteryLevel(long batteryData) {
        // Thresholds for the high and medium battery icons
        long high = Long.parseLong("0C9B", 16);
        long medium = Long.parseLong("0C2C", 16);
        // Both tests are strict, so a reading equal to high gets the medium icon and a reading
        // equal to medium gets the low icon.
        if (batteryData > high) {
            ivBattery.setImageResource(R.drawable.power_h);
        } else if (batteryData > medium && batteryData <= high) {
            ivBattery.setImageResource(R.drawable.power_m);
        } else ivBattery.setImageResource(R.drawable.power_low);

    }

    /**
     * setConnected and setConnectedState do the same thing. Neither posts to the UI thread, so
     * callers must already be on it, because updateLockStatus changes an ImageView.
     */
    public void setConnected(boolean connected) {
        this.connected = connected;
        updateLockStatus();
    }

    public void dismissDisconnectDialog() {
        // disconnectDialog is assigned only in onMessageEvent here, so it stays null until a
        // Disconnected event has arrived.
        if (disconnectDialog != null) {
            disconnectDialog.dismiss();
        }
    }

    public void setSignalStrength(int strength) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The comparisons are strict: a strength equal to L's value shows wifi3, and one
                // equal to M's value shows wifi2.
                if (strength > SignalStrength.L.getStrength()) {
                    ivSignalStrength.setImageResource(R.drawable.wifi4);
                } else if (strength > SignalStrength.M.getStrength()) {
                    ivSignalStrength.setImageResource(R.drawable.wifi3);
                } else {
                    ivSignalStrength.setImageResource(R.drawable.wifi2);
                }
            }
        });
    }

    public void showManagerView(final boolean auth) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With auth false nothing changes, so a view set earlier stays. Each true call
                // inflates and sets a fresh view.
                if (auth) {
                    View view = LayoutInflater.from(DeviceHomeActivity.this).inflate(R.layout.view_manager, null);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            changeToActivity(DevicesActivity.class, null);
                        }
                    });
                    getNavBar().setRightView(view);
                }
            }
        });
    }

    public void updateLockStatus() {
        // true shows the locked drawable and false the unlock drawable.
        ivLockStatus.setImageResource(connected ? R.drawable.locked : R.drawable.unlock);
    }

    public void setConnectedState(boolean connected) {
        this.connected = connected;
        updateLockStatus();
    }

    @Override
    public void finish() {
        // Asked before super.finish so that closing by any route, including the disconnect alert,
        // goes through the presenter.
        getPresenter().disconnectAndReturnHome();
        super.finish();
    }

    /**
     * Not an override of the no-argument initViews; it receives the Lock to display.
     */
    public void initViews(Lock lock) {
        setContentView(R.layout.activity_device_home);
        ButterKnife.bind(this);

        getNavBar().setTitle(R.string.home_nav_title);
        getNavBar().showBackButton();

        tvLockName.setText(lock.getLockName());
        // The checked state is set before the listener is attached, so loading the stored value
        // does not call setAutoUnlock.
        switchAutoUnlock.setChecked(lock.isNeedAutoUnlock());
        switchAutoUnlock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                getPresenter().setAutoUnlock(b);
            }
        });

    }


    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_signal_strength:
                break;
            case R.id.iv_battery:
                break;
            case R.id.iv_lock_status:
                // Only the lock icon acts; signal and battery taps reach this switch but do
                // nothing.
                getPresenter().setLockState(connected);
                break;
            default:
                break;
        }
    }

    public void onClickSignal() {
        // An immediate refresh on the UI thread, in addition to the timed ones.
        getPresenter().refreshRssi();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ServiceEvent event) {
        Logger.log("onMessageEvent from service Status:" + event.status);
        ServiceEvent.Status status = event.status;
        if (status == ServiceEvent.Status.Disconnected) {
            hideLoadingDialog();
            // Kept so dismissDisconnectDialog can close it. A later Disconnected event replaces
            // the reference with the new dialog.
            disconnectDialog = alert(getString(R.string.disconnect), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    finish();
                }
            });
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        startTimer();
        // onStop unregisters, so coming back from the stopped state registers again. After a pause
        // without a stop the activity is still registered, and the check keeps EventBus from
        // rejecting a second register.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        if (null != timer) {
            timer.cancel();
            // purge drops the cancelled task from the queue. The cancelled Timer stays in the
            // field until startTimer replaces it.
            timer.purge();
        }
        // Events posted while the screen is stopped, such as Disconnected, are not delivered to
        // it.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

}
