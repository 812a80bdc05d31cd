package com.dalbenex.cgt;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Surface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class GyroControlsTest {
    // Degrees turned by 1 rad/s over the 20 ms between two samples.
    private static final float TURN = 0.02f * 57.295776f;

    private final Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
    private ShadowSensorManager sensors;
    private Phone phone;
    private SettingsDialog dialog;

    @Before
    public void gyroLookOn() throws Exception {
        sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));
        sensors.addSensor(gyroscope);
        phone = new Phone(true);
        dialog = phone.settings();
        Phone.click(dialog, "DEFAULTS");
        Phone.row(dialog, "GYRO LOOK").performClick();
    }

    // Sends a sample at ms with the two rates and returns how far it turned the engine's view.
    private float[] sample(long ms, float horizontal, float vertical) throws Exception {
        float[] before = Phone.numbers("gyro");
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
            .setSensor(gyroscope).setTimestamp(ms * 1_000_000L)
            .setValues(new float[] { horizontal, vertical, 0 }).build());
        float[] after = Phone.numbers("gyro");
        return new float[] { after[0] - before[0], after[1] - before[1] };
    }

    private void rotate(int rotation) {
        shadowOf(phone.activity.getWindowManager().getDefaultDisplay()).setRotation(rotation);
    }

    // The phone held in landscape has its display at ROTATION_90.
    @Test
    public void samplesTurnTheViewExceptWhileTheLayoutIsEdited() throws Exception {
        assertArrayEquals(new float[] { 0, 0 }, sample(1000, 1, 0), 0.001f);
        assertArrayEquals(new float[] { -TURN, 0 }, sample(1020, 1, 0), 0.001f);

        Phone.click(dialog, "MOVE CONTROLS");
        assertArrayEquals(new float[] { 0, 0 }, sample(1040, 1, 0), 0.001f);
        assertArrayEquals(new float[] { 0, 0 }, sample(1060, 1, 0), 0.001f);
    }

    @Test
    public void restartsRotatesAndStillness() throws Exception {
        sample(1000, 1, 0);
        // A gap over 0.1 s only restarts the timer.
        assertArrayEquals(new float[] { 0, 0 }, sample(1200, 1, 0), 0.001f);
        assertArrayEquals(new float[] { -TURN, 0 }, sample(1220, 1, 0), 0.001f);
        // Rates under 0.005 count as still.
        assertArrayEquals(new float[] { 0, 0 }, sample(1240, 0.004f, -0.004f), 0.001f);

        // Each rotation first restarts the timer, then maps the same sample to its own axis.
        int[] rotations = { Surface.ROTATION_0, Surface.ROTATION_180, Surface.ROTATION_270, Surface.ROTATION_90 };
        float[][] turns = { { 0, -TURN }, { 0, TURN }, { TURN, 0 }, { -TURN, 0 } };
        long ms = 1260;
        for (int i = 0; i < 4; i++) {
            rotate(rotations[i]);
            assertArrayEquals(new float[] { 0, 0 }, sample(ms, 1, 0), 0.001f);
            assertArrayEquals(turns[i], sample(ms + 20, 1, 0), 0.001f);
            ms += 40;
        }
    }
}
