/*
 * Pairs a lock from the connect form. login sends the password, and a reply listener answers each
 * device reply until the lock is registered or an error dialog ends the attempt. On success, the
 * lock is saved with an unlock strength averaged from RSSI samples, and the screen moves to
 * DeviceHomeActivity. The disconnectPending flag makes requestDisconnect a two-step action.
 */
package com.talsafen.lock.presenter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.talsafen.lock.Logger;
import com.talsafen.lock.R;
import com.talsafen.lock.activity.ConnectFormActivity;
import com.talsafen.lock.activity.DeviceHomeActivity;
import com.talsafen.lock.ble.BleProtocol;
import com.talsafen.lock.model.Lock;

import java.util.ArrayList;

public class ConnectFormPresenter extends BasePresenter<ConnectFormActivity> {
    /**
     * Sets the address for the new lock entry; in this code it is set only when saved state is
     * restored.
     */
    String address;
    boolean disconnectPending;
    String deviceName;
    boolean pairing;
    boolean userNameAccepted;

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        // A null NAME value falls back to "EZSET". Arming disconnectPending makes the next
        // requestDisconnect disconnect at once.
        if (savedInstanceState != null && savedInstanceState.containsKey("NAME")) {
            this.deviceName = savedInstanceState.getString("NAME", "EZSET");
            this.address = savedInstanceState.getString("ADDRESS");
            getContract().initViews();
            getContract().setLockName(this.deviceName);
            this.disconnectPending = true;
        }
        BleProtocol protocol = getCurrentBle();
        if (protocol != null) {
            protocol.readPowerStatus();
        }
    }

    @Override
    public void onActivityDestroy() {
    }

    @Override
    public void onActivityPause() {
    }

    @Override
    public void onActivityResume() {
    }

    /**
     * When the flag is clear, a call only sets it. When it is set, the call asks the protocol to
     * disconnect the lock.
     */
    public void requestDisconnect() {
        if (this.disconnectPending) {
            getCurrentBle().disconnectLock();
        } else {
            this.disconnectPending = true;
        }
    }

    /**
     * Compares replies as hex text. 0200 sends the saved MAC settings, 0807 sends the user name,
     * and 0902 registers the lock if the user name was accepted. A 03xx reply is only logged, and
     * other 08xx replies are ignored. The remaining replies show an error or the user-full notice,
     * then reach exitPairMode at the end of the listener.
     */
    public void login(final String userName, final String password, final String nickName) {
        final BleProtocol ble = getCurrentBle();

        if (ble != null) {
            ble.setOnReceiveDataListener(new BleProtocol.OnReceiveDataListener() {
                @Override
                public void onReceiveData(byte[] receiveData, String fromWhatCharacteristicUUID) {
                    if (receiveData != null) {
                        String bytesToHex = BleProtocol.bytesToHex(receiveData);

                        if (bytesToHex.startsWith("02")) {
                            if (bytesToHex.equals("0200")) {
                                ble.inputSetting(getMacAddress());
                                return;
                            } else if (bytesToHex.equals("0283")) {
                                getContract().hideLoadingDialog();
                                getContract().alert(getContract().getString(R.string.connect_motor_detect_error), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                            } else if (bytesToHex.equals("028A")) {
                                getContract().hideLoadingDialog();
                                getContract().alert(getContract().getString(R.string.connect_lock_not_set), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                            } else {
                                getContract().hideLoadingDialog();
                                getContract().alert(getContract().getString(R.string.password_or_user_name_error), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                            }
                        } else if (bytesToHex.startsWith("08")) {
                            if (bytesToHex.equals("0807")) {
                                // Records whether sending the user name succeeded; the later 0902
                                // reply registers the lock only when it did.
                                userNameAccepted = ble.inputUserName(userName.getBytes());
                                return;
                            } else if (bytesToHex.equals("088E")) {
                                getContract().showUserFull();
                            } else {
                                return;
                            }
                        } else if (bytesToHex.equals("0902")) {
                            if (userNameAccepted) {
                                registerLock(userName, nickName);
                            }
                            return;
                        } else if (bytesToHex.startsWith("03")) {
                            Log.e(getClass().getSimpleName(), "bytesToHex : " + bytesToHex);
                            return;
                        } else {
                            // A reply with any other prefix resets pairing and reports a
                            // credentials error.
                            pairing = false;
                            getContract().hideLoadingDialog();
                            getContract().alert(getContract().getString(R.string.password_or_user_name_error), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                        }

                        ble.exitPairMode();
                    }
                }
            });
            // Shows the dialog before the password is sent, so it covers the reply exchange.
            getContract().showLoadingDialog(null, true);
            ble.enterPairMode(password.getBytes());
        }
    }

    /**
     * The login user name fills the deviceName parameter, so it becomes the stored lock's device
     * name. The current protocol is also kept in memory config.
     */
    private void registerLock(String deviceName, String nickName) {
        Lock lock = new Lock(deviceName, nickName, address, true);
        getConfigModel().setCurrentBle(getCurrentBle());
        sampleRssiAndSave(lock);
    }

    /**
     * Polls every 500 ms, keeps only nonzero RSSI readings and requests a fresh one each round
     * until three are collected. The integer average is capped at -60. For example, -50, -55 and
     * -62 average to -55, which is lowered to -60.
     */
    private void sampleRssiAndSave(final Lock lock) {
        final ArrayList<Integer> list = new ArrayList<>();
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getCurrentBle().getCurrentRssi() != 0) {
                    list.add(getCurrentBle().getCurrentRssi());
                }
                if (list.size() < 3) {
                    getCurrentBle().readRssi();
                    handler.postDelayed(this, 500);
                    return;
                }
                int count = 0;
                for (Integer integer : list) {
                    count += integer;
                }
                // Integer division truncates toward zero, so a sum of -217 gives -72, not -73.
                count = count / list.size();
                if (count > -60) {
                    count = -60;
                }
                lock.setUnLockStrength(count);
                Logger.info("儲存開鎖訊號Rssi =" + lock.getUnLockStrength());
                saveLock(lock);
                navigateToHome();
            }
        }, 500);
    }

    /**
     * Clears disconnectPending after leaving, so a later requestDisconnect only re-arms the flag.
     */
    private void navigateToHome() {
        getContract().hideLoadingDialog();
        getContract().changeToActivity(DeviceHomeActivity.class, DeviceHomeActivity.newBundle(true));
        this.disconnectPending = false;
        getContract().finish();
    }
}
