/*
 * Loads the user list of the connected lock and handles power and delete requests for it, all
 * through one reply listener. Creation enters admin mode; a 0D09 reply then asks for the transmit
 * power, a 15 reply starts reading user slots, and each 12 reply adds the user it carries and
 * requests the next slot up to slot 6. Replies starting with 10 and 0A report the results of
 * setTxPower and deleteUser.
 */
package com.talsafen.lock.presenter;

import android.os.Bundle;

import com.talsafen.lock.Logger;
import com.talsafen.lock.activity.DevicesActivity;
import com.talsafen.lock.ble.BleProtocol;
import com.talsafen.lock.model.Device;

public class UsersPresenter extends BasePresenter<DevicesActivity> {

    /**
     * Slot number while loading, starting at 1. deleteUser overwrites it with a list position for
     * the delete result.
     */
    int userIndex;

    boolean isLoadingUsers = false;

    private BleProtocol.OnReceiveDataListener dataListener = new BleProtocol.OnReceiveDataListener() {

        @Override
        public void onReceiveData(byte[] data, String fromWhatCharacteristicUUID) {

            if (data != null) {
                String rawData = BleProtocol.bytesToHex(data);
                // This test is not part of the else-if chain below, and 0D09 matches none of that
                // chain's prefixes.
                if (rawData.equals("0D09")) {
                    getCurrentBle().getCurrentTxPower();
                }
                // A 15 reply requests slot userIndex, which is 1 after creation. Each 12 reply
                // then requests the next slot, so slots 1 through 6 are read, and isLoadingUsers
                // is cleared after the sixth.
                if (rawData.startsWith("15")) {
                    getCurrentBle().loadUsers(userIndex);
                } else if (rawData.startsWith("12")) {
                    // 1293表示該配對碼裡面沒有任何資料, 不會回傳Hex資料.
                    if (!rawData.equals("1293")) {
                        String name = "";
                        // The name is every byte after the first two, decoded with the platform
                        // default charset. For example, bytes 12 03 41 6E 6E give slot 3 and the
                        // name Ann.
                        byte[] dataUtf8 = new byte[data.length - 2];
                        for (int i = 0; i < dataUtf8.length; i++) {
                            dataUtf8[i] = data[i + 2];
                        }
                        name = new String(dataUtf8);
                        // The slot's hex text is parsed as decimal, which matches for "01" to
                        // "09". A letter digit makes parseInt throw.
                        int deviceIndex = Integer.parseInt(rawData.substring(2, 4));
                        //新增一組用戶資料到清單上
                        getContract().addDevice(name.trim(), deviceIndex);
                    }
                    //繼續讀取下一組用戶
                    if (userIndex < 6)
                        getCurrentBle().loadUsers(++userIndex);
                    else {
                        //讀取完畢
                        isLoadingUsers = false;
                    }
                } else if (rawData.startsWith("10")) {
                    getContract().hideLoadingDialog();

                    // Only 100B counts as a successful power change.
                    boolean isSuccess = rawData.equals("100B");
                    getContract().showPowerSetResult(isSuccess);

                } else if (rawData.startsWith("0A")) {
                    getContract().hideLoadingDialog();

                    // Only 0A08 counts as a successful delete.
                    boolean isSuccess = rawData.equals("0A08");
                    Logger.log("isSuccess delete user?" + isSuccess);
                    // Here userIndex is the list position stored by deleteUser, not a slot
                    // number.
                    getContract().onDeleteResult(isSuccess, userIndex);

                }
            }
        }
    };

    public void setTxPower(int location) {
        if (getCurrentBle() != null) {
            getContract().showLoadingDialog(null);
            // List locations 0, 1 and 2 map to power levels 2, 1 and 0. Any other location shows
            // the loading dialog and sends nothing.
            switch (location) {
                case 0:
                    getCurrentBle().setBleTxPower(2);
                    break;
                case 1:
                    getCurrentBle().setBleTxPower(1);
                    break;
                case 2:
                    getCurrentBle().setBleTxPower(0);
                    break;
            }
        }
    }

    public void deleteUser(Device device, int position) {
        if (getCurrentBle() != null) {
            // The position is kept so the 0A reply can report which row the delete result belongs
            // to.
            userIndex = position;
            getContract().showLoadingDialog(null);
            // The user is identified by the name's bytes in the platform default charset, the same
            // charset used when names are read.
            getCurrentBle().deleteUser(device.getName().getBytes());
        }
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        userIndex = 1;
        isLoadingUsers = false;
        getContract().initViews();
        if (getCurrentBle() != null) {
            getCurrentBle().setOnReceiveDataListener(dataListener);
            if (!isLoadingUsers) {
                isLoadingUsers = true;
                try {
                    getCurrentBle().enterAdminMode(getMacAddress());
                }catch (Exception e){
                    getContract().onDisconnect();
                }
            }
        }
    }

    @Override
    public void onActivityResume() {
        // Reattached on resume because other screens set their own reply listeners.
        getCurrentBle().setOnReceiveDataListener(dataListener);
    }

    @Override
    public void onActivityPause() {
    }

    @Override
    public void onActivityDestroy() {

    }


}
