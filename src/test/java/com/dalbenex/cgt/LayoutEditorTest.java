/*
 * Moves unit A in the layout editor, opened by the settings dialog's MOVE CONTROLS, and reads A's
 * six numbers from its control line in the report. The first three move while a finger or the size
 * slider is held, and the last three take the same values on release. RESET returns all six to the
 * start values. DONE removes the editor's bar, after which a touch on A presses it instead of
 * moving it.
 */
package com.dalbenex.cgt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutEditorTest {
    @Test
    public void unitsMoveAndResizeUntilResetOrDone() throws Exception {
        Phone phone = new Phone(true);
        String a = "control " + TouchControls.A;
        float[] start = Phone.numbers(a);
        float[] from = phone.at(TouchControls.A);
        SettingsDialog dialog = phone.settings();
        Phone.click(dialog, "MOVE CONTROLS");
        assertFalse(dialog.isShowing());
        View decor = phone.activity.getWindow().getDecorView();

        phone.drag(from, 47, -32);
        // Positions are fractions of the view: on a 1000-pixel-wide view the 47-pixel drag adds
        // 0.047 to x.
        float x = start[0] + 47f / phone.controls.getWidth(), y = start[1] - 32f / phone.controls.getHeight();
        assertArrayEquals(new float[] { x, y, 1, start[0], start[1], 1 }, Phone.numbers(a), 0.001f);
        phone.lift();
        assertArrayEquals(new float[] { x, y, 1, x, y, 1 }, Phone.numbers(a), 0.001f);

        // The size slider sits beside the hint in the bar; its far right end is 150%.
        View size = ((ViewGroup) Phone.find(decor, "DONE").getParent()).getChildAt(1);
        // x = 10000 lies past the slider's end, so it lands at the far right; while held, only the
        // first scale changes.
        Phone.touch(size, MotionEvent.ACTION_DOWN, 10000, 5);
        assertArrayEquals(new float[] { x, y, 1.5f, x, y, 1 }, Phone.numbers(a), 0.001f);
        Phone.touch(size, MotionEvent.ACTION_UP, 10000, 5);
        assertArrayEquals(new float[] { x, y, 1.5f, x, y, 1.5f }, Phone.numbers(a), 0.001f);

        // RESET restores the first three numbers and the last three alike.
        Phone.find(decor, "RESET").performClick();
        assertArrayEquals(start, Phone.numbers(a), 0.001f);

        Phone.find(decor, "DONE").performClick();
        assertNull(Phone.find(decor, "DONE"));
        // RESET put A back at its start, so from hits it again; after DONE the touch presses A,
        // and the pad line's analog field reads 1.
        phone.drag(from, 0, 0);
        assertEquals("1", Phone.report("pad")[1]);
        phone.lift();
    }
}
