/*
 * Loads the current lock's unlock history one entry at a time and adds each as a row. It asks for
 * entry 1. Each 11xx reply other than 1194 becomes a Log, labeled with the name mapped from its
 * user position, and is followed by a request for the next index, up to 50. Reply 1194 or the 50th
 * entry hides the loading dialog. Data passed to onReceiveDataEvent follows the same path.
 */
package com.talsafen.lock.presenter;

import android.os.Bundle;

import com.talsafen.lock.Logger;
import com.talsafen.lock.activity.RecordActivity;
import com.talsafen.lock.ble.BleProtocol;
import com.talsafen.lock.model.Device;
import com.talsafen.lock.model.Log;
import com.talsafen.lock.model.ReceiveDataEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class RecordPresenter extends BasePresenter<RecordActivity> {
    /**
     * Holds the one-based number of the log entry requested last.
     */
    private int index;
    private ArrayList<Device> list;
    private BleProtocol.OnReceiveDataListener listener;
    /**
     * Maps device position to name, built from the saved-state list and used to label each entry.
     */
    private HashMap<Integer, String> nameMap;

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        this.index = 1;
        this.nameMap = new HashMap<>();
        if (savedInstanceState != null) {
            this.list = (ArrayList<Device>) savedInstanceState.getSerializable(RecordActivity.EXTRA_LIST);
            Iterator<Device> it = this.list.iterator();
            while (it.hasNext()) {
                Device d = it.next();
                this.nameMap.put(d.getPosition(), d.getName());
            }
        } else {
            // Without saved state the activity is finished, and nameMap stays empty.
            getContract().finish();
        }
        getContract().initViews(getCurrentLock());
        if (getCurrentBle() != null) {
            this.listener = new BleProtocol.OnReceiveDataListener() {
                @Override
                public void onReceiveData(byte[] receiveData, String fromWhatCharacteristicUUID) {
                    if (receiveData != null) {
                        String bytesToHex = BleProtocol.bytesToHex(receiveData);
                        if (bytesToHex.startsWith("11")) {
                            if (!bytesToHex.equals("1194")) {
                                // The who code is the hex text between the first two bytes and the
                                // last four. For the reply 11 00 05 03 0C 09 1E, it is "05", and
                                // bytes 3 to 6 give "0312", "09" and "30".
                                String whoCode = bytesToHex.substring(4, bytesToHex.length() - 8);
                                Logger.debug("bytesToHex=" + bytesToHex + " who?" + whoCode);
                                int month = receiveData[3];
                                int day = receiveData[4];
                                int hour = receiveData[5];
                                int min = receiveData[6];
                                String mmdd = String.format("%02d", month) + String.format("%02d", day);
                                String hh = String.format("%02d", hour);
                                String mm = String.format("%02d", min);
                                String who = "CODE";
                                try {
                                    // Parses the hex text as decimal, so "05" gives position 5. A
                                    // code containing A to F throws and keeps CODE, and a position
                                    // with no name gives an empty label.
                                    int position = Integer.parseInt(whoCode);
                                    if (nameMap.containsKey(position)) {
                                        who = nameMap.get(position);
                                    } else {
                                        who = "";
                                    }
                                } catch (Exception e) {
                                    // not a numeric user position; keep the default label
                                }
                                Log log = new Log(who, mmdd, hh, mm);
                                getContract().updateList(log);
                                // Requests the next entry and leaves the dialog up; the dialog is
                                // hidden once index reaches 50.
                                if (index < 50) {
                                    getCurrentBle().loadUnlockLog(++index);
                                    return;
                                }
                            }
                            getContract().hideLoadingDialog();
                        }
                    }
                }
            };
            getCurrentBle().setOnReceiveDataListener(this.listener);
            getContract().showLoadingDialog(null, true);
            getCurrentBle().loadUnlockLog(this.index);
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

    @Override
    public void onReceiveDataEvent(ReceiveDataEvent event) {
        this.listener.onReceiveData(event.getData(), event.getFromWhatCharacteristicUUID());
    }
}
