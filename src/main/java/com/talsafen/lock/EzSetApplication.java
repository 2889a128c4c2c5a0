/*
 * Application entry point: sets up the model store and the BLE hub, starts the scan service, and
 * counts started activities to tell whether the app is in the foreground.
 */
package com.talsafen.lock;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.cynevel.grandroid.ble.GrandroidBle;
import com.cynevel.grandroid.mvp.model.ModelProxy;
import com.talsafen.lock.ble.BlueToothDeviceScanService;

public class EzSetApplication extends Application implements Application.ActivityLifecycleCallbacks {

    private int startedActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        // Both inits run before the scan service starts, so the service finds the application
        // context already stored.
        ModelProxy.init(this);
        GrandroidBle.getInstance().init(this);
        registerActivityLifecycleCallbacks(this);
        startService(new Intent(this, BlueToothDeviceScanService.class));
    }

    /**
     * True while no activity of the app is started.
     */
    public boolean isInBackground() {
        return startedActivities == 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Starts and stops come in pairs, and a new activity starts before the old one stops, so
        // switching screens counts 1, 2, 1 and never reaches zero.
        startedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
