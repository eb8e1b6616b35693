package app.zennenix;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.PowerManager;

public class FlashService extends Service {
    private boolean checkTog;
    private BroadcastReceiver mReceiver;
    private long timeGap;
    private int ClickON;
    private PowerManager.WakeLock wakeLock;

    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Screen on and off broadcasts are only delivered to receivers registered at runtime, so
        // this one is registered here for the service's lifetime.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        mReceiver = new FlashReceiver();
        registerReceiver(mReceiver, filter);
    }


    /**
     * A null intent on a sticky restart makes getLongExtra throw; the catch then keeps the
     * previous timeGap and ClickON.
     */
    public int onStartCommand( Intent intent, int flags, int startId ) {

        //Open flash

        CameraHelper.getCamera();
        try{
            timeGap=intent.getLongExtra("thoigian",0L);
            ClickON = intent.getIntExtra("ClickOn", 0);
        }
        catch (Exception e){}

        //kiem tra tinh nang bat tat
        checkTog = getSharedPreferences("guiBatTatX",MODE_PRIVATE).getBoolean("TTONX", false);

        //kiem tra tog

        if(checkTog )
        {
            // A screen toggle within 0 to 999 ms, with the count back at 0, turns the light off.
            // With the count at 1 and a gap from 0 to 1199 ms, it turns the light on.
            if(ClickON==0&&timeGap >0&&timeGap < 1000)
            {

                CameraHelper.PowerOff();
                giaiphong();
                try {
                    CameraHelper.mCamera.stopPreview();
                    CameraHelper.mCamera.release();
                    CameraHelper.mCamera = null;
                }
                catch (Exception e) {}
            }

            if(timeGap<1200 && timeGap >= 0 && ClickON == 1)
            {
                CameraHelper.PowerOn();
                sangmh();
            }

        }
        else
        {
            CameraHelper.PowerOff();
            giaiphong();
            try {
                CameraHelper.mCamera.stopPreview();
                CameraHelper.mCamera.release();
                CameraHelper.mCamera = null;
            }
            catch (Exception e) {}
        }
        // START_STICKY asks the system to restart the service after it is killed, with a null
        // intent.
        return START_STICKY;
    }

    public void onDestroy() {
        super.onDestroy();

        if(mReceiver != null)
        {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        try {
            CameraHelper.mCamera.stopPreview();
            CameraHelper.mCamera.release();
            CameraHelper.mCamera = null;
        }
        catch (Exception e){}
        // The released camera leaves the torch out, so the next turn-on can light it again.
        CameraHelper.isOn = false;
        giaiphong();
    }

    public  void sangmh()
    {
        // A lock still held from an earlier turn-on is released before the field is replaced.
        giaiphong();
        wakeLock = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "My wakelook");
        wakeLock.acquire();

    }//end sang

    public void giaiphong()
    {
        try {
            if(wakeLock != null) {
                wakeLock.release();

            }
        }
        catch (Exception e){}

    }
}
