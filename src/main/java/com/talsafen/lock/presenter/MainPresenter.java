/*
 * Runs the device list screen. It merges stored locks with devices found by the scan service into
 * one list, starts a connection to a chosen device and, once connected, routes to the lock's home
 * screen or to the pairing form. On create it marks the link disconnected and makes sure a random
 * 6-byte MAC value is stored. On resume it enables Bluetooth and rebuilds the list. While the app
 * is in the foreground it then routes straight to a still-connected lock or clears stale
 * controllers, and installs connection and safety-mode listeners; the connection listener is
 * removed again on pause.
 */
package com.talsafen.lock.presenter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;

import com.talsafen.lock.EzSetApplication;
import com.talsafen.lock.Logger;
import com.talsafen.lock.R;
import com.talsafen.lock.activity.ConnectFormActivity;
import com.talsafen.lock.activity.DeviceHomeActivity;
import com.talsafen.lock.activity.MainActivity;
import com.talsafen.lock.adapter.BleDeviceRecyclerAdapter;
import com.talsafen.lock.ble.BleProtocol;
import com.talsafen.lock.ble.BlueToothDeviceScanService;
import com.talsafen.lock.model.Lock;
import com.cynevel.grandroid.ble.GrandroidBle;
import com.cynevel.grandroid.ble.controller.BaseBleDevice;
import com.cynevel.grandroid.ble.controller.BleController;
import com.cynevel.grandroid.ble.controller.BleDevice;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class MainPresenter extends BasePresenter<MainActivity> {


    /**
     * Holds the device passed to connectDevice. routeAfterConnect reads its name and address when
     * a newly connected device is not yet a stored lock, and connectDevice leaves it unchanged
     * when called with only an address.
     */
    BleDevice connectingDevice;


    public ArrayList<BaseBleDevice> getBleControllers() {
        // Returns the scan service's static list itself, so clearing it here also clears it for
        // the service.
        return BlueToothDeviceScanService.bleControllers;
    }


    /**
     * Deletes the stored lock and its nickname by the item's address, then rebuilds the list. An
     * unknown address only triggers the rebuild.
     */
    public void removeLockItem(BleDeviceRecyclerAdapter.ItemObject itemObject) {
        Lock lock = getLockByAddress(itemObject.address);
        if (lock != null)
            removeLock(lock);
        if (lock != null && BlueToothDeviceScanService.getNickNameMap().containsKey(lock.getAddress()))
            BlueToothDeviceScanService.getNickNameMap().remove(lock.getAddress());
        refreshDeviceList();
    }

    public void connectDevice(BleDevice bleDevice, String deviceAddress) {

        if (bleDevice != null) {

            connectingDevice = bleDevice;
        } else {

            // With no device object, one is built from the address through the default Bluetooth
            // adapter, registered with GrandroidBle and looked up again by address.
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceAddress);
            GrandroidBle.getInstance().addDevice(device);
            bleDevice = GrandroidBle.with(deviceAddress);
        }

        bleDevice.connect();
        // The timeout started here is cancelled by the connection listener from onActivityResume
        // once the link is up.
        getContract().startTimeout();

    }

    public void routeAfterConnect(Boolean isNew) {

        // A lock stored for the connected address opens its home screen. Otherwise only a new
        // connection (isNew true) opens the form, and a call with isNew false does nothing.
        Lock lock = getLockByAddress(getCurrentBle().getDeviceAddress());

        if (lock != null) {
            getConfigModel().setCurrentLock(lock);
            getContract().changeToActivity(DeviceHomeActivity.class, DeviceHomeActivity.newBundle(false));
        } else {
            if (isNew)
                getContract().changeToActivity(ConnectFormActivity.class
                        , ConnectFormActivity.newBundle(connectingDevice.getName(), connectingDevice.getAddress()));
        }
    }

    public void cancelConnection() {
        disconnectDevice();
    }

    //關閉自動開鎖並斷線
    public void disconnectAndDisableAutoUnlock() {
        // Assumes the connected address belongs to a stored lock. The auto-unlock flag is
        // persisted before the link is dropped.
        Lock lock = getLockByAddress(getCurrentBle().getDeviceAddress());
        lock.setNeedAutoUnlock(false);
        updateLock(lock);
        disconnectDevice();
    }

    //重整清單
    public void refreshDeviceList() {
        // The set collects every address already listed, so each scanned device appears only once.
        // For example, stored locks A and B with scanned devices B and C give A without a device,
        // B with its device, and C under its nickname or default label.
        List<BleDeviceRecyclerAdapter.ItemObject> items = new ArrayList<>();
        HashSet<String> set = new HashSet<>();
        for (Lock lock : getLockList()) {
            boolean isAdded = false;
            for (BleController bleDevice : getBleControllers()) {
                if (lock.getAddress().equals(bleDevice.getAddress())) {
                    items.add(new BleDeviceRecyclerAdapter.ItemObject((BleDevice) bleDevice
                            , lock.getLockName() + getContract().getString(R.string.paired), lock.getAddress()));
                    isAdded = true;
                    break;
                }
            }
            // A stored lock that is not in range is still listed, with a null device.
            if (!isAdded) {
                items.add(new BleDeviceRecyclerAdapter.ItemObject(null, lock.getLockName() + getContract().getString(R.string.paired), lock.getAddress()));
            }

            set.add(lock.getAddress());
        }
        if (getBleControllers() != null && !getBleControllers().isEmpty()) {
            for (BaseBleDevice bleDevice : getBleControllers()) {
                if (set.contains(bleDevice.getAddress())) {

                } else {
                    if (BlueToothDeviceScanService.getNickNameMap().containsKey(bleDevice.getAddress()))

                        items.add(new BleDeviceRecyclerAdapter.ItemObject((BleDevice) bleDevice, BlueToothDeviceScanService.getNickNameMap().get(bleDevice.getAddress()), bleDevice.getAddress()));
                    else
                        items.add(new BleDeviceRecyclerAdapter.ItemObject((BleDevice) bleDevice));
                    set.add(bleDevice.getAddress());
                }
            }
        }
        getContract().updateDeviceList(items);
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        getConfigModel().setConnected(false);
        getContract().initViews();
        if(getConfigModel().getMacAddress()==null){
            // Generated once with SecureRandom and saved; later launches find a stored value and
            // keep it.
            SecureRandom random = new SecureRandom();
            byte[] bytes=new byte[6];
            random.nextBytes(bytes);
            saveMacAddress(bytes);
        }


    }

    @Override
    public void onActivityResume() {

        BlueToothDeviceScanService.isNeedSaveRssi = false;
        BlueToothDeviceScanService.isConnecting = false;
        //開啟藍芽
        if (BluetoothAdapter.getDefaultAdapter() != null)
            BluetoothAdapter.getDefaultAdapter().enable();
        //刷新清單
        refreshDeviceList();

        if (!((EzSetApplication) getContract().getApplication()).isInBackground()) {
            // After a deliberate disconnect or a shown notification, no routing happens. The
            // GrandroidBle controllers are cleared only when no notification was shown.
            if (BlueToothDeviceScanService.isDisconnected || BlueToothDeviceScanService.hasShowNotify) {
                if (!BlueToothDeviceScanService.hasShowNotify) {
                    GrandroidBle.getInstance().getControllers().clear();
                }
            } else {
                routeAfterConnect(false);
            }
            // The scan list is emptied only after refreshDeviceList above has used it.
            getBleControllers().clear();
            getCurrentBle().setOnConnectionChangeListener(new BleProtocol.OnConnectionChangeListener() {
                @Override
                public void onConnectionChange(boolean isConnected) {
                    // A successful connection cancels the timeout from connectDevice and routes
                    // with isNew true, so unknown devices go to the pairing form.
                    if (isConnected) {
                        getContract().cancelTimeout();
                        routeAfterConnect(true);
                    } else {
                        getContract().onDisconnect();
                    }
                }
            });
            // On this screen only replies starting with 00A0 are acted on.
            getCurrentBle().setOnReceiveDataListener(new BleProtocol.OnReceiveDataListener() {
                @Override
                public void onReceiveData(byte[] data, String fromWhatCharacteristicUUID) {
                    if(data!=null){
                        String rawData=BleProtocol.bytesToHex(data);
                        if(rawData.startsWith("00A0")){
                            //進入安全模式
                            Logger.log("safety mode");
                            getContract().showSafetyModeDialog();

                        }
                    }
                }
            });
        }

    }

    @Override
    public void onActivityPause() {
        // Detaching the connection listener keeps connection changes that happen while paused from
        // routing from this screen.
        getCurrentBle().setOnConnectionChangeListener(null);
    }

    @Override
    public void onActivityDestroy() {

    }
}
