package app.camera;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import cpb.jp.co.canon.oip.android.cms.qrcode.CNDEFinderView;

/**
 * Turns the finder view's scan line with the way the device is held: across the frame when it is
 * held sideways, along it when it is held upright (the reading screen stays in landscape).
 */
public final class SensorEventHandler implements SensorEventListener {
    public final CNDEFinderView view;

    public SensorEventHandler(CNDEFinderView view) {
        this.view = view;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            view.gravity = event.values.clone();
            view.setLaserDirection(Math.abs(view.gravity[0]) >= Math.abs(view.gravity[1]));
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            view.geomagnetic = event.values.clone();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
