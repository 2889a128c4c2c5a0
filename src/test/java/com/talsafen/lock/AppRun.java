package com.talsafen.lock;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynevel.grandroid.mvp.model.ModelProxy;
import com.talsafen.lock.activity.MainActivity;
import com.talsafen.lock.activity.DeviceHomeActivity;
import com.talsafen.lock.config.ConfigModel;
import com.talsafen.lock.model.Lock;
import com.talsafen.lock.stub.StandInLock;
import com.talsafen.lock.stub.Host;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * A run of the app from its start, with the helpers the job tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {

    /**
     * The one address the saved-lock helpers use; tests read the saved lock back by this address.
     */
    protected static final String ADDRESS = "AA:BB:CC:00:00:01";
    /** Long enough for the list's refresh, every 1.25 s on a timer thread, to have shown a change. */
    protected static final long LIST_REFRESH = 1600;

    protected ActivityController<MainActivity> mainRun;
    protected MainActivity main;
    protected StandInLock lock;

    @After
    public void endProcess() {
        Host.endProcess();
    }

    /** The app's start with the location permission given: the scan service, then the list. */
    protected MainActivity start() {
        // Granted before launch, so the list skips the permission alert that ListJobsTest checks
        // for when the permission is missing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Host.startScanService();
        mainRun = Host.launch();
        main = mainRun.get();
        return main;
    }

    /** A lock saved on this phone, in range, whose admin (slot 1) is this phone. */
    protected StandInLock savedLock(boolean autoUnlock) {
        lock = new StandInLock("EZSET-A", ADDRESS, "1234", -55);
        // Slot 1 holds this phone's MAC, which makes the phone the lock's admin; LockHomeJobsTest
        // overwrites that slot with zero bytes to test a user who is not admin.
        lock.addUser(1, "Amy", main.getPresenter().getMacAddress());
        // Once saved and advertising, the lock shows as row 0 after LIST_REFRESH has passed.
        main.getPresenter().saveLock(new Lock("EZSET-A", "Front door", ADDRESS, autoUnlock));
        lock.advertise();
        Host.pass(LIST_REFRESH);
        return lock;
    }

    /** Taps the saved lock's row and opens the home screen the list asks for. */
    protected ActivityController<DeviceHomeActivity> openHome() {
        tap(main.findViewById(R.id.recyclerview), 0);
        ActivityController<DeviceHomeActivity> home = Host.follow(mainRun, DeviceHomeActivity.class);
        // Waits 1.5 s so the home screen settles before tests read its views.
        Host.pass(1500);
        return home;
    }

    protected static void tap(View view) {
        view.performClick();
        Host.pass(0);
    }

    protected static void tap(RecyclerView list, int position) {
        // row() lays the list out first, because a view holder exists only for a bound row;
        // without that layout, findViewHolderForAdapterPosition returns null.
        row(list, position);
        tap(list.findViewHolderForAdapterPosition(position).itemView);
        Host.pass(300);
    }

    protected static int shown(ImageView view) {
        // Gives the drawable resource the image was created from, so tests compare icons by
        // resource id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    protected static ConfigModel config() {
        return (ConfigModel) ModelProxy.reflect(ConfigModel.class);
    }

    protected static AlertDialog alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null unless the most recent dialog is an AlertDialog that is still showing, so a
        // dismissed alert reads as none.
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    protected static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    protected static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        Host.pass(0);
    }

    protected static void ok(AlertDialog dialog) {
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    protected static String row(RecyclerView list, int position) {
        // Measuring and laying out at a fixed 1000 by 2000 binds the visible rows without a real
        // window, so each call sees the adapter's current data.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_name)).getText().toString();
    }
}
