/*
 * Keeps one shared camera in static fields so the activity, the service and the blink threads all
 * switch the same torch. getCamera opens it lazily; PowerOn and PowerOff act only once that has
 * worked, and isOn makes repeated calls do nothing.
 */
package app.zennenix;

import android.hardware.Camera;

public class CameraHelper {
    public static Camera mCamera;
    private static Camera.Parameters params;
    public static boolean isOn = false;

    public static void getCamera() {
        if(mCamera == null)
        {
            // A failed open is swallowed and leaves mCamera null, so both power methods then do
            // nothing.
            try {
                mCamera = Camera.open();
                params = mCamera.getParameters();
            } catch (RuntimeException e) {
            }
        }
    }

    public static void PowerOn()
    {
        if(!isOn && mCamera != null && params != null)
        {
            params = mCamera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            mCamera.setParameters(params);
            isOn = true;
        }
    }

    public static void PowerOff()
    {
        if(isOn && mCamera != null && params != null) {
            params = mCamera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(params);
            mCamera.stopPreview();
            isOn = false;
        }
    }
}
