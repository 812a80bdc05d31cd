/*
 * Builds and manages the bottom bar used while the touch layout is edited. show attaches the bar
 * to the window's decor view once. select points the size slider at a tapped control, and the
 * slider passes scales back to TouchControls. DONE ends editing and removes the bar, and hide
 * clears the bar reference so a later show builds it again.
 */
package com.dalbenex.cgt;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

// Bar shown at the bottom while the touch layout is edited: a hint, a
// size slider for the selected control, RESET and DONE.
class LayoutEditor {
    /**
     * Slider position v stands for a scale of MIN + v * STEP percent, so positions 0..20 give
     * 50%..150% and position 10 is 100%.
     */
    private static final int MIN = 50;
    private static final int MAX = 150;
    private static final int STEP = 5;

    private final CGTActivity activity;
    private final TouchControls controls;

    private View bar;
    private TextView hint;
    private Theme.Slider size;

    LayoutEditor(CGTActivity activity, TouchControls controls) {
        this.activity = activity;
        this.controls = controls;
    }

    /**
     * Only one bar at a time; calling show again while it is attached does nothing.
     */
    void show() {
        if (bar != null) {
            return;
        }
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.HORIZONTAL);
        panel.setGravity(Gravity.CENTER_VERTICAL);
        panel.setPadding(dp(10), dp(6), dp(10), dp(6));
        // Consumes taps that land on the bar itself.
        panel.setClickable(true);
        panel.setBackground(Theme.box(Theme.BG, true));

        hint = Theme.text(activity, "TAP A CONTROL TO MOVE OR SIZE IT", 13, Theme.DIM);
        panel.addView(hint, new LinearLayout.LayoutParams(dp(150),
                LinearLayout.LayoutParams.WRAP_CONTENT));

        size = new Theme.Slider(activity, (MAX - MIN) / STEP);
        size.listener = new Theme.Slider.Listener() {
            public void changed(int value) {
                // Dragging only previews the scale (false); released sends true to commit it.
                controls.setSelectedScale(MIN + value * STEP, false);
                size.setText((MIN + value * STEP) + "%");
            }
            public void released(int value) {
                // Commits the scale once the slider is let go.
                controls.setSelectedScale(MIN + value * STEP, true);
            }
        };
        // INVISIBLE rather than GONE keeps the slider's space, so the buttons don't jump when a
        // control is first selected.
        size.setVisibility(View.INVISIBLE);
        LinearLayout.LayoutParams sp = new LinearLayout.LayoutParams(dp(200), dp(26));
        sp.setMargins(dp(8), 0, 0, 0);
        panel.addView(size, sp);

        TextView reset = Theme.chip(activity, "RESET", 13);
        reset.setOnClickListener(v -> controls.resetLayout());
        TextView done = Theme.chip(activity, "DONE", 13);
        done.setBackground(Theme.box(Theme.BUTTON_ON, false));
        done.setOnClickListener(v -> {
            controls.endEdit();
            hide();
        });
        LinearLayout.LayoutParams bp = new LinearLayout.LayoutParams(dp(90), dp(28));
        bp.setMargins(dp(8), 0, 0, 0);
        panel.addView(reset, bp);
        LinearLayout.LayoutParams bp2 = new LinearLayout.LayoutParams(dp(90), dp(28));
        bp2.setMargins(dp(4), 0, 0, 0);
        panel.addView(done, bp2);

        // Added to the decor view so it floats over the activity's content, 26 dp above the bottom
        // edge.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = dp(26);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(panel, lp);
        bar = panel;
    }

    /**
     * Ignored while the bar is hidden or for an id outside NAMES.
     */
    void select(int id, int scale) {
        if (bar == null || id < 0 || id >= TouchControls.NAMES.length) {
            return;
        }
        hint.setText(TouchControls.NAMES[id] + " SIZE");
        hint.setTextColor(Theme.TEXT);
        // Out-of-range scales are clamped first, so 170 becomes 150 and sets position 20.
        scale = Math.max(MIN, Math.min(scale, MAX));
        size.setProgress((scale - MIN) / STEP);
        size.setText(scale + "%");
        size.setVisibility(View.VISIBLE);
    }

    /**
     * Safe to call twice; the null check makes a second hide a no-op.
     */
    void hide() {
        if (bar == null) {
            return;
        }
        ((ViewGroup) bar.getParent()).removeView(bar);
        bar = null;
    }

    /**
     * Rounds to the nearest pixel, so 10 dp at density 2.75 gives 28 px.
     */
    private int dp(float v) {
        return (int) (v * activity.getResources().getDisplayMetrics().density + 0.5f);
    }
}
