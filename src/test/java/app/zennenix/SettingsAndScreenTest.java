/*
 * Tests the settings toggle's stored flag and the screen off and on torch shortcut by driving
 * FlashService by hand. Screen broadcasts are delivered by idling the main looper, real sleeps set
 * the gap between them, and every service start that follows is fed to onStartCommand with the
 * next start id. CameraHelper's statics are cleared before each test because they outlive it.
 */
package app.zennenix;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.PowerManager;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by the screen test; screenOffAndOn delivers starts to it, so the service must exist
     * first.
     */
    private FlashService service;
    /**
     * Grows by one for each start delivered, as the system would number them.
     */
    private int startId = 1;

    @Before
    public void resetCamera() {
        CameraHelper.mCamera = null;
        CameraHelper.isOn = false;
    }

    private boolean featureStored() {
        return app.getSharedPreferences("guiBatTatX", Context.MODE_PRIVATE).getBoolean("TTONX", false);
    }

    /**
     * Clicking the real settings button builds SettingsActivity from the intent MainActivity
     * actually started.
     */
    private SettingsActivity openSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btncaidat).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    @Test
    public void settingsToggleStoresFeature() {
        ToggleButton toggle = openSettings().findViewById(R.id.tog_battat);
        assertFalse(toggle.isChecked());
        toggle.performClick();
        assertTrue(featureStored());
        toggle.performClick();
        assertFalse(featureStored());
        // Three clicks from off leave the flag on, so a new settings screen must open checked.
        toggle.performClick();

        assertTrue(((ToggleButton) openSettings().findViewById(R.id.tog_battat)).isChecked());
    }

    /**
     * Screen on for a moment, off, then on after the given gap of real time, which FlashReceiver
     * measures; each start that FlashReceiver asks for goes to the service.
     */
    private void screenOffAndOn(long gapMillis) throws InterruptedException {
        Thread.sleep(50);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Receivers registered on the main thread get the broadcast only when its looper is idled.
        shadowOf(getMainLooper()).idle();
        Thread.sleep(gapMillis);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(getMainLooper()).idle();
        Intent start;
        // Drains every queued service start, so none carries over into the next call.
        while ((start = shadowOf(app).getNextStartedService()) != null) {
            service.onStartCommand(start, 0, startId++);
        }
    }

    @Test
    public void screenOffAndOnTogglesTorchWhenFeatureOn() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent serviceStart = shadowOf(main).getNextStartedService();
        // Builds the service from the intent the activity started and gives it its first start.
        service = Robolectric.buildService(FlashService.class, serviceStart).create().startCommand(0, startId++).get();

        screenOffAndOn(300);
        screenOffAndOn(300);
        // With the flag off, two quick toggles leave the torch dark.
        assertFalse(CameraHelper.isOn);

        app.getSharedPreferences("guiBatTatX", Context.MODE_PRIVATE).edit().putBoolean("TTONX", true).commit();
        // A 1300 ms gap is too slow even with the flag on, while 300 ms below lights the torch;
        // the limit lies somewhere between.
        screenOffAndOn(1300);
        assertFalse(CameraHelper.isOn);
        screenOffAndOn(300);
        assertTrue(MainActivityTest.torchMode());
        PowerManager.WakeLock firstLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(firstLock.isHeld());

        // A sticky restart brings a null intent: the last screen toggle still counts.
        CameraHelper.PowerOff();
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, startId++));
        assertTrue(MainActivityTest.torchMode());

        Camera camera = CameraHelper.mCamera;
        // A second quick toggle puts the torch out and gives back both the camera and every wake
        // lock taken so far.
        screenOffAndOn(300);
        assertFalse(CameraHelper.isOn);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertNull(CameraHelper.mCamera);
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(firstLock.isHeld());

        // Opening the app releases the service's camera, which puts the torch out, so the master
        // toggle can light it again.
        screenOffAndOn(300);
        // This quick toggle lit the torch; building a new main activity must put it out.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(CameraHelper.isOn);

        service.onDestroy();
        // Destroying the service must leave no wake lock held.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
