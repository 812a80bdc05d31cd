/*
 * Exercises the settings dialog through its rows and keys, reading each value back from the
 * report's setting line for its key. A slider held down changes only the first of the two fields,
 * and releasing it sets the second. Toggles, steppers and DEFAULTS set both fields at once. The
 * other tests cover the frame-rate stepper, paging tabs with L1 and R1, closing with F10 or START,
 * and the notice that replaces the gyro rows when no gyroscope sensor exists.
 */
package com.dalbenex.cgt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsDialogTest {
    private static String setting(int key) throws Exception {
        // Arrays.toString turns the fields after the key into text such as "[1, 1]", so whole
        // values compare as one string.
        return Arrays.toString(Phone.report("setting " + key));
    }

    private static boolean shown(SettingsDialog dialog, String label) {
        // isShown is false when the label or any ancestor is hidden, which tells which tab is on
        // screen.
        return Phone.find(dialog.getWindow().getDecorView(), label).isShown();
    }

    private static void key(SettingsDialog dialog, int code) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    @Test
    public void togglesSlidersAndDefaultsReachTheEngine() throws Exception {
        SettingsDialog dialog = new Phone(true).settings();
        // DEFAULTS first, so the toggle and slider below start from known values.
        Phone.click(dialog, "DEFAULTS");
        // Vertical sync is on by default, so one click turns it off in both fields.
        Phone.row(dialog, "VERTICAL SYNC").performClick();
        assertEquals("[0, 0]", setting(SettingsDialog.VSYNC));

        Phone.click(dialog, "CONTROLS");
        View opacity = Phone.row(dialog, "BUTTON OPACITY");
        // x = 0 is the slider's left end: the first field drops to 0 while the stored 80 stays
        // until release.
        Phone.touch(opacity, MotionEvent.ACTION_DOWN, 0, 5);
        assertEquals("[0, 80]", setting(SettingsDialog.OPACITY));
        Phone.touch(opacity, MotionEvent.ACTION_UP, 0, 5);
        assertEquals("[0, 0]", setting(SettingsDialog.OPACITY));

        Phone.click(dialog, "DEFAULTS");
        assertEquals("[1, 1]", setting(SettingsDialog.VSYNC));
        assertEquals("[80, 80]", setting(SettingsDialog.OPACITY));
        // DEFAULTS also refreshes the row's label, not only the engine's values.
        assertEquals("ON", ((TextView) Phone.row(dialog, "VERTICAL SYNC")).getText().toString());
    }

    @Test
    public void steppersWrapBothWays() throws Exception {
        SettingsDialog dialog = new Phone(true).settings();
        Phone.click(dialog, "DEFAULTS");
        ViewGroup fps = (ViewGroup) Phone.row(dialog, "MAX FRAME RATE");
        // Child 0 steps down, 1 shows the value and 2 steps up: from the default, one step down
        // gives 30, a second gives 0, shown as UNLIMITED, and one step up from 0 gives 30 again.
        fps.getChildAt(0).performClick();
        assertEquals("[30, 30]", setting(SettingsDialog.FPS_CAP));
        fps.getChildAt(0).performClick();
        assertEquals("[0, 0]", setting(SettingsDialog.FPS_CAP));
        assertEquals("UNLIMITED", ((TextView) fps.getChildAt(1)).getText().toString());
        fps.getChildAt(2).performClick();
        assertEquals("[30, 30]", setting(SettingsDialog.FPS_CAP));
    }

    @Test
    public void shoulderKeysPageThroughTabsAndF10OrStartClose() throws Exception {
        Phone phone = new Phone(true);
        SettingsDialog dialog = phone.settings();
        assertTrue(shown(dialog, "RENDER RESOLUTION"));
        // The dialog opens on the tab holding RENDER RESOLUTION; L1 steps back to the tab holding
        // INFINITE HEALTH, and R1 steps forward again.
        key(dialog, KeyEvent.KEYCODE_BUTTON_L1);
        assertTrue(shown(dialog, "INFINITE HEALTH"));
        key(dialog, KeyEvent.KEYCODE_BUTTON_R1);
        assertTrue(shown(dialog, "RENDER RESOLUTION"));
        key(dialog, KeyEvent.KEYCODE_BUTTON_R1);
        assertTrue(shown(dialog, "MSAA"));
        assertFalse(shown(dialog, "RENDER RESOLUTION"));

        key(dialog, KeyEvent.KEYCODE_F10);
        assertFalse(dialog.isShowing());
        // The dialog is reopened through the gear so that START can be checked on its own.
        dialog = phone.settings();
        key(dialog, KeyEvent.KEYCODE_BUTTON_START);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withoutAGyroscopeNoGyroRowsAreBuilt() throws Exception {
        // This test adds no gyroscope sensor, so the dialog builds the notice in place of the gyro
        // rows.
        SettingsDialog dialog = new Phone(true).settings();
        View root = dialog.getWindow().getDecorView();
        assertNull(Phone.find(root, "GYRO LOOK"));
        assertNotNull(Phone.find(root, "No gyroscope available on this device"));
    }
}
