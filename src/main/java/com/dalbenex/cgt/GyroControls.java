package com.dalbenex.cgt;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

// Steers the camera from the phone's gyroscope. The motion arithmetic
// stays in GyroMotion; this class only owns the sensor registration
// and the native call.
final class GyroControls implements SensorEventListener {
    private final CGTActivity activity;
    private final SensorManager manager;
    private final Sensor sensor;
    private final GyroMotion motion = new GyroMotion();
    private boolean listening;

    GyroControls(CGTActivity activity) {
        this.activity = activity;
        manager = activity.getSystemService(SensorManager.class);
        sensor = manager == null ? null : manager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
    }

    boolean available() {
        return sensor != null;
    }

    // Starts or stops listening; every change clears the pending motion
    // and the native look.
    void setActive(boolean active) {
        // Never listens on a phone without a gyroscope, whatever is asked.
        boolean want = active & available();
        if (want == listening) {
            return;
        }
        // Any change drops the last sample and zeroes the native look, so the camera stops turning
        // instead of keeping the last rate.
        motion.reset();
        nativeGyroLook(0, 0);
        if (!want) {
            listening = false;
            manager.unregisterListener(this);
            return;
        }
        // Registration can fail; listening then stays false and later events are dropped.
        listening = manager.registerListener(this, sensor,
                SensorManager.SENSOR_DELAY_GAME);
        if (!listening) {
            CGTActivity.showToast("Could not start gyroscope");
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (!listening) {
            return;
        }
        // The display rotation is read on every sample; a change makes GyroMotion restart its
        // timer instead of mixing axes.
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        if (motion.update(event.timestamp, rotation,
                event.values[0], event.values[1])) {
            nativeGyroLook(motion.yaw, motion.pitch);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Accuracy changes are ignored.
    }

    private static native void nativeGyroLook(float yaw, float pitch);
}
