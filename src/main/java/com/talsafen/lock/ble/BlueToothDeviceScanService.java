/*
 * Runs as a background service that is both the BLE library's listener and an EventBus subscriber.
 * ScanEvents turn the scanner on or off. Each scan result is added to the shared static controller
 * list unless its address is already there. While the app is in the background and no auto-unlock
 * connection is under way, a saved lock with auto-unlock whose RSSI reaches its threshold is
 * connected. When any connection comes up, BleProtocol is pointed at that device and status events
 * are posted. If the connection is the auto-unlock target, the background unlock runs and a
 * notification is posted.
 */
package com.talsafen.lock.ble;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.cynevel.grandroid.ble.GrandroidBle;
import com.cynevel.grandroid.ble.controller.BaseBleDevice;
import com.cynevel.grandroid.ble.controller.BleDevice;
import com.talsafen.lock.EzSetApplication;
import com.talsafen.lock.R;
import com.talsafen.lock.model.Lock;
import com.talsafen.lock.model.ScanEvent;
import com.talsafen.lock.model.ServiceEvent;
import com.talsafen.lock.presenter.MainPresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Scans for locks while asked to, keeps the scanned ones, reports the connection to BleProtocol
 * and unlocks a saved lock with auto-unlock when the phone comes near it in the background.
 */
public class BlueToothDeviceScanService extends Service implements GrandroidBle.BleListener {

    /**
     * Volatile, so a thread that reads the field sees each newly assigned list. Writers here
     * replace the whole list instead of adding to it, so a reader holding a reference iterates a
     * list that no longer changes.
     */
    public static volatile ArrayList<BaseBleDevice> bleControllers = new ArrayList<>();
    public static boolean isNeedSaveRssi;
    /**
     * Set when this service starts an auto-unlock connection and cleared on any disconnect. While
     * it is true, background scan results start no further connection.
     */
    public static boolean isConnecting;
    public static boolean isDisconnected;
    /**
     * Set once the auto-unlock notification has been posted; nothing in this class clears it.
     */
    public static boolean hasShowNotify;

    private static final HashMap<String, String> nickNameMap = new HashMap<>();
    /**
     * Bound to the main looper, so the delayed restart in pauseScanFewSec runs on the main thread
     * whichever thread called it.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds the last value from a ScanEvent. The delayed restart reads it, so a stop request that
     * arrives during the pause keeps the scanner off.
     */
    private static boolean needScan;

    /**
     * Reads the saved locks and the phone's MAC as the screens do.
     */
    private final MainPresenter store = new MainPresenter();
    /**
     * Address of the lock this service connected to for auto-unlock. It is cleared when that
     * connection comes up, so a later connection to the same lock, such as one started from the
     * list, does not unlock it.
     */
    private String autoUnlockAddress;

    public static HashMap<String, String> getNickNameMap() {
        return nickNameMap;
    }

    /**
     * Stops the scan and starts it again a few seconds later, if scanning is still wanted then.
     */
    public static void pauseScanFewSec() {
        GrandroidBle.getInstance().getDeviceScanner().stopScan();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example: a ScanEvent with isNeedScan false arriving 1 s after the pause sets
                // needScan to false, so at 3 s the scanner stays off.
                if (needScan) {
                    GrandroidBle.getInstance().getDeviceScanner().startScan();
                }
            }
        }, 3000);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered as the BLE listener so that scan results and connection changes reach this
        // service; onDestroy undoes both registrations in the reverse order.
        GrandroidBle.getInstance().setBleListener(this);
        EventBus.getDefault().register(this);
        // Registration comes first, so a ScanEvent posted in answer to Initialize already reaches
        // this service.
        EventBus.getDefault().post(new ServiceEvent(ServiceEvent.Status.Initialize));
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        GrandroidBle.getInstance().setBleListener(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanEvent(ScanEvent event) {
        needScan = event.isNeedScan();
        if (needScan) {
            GrandroidBle.getInstance().getDeviceScanner().startScan();
            EventBus.getDefault().post(new ServiceEvent(ServiceEvent.Status.Scanning));
        } else {
            GrandroidBle.getInstance().getDeviceScanner().stopScan();
        }
    }

    @Override
    public void onScanResult(BleDevice device, int rssi) {
        boolean known = false;
        for (BaseBleDevice controller : bleControllers) {
            // known ends true if any stored controller has the scanned address; the loop checks
            // every entry without stopping early.
            known |= controller.getAddress().equals(device.getAddress());
        }
        if (!known) {
            // A new list rather than an add: the lock list reads this one on its timer thread.
            ArrayList<BaseBleDevice> grown = new ArrayList<>(bleControllers);
            grown.add(device);
            bleControllers = grown;
        }
        // Auto-unlock is tried only while the app is in the background and no auto-unlock
        // connection is already under way.
        if (((EzSetApplication) getApplication()).isInBackground() && !isConnecting) {
            Lock lock = store.getLockByAddress(device.getAddress());
            // Needs a saved lock at this address, auto-unlock turned on, and a signal at least as
            // strong as the lock's threshold. RSSI is negative, so with a threshold of -60, a
            // reading of -55 passes and -65 does not.
            if (lock != null && lock.isNeedAutoUnlock() && rssi >= lock.getUnLockStrength()) {
                // Set before connect(), so scan results that arrive before the connection settles
                // do not start a second one.
                isConnecting = true;
                autoUnlockAddress = device.getAddress();
                EventBus.getDefault().post(new ServiceEvent(ServiceEvent.Status.Connecting));
                device.connect();
            }
        }
    }

    @Override
    public void onConnectionChange(BleDevice device, boolean connected) {
        BleProtocol protocol = BleProtocol.getInstance();
        if (connected) {
            isDisconnected = false;
            // The protocol gets the address, then the device, then is marked connected, all before
            // the status events go out. Subscribers reacting to DeviceReady therefore find it set
            // up.
            protocol.init(device.getAddress());
            protocol.setBleDevice(device);
            protocol.setIsConnected(true);
            EventBus.getDefault().post(new ServiceEvent(ServiceEvent.Status.Connected));
            EventBus.getDefault().post(new ServiceEvent(ServiceEvent.Status.DeviceReady));
            // Only the connection this service started for auto-unlock triggers the background
            // unlock.
            if (device.getAddress().equals(autoUnlockAddress)) {
                autoUnlockAddress = null;
                // Passes the stored phone MAC; the notification is posted only when
                // unLockBackground reports success.
                if (protocol.unLockBackground(store.getMacAddress())) {
                    notifyUnlocked(store.getLockByAddress(device.getAddress()));
                }
            }
        } else {
            isDisconnected = true;
            // Clearing isConnecting lets the next background scan result try auto-unlock again.
            isConnecting = false;
            EventBus.getDefault().post(new ServiceEvent(ServiceEvent.Status.Disconnected));
            protocol.setIsConnected(false);
        }
    }

    @Override
    public void onRssi(BleDevice device, int rssi) {
        // Every RSSI reading for the device goes to the protocol as its current signal.
        BleProtocol.getInstance().setCurrentRssi(rssi);
    }

    private void notifyUnlocked(Lock lock) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel with an id that already exists adds no second channel, so repeating
        // this call on each unlock is harmless. Channels and the channel-id Notification.Builder
        // need API 26 or later.
        manager.createNotificationChannel(new NotificationChannel("unlock", getString(R.string.app_name),
                NotificationManager.IMPORTANCE_HIGH));
        Notification notification = new Notification.Builder(this, "unlock")
                .setSmallIcon(R.drawable.unlock)
                .setContentTitle(lock.getLockName())
                .setContentText(getString(R.string.auto_unlocked))
                .setAutoCancel(true)
                .build();
        // Uses a fixed id of 1, so a later auto-unlock notification replaces the earlier one
        // instead of stacking.
        manager.notify(1, notification);
        hasShowNotify = true;
    }
}
