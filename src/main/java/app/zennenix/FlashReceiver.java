/*
 * Turns screen off/on broadcasts into a signal for FlashService: off stamps prevTime, on stamps
 * currTime, and a gap under 1200 ms flips ClickON between 0 and 1. Each broadcast then starts the
 * service with both values as extras.
 */
package app.zennenix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FlashReceiver extends BroadcastReceiver {
    private long timeGap;
    private static long prevTime = 0;
    private static long currTime = 0;
    private int pressCount = 0;
    private int ClickON=0;

    public void onReceive(Context context, Intent intent){
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            prevTime = System.currentTimeMillis();
            pressCount++;
        }

        else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON))
        {
            if(pressCount==2)
                pressCount = 0;

            currTime = System.currentTimeMillis();
        }

        timeGap = currTime - prevTime;

        // Example: off at 1000 and on at 1800 give a gap of 800, so ClickON goes from 0 to 1;
        // resetting both stamps makes the next screen-off gap negative.
        if (timeGap >= 0 && timeGap < 1200)
        {
            ClickON++;
            if(ClickON==2)
                ClickON = 0;

            currTime = 0;
            prevTime = 0;
        }

        Intent serviceIntent = new Intent(context, FlashService.class);
        serviceIntent.putExtra("thoigian", timeGap);
        serviceIntent.putExtra("ClickOn", ClickON);
        context.startService(serviceIntent);

    }
}
