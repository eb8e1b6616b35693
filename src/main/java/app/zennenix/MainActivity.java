/*
 * Drives the flashlight screen: a master toggle turns the torch on, and three mutually exclusive
 * mode toggles pick steady light, a flicker whose speed comes from the seek arc, or a timed blink.
 * All torch control goes through CameraHelper's shared static camera. The blinking modes run on
 * background threads that stop when their volatile flag leaves 1 or a newer thread replaces them.
 * Lifecycle callbacks release the camera and the screen wake lock, while onCreate also starts
 * FlashService, loads banner and interstitial ads, and uses a stored launch counter to decide when
 * to show a promotion dialog.
 */
package app.zennenix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.triggertrap.seekarc.SeekArc;

import quangcaomvv.AppPromo;

public class MainActivity extends Activity {
    private ToggleButton tog_minhcuto,tog_den,tog_chop,tog_sos;
    private Button settingsButton ;
    private SeekArc mSeekArc;
    /**
     * nhay and sosMode are run flags for the flicker and blink threads: 1 keeps a thread looping
     * and 2 makes it exit. They are volatile so a thread sees a change made on the UI thread.
     * trangThai mirrors the counter kept in preferences.
     */
    private volatile int nhay = 1, trangThai, sosMode = 1;
    /**
     * The newest thread for each mode; a running thread keeps going only while it is still the one
     * stored here, so starting another retires it.
     */
    private volatile Thread updateFlicker,updateSOS;
    /**
     * Held while the master toggle is on; acquired by sangmh and released by giaiphong.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Latest seek arc progress; the flicker thread uses giatri + 5 ms for each on phase and each
     * off phase.
     */
    private int giatri = 0;

    //Quang cao
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        //Quang cao
        trangThai = GetPreferences();
        // An even stored value, including 0 on first launch, is bumped to odd and saved with no
        // dialog; an odd value shows the dialog. Example: 0 becomes 1, and the next launch sees 1
        // and shows it.
        if(trangThai % 2 ==0) {
            trangThai++;
            SavingPreferences(trangThai);
        }
        else
            dialogRate();

        //Quang cao dau
        mAdView = findViewById(R.id.ad_view);
        // The emulator is registered as a test device, so requests made there get test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        mAdView.loadAd(adRequest);

        //quang cao interstitial
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // Reloading once an interstitial closes lets the next settings click show one straight
        // away.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // load the next interstitial.
                requestNewInterstitial();
            }
        });
        // First load, so an ad may be ready by the first settings click; it relies on
        // mInterstitialAd being created above.
        requestNewInterstitial();

        tog_minhcuto     = findViewById(R.id.mtog);
        mSeekArc         = findViewById(R.id.seekbararc);
        tog_den          = findViewById(R.id.tog_den);
        tog_chop         = findViewById(R.id.tog_chop);
        tog_sos          = findViewById(R.id.tog_sos);
        settingsButton   = findViewById(R.id.btncaidat);
        // Starts FlashService, which registers the screen on/off receiver that lets screen
        // toggling switch the torch.
        startService( new Intent(this,FlashService.class));

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { //clicked to Button settings
                showInterstitial();
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                // If the master toggle was on, unchecking it fires its off branch, which stops any
                // blink thread and turns the torch off.
                tog_minhcuto.setChecked(false);

            }
        });

        //Seekbar

        mSeekArc.setVisibility(View.GONE);
        mSeekArc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {

            }

            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {

            }

            @Override
            public void onProgressChanged(SeekArc seekArc, int progress,
                                          boolean fromUser) {

                // The flicker thread reads giatri on every sleep, so moving the arc changes the
                // speed without restarting the thread.
                giatri = progress;
            }
        });
        //end seekbar

        //gan gia tri cho mac dinh

        tog_den.setChecked(true);
        tog_chop.setChecked(false);
        tog_sos.setChecked(false);

        //end gan gia tri mac dinh

        //neu toggle minh cu mo
        tog_minhcuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked ) {
                // Opens the camera first, so the PowerOn calls below and the blink threads have
                // one to use.
                CameraHelper.getCamera();
                // On: acquire the wake lock, then start whichever mode is checked. Unchecking the
                // other mode toggles, where they were checked, fires their own listeners, which
                // stop their threads.
                if (tog_minhcuto.isChecked()) {
                    sangmh();

                    if (tog_den.isChecked()) {
                        CameraHelper.PowerOn();
                        mSeekArc.setVisibility(View.GONE);
                        tog_chop.setChecked(false);
                        tog_sos.setChecked(false);
                    }
                    if (tog_chop.isChecked()) {
                        mSeekArc.setVisibility(View.VISIBLE);
                        tog_den.setChecked(false);
                        tog_sos.setChecked(false);
                        nhay = 1;
                        flashFlicker();
                    }
                    if (tog_sos.isChecked()) {
                        mSeekArc.setVisibility(View.GONE);
                        tog_den.setChecked(false);
                        tog_chop.setChecked(false);
                        sosMode = 1;
                        flashSOS();
                    }
                } // ket thuc sang
                else {
                    // Off: release the wake lock and re-check the current mode so the choice still
                    // shows; setChecked(true) on a toggle that is already checked fires no
                    // listener. Then both run flags go to 2. The new threads exit at once, and
                    // older ones leave after their current blink, before the torch is turned off.
                    giaiphong();

                    if (tog_den.isChecked()) {
                        tog_den.setChecked(true);
                        tog_chop.setChecked(false);
                        tog_sos.setChecked(false);
                    }
                    if (tog_chop.isChecked()) {
                        mSeekArc.setVisibility(View.VISIBLE);
                        tog_chop.setChecked(true);
                        tog_den.setChecked(false);
                        tog_sos.setChecked(false);
                    }
                    if (tog_sos.isChecked()) {
                        mSeekArc.setVisibility(View.GONE);
                        tog_chop.setChecked(false);
                        tog_den.setChecked(false);
                        tog_sos.setChecked(true);
                    }
                    sosMode = 2;
                    flashSOS();
                    nhay = 2;
                    flashFlicker();
                    CameraHelper.PowerOff();
                }

            }
        });
        //end minh cu
        //bat tat den
        tog_den.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked ) {
                CameraHelper.getCamera();
                // Steady mode chosen: the other modes are unchecked, which stops their threads.
                // With the master on, toggling it off and on again runs its branches, which stop
                // the threads, reacquire the wake lock and turn the torch on. The PowerOn that
                // follows acts only if the torch is still off.
                if (tog_den.isChecked()) {

                    mSeekArc.setVisibility(View.GONE);
                    tog_chop.setChecked(false);
                    tog_sos.setChecked(false);
                    if (tog_minhcuto.isChecked()) {
                        tog_minhcuto.setChecked(false);
                        tog_minhcuto.setChecked(true);
                        CameraHelper.PowerOn();
                    }
                    else {
                        // With the master off, choosing steady mode only makes sure the torch is
                        // off.
                        try {
                            CameraHelper.PowerOff();
                        }
                        catch (Exception e){}
                    }
                }
                else {
                    // Steady unchecked: the torch goes off; then, with the master on, whichever
                    // other mode is checked is started.
                    CameraHelper.PowerOff();

                    if (tog_minhcuto.isChecked()) {

                        if (tog_chop.isChecked()) {
                            tog_chop.setChecked(true);
                            tog_sos.setChecked(false);
                            mSeekArc.setVisibility(View.VISIBLE);
                            nhay = 1;
                            flashFlicker();
                        }
                        if (tog_sos.isChecked()) {
                            tog_chop.setChecked(false);
                            tog_sos.setChecked(true);
                            mSeekArc.setVisibility(View.GONE);
                            sosMode = 1;
                            flashSOS();
                        }

                    }
                }
            }
        });
        //end bat tat den
        //bat tat chop
        tog_chop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Flicker chosen: the arc is shown so the speed can be set. With the master on, a
                // run flag of 1 starts a looping thread. With the master off, the flag is 2, so
                // the new thread ends at once and any older one is retired.
                if (tog_chop.isChecked()) {
                    mSeekArc.setVisibility(View.VISIBLE);
                    tog_den.setChecked(false);
                    tog_sos.setChecked(false);
                    if(tog_minhcuto.isChecked()) {
                        nhay = 1;
                        flashFlicker();
                    }
                    else
                    {
                        nhay = 2;
                        flashFlicker();
                    }
                }
                else
                {

                    // Flicker unchecked: its thread is stopped; then, with the master on, steady
                    // light or the blink mode takes over if checked.
                    mSeekArc.setVisibility(View.GONE);

                    //chop tat
                    nhay = 2;
                    flashFlicker();
                    if (tog_minhcuto.isChecked()) {
                        if (tog_den.isChecked()) {
                            tog_den.setChecked(true);
                            tog_sos.setChecked(false);
                            CameraHelper.PowerOn();
                        }
                        // chon sos
                        if (tog_sos.isChecked()) {
                            tog_den.setChecked(false);
                            tog_sos.setChecked(true);
                            sosMode = 1;
                            flashSOS();
                        }
                    }
                }
            }
        });
        //end chop

        //bat tat sos
        tog_sos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Blink chosen: same pattern as flicker, with sosMode as the run flag and no arc.
                if (tog_sos.isChecked()) {
                    mSeekArc.setVisibility(View.GONE);
                    tog_den.setChecked(false);
                    tog_chop.setChecked(false);
                    if(tog_minhcuto.isChecked()) {
                        sosMode = 1;
                        flashSOS();
                    }

                    else
                    {
                        sosMode = 2;
                        flashSOS();
                    }
                }
                else
                {
                    // Blink unchecked: its thread is stopped; then, with the master on, steady
                    // light takes priority over flicker when both are checked.
                    sosMode = 2;
                    flashSOS();
                    if (tog_minhcuto.isChecked()) {
                        if (tog_den.isChecked()) {
                            tog_den.setChecked(true);
                            tog_chop.setChecked(false);
                            CameraHelper.PowerOn();
                        }
                        else {
                            if (tog_chop.isChecked()) {
                                tog_den.setChecked(false);
                                tog_chop.setChecked(true);
                                nhay = 1;
                                flashFlicker();
                            }
                        }
                    }
                }
            }
        });
        //end sos


    }//ket thuc oncreat


    /**
     * Starts a new thread on every call, which replaces the one before: that one ends after its
     * current blink. All are stopped by setting nhay to anything but 1. The inner loop runs
     * 2 - nhay times, which is once while nhay is 1.
     */
    public void  flashFlicker()
    {
        CameraHelper.getCamera();
        // The field is assigned before start, so the new thread finds itself current and the
        // previous thread no longer does.
        updateFlicker = new Thread(new Runnable() {
            @Override
            public void run() {
                // keeps flickering until nhay is set to 2
                while(nhay == 1 && updateFlicker == Thread.currentThread()) {
                    for (int i = 0; i < 2 - nhay; i++) {
                        try {
                            CameraHelper.PowerOn();
                            // Example: arc progress 95 gives 100 ms on and 100 ms off, five blinks
                            // a second; progress 0 gives 5 ms phases. Camera exceptions are
                            // swallowed so the loop keeps going.
                            SystemClock.sleep(giatri + 5);
                            CameraHelper.PowerOff();
                            SystemClock.sleep(giatri + 5);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });
        updateFlicker.start();
    }//end flashflicker

    /**
     * Uses the same scheme as flashFlicker, with sosMode as the run flag: each call starts a
     * thread that replaces the previous one, and the loop repeats a fixed 500 ms on, 500 ms off
     * blink, one per second, until sosMode leaves 1.
     */
    public  void flashSOS()
    {
        CameraHelper.getCamera();
        updateSOS = new Thread(new Runnable() {
            @Override
            public void run() {
                while(sosMode == 1 && updateSOS == Thread.currentThread()) {
                    for (int j = 0; j < 2 - sosMode; j++) {
                        try {
                            CameraHelper.PowerOn();
                            SystemClock.sleep(500);
                            CameraHelper.PowerOff();
                            SystemClock.sleep(500);
                        } catch (Exception e) {
                        }
                    }
                }
            }

        });
        updateSOS.start();
    }

    /**
     * Acquires a dim-screen wake lock that also turns the screen on. The field is overwritten on
     * every call, so giaiphong releases only the most recent lock.
     */
    public  void sangmh()
    {
        wakeLock = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "My wakelook");
        wakeLock.acquire();
    }//end sang

    /**
     * The catch absorbs the exception that release throws when the lock is no longer held, so
     * lifecycle methods can call this any number of times; with no lock ever acquired it does
     * nothing.
     */
    public void giaiphong()
    {
        try {
            if(wakeLock != null)
                wakeLock.release();
        }
        catch (Exception e){}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }



    /**
     * Releases the shared static camera, which FlashService also uses, and clears it so the next
     * getCamera reopens it.
     */
    protected void onStop() {
        super.onStop();

        if(CameraHelper.mCamera != null) {
            CameraHelper.mCamera.release();
            CameraHelper.mCamera = null;
        }
        giaiphong();

    }

    /**
     * The ad view is destroyed before super.onDestroy. The camera is released here only when the
     * torch is marked on.
     */
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();

        if(CameraHelper.isOn)
        {
            try {
                CameraHelper.mCamera.stopPreview();
                CameraHelper.mCamera.release();
                CameraHelper.mCamera = null;
            }
            catch (Exception e)
            {
            }
        }
        giaiphong();


    }

    public void onResume() {
        super.onResume();
        // Any camera left open is released when the activity returns, which puts the torch out;
        // the catch covers the case where mCamera is null.
        try {
            CameraHelper.mCamera.stopPreview();
            CameraHelper.mCamera.release();
            CameraHelper.mCamera = null;
        }
        catch (Exception e)
        {
        }
        // PowerOn does nothing while isOn is true, so clearing it lets the next turn-on light the
        // newly opened camera.
        CameraHelper.isOn = false;

        giaiphong();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /**
     * Frees the camera and wake lock before the default back handling finishes the activity.
     */
    public void onBackPressed(){
        try {
            CameraHelper.mCamera.stopPreview();
            CameraHelper.mCamera.release();
            CameraHelper.mCamera = null;
        }
        catch (Exception e)
        {

        }
        giaiphong();
        super.onBackPressed();
    }

    protected void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
        giaiphong();
        // If the master toggle is on, unchecking it fires its off branch, which stops the threads
        // and calls PowerOff while the camera is still open; the camera is released only after
        // that.
        tog_minhcuto.setChecked(false);
        try {
            CameraHelper.mCamera.stopPreview();
            CameraHelper.mCamera.release();
            CameraHelper.mCamera = null;

        }
        catch (Exception e)
        {

        }

    }

    private void showInterstitial() {
        // Show the ad if it's ready. Otherwise request a new one.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            requestNewInterstitial();
        }
    }

    private void requestNewInterstitial() {
        // Request a new ad if one isn't already loading or loaded.
        if (!mInterstitialAd.isLoading() && !mInterstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    //rate
    public void dialogRate()
    {
        // Shown on launches where the stored counter is odd; each button stores a new counter
        // value, which decides whether the next launch shows it again.
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.dailyimage)
                .setTitle("Daily Horoscope 2016")
                .setMessage("Daily Horoscope will draw the future closer and reveal what the stars have oncoming !!!")
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog,int which)
                            {
                                AppPromo.Dailyhoroscopes(MainActivity.this);
                                // Stores 5, which is odd, so the next launch shows the dialog
                                // again.
                                SavingPreferences(5);
                            }
                        })
                .setNegativeButton("No",
                        new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface dialog,int which)
                            {
                                // Stores 2, which is even, so the next launch skips the dialog and
                                // saves 3, and the launch after that shows it.
                                SavingPreferences(2);
                            }
                        })
                .show();
    }//ket thuc rate

    //luu
    public void SavingPreferences(int trangThai){
        SharedPreferences pre=getSharedPreferences("dailym", MODE_PRIVATE);
        SharedPreferences.Editor editor=pre.edit();
        editor.putInt("keym", trangThai);
        // commit writes synchronously before returning; its success result is not checked.
        editor.commit();

    }
    public int GetPreferences(){
        SharedPreferences pre=getSharedPreferences("dailym",MODE_PRIVATE);
        // Returns 0 when nothing is stored yet, which onCreate treats as even.
        return pre.getInt("keym", 0);
    }
}
