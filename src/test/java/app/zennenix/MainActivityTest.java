/*
 * Robolectric tests that launch MainActivity, drive its mode and master toggles, and check the
 * torch through CameraHelper's static camera and on flag, the wake lock, started intents and the
 * launch counter kept in preferences. CameraHelper's statics outlive a test, so each test starts
 * by clearing them. Flicker and SOS run on other threads: tests poll CameraHelper.isOn under
 * real-time deadlines and count loop threads from stack traces. The clock asserts expect
 * SystemClock.uptimeMillis to move only by the loops' sleeps, in whole steps, so after the master
 * is turned off the test waits until the clock stands still.
 */
package app.zennenix;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ToggleButton;

import com.google.android.gms.ads.InterstitialAd;
import com.triggertrap.seekarc.SeekArc;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Filled by launch(); master stays null in a test that never launches, which the teardown
     * checks.
     */
    private MainActivity activity;
    private ToggleButton master, den, chop, sos;

    @Before
    public void resetCamera() {
        // Each test starts with no camera and the torch marked off, whatever the last test left.
        CameraHelper.mCamera = null;
        CameraHelper.isOn = false;
    }

    private void launch() {
        // setup() takes the activity through create, start and resume; calling launch again
        // replaces every field with a fresh activity's views.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        master = activity.findViewById(R.id.mtog);
        den = activity.findViewById(R.id.tog_den);
        chop = activity.findViewById(R.id.tog_chop);
        sos = activity.findViewById(R.id.tog_sos);
    }

    private static int launchCounter() {
        // A value of -1 means the counter was never stored.
        return RuntimeEnvironment.getApplication().getSharedPreferences("dailym", Context.MODE_PRIVATE)
                .getInt("keym", -1);
    }

    private static void storeLaunchCounter(int value) {
        // commit so the value is in place before the activity reads it on launch.
        RuntimeEnvironment.getApplication().getSharedPreferences("dailym", Context.MODE_PRIVATE)
                .edit().putInt("keym", value).commit();
    }

    static boolean torchMode() {
        // Reads the current camera's flash mode, so it throws if CameraHelper.mCamera is null;
        // call it only while a camera is open.
        return Camera.Parameters.FLASH_MODE_TORCH.equals(
                CameraHelper.mCamera.getParameters().getFlashMode());
    }

    /** Waits until the torch has been seen both on and off at least `times` times each. */
    private static void assertBlinks(int times) throws InterruptedException {
        // Counts changes, not states: from whatever isOn is at first, each change to on counts an
        // on and each change to off an off. For times 3 that is six changes, starting either way.
        // Changes quicker than the polling can be missed, which only slows reaching the count.
        int ons = 0, offs = 0;
        boolean last = CameraHelper.isOn;
        long deadline = System.currentTimeMillis() + 5000;
        while ((ons < times || offs < times) && System.currentTimeMillis() < deadline) {
            boolean now = CameraHelper.isOn;
            if (now != last) {
                if (now) ons++; else offs++;
                last = now;
            }
            Thread.yield();
        }
        assertTrue("torch blinked " + ons + "/" + offs, ons >= times && offs >= times);
    }

    /** Waits for flash loops that were replaced or told to stop to end, then counts those left. */
    private static int flashLoops() throws InterruptedException {
        // A thread counts once if any of its frames is a run method of a class nested in
        // MainActivity. Every 100 ms for up to 2 s it recounts until exactly one loop is left, so
        // a replaced loop still ending does not fail the test; the last count is returned either
        // way.
        int loops = 0;
        for (long deadline = System.currentTimeMillis() + 2000; System.currentTimeMillis() < deadline; ) {
            Thread.sleep(100);
            loops = 0;
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                for (StackTraceElement frame : stack) {
                    if (frame.getClassName().startsWith(MainActivity.class.getName() + "$")
                            && frame.getMethodName().equals("run")) {
                        loops++;
                        break;
                    }
                }
            }
            if (loops == 1) break;
        }
        return loops;
    }

    /** Turns the master off and waits for the flash loops to stop advancing the clock. */
    @After
    public void masterOffAndWaitForLoops() throws InterruptedException {
        // Tests that never launched have nothing to switch off.
        if (master == null) {
            return;
        }
        master.setChecked(false);
        long before, deadline = System.currentTimeMillis() + 5000;
        // Repeats while some thread moved the clock during a 100 ms real sleep, for up to 5 s; the
        // assert then fails if a loop is still advancing it.
        do {
            before = SystemClock.uptimeMillis();
            Thread.sleep(100);
        } while (SystemClock.uptimeMillis() != before && System.currentTimeMillis() < deadline);
        assertEquals(before, SystemClock.uptimeMillis());
        assertFalse(CameraHelper.isOn);
    }

    @Test
    public void launchShowsViewsAndStartsService() {
        // An even counter means no rate dialog; the launch moves 2 to 3.
        storeLaunchCounter(2);
        launch();

        assertNotNull(activity.findViewById(R.id.btncaidat));
        assertNotNull(activity.findViewById(R.id.ad_view));
        // The speed arc stays hidden in the default steady mode.
        assertEquals(View.GONE, activity.findViewById(R.id.seekbararc).getVisibility());
        assertTrue(den.isChecked());
        assertFalse(chop.isChecked() || sos.isChecked() || master.isChecked());
        assertEquals(FlashService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertEquals(3, launchCounter());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void rateDialogOnOddLaunchStoresAnswer() {
        // An odd counter makes the launch show the rate dialog.
        storeLaunchCounter(3);
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(R.drawable.dailyimage, shadowOf(dialog).getIconId());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Dialog button clicks are handed on through the main looper, so it is idled before
        // checking their effects.
        shadowOf(getMainLooper()).idle();
        Intent promo = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, promo.getAction());
        assertEquals("market", promo.getData().getScheme());
        // From 3, launching and accepting leaves 5, still odd, so the next launch below shows the
        // dialog again; declining there leaves 2.
        assertEquals(5, launchCounter());

        launch();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(2, launchCounter());
    }

    @Test
    public void steadyLightTurnsTorchOnWithWakeLock() {
        launch();
        master.setChecked(true);
        // Steady mode lights the torch at once, with no loop thread, so it is checked straight
        // away.
        assertTrue(torchMode());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        master.setChecked(false);
        assertFalse(torchMode());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void flickerShowsArcAndBlinksUntilMasterOff() throws InterruptedException {
        launch();
        chop.setChecked(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.seekbararc).getVisibility());
        master.setChecked(true);
        assertBlinks(5);
        // Called here to stop the loop before checking the torch; the teardown runs again
        // afterwards and finds the clock already still.
        masterOffAndWaitForLoops();
        assertFalse(torchMode());
    }

    @Test
    public void sosBlinksHalfSecondOnAndOff() throws InterruptedException {
        launch();
        sos.setChecked(true);
        // The clock is read before the master goes on, so every loop sleep falls inside the
        // measured span.
        long start = SystemClock.uptimeMillis();
        master.setChecked(true);
        assertBlinks(3);
        masterOffAndWaitForLoops();
        long elapsed = SystemClock.uptimeMillis() - start;
        // Each blink sleeps 500 ms lit and 500 ms dark.
        assertTrue(elapsed >= 3000);
        // The span must be a whole number of 1000 ms blinks, so the loop may stop only between
        // blinks; three blinks give at least 3000.
        assertEquals(0, elapsed % 1000);
    }

    @Test
    public void modesExcludeEachOtherAndChangeTheTorch() throws InterruptedException {
        launch();
        master.setChecked(true);
        // The master starts in steady mode, so the torch is lit before any mode switch.
        assertTrue(CameraHelper.isOn);

        chop.setChecked(true);
        assertFalse(den.isChecked() || sos.isChecked());
        assertBlinks(3);
        // Switching modes while lit must leave one loop running, not the old one beside the new.
        assertEquals(1, flashLoops());

        sos.setChecked(true);
        assertFalse(den.isChecked() || chop.isChecked());
        // Choosing SOS hides the arc that flicker had shown.
        assertEquals(View.GONE, activity.findViewById(R.id.seekbararc).getVisibility());
        assertBlinks(2);
        assertEquals(1, flashLoops());

        den.setChecked(true);
        sos.setChecked(true);
        // Passing through steady mode and back to SOS still leaves a single loop.
        assertEquals(1, flashLoops());
    }

    @Test
    public void arcSetsFlickerHalfPeriod() throws InterruptedException {
        launch();
        chop.setChecked(true);
        // Lets the layout that follows showing the arc run, so its width and height are no longer
        // zero.
        shadowOf(getMainLooper()).idle();
        SeekArc arc = activity.findViewById(R.id.seekbararc);
        float cx = arc.getWidth() / 2f, cy = arc.getHeight() / 2f;
        // A quarter turn clockwise from the top is progress 25: a 30 ms half-period.
        arc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx, 0, 0));
        // Relative to the centre the move is (width/2, 0) right and level, so atan2 gives 90
        // degrees and 90 / 3.6 rounds to 25.
        arc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, arc.getWidth(), cy, 0));
        arc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, arc.getWidth(), cy, 0));

        long start = SystemClock.uptimeMillis();
        master.setChecked(true);
        // Across 200 polls the clock must always sit a whole number of 30 ms half-periods from the
        // start.
        for (int i = 0; i < 200; i++) {
            assertEquals(0, (SystemClock.uptimeMillis() - start) % 30);
            Thread.yield();
        }
        masterOffAndWaitForLoops();
        long elapsed = SystemClock.uptimeMillis() - start;
        assertTrue(elapsed > 0);
        // After stopping, the span is a whole number of 60 ms on-off cycles, for example 5 cycles
        // give 300.
        assertEquals(0, elapsed % 60);
    }

    @Test
    public void settingsButtonOpensSettingsAndTurnsMasterOff() throws Exception {
        launch();
        master.setChecked(true);
        // The master was on before the click, so the checks below show the click turned it off as
        // well as opening settings.
        activity.findViewById(R.id.btncaidat).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        // The enter and exit animations must be the ones queued with the settings screen.
        assertEquals(R.anim.right_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.left_out, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
        assertFalse(master.isChecked());
        assertFalse(torchMode());
        // The shown interstitial closed, and its listener loaded the next one.
        java.lang.reflect.Field ad = MainActivity.class.getDeclaredField("mInterstitialAd");
        ad.setAccessible(true);
        assertTrue(((InterstitialAd) ad.get(activity)).isLoaded());
    }

    @Test
    public void pauseTurnsTorchOffAndReleasesCamera() {
        launch();
        master.setChecked(true);
        // Kept before pausing, since pausing clears the static field but the released camera must
        // still be checked.
        Camera camera = CameraHelper.mCamera;
        activity.onPause();

        assertFalse(master.isChecked());
        assertFalse(CameraHelper.isOn);
        assertNull(CameraHelper.mCamera);
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void optionsMenuInflates() {
        launch();
        // RoboMenu is Robolectric's in-memory menu; true means the options menu is to be shown.
        assertTrue(activity.onCreateOptionsMenu(new RoboMenu(activity)));
    }
}
