/*
 * Drives the lock's home screen over a Bluetooth link. On creation it recovers the current lock if
 * needed, installs one reply listener and starts a pairing handshake. It then turns each hex reply
 * from the lock into view updates and follow-up requests, and replies chain the session along: a
 * 0306 reply asks for power status, a 0C reply shows battery and enters admin mode, a 0D reply
 * sets the admin flag and exits admin mode, a 0E reply asks for lock status, and a 14 reply shows
 * the connection state. The same listener is reattached on resume and fed by onReceiveDataEvent,
 * and the isPairing flag links the handshake to its five-second timeout.
 */
package com.talsafen.lock.presenter;

import android.content.Intent;
import android.os.Bundle;

import com.talsafen.lock.EzSetApplication;
import com.talsafen.lock.Logger;
import com.talsafen.lock.R;
import com.talsafen.lock.activity.BaseNavBarActivity;
import com.talsafen.lock.activity.DeviceHomeActivity;
import com.talsafen.lock.activity.MainActivity;
import com.talsafen.lock.ble.BleProtocol;
import com.talsafen.lock.ble.BlueToothDeviceScanService;
import com.talsafen.lock.model.Lock;
import com.talsafen.lock.model.ReceiveDataEvent;

import java.util.Timer;
import java.util.TimerTask;

public class DeviceHomePresenter extends BasePresenter<DeviceHomeActivity> {
    /**
     * Set only by a 0D reply: true when that reply is exactly 0D09, and passed on to
     * showManagerView.
     */
    boolean isAdmin = false;
    /**
     * Created in onActivityCreate only when a BLE object exists. onActivityResume and
     * onReceiveDataEvent reuse this one instance, so every path handles replies the same way.
     */
    private BleProtocol.OnReceiveDataListener receiveListener;
    /**
     * Shared timer for the pairing timeout. startPairing schedules on it, while the 300 ms start
     * delay runs on a fresh Timer each call.
     */
    private Timer pairTimer = new Timer();
    /**
     * True from the moment exitPairMode is sent until a 0D reply arrives. The timeout task reads
     * it after 5000 ms to decide whether to call showTimeout.
     */
    private boolean isPairing = false;

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        //如果currentLock是null，從address裡面找回來
        if (getCurrentLock() == null) {
            // When no lock is selected, the address held by the BleProtocol singleton is matched
            // against the stored locks. With no match the screen is finished.
            Lock lock = getLockByAddress(BleProtocol.getInstance().getDeviceAddress());
            if (lock != null) {
                getConfigModel().setCurrentLock(lock);
            } else {
                Logger.log("current lock is null");
                getContract().finish();
            }
        }
        //初始化view
        getContract().initViews(getCurrentLock());
        // The listener and pairing start only when a BLE object exists; otherwise no replies are
        // handled on this screen.
        if (getCurrentBle() != null) {
            receiveListener = new BleProtocol.OnReceiveDataListener() {
                @Override
                public void onReceiveData(byte[] data, String fromWhatCharacteristicUUID) {
                    if (data != null) {
                        // Replies are compared as hex text, two characters per byte, so a two-byte
                        // reply has length 4 and substring(2, 4) is its second byte.
                        String controlBit = BleProtocol.bytesToHex(data);

                        // The four second-byte tests run before the prefix tests, so any two-byte
                        // reply ending in 03, 04, 8A or 96 is settled here whatever its first
                        // byte. For example, 0B04 takes the 04 branch and marks the lock
                        // connected.
                        if (controlBit.length() == 4 && controlBit.substring(2, 4).equals("03")) {
                            getContract().hideLoadingDialog();
                            getContract().setConnected(false);
                        } else if (controlBit.length() == 4 && controlBit.substring(2, 4).equals("04")) {
                            getContract().hideLoadingDialog();
                            getContract().setConnected(true);
                        } else if (controlBit.length() == 4 && controlBit.substring(2, 4).equals("8A")) {
                            getContract().hideLoadingDialog();
                            // The lock is dropped from storage and from the nickname map before
                            // the error is shown, so it no longer appears as paired.
                            removeCurrentLock();
                            getContract().showErrorAndDisconnect(R.string.connect_motor_detect_error);
                        } else if (controlBit.length() == 4 && controlBit.substring(2, 4).equals("96")) {
                            getContract().hideLoadingDialog();
                            removeCurrentLock();
                            getContract().showErrorAndDisconnect(R.string.connect_lock_reset);
                        } else if (controlBit.equals("0306")) {
                            // 0306 has second byte 06, so it passes the second-byte tests above
                            // and reaches this exact match.
                            getCurrentBle().readPowerStatus();

                        } else if (controlBit.startsWith("0D")) {
                            // Any 0D reply ends pairing, which stops the pending timeout task from
                            // calling showTimeout.
                            isPairing = false;
                            isAdmin = controlBit.equals("0D09");
                            Logger.log("isAdmin?" +isAdmin);
                            getContract().showManagerView(isAdmin);
                            getCurrentBle().exitAdminMode();
                        } else if (controlBit.startsWith("0E")) {
                            getCurrentBle().detectLockStatus();
                            if (controlBit.equals("0E0A")) {

                            }
                        } else if (controlBit.startsWith("01")) {
                            getContract().hideLoadingDialog();
                            if (controlBit.equals("0103")) {
                                getContract().setConnected(false);
                            } else if (controlBit.equals("018D")) {

                            } else if (controlBit.equals("0183")) {
                                getContract().showErrorAndDisconnect(R.string.connect_motor_detect_error);

                            } else if (controlBit.equals("0187")) {
                                getContract().showErrorAndDisconnect(R.string.password_or_user_name_error);
                            }
                        } else if (controlBit.startsWith("0B")) {
                            getContract().hideLoadingDialog();
                            if (controlBit.equals("0B04")) {
                                getContract().setConnected(true);
                            }
                        } else if (controlBit.startsWith("0C")) {
                            // Everything after the first two bytes is the reading, parsed as base
                            // 16. For example, 0C010FA0 leaves 0FA0, which is 4000.
                            String batteryHex = controlBit.substring(4);
                            Logger.log("電壓 =" + Long.parseLong(batteryHex, 16));
                            getContract().setBatteryLevel(Long.parseLong(batteryHex, 16));
                            getCurrentBle().enterAdminMode(getMacAddress());
                        } else if (controlBit.startsWith("14")) {
                            getContract().hideLoadingDialog();
                            Logger.log("偵測鎖頭位置 狀態=" + controlBit);
                            // Only the exact reply 1412 counts as connected; every other 14 reply
                            // shows the lock as not connected.
                            boolean isConnected = controlBit.equals("1412");
                            getContract().setConnectedState(isConnected);
                            Logger.log("readRssi success?" + getCurrentBle().readRssi());
                        } else if (controlBit.startsWith("00A0")) {
                            Logger.log("safety mode");
                            getContract().showSafetyModeDialog();
                        }
                    }
                }
            };
            // Registered before startPairing, so the first reply to exitPairMode already reaches
            // this listener.
            getCurrentBle().setOnReceiveDataListener(receiveListener);
            startPairing();
        }
        if (savedInstanceState != null) {
            // The IS_SAFETY_MODE flag restores the safety-mode dialog after the activity is
            // recreated. It marks the link as connected and dismisses any disconnect dialog first.
            if (savedInstanceState.containsKey("IS_SAFETY_MODE") && savedInstanceState.getBoolean("IS_SAFETY_MODE", false)) {
                BleProtocol.getInstance().setIsConnected(true);
                getContract().dismissDisconnectDialog();
                getContract().showSafetyModeDialog();

            }
        }
    }

    /**
     * Clears the nickname entry for the current lock's address, then deletes the lock from
     * storage. It is called only from the 8A and 96 reply branches and needs a current lock.
     */
    private void removeCurrentLock() {
        //移除暱稱
        if (BlueToothDeviceScanService.getNickNameMap().containsKey(getCurrentLock().getAddress())) {
            BlueToothDeviceScanService.getNickNameMap().remove(getCurrentLock().getAddress());
        }
        //移除lock
        removeLock(getCurrentLock());
    }

    @Override
    public void onActivityResume() {
        BlueToothDeviceScanService.hasShowNotify = false;
        // Reattaches this screen's reply listener, because other presenters in this code also call
        // setOnReceiveDataListener with their own listeners.
        getCurrentBle().setOnReceiveDataListener(receiveListener);
        getCurrentBle().setOnConnectionChangeListener(new BleProtocol.OnConnectionChangeListener() {
            @Override
            public void onConnectionChange(boolean connected) {
                // Only a disconnect seen while the app is in the foreground is acted on. When
                // isClickHome is set, the flag is consumed and reset to false instead of calling
                // onDisconnect.
                if (!connected && !((EzSetApplication)getContract().getApplication()).isInBackground()) {
                    if (!BaseNavBarActivity.isClickHome)
                        getContract().onDisconnect();
                    else {
                        BaseNavBarActivity.isClickHome = false;
                    }
                }
            }
        });
    }

    @Override
    public void onActivityPause() {

    }

    @Override
    public void onActivityDestroy() {

    }

    public void startPairing() {
        // The handshake starts 300 ms later on a new timer thread. The loading dialog is posted
        // with runOnUiThread because TimerTask.run does not run on the UI thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                getContract().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getContract().showLoadingDialog(null, false);
                    }
                });
                isPairing = true;
                getCurrentBle().exitPairMode();
                //用來判斷是不是正常配對
                pairTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (isPairing) {
                            getContract().showTimeout();
                        }
                    }
                }, 5000);

            }
        }, 300);
    }

    //切換自動開關鎖
    public void setAutoUnlock(boolean enableAutoUnlock) {
        // The flag is written to the current lock and persisted through updateLock.
        getCurrentLock().setNeedAutoUnlock(enableAutoUnlock);
        updateLock(getCurrentLock());
    }

    //斷線
    public void disconnectAndReturnHome() {
        // isDisconnected marks a deliberate disconnect. MainPresenter.onActivityResume checks it
        // and then does not route back to a lock, and refreshRssi reports a disconnect when it is
        // set.
        BlueToothDeviceScanService.isDisconnected = true;
        BlueToothDeviceScanService.hasShowNotify = false;
        getCurrentBle().disconnectLock();

        // When isClickHome is set, no navigation to MainActivity happens here.
        if (!BaseNavBarActivity.isClickHome)
            getContract().changeToActivity(MainActivity.class, null, Intent.FLAG_ACTIVITY_CLEAR_TOP);

    }

    //開關鎖
    public void setLockState(boolean isOpen) {
        if (getCurrentBle() != null) {
            // The loading dialog stays up until a reply branch calls hideLoadingDialog. Unlocking
            // passes the stored MAC value, while locking passes nothing.
            getContract().showLoadingDialog(null, true);
            if (isOpen)
                getCurrentBle().unLock(getMacAddress());
            else
                getCurrentBle().lock();
        }
    }

    //刷新訊號強度
    public void refreshRssi() {
        // After disconnectAndReturnHome has set isDisconnected, a refresh reports the disconnect
        // instead of reading signal strength.
        if(BlueToothDeviceScanService.isDisconnected)
            getContract().onDisconnect();
        else {
            getCurrentBle().readRssi();
            getContract().setSignalStrength(getCurrentBle().getCurrentRssi());
        }
    }

    @Override
    public void onReceiveDataEvent(ReceiveDataEvent event) {

        // Events delivered through the event path run through the same listener as direct BLE
        // callbacks.
        receiveListener.onReceiveData(event.getData(), event.getFromWhatCharacteristicUUID());
    }
}
