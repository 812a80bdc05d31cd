package com.dalbenex.cgt;

import android.view.Surface;

// The pure half of gyro steering: raw angular velocity in, yaw and
// pitch in degrees out. The axes move under the device as it rotates,
// so the current Display rotation remaps yaw and pitch.
final class GyroMotion {
    float yaw;
    float pitch;
    private long timestamp;
    /**
     * -1 matches no Surface rotation, so the first sample after a reset always counts as a
     * rotation change.
     */
    private int rotation = -1;

    void reset() {
        timestamp = 0;
        rotation = -1;
        yaw = 0;
        pitch = 0;
    }

    // Converts one sensor sample and returns whether a view update is
    // needed. The first sample after a reset, a rotation change or a
    // gap over 0.1 s only restarts the timer.
    boolean update(long timestamp, int rotation, float horizontal, float vertical) {
        long previous = this.timestamp;
        int lastRotation = this.rotation;
        this.timestamp = timestamp;
        this.rotation = rotation;
        // Cleared first, so every false return leaves no motion behind.
        yaw = 0;
        pitch = 0;

        // Example: samples 20 ms apart give dt = 0.02 s.
        float dt = (timestamp - previous) * 1e-9f;
        if (previous == 0 || lastRotation != rotation || dt <= 0 || dt > 0.1f
                || !Float.isFinite(horizontal) || !Float.isFinite(vertical)) {
            return false;
        }

        float up = horizontal;
        float right = vertical;
        // ROTATION_0 keeps the raw axes.
        switch (this.rotation) {
            case Surface.ROTATION_90:
                up = -vertical;
                right = horizontal;
                break;
            case Surface.ROTATION_180:
                up = -horizontal;
                right = -vertical;
                break;
            case Surface.ROTATION_270:
                up = vertical;
                right = -horizontal;
                break;
        }

        // Gyroscope rates are in rad/s, so the product is degrees. Example: 1 rad/s over 0.02 s
        // gives about 1.15 degrees.
        final float degreesPerRadian = 57.295776f;
        float degrees = dt * degreesPerRadian;
        // Rates under 0.005 are treated as still, so sensor noise does not drift the view.
        yaw = Math.abs(right) < 0.005f ? 0 : -right * degrees;
        pitch = Math.abs(up) < 0.005f ? 0 : -up * degrees;
        return yaw != 0 || pitch != 0;
    }
}
