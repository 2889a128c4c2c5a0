/*
 * Lists nearby BLE lock devices and connects to the one the user taps. While the screen is
 * resumed, a timer asks the presenter to refresh the list every 1.25 seconds, and updateDeviceList
 * swaps the new items into the adapter on the UI thread. A handler check runs every 15 seconds and
 * alerts the user when the list is still empty. Scanning starts only when the coarse location
 * permission is granted; otherwise the user is sent to the app's settings screen. startTimeout and
 * cancelTimeout bracket a connection attempt, and the timeoutPending flag they share decides
 * whether onDisconnect shows its dialog.
 */
package com.talsafen.lock.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talsafen.lock.R;
import com.talsafen.lock.adapter.BleDeviceRecyclerAdapter;
import com.talsafen.lock.ble.BlueToothDeviceScanService;
import com.talsafen.lock.model.ScanEvent;
import com.talsafen.lock.presenter.MainPresenter;
import com.cynevel.grandroid.ble.GrandroidBle;
import com.cynevel.grandroid.mvp.UsingPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

@UsingPresenter(MainPresenter.class)
public class MainActivity extends BaseNavBarActivity<MainPresenter> {

    TextView tvStatus;
    LinearLayout layoutTitle;
    TextView tvNearby;
    ProgressBar progressbar;

    /**
     * Recreated on every resume because a cancelled Timer cannot schedule again, and onPause
     * cancels it.
     */
    private Timer scanTimer;
    /**
     * Runs the single 5-second check of the latest startTimeout call; cancelTimeout stops it.
     */
    private Timer timeoutTimer;
    /**
     * True from startTimeout until cancelTimeout runs or the timeout alert is confirmed. While it
     * is true, onDisconnect shows no disconnect dialog.
     */
    private boolean timeoutPending;
    /**
     * Its list is what the 15-second check tests for emptiness.
     */
    private BleDeviceRecyclerAdapter deviceAdapter;
    RecyclerView recyclerView;
    /**
     * Cleared in onPause so that a 15-second check already queued does nothing while the screen is
     * hidden.
     */
    private boolean resumed = true;
    /**
     * Created in initViews; it posts and removes scanRunnable.
     */
    private Handler handler;
    /**
     * Built by startScan and posted by onResume and by itself; it stays null until the permission
     * has been granted once, so before that onResume posts no check.
     */
    private Runnable scanRunnable;

    // ── Permission onboarding ────────────────────────────────────────────────

    private void showLocationPermissionDialog(final Activity act) {
        // Confirming hands off to PermissionDialogListener, which opens the app's settings screen
        // shortly after.
        new AlertDialog.Builder(this)
                .setMessage("Please grant the location permission to use the lock")
                .setPositiveButton(R.string.alert_btn_confirm, new PermissionDialogListener(MainActivity.this, act))
                .show();
    }

    final void openSettingsForPermission(Activity act, boolean fromRedirect) {
        // Only on Android 6.0 (API 23) and later is the settings screen opened; on earlier
        // releases the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            openAppSettings();
        }
    }

    private void openAppSettings() {
        // Opens the system details screen for this package, where the user can grant the
        // permission by hand.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    // ── Permission gate ──────────────────────────────────────────────────────

    /**
     * Starts BLE scan only if ACCESS_COARSE_LOCATION is granted;
     * otherwise asks the user to grant it.
     */
    private void startScanIfPermitted() {
        // When the permission is missing the check has already shown the dialog, so nothing else
        // is done here.
        if (hasLocationPermission()) startScan();
    }

    private boolean hasLocationPermission() {
        // Has a side effect: a missing permission shows the permission dialog before false is
        // returned.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            showLocationPermissionDialog(this);
            return false;
        }
        return true;
    }

    // ── Adapter ──────────────────────────────────────────────────────────────

    private void confirmDelete(final BleDeviceRecyclerAdapter.ItemObject itemObject) {
        // Only the confirm button removes the lock, through the presenter; cancel just closes the
        // dialog.
        alert("", getString(R.string.delete), getString(R.string.alert_btn_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getPresenter().removeLockItem(itemObject);
                    }
                }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    private void setupRecyclerView() {
        //初始化adapter
        deviceAdapter = new BleDeviceRecyclerAdapter(this, new ArrayList<BleDeviceRecyclerAdapter.ItemObject>(),
                new BleDeviceRecyclerAdapter.SimpleItemConfig()) {

            @Override
            public void onItemClick(ViewHolder holder, int position, ItemObject item) {
                super.onItemClick(holder, position, item);
                getPresenter().connectDevice(item.device, item.address);
            }

            @Override
            public void onLongClickLock(final ItemObject itemObject) {
                super.onLongClickLock(itemObject);
                confirmDelete(itemObject);
            }
        };

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(deviceAdapter);
    }

    // ── Scanning ─────────────────────────────────────────────────────────────

    private void startScan() {
        // With no scanner, no scan starts but the 15-second check is still built. Clearing the
        // scanning flag first makes startScan begin even if the scanner still counts a scan as
        // running.
        if (GrandroidBle.getInstance().getDeviceScanner() != null) {
            GrandroidBle.getInstance().getDeviceScanner().setIsScanning(false); //reset
            GrandroidBle.getInstance().getDeviceScanner().startScan();
        }

        //15秒若掃不到任何的bluetooth 則顯示一個dialog
        scanRunnable = new Runnable() {
            @Override
            public void run() {
                // Each run decides when the next one happens: found devices requeue it at once, an
                // empty list waits for the alert to be dismissed.
                if (!resumed) return;

                // An empty list means nothing was found. Dismissing the alert schedules the next
                // check, in place of any that a resume queued meanwhile.
                if (deviceAdapter.getList().isEmpty()) {
                    //顯示dialog
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            alert(getString(R.string.scan_not_found), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    handler.removeCallbacks(scanRunnable);
                                    handler.postDelayed(scanRunnable, 1000 * 15);
                                }
                            });
                        }
                    });
                } else {
                    // For example, with one device listed the next check is queued 15000 ms from
                    // now, with no alert.
                    handler.postDelayed(scanRunnable, 1000 * 15);
                }
            }
        };
    }

    private void startScanTimer() {
        // The task runs on the Timer's own thread, not the UI thread: the first refresh comes
        // after 50 ms, then one every 1250 ms until onPause cancels it.
        scanTimer = new Timer();
        scanTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                getPresenter().refreshDeviceList();
            }
        }, 50, 1250);
    }

    @Override
    public void initViews() {
        // Applied before the layout is inflated so the layout's strings use the device's current
        // language.
        setLanguage(Locale.getDefault().getLanguage());
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        // Must follow ButterKnife.bind, which sets the recyclerView field this uses.
        setupRecyclerView();
        handler = new Handler();
    }

    // ── Timeout / state management ───────────────────────────────────────────

    public void cancelTimeout() {
        // Works even when startTimeout was never called, since a null timer is skipped. Clearing
        // timeoutPending lets onDisconnect show its dialog again.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer.purge();
        }
        timeoutPending = false;
        hideLoadingDialog();
        isClickHome = false;
    }

    public void setLanguage(String localeName) {
        // An empty language code leaves the locale unchanged; otherwise both the process default
        // locale and the base context's resources switch to it.
        if (localeName.equalsIgnoreCase("")) return;
        Locale locale = new Locale(localeName);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }

    public void updateDeviceList(final List<BleDeviceRecyclerAdapter.ItemObject> items) {
        // The copy is taken now, so the adapter gets the items as they were at this call even if
        // the caller changes its list later.
        final ArrayList<BleDeviceRecyclerAdapter.ItemObject> bleDevices = new ArrayList<>();
        bleDevices.addAll(items);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The progress bar stays visible while no device is listed and hides once any
                // device appears.
                progressbar.setVisibility(items == null || items.isEmpty() ? View.VISIBLE : View.GONE);
                deviceAdapter.setList(bleDevices);
            }
        });
    }

    public void startTimeout() {
        // Each call makes a new timer and replaces the reference; unless cancelTimeout runs within
        // 5 seconds, the timeout alert appears.
        timeoutPending = true;
        showLoadingDialog(null);
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 5 秒後，假設上一步沒有產出任何連線資訊，那就可以結束 loading 畫面並放棄連線了
                if (timeoutPending) {
                    // This check runs on the timer thread, so the alert is posted to the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingDialog();

                            // Confirming the alert clears the library's and the presenter's
                            // controllers, empties the list and cancels the connection.
                            alert(getString(R.string.timer_out), false, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    timeoutPending = false;
                                    GrandroidBle.getInstance().getControllers().clear();
                                    getPresenter().getBleControllers().clear();
                                    updateDeviceList(new ArrayList<BleDeviceRecyclerAdapter.ItemObject>());
                                    getPresenter().cancelConnection();
                                }
                            });
                        }
                    });
                }
            }
        }, 1000 * 5);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDialogClickDisconnect() {
        getPresenter().disconnectAndDisableAutoUnlock();
    }

    @Override
    public void onDisconnect() {
        // The loading dialog is hidden on every disconnect; the alert below is skipped while a
        // connection wait is pending or the activity is finishing.
        hideLoadingDialog();
        if (!timeoutPending && !isFinishing()) {
            // Any exception from building or showing the dialog is ignored.
            try {
                new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setMessage(getString(R.string.disconnect))
                        .setPositiveButton(R.string.alert_btn_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            } catch (Exception e) {}
        }
    }

    @Override
    public void onMuteAlarm() {
        super.onMuteAlarm();
        // After the base class handles the mute, the presenter continues routing with false.
        getPresenter().routeAfterConnect(false);
    }

    // ── Lifecycle ────────────────────────────────────────────────────────────

    @Override
    protected void onPause() {
        // Stops the empty-list check and the refresh timer and posts ScanEvent(false) to EventBus
        // subscribers; onResume undoes each step.
        resumed = false;
        if (handler != null && scanRunnable != null) handler.removeCallbacks(scanRunnable);
        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer.purge();
        }
        EventBus.getDefault().post(new ScanEvent(false));
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before anything is scheduled so the first check is not skipped.
        resumed = true;
        //only try start scan when location permission is granted
        startScanIfPermitted();
        // scanRunnable is still null if startScan has never run, so without the permission no
        // check is queued.
        if (handler != null && scanRunnable != null) {
            handler.postDelayed(scanRunnable, 1000 * 15);
        }
        // A new refresh timer each resume, since onPause cancelled the last one.
        startScanTimer();

        EventBus.getDefault().post(new ScanEvent(true));
    }

    public void startService(View view) {
        // Starts BlueToothDeviceScanService with an explicit intent; stopService below stops the
        // same service.
        startService(new Intent(this, BlueToothDeviceScanService.class));
    }

    public void stopService(View view) {
        stopService(new Intent(this, BlueToothDeviceScanService.class));
    }
}
