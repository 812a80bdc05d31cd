/*
 * Checks what touches on the on-screen controls send to the engine. The report's pad line gives
 * button bits, analog bits and stick x and y; its look line gives the accumulated view turn. Each
 * test boots a Phone with an image in place and presses units at the centres listed in their
 * control lines, using drag and lift. The tests cover single presses, a stick pushed past its
 * edge, look drags, pad mode once a gamepad is attached, the bit of each control, and touches away
 * from every control.
 */
package com.dalbenex.cgt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.hardware.input.InputManager;
import android.view.InputDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.InputDeviceBuilder;

@RunWith(RobolectricTestRunner.class)
public class TouchControlsTest {
    private static void assertPad(float buttons, float analog, float x, float y) throws Exception {
        assertArrayEquals(new float[] { buttons, analog, x, y }, Phone.numbers("pad"), 0.001f);
    }

    private static float[] look() throws Exception {
        return Phone.numbers("look");
    }

    @Test
    public void fingersPressButtonsDeflectTheStickAndLookAround() throws Exception {
        Phone phone = new Phone(true);
        // A zero-length drag holds a press in place; A sets analog bit 1.
        phone.drag(phone.at(TouchControls.A), 0, 0);
        assertPad(0, 1, 0, 0);
        phone.lift();
        assertPad(0, 0, 0, 0);

        // Dragged well past the stick's edge, straight up.
        phone.drag(phone.at(TouchControls.STICK), 0, -200);
        // The 200-pixel drag goes past the edge, so y is clamped to full deflection, 1; dragging
        // up the screen gives positive y.
        assertPad(0, 0, 0, 1);
        phone.lift();
        assertPad(0, 0, 0, 0);

        float[] before = look();
        // Half the width and 0.6 of the height lies in the look area; the 10, 5 pixel drag adds
        // exactly 10 and 5 to look.
        phone.drag(new float[] { phone.controls.getWidth() * 0.5f, phone.controls.getHeight() * 0.6f }, 10, 5);
        phone.lift();
        assertArrayEquals(new float[] { before[0] + 10, before[1] + 5 }, look(), 0.001f);
    }

    @Test
    public void padModeLooksWhereButtonsSitButKeepsTheGear() throws Exception {
        Phone phone = new Phone(true);
        // A non-virtual gamepad is what updatePad looks for; the resume below runs it, so pad mode
        // turns on.
        shadowOf(phone.activity.getSystemService(InputManager.class)).addInputDevice(
            InputDeviceBuilder.newBuilder().setId(7).setSources(InputDevice.SOURCE_GAMEPAD).build());
        // The controller's d-pad changes the configuration; the running game stays.
        Configuration config = new Configuration(phone.activity.getResources().getConfiguration());
        config.navigation = Configuration.NAVIGATION_DPAD;
        config.navigationHidden = Configuration.NAVIGATIONHIDDEN_NO;
        assertSame(phone.activity, phone.controller.configurationChange(config).get());
        phone.controller.pause().resume();

        float[] before = look();
        phone.drag(phone.at(TouchControls.A), 4, 3);
        // In pad mode, touching A presses nothing, and its 4, 3 pixel drag goes to look instead.
        assertPad(0, 0, 0, 0);
        phone.lift();
        assertArrayEquals(new float[] { before[0] + 4, before[1] + 3 }, look(), 0.001f);
        // settings() asserts the dialog opened, so the gear still works in pad mode.
        phone.settings();
    }

    @Test
    public void eachControlSetsItsOwnBit() throws Exception {
        Phone phone = new Phone(true);
        float[] pad = phone.at(TouchControls.DPAD);
        // reach is 10% of the shorter side times the d-pad's scale, its third number: with a
        // 480-pixel side and scale 1 that is 48 pixels from the centre.
        float reach = 0.10f * Math.min(phone.controls.getWidth(), phone.controls.getHeight())
            * Phone.numbers("control " + TouchControls.DPAD)[2];
        float[][] arrows = { { 0, -1 }, { 0, 1 }, { -1, 0 }, { 1, 0 } };
        for (int i = 0; i < 4; i++) {
            phone.drag(new float[] { pad[0] + arrows[i][0] * reach, pad[1] + arrows[i][1] * reach }, 0, 0);
            // Up, down, left and right set button bits 1, 2, 4 and 8 in that order.
            assertPad(1 << i, 0, 0, 0);
            phone.lift();
        }
        // Each row gives a unit, its button bits and its analog bits: START, BACK, L3 and R3 take
        // button bits 16 to 128, while LT, RT, WHITE and BLACK take analog bits 64, 128, 32 and
        // 16.
        int[][] round = {
            { TouchControls.START, 16, 0 }, { TouchControls.BACK, 32, 0 },
            { TouchControls.L3, 64, 0 }, { TouchControls.R3, 128, 0 },
            { TouchControls.LT, 0, 1 << 6 }, { TouchControls.RT, 0, 1 << 7 },
            { TouchControls.WHITE, 0, 1 << 5 }, { TouchControls.BLACK, 0, 1 << 4 },
        };
        for (int[] control : round) {
            phone.drag(phone.at(control[0]), 0, 0);
            assertPad(control[1], control[2], 0, 0);
            phone.lift();
            assertPad(0, 0, 0, 0);
        }
    }

    @Test
    public void fireLooksTooAndTheEmptyLeftIsDropped() throws Exception {
        Phone phone = new Phone(true);
        float[] before = look();
        // RT both fires and looks: analog bit 128 is held while the 6, 2 pixel drag turns the
        // view.
        phone.drag(phone.at(TouchControls.RT), 6, 2);
        assertPad(0, 1 << 7, 0, 0);
        phone.lift();
        assertArrayEquals(new float[] { before[0] + 6, before[1] + 2 }, look(), 0.001f);

        // Left of the look area, away from every control: the finger is not tracked.
        phone.drag(new float[] { phone.controls.getWidth() * 0.3f, phone.controls.getHeight() * 0.3f }, 8, 8);
        phone.lift();
        // Neither look nor pad changed, so the dropped finger reached nothing.
        assertArrayEquals(new float[] { before[0] + 6, before[1] + 2 }, look(), 0.001f);
        assertPad(0, 0, 0, 0);
    }
}
