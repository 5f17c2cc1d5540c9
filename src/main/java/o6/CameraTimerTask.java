package o6;

import android.hardware.Camera;

import java.util.TimerTask;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/**
 * Focuses the camera again at each tick while its preview runs.
 */
public final class CameraTimerTask extends TimerTask {
    public final CameraManager cameraManager;
    public final Camera camera;

    public CameraTimerTask(CameraManager cameraManager, Camera camera) {
        this.cameraManager = cameraManager;
        this.camera = camera;
    }

    @Override
    public void run() {
        synchronized (cameraManager) {
            if (cameraManager.previewing && cameraManager.camera == camera && camera != null) {
                try {
                    camera.autoFocus(null);
                } catch (RuntimeException e) {
                    CNMLACmnLog.out(e);
                }
            }
        }
    }
}
