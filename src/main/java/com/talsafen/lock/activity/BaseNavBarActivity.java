/*
 * Base for the app's screens. It supplies the presenter named by the subclass's @UsingPresenter,
 * drives it through the activity lifecycle, and offers alert, loading, disconnect and safety-mode
 * dialogs. Presenters live in a static map keyed by class, so a singleton presenter outlives its
 * screens and is pointed at whichever screen last created or resumed it. A HomeWatcher turns home
 * and recent-apps presses into a presenter call. Dialog methods may be called from background
 * threads; they hop to the UI thread, so some return before the dialog exists.
 */
package com.talsafen.lock.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.cynevel.grandroid.mvp.UsingPresenter;
import com.talsafen.lock.R;
import com.talsafen.lock.model.Lock;
import com.talsafen.lock.presenter.BasePresenter;
import com.talsafen.lock.util.HomeWatcher;
import com.talsafen.lock.view.NavBar;
import com.talsafen.lock.view.SafetyModeDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * A screen with the nav bar and the presenter that @UsingPresenter names. Its dialogs may be asked
 * for from any thread; they are shown on the UI thread.
 */
public class BaseNavBarActivity<P extends BasePresenter> extends Activity {

    /**
     * Static, so it is shared by every screen; it is set when home or recent apps is pressed on
     * any of them.
     */
    public static boolean isClickHome;

    private static final String SAFETY_MODE = "safety_mode";

    /**
     * Holds singleton presenters for all screens, keyed by presenter class, and is locked on
     * itself inside getPresenter.
     */
    private static final Map<Class<?>, BasePresenter> presenters = new HashMap<>();

    NavBar navBar;
    protected Dialog disconnectDialog;
    private P presenter;
    private ProgressDialog loadingDialog;
    private SafetyModeDialog safetyModeDialog;
    private HomeWatcher homeWatcher;

    /**
     * One presenter per class unless singleton is false; its contract is this screen.
     */
    @SuppressWarnings("unchecked")
    public P getPresenter() {
        if (presenter == null) {
            // getAnnotation on getClass sees annotations of the runtime class, and of superclasses
            // only when they are @Inherited, which UsingPresenter is not. Each concrete screen
            // must therefore carry it, or using.singleton() throws NullPointerException.
            UsingPresenter using = getClass().getAnnotation(UsingPresenter.class);
            synchronized (presenters) {
                presenter = using.singleton() ? (P) presenters.get(using.value()) : null;
                if (presenter == null) {
                    try {
                        // newInstance needs a public no-argument constructor; any failure is
                        // rethrown as IllegalStateException.
                        presenter = (P) using.value().newInstance();
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                    if (using.singleton()) {
                        presenters.put(using.value(), presenter);
                    }
                }
            }
            // Points the presenter, possibly a shared one, at this screen; onResume repeats this
            // so a shared presenter talks to the screen in front.
            presenter.setContract(this);
        }
        return presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        homeWatcher = new HomeWatcher(this);
        homeWatcher.setListener(new HomeWatcher.OnHomeKeyListener() {
            @Override
            public void onHomeKey() {
                isClickHome = true;
                getPresenter().onHomePressed();
            }

            @Override
            public void onRecentApps() {
                // Recent apps is handled exactly like home.
                onHomeKey();
            }
        });
        homeWatcher.register();
        Bundle bundle = getIntent().getExtras();
        if (savedInstanceState != null) {
            // Copies the intent extras before merging, so the intent's own Bundle is left
            // unchanged; saved state goes in last and wins on equal keys. Extras {id: 1} with
            // saved {id: 2} reach the presenter as {id: 2}.
            bundle = bundle == null ? new Bundle() : new Bundle(bundle);
            bundle.putAll(savedInstanceState);
        }
        getPresenter().onActivityCreate(bundle);
        // A safety dialog that the system restored with this screen gets the screen's callback.
        if (getFragmentManager().findFragmentByTag(SAFETY_MODE) != null) showSafetyModeDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getPresenter().setContract(this);
        getPresenter().onActivityResume();
    }

    @Override
    protected void onPause() {
        getPresenter().onActivityPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        getPresenter().onActivityDestroy();
        homeWatcher.unregister();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Records whether the safety dialog is attached. The presenter can add its own keys, which
        // come back merged into the Bundle of the next onCreate.
        outState.putBoolean("IS_SAFETY_MODE", safetyModeDialog != null && safetyModeDialog.isAdded());
        getPresenter().onSaveInstanceState(outState);
    }

    public void initViews() {
    }

    public NavBar getNavBar() {
        return navBar;
    }

    public AlertDialog alert(String msg) {
        return alert(msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    public AlertDialog alert(String msg, DialogInterface.OnClickListener ok) {
        return alert(msg, true, ok);
    }

    public AlertDialog alert(String msg, boolean cancelable, DialogInterface.OnClickListener ok) {
        return show(new AlertDialog.Builder(this).setMessage(msg).setCancelable(cancelable)
                .setPositiveButton(R.string.alert_btn_confirm, ok));
    }

    public AlertDialog alert(String title, String msg, DialogInterface.OnClickListener ok,
                             DialogInterface.OnClickListener cancel) {
        return alert(title, msg, getString(R.string.alert_btn_confirm), ok, getString(R.string.cancel), cancel);
    }

    public AlertDialog alert(String title, String msg, String okText, DialogInterface.OnClickListener ok,
                             String cancelText, DialogInterface.OnClickListener cancel) {
        return show(new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
                .setPositiveButton(okText, ok).setNegativeButton(cancelText, cancel));
    }

    /**
     * Shows at once on the UI thread and returns the dialog; from another thread it is posted and
     * null is returned.
     */
    private AlertDialog show(final AlertDialog.Builder builder) {
        // On the UI thread the dialog is shown at once and returned. Otherwise showing is posted
        // and null comes back, so callers off the UI thread cannot keep the dialog.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return builder.show();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                builder.show();
            }
        });
        return null;
    }

    public void showLoadingDialog(String msg) {
        showLoadingDialog(msg, false);
    }

    public void showLoadingDialog(final String msg, final boolean cancelable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A single ProgressDialog is reused, so a second call changes the message and
                // cancelability of the one already showing.
                if (loadingDialog == null) {
                    loadingDialog = new ProgressDialog(BaseNavBarActivity.this);
                }
                loadingDialog.setMessage(msg);
                loadingDialog.setCancelable(cancelable);
                // Skipped once the screen is finishing.
                if (!isFinishing()) {
                    loadingDialog.show();
                }
            }
        });
    }

    public void hideLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    public void changeToActivity(Class<? extends Activity> cls, Bundle extras) {
        changeToActivity(cls, extras, 0);
    }

    public void changeToActivity(Class<? extends Activity> cls, Bundle extras, int flags) {
        Intent intent = new Intent(this, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.addFlags(flags);
        startActivity(intent);
    }

    /**
     * Says the lock is disconnected; OK leaves the screen. One such dialog at a time.
     */
    public void onDisconnect() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Already on the UI thread here, so runOnUiThread in hideLoadingDialog and show in
                // alert both run at once, and alert returns the real dialog to store.
                hideLoadingDialog();
                // At most one disconnect dialog is shown, and a finishing screen shows none.
                if (isFinishing() || (disconnectDialog != null && disconnectDialog.isShowing())) {
                    return;
                }
                // Not cancelable: the user must press OK, which closes the screen.
                disconnectDialog = alert(getString(R.string.disconnect), false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
            }
        });
    }

    public void disconnect() {
        // The presenter drops the connection before the screen finishes.
        getPresenter().disconnectDevice();
        finish();
    }

    /**
     * One safety dialog at a time; one that the system restored with the screen gets this
     * screen's callback.
     */
    public void showSafetyModeDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The callback reads the field only when a button is pressed, by which time it
                // holds the dialog assigned below.
                SafetyModeDialog.SafetyModeCallback callback = new SafetyModeDialog.SafetyModeCallback() {
                    @Override
                    public void onAccept() {
                        safetyModeDialog.dismiss();
                        onDialogClickDisconnect();
                    }

                    @Override
                    public void onReject() {
                        safetyModeDialog.dismiss();
                        onMuteAlarm();
                    }
                };
                // A dialog the system recreated with the screen has lost its callback, so this
                // screen's callback is attached to it. Otherwise a new dialog is shown only when
                // none is attached, giving one at a time.
                SafetyModeDialog restored = (SafetyModeDialog) getFragmentManager().findFragmentByTag(SAFETY_MODE);
                if (restored != null) {
                    safetyModeDialog = restored;
                    restored.setCallback(callback);
                } else if (safetyModeDialog == null || !safetyModeDialog.isAdded()) {
                    safetyModeDialog = SafetyModeDialog.newInstance(callback);
                    safetyModeDialog.show(getFragmentManager(), SAFETY_MODE);
                }
            }
        });
    }

    /**
     * Turns the current lock's auto-unlock off and saves it, then disconnects.
     */
    public void onDialogClickDisconnect() {
        Lock lock = getPresenter().getCurrentLock();
        lock.setNeedAutoUnlock(false);
        // The change is saved before disconnecting, so the lock stays without auto-unlock after
        // the connection closes.
        getPresenter().updateLock(lock);
        disconnect();
    }

    public void onMuteAlarm() {
        getPresenter().muteAlarm();
    }
}
