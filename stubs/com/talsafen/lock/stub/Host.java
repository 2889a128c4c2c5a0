// STAND-IN for the Android host's part in a run that Robolectric leaves out (see the class comment).
package com.talsafen.lock.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.talsafen.lock.activity.MainActivity;
import com.talsafen.lock.ble.BlueToothDeviceScanService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

/**
 * STAND-IN for what the Android host does and Robolectric leaves to a run: it builds the scan
 * service the app starts and ends it when the app stops it, launches the launcher screen and the
 * screens the app asks for, lets time pass for the timers (real threads) and the main looper, and
 * ends the process, so that the next run starts with the app's static state empty, as a new
 * process would.
 */
public final class Host {

    private Host() {
    }

    private static ServiceController<BlueToothDeviceScanService> scanService;

    /** Builds the scan service that the app asked for, as the system would. */
    public static BlueToothDeviceScanService startScanService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent started = scanServiceIntent(shadowOf(app).getNextStartedService(), "start");
        scanService = Robolectric.buildService(BlueToothDeviceScanService.class, started).create().startCommand(0, 1);
        return scanService.get();
    }

    /** Ends the scan service that the app asked the system to stop, as the system would. */
    public static void stopScanService() {
        scanServiceIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService(), "stop");
        scanService.destroy();
        scanService = null;
    }

    /** The given request, which must be the app's to start or stop the scan service. */
    private static Intent scanServiceIntent(Intent request, String verb) {
        if (request == null || !request.getComponent().getClassName().equals(BlueToothDeviceScanService.class.getName())) {
            throw new IllegalStateException("the app did not " + verb + " the scan service");
        }
        return request;
    }

    /** Opens the launcher screen, with the Bluetooth adapter on. */
    public static ActivityController<MainActivity> launch() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Opens the screen that the given one asked for, as the system would: the given one pauses and stops. */
    public static <T extends Activity> ActivityController<T> follow(ActivityController<?> from, Class<T> screen) {
        Intent intent = shadowOf(from.get()).getNextStartedActivity();
        while (intent != null && !intent.getComponent().getClassName().equals(screen.getName())) {
            intent = shadowOf(from.get()).getNextStartedActivity();
        }
        if (intent == null) {
            throw new IllegalStateException(from.get().getClass().getSimpleName() + " did not open " + screen.getSimpleName());
        }
        from.pause();
        ActivityController<T> next = Robolectric.buildActivity(screen, intent).setup();
        from.stop();
        pass(0);
        return next;
    }

    /**
     * The user presses Back on a screen above the list: the system ends it through
     * finishAfterTransition, which calls the screen's own finish (Robolectric's onBackPressed
     * would skip it).
     */
    public static void pressBack(Activity screen) {
        screen.finishAfterTransition();
        pass(0);
    }

    /** The user presses Home: the screen goes to the background and the system says why. */
    public static void pressHome(ActivityController<?> screen) {
        screen.pause().stop();
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        pass(0);
    }

    /** Lets the given time pass, for the app's timers and for what they post to the main looper. */
    public static void pass(long millis) {
        for (long waited = 0; waited < millis; waited += 50) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ends the process: the app's static state is gone. */
    public static void endProcess() {
        scanService = null;
        set("com.talsafen.lock.ble.BleProtocol", "instance", null);
        set("com.cynevel.grandroid.ble.GrandroidBle", "instance", null);
        set("org.greenrobot.eventbus.EventBus", "defaultInstance", null);
        ((Map<?, ?>) get("com.talsafen.lock.activity.BaseNavBarActivity", "presenters")).clear();
        ((Map<?, ?>) get("com.cynevel.grandroid.mvp.model.ModelProxy", "memory")).clear();
        ((Map<?, ?>) get("com.talsafen.lock.ble.BlueToothDeviceScanService", "nickNameMap")).clear();
        set("com.talsafen.lock.ble.BlueToothDeviceScanService", "needScan", false);
        BlueToothDeviceScanService.bleControllers.clear();
        BlueToothDeviceScanService.isNeedSaveRssi = false;
        BlueToothDeviceScanService.isConnecting = false;
        BlueToothDeviceScanService.isDisconnected = false;
        BlueToothDeviceScanService.hasShowNotify = false;
        com.talsafen.lock.activity.BaseNavBarActivity.isClickHome = false;
    }

    private static Field field(String type, String name) throws ReflectiveOperationException {
        Field field = Class.forName(type).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static Object get(String type, String name) {
        try {
            return field(type, name).get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(String type, String name, Object value) {
        try {
            field(type, name).set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
