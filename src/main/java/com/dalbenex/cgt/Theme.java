/*
 * Shared ARGB colors plus factory helpers that build styled views in code: text labels, clickable
 * chips, one-pixel separator lines and a self-drawn slider. Sizes given in dp are converted to
 * pixels with the display density, and text sizes are set in sp. The slider paints its own frame,
 * grab bar and centered caption, and maps touch position to an integer from 0 to max.
 */
package com.dalbenex.cgt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

final class Theme {
    /**
     * Colors are packed ARGB ints, so the leading byte is alpha and BG and BORDER are slightly
     * translucent.
     */
    static final int BG        = 0xF2080D17;
    static final int FRAME     = 0xFF101A2E;
    static final int BUTTON    = 0xFF1A2952;
    static final int BUTTON_ON = 0xFF294D9E;
    static final int TEXT      = 0xFFE6EDFA;
    static final int DIM       = 0xFF738099;
    static final int SELECTED  = 0xFFD9C780;
    static final int HEADING   = 0xFF9EB8FF;
    static final int BORDER    = 0xD9738CF2;
    static final int GRAB      = 0xFF2E478A;

    private Theme() {}

    static int dp(Context c, float v) {
        // Adding 0.5 rounds to nearest instead of truncating: 3 dp at density 1.75 gives 5.25 +
        // 0.5 = 5.75, cast to 5.
        return (int) (v * c.getResources().getDisplayMetrics().density + 0.5f);
    }

    static TextView text(Context c, String s, float sp, int color) {
        TextView t = new TextView(c);
        t.setText(s);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        t.setTextColor(color);
        return t;
    }

    static TextView chip(Context c, String s, float sp) {
        TextView chip = text(c, s, sp, TEXT);
        chip.setGravity(Gravity.CENTER);
        chip.setBackground(box(BUTTON, false));
        chip.setClickable(true);
        chip.setFocusable(true);
        chip.setPadding(dp(c, 6), dp(c, 4), dp(c, 6), dp(c, 4));
        return chip;
    }

    static GradientDrawable box(int color, boolean stroke) {
        GradientDrawable box = new GradientDrawable();
        box.setColor(color);
        // The stroke width is one raw pixel, not converted from dp.
        if (stroke) box.setStroke(1, BORDER);
        return box;
    }

    static View line(Context c) {
        View line = new View(c);
        line.setBackgroundColor(BORDER);
        // These are LinearLayout params, so the full-width, one-pixel-high rule and its vertical
        // margins only take effect inside a LinearLayout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1);
        params.setMargins(0, dp(c, 3), 0, dp(c, 3));
        line.setLayoutParams(params);
        return line;
    }

    /** A hold-and-drag slider control. */
    static class Slider extends View {
        interface Listener {
            void changed(int value);      // fires continuously while dragging
            void released(int value);     // final value on release
        }

        Listener listener;
        final int max;
        int progress;
        private String text = "";
        private boolean held;
        private final float grabW;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Slider(Context c, int max) {
            super(c);
            // Clamping max to at least 1 keeps the divisions in onDraw and onTouchEvent from
            // dividing by zero.
            this.max = Math.max(max, 1);
            this.grabW = c.getResources().getDisplayMetrics().density * 10f;
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13,
                    c.getResources().getDisplayMetrics()));
            paint.setTextAlign(Paint.Align.CENTER);
        }

        void setProgress(int value) {
            // Setting progress in code clamps it but never calls the listener.
            progress = Math.max(0, Math.min(value, max));
            invalidate();
        }

        void setText(String s) {
            text = s;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth(), h = getHeight();
            paint.setColor(FRAME);
            canvas.drawRect(0, 0, w, h, paint);

            // The grab travels between 2-pixel insets: with w = 204, grabW = 20, progress 50 and
            // max 100, grabX = 180 * 0.5 + 2 = 92.
            float grabX = (w - 4 - grabW) * progress / max + 2;
            paint.setColor(held ? SELECTED : GRAB);
            canvas.drawRect(grabX, 2, grabX + grabW, h - 2, paint);

            paint.setColor(held ? SELECTED : TEXT);
            // Ascent is negative, so this shift puts the text's vertical center on the view's
            // middle.
            canvas.drawText(text, w / 2f, h / 2f - (paint.descent() + paint.ascent()) / 2f, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    held = true;
                    // Keeps a scrolling parent from taking over the gesture mid-drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // fall through
                case MotionEvent.ACTION_MOVE:
                    float usable = Math.max(getWidth() - grabW, 1);
                    // Subtracting half the grab width makes the grab's center follow the finger: w
                    // = 220, grabW = 20 and x = 110 give 100 / 200 * 100 = 50.
                    int value = Math.round((e.getX() - grabW / 2f) / usable * max);
                    value = Math.max(0, Math.min(value, max));
                    // Moves that land on the same value do not notify the listener.
                    if (value != progress) {
                        progress = value;
                        if (listener != null) listener.changed(value);
                    }
                    invalidate();
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    held = false;
                    invalidate();
                    // Released fires on cancel as well, and even when the value did not change.
                    if (listener != null) listener.released(progress);
                    return true;
            }
            return true;
        }
    }
}
