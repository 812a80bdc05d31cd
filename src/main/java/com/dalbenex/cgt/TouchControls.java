package com.dalbenex.cgt;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

// On-screen gamepad controls.
//
// Outside pad mode the controls draw and each answers touches within its own
// bounds, the right part of the screen looking around. In pad mode only the
// settings gear shows and every other touch looks around. Edit mode lets
// LayoutEditor drag and resize the units.
class TouchControls extends View {
    // Unit indices, shared with the native layout.
    static final int STICK = 0;
    static final int A = 1, B = 2, X = 3, Y = 4;
    static final int DPAD = 5;
    static final int START = 6, BACK = 7, LT = 8, RT = 9;
    static final int L3 = 10, R3 = 11;
    static final int GEAR = 12;
    static final int WHITE = 13, BLACK = 14;
    static final int UNITS = 15;
    // Edit-mode label of each unit.
    static final String[] NAMES = {
        "STICK", "A", "B (CROUCH)", "X (RELOAD)", "Y (WEAPON)", "D-PAD",
        "START", "BACK", "LT", "RT (FIRE)", "L3", "R3 (AIM)",
        "SETTINGS", "WHITE", "BLACK",
    };

    // Bits of the button mask.
    private static final int BIT_BACK = 32, BIT_START = 16;
    private static final int UP = 1 << 0, DOWN = 1 << 1,
        LEFT = 1 << 2, RIGHT = 1 << 3;
    private static final int LEFT_THUMB = 64;
    private static final int RIGHT_THUMB = 128;

    // The eight round buttons.
    private static final int[] ROUND =
        { START, BACK, LT, RT, L3, R3, WHITE, BLACK };
    // Button bit of each round button; 0 for those sent as analog.
    private static final int[] ROUND_BIT =
        { BIT_START, BIT_BACK, 0, 0, LEFT_THUMB, RIGHT_THUMB, 0, 0 };
    // Analog bit of each round button, -1 where it has a button bit.
    private static final int[] ROUND_ANALOG = { -1, -1, 6, 7, -1, -1, 5, 4 };
    // Analog bit of each face button.
    private static final int[] FACE_ANALOG = { 0, 1, 2, 3 };
    // Button bit of each D-pad arrow: up, down, left, right.
    private static final int[] ARROW_BIT = { UP, DOWN, LEFT, RIGHT };

    private static final float LOOK_FROM = 0.4f;
    private static final int AN_A = 0, AN_B = 1, AN_X = 2, AN_Y = 3;
    private static final int AN_WHITE = 5, AN_BLACK = 4;
    private static final int AN_LT = 6, AN_RT = 7;

    // Pressed controls shrink by HELD; art draws at ART times the radius.
    private static final float HELD = 0.93f, ART = 1.3f;

    private static final int MAX = 10;

    // Finger roles; face, round and arrow roles add the control's index to
    // their base.
    private static final int ROLE_STICK = 0, ROLE_LOOK = 1, ROLE_GEAR = 2,
        ROUND_FIRE = 3, ROLE_ROUND = 20, ROLE_FACE = 10, ROLE_ARROW = 30;
    private static final int NONE = -1;

    // Per unit: position as a fraction of the view's width and height, and
    // a size scale.
    private final float[] ux = new float[UNITS], uy = new float[UNITS],
        scale = new float[UNITS];

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF dst = new RectF();
    private final Bitmap[][] art = new Bitmap[UNITS][2];
    private final Bitmap[][] arrowArt = new Bitmap[4][2];
    private Bitmap stickArt;
    private final Bitmap[] knobArt = new Bitmap[2];
    private boolean editing;
    private LayoutEditor editor;
    // Overlay opacity setting, applied as paint alpha.
    private int opacity = 100;
    private int fingers, analog, buttons;

    private final int[] ids = new int[MAX], roles = new int[MAX];
    private final float[] fx = new float[MAX], fy = new float[MAX];
    // Stick deflection, -1..1, y up.
    private float lx, ly;
    // Layout-edit drag: which unit, the finger that owns it, and where on it.
    private int selected = -1, drag = -1, dragId = -1;
    private float grabX, grabY;

    private final CGTActivity activity;
    private final float density;

    TouchControls(CGTActivity act) {
        super(act);
        activity = act;
        density = getResources().getDisplayMetrics().density;
        ring.setStyle(Paint.Style.STROKE);
        // The art is loaded before the layout and settings, which only trigger redraws.
        load();
        reloadLayout();
        reloadSettings();
    }

    // Reads the saved unit positions and scales from native code.
    void reloadLayout() {
        float[] data = nativeControls();
        if (data == null) {
            return;
        }
        // The data is read as triples of x, y and scale per unit. Reading stops at the first
        // incomplete triple, and later units keep their previous values.
        for (int i = 0; i < UNITS; i++) {
            int o = i * 3;
            if (o + 2 >= data.length) {
                break;
            }
            ux[i] = data[o];
            uy[i] = data[o + 1];
            scale[i] = data[o + 2];
        }
        invalidate();
    }

    // Reads the overlay opacity from the native settings.
    void reloadSettings() {
        int[] snap = CGTActivity.nativeSettings();
        if (snap == null || snap.length <= 16) {
            return;
        }
        // Entry 16 is the opacity percent, clamped to 0..100. A shorter snapshot leaves the
        // current opacity in place.
        opacity = Math.max(0, Math.min(snap[16], 100));
        invalidate();
    }

    void setPad(boolean on) {
        if (pad == on) {
            return;
        }
        pad = on;
        // Entering pad mode lets go of everything held.
        if (on) {
            releaseAll();
        }
        invalidate();
    }

    private boolean pad;

    // Lets go of every finger and control.
    void releaseAll() {
        // All tracked fingers are forgotten, so later lifts of those pointers match nothing.
        fingers = analog = buttons = 0;
        lx = ly = 0f;
        send();
        invalidate();
    }

    void beginEdit(LayoutEditor le) {
        // Controls are let go before touches start going to the editor, so none stays held.
        releaseAll();
        editor = le;
        // The flag changes before updateGyro, so a call back to isEditing during it sees the new
        // mode.
        editing = true;
        activity.updateGyro();
        drag = -1;
        selected = -1;
        invalidate();
    }

    boolean isEditing() {
        return editing;
    }

    void endEdit() {
        editing = false;
        activity.updateGyro();
        drag = -1;
        selected = -1;
        editor = null;
        invalidate();
    }

    // Sets the selected unit's scale from a percentage.
    void setSelectedScale(int percent, boolean settle) {
        if (selected < 0) {
            return;
        }
        // settle is passed as the persist flag, so only settled changes are saved.
        scale[selected] = percent / 100f;
        nativeControlSet(selected, ux[selected], uy[selected],
            scale[selected], settle);
        invalidate();
    }

    // Restores the default layout.
    void resetLayout() {
        nativeControlsReset();
        reloadLayout();
        // Refresh the editor's size field.
        if (editor != null && selected >= 0) {
            editor.select(selected, Math.round(scale[selected] * 100));
        }
    }

    private float side() {
        return Math.min(getWidth(), getHeight());
    }

    private float x(int unit) {
        return ux[unit] * getWidth();
    }

    private float y(int unit) {
        return uy[unit] * getHeight();
    }

    // Radii derive from the screen's short side, so drawing and hit-testing
    // agree.
    private float radius(int unit) {
        float base;
        switch (unit) {
            case STICK: base = 0.11f; break;
            case A: case B: case X: case Y: base = 0.072f; break;
            case DPAD: base = 0.057f; break;
            case LT: base = 0.06f; break;
            case RT: base = 0.085f; break;
            case GEAR: base = 0.042f; break;
            default: base = 0.052f; break;
        }
        // The scale is clamped to 0.5..1.5 before use. On a 1080 px short side, a STICK at scale 1
        // gets 1080 * 1 * 0.11 = 118.8 px.
        return side() * Math.max(0.5f, Math.min(scale[unit], 1.5f)) * base;
    }

    // Each D-pad direction sits around the pad's center, so dragging the
    // pad moves them too.
    private static final float[][] DIRS = { { 0, -1 }, { 0, 1 }, { -1, 0 }, { 1, 0 } };

    private float arrowX(int dir) {
        // Arrows sit 0.10 of the short side times the pad's scale from its center. On a 1080 px
        // side at scale 1 that is 108 px.
        return x(DPAD) + DIRS[dir][0] * side() * scale[DPAD] * 0.10f;
    }

    private float arrowY(int dir) {
        return y(DPAD) + DIRS[dir][1] * side() * scale[DPAD] * 0.10f;
    }

    private void load() {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inScaled = false;
        // Unit, released art, pressed art.
        int[][] unitArt = {
            { A, R.drawable.ctl_a, R.drawable.ctl_a_on },
            { B, R.drawable.ctl_b, R.drawable.ctl_b_on },
            { X, R.drawable.ctl_x, R.drawable.ctl_x_on },
            { Y, R.drawable.ctl_y, R.drawable.ctl_y_on },
            { START, R.drawable.ctl_start, R.drawable.ctl_start_on },
            { BACK, R.drawable.ctl_back, R.drawable.ctl_back_on },
            { LT, R.drawable.ctl_lt, R.drawable.ctl_lt_on },
            { RT, R.drawable.ctl_rt, R.drawable.ctl_rt_on },
            { L3, R.drawable.ctl_l3, R.drawable.ctl_l3_on },
            { R3, R.drawable.ctl_r3, R.drawable.ctl_r3_on },
            { GEAR, R.drawable.ctl_gear, R.drawable.ctl_gear_on },
            { WHITE, R.drawable.ctl_white, R.drawable.ctl_white_on },
            { BLACK, R.drawable.ctl_black, R.drawable.ctl_black_on },
        };
        for (int[] m : unitArt) {
            art[m[0]][0] = BitmapFactory.decodeResource(getResources(), m[1], o);
            art[m[0]][1] = BitmapFactory.decodeResource(getResources(), m[2], o);
        }
        // D-pad as four arrows.
        int[][] arrows = {
            { R.drawable.ctl_arrow_up, R.drawable.ctl_arrow_up_on },
            { R.drawable.ctl_arrow_down, R.drawable.ctl_arrow_down_on },
            { R.drawable.ctl_arrow_left, R.drawable.ctl_arrow_left_on },
            { R.drawable.ctl_arrow_right, R.drawable.ctl_arrow_right_on },
        };
        for (int i = 0; i < 4; i++) {
            arrowArt[i][0] = BitmapFactory.decodeResource(getResources(), arrows[i][0], o);
            arrowArt[i][1] = BitmapFactory.decodeResource(getResources(), arrows[i][1], o);
        }
        stickArt = BitmapFactory.decodeResource(getResources(), R.drawable.ctl_stick, o);
        // Knob art, released and held.
        knobArt[0] = BitmapFactory.decodeResource(
            getResources(), R.drawable.ctl_knob, o);
        knobArt[1] = BitmapFactory.decodeResource(
            getResources(), R.drawable.ctl_knob_on, o);
    }

    // Draws a control's released or pressed art, slightly smaller when pressed.
    private void control(Canvas c, Bitmap[] art, boolean pressed,
        float cx, float cy, float radius)
    {
        image(c, art[pressed ? 1 : 0], cx, cy, pressed ? radius * HELD : radius);
    }

    // Centers a bitmap on the point, scaled by the radius.
    private void image(Canvas c, Bitmap art, float cx, float cy, float radius) {
        if (art == null) {
            return;
        }
        float r = radius * ART;
        dst.set(cx - r, cy - r, cx + r, cy + r);
        c.drawBitmap(art, null, dst, paint);
    }

    // The stick base with its knob moved by the deflection.
    private void stick(Canvas c, float cx, float cy, float radius,
        float dx, float dy) {
        image(c, stickArt, cx, cy, radius);
        // The held knob art shows whenever the stick is deflected at all.
        int k = (dx == 0f && dy == 0f) ? 0 : 1;
        // The knob's y is subtracted because ly is up-positive while the screen's y grows
        // downward.
        image(c, knobArt[k], cx + dx * radius * 0.55f,
            cy - dy * radius * 0.55f, radius * 0.4f);
    }

    @Override
    protected void onDraw(Canvas c) {
        // The gear never fades below 40%.
        paint.setAlpha(Math.round(Math.max(opacity, 40) * 255 / 100f));
        image(c, art[GEAR][0], x(GEAR), y(GEAR), radius(GEAR));
        // In pad mode, outside editing, only the gear is drawn.
        if (!pad || editing) {
            // While editing the controls show at no less than 60%.
            paint.setAlpha(Math.round((editing ? Math.max(opacity, 60) : opacity) * 255 / 100f));
            stick(c, x(STICK), y(STICK), radius(STICK), lx, ly);
            for (int i = 0; i < 4; i++) {
                boolean on = (analog & (1 << FACE_ANALOG[i])) != 0;
                control(c, art[i + 1], on, x(i + 1), y(i + 1), radius(i + 1));
            }
            for (int i = 0; i < 4; i++) {
                control(c, arrowArt[i], (buttons & ARROW_BIT[i]) != 0,
                    arrowX(i), arrowY(i), radius(DPAD));
            }
            for (int i = 0; i < ROUND.length; i++) {
                int unit = ROUND[i];
                boolean on = ROUND_BIT[i] != 0
                    ? (buttons & ROUND_BIT[i]) != 0
                    : (analog & (1 << ROUND_ANALOG[i])) != 0;
                control(c, art[unit], on, x(unit), y(unit), radius(unit));
            }
            if (editing) {
                drawEditor(c);
            }
        }
    }

    // Edit mode: a ring around every unit, highlighted for the selected one.
    private void drawEditor(Canvas c) {
        for (int i = 0; i < UNITS; i++) {
            boolean chosen = i == selected;
            // The ring paint carries its own color alpha, so the opacity setting doesn't fade the
            // edit rings.
            ring.setColor(chosen ? Theme.SELECTED : 0xc0738cf2);
            ring.setStrokeWidth((chosen ? 3f : 1.5f) * density);
            // The D-pad ring encloses all four arrows.
            float r = i == DPAD ? 2.6f * radius(DPAD) : radius(i);
            c.drawCircle(x(i), y(i), r, ring);
        }
    }

    // Edit mode: the unit under a finger, the gear first.
    private int hitUnit(float px, float py) {
        // Units are tested in a fixed order and the first hit wins where they overlap. The gear
        // and round buttons get slightly enlarged targets.
        if (in(px, py, x(GEAR), y(GEAR), radius(GEAR) * 1.2f)) {
            return GEAR;
        }
        for (int unit : ROUND) {
            if (in(px, py, x(unit), y(unit), radius(unit) * 1.15f)) {
                return unit;
            }
        }
        for (int unit = A; unit <= Y; unit++) {
            if (in(px, py, x(unit), y(unit), radius(unit))) {
                return unit;
            }
        }
        // This matches the ring drawn around the D-pad, so any touch inside the ring grabs the
        // whole pad.
        if (in(px, py, x(DPAD), y(DPAD), radius(DPAD) * 2.6f)) {
            return DPAD;
        }
        if (in(px, py, x(STICK), y(STICK), radius(STICK))) {
            return STICK;
        }
        return NONE;
    }

    private static boolean in(float px, float py, float cx, float cy, float radius) {
        float dx = px - cx;
        float dy = py - cy;
        return dx * dx + dy * dy <= radius * radius;
    }

    // The finger role for a touchdown at these coordinates, NONE where
    // nothing answers. In pad mode everything but the gear looks around.
    private int hitRole(float px, float py) {
        // The gear is tested before the pad check, so it still opens settings in pad mode.
        if (in(px, py, x(GEAR), y(GEAR), radius(GEAR) * 1.2f)) {
            return ROLE_GEAR;
        }
        if (pad) {
            return ROLE_LOOK;
        }
        for (int i = 0; i < 4; i++) {
            if (in(px, py, x(i + 1), y(i + 1), radius(i + 1) * 1.15f)) {
                return ROLE_FACE + i;
            }
        }
        for (int i = 0; i < ROUND.length; i++) {
            int unit = ROUND[i];
            if (in(px, py, x(unit), y(unit), radius(unit) * 1.15f)) {
                return ROLE_ROUND + i;
            }
        }
        for (int i = 0; i < 4; i++) {
            if (in(px, py, arrowX(i), arrowY(i), radius(DPAD) * 1.1f)) {
                return ROLE_ARROW + i;
            }
        }
        // The stick only answers in the left 40% of the width and everything from there right
        // looks around. A touch on the left that misses the stick gets NONE and is never tracked.
        float lookX = getWidth() * LOOK_FROM;
        if (px < lookX && in(px, py, x(STICK), y(STICK), radius(STICK) * 1.7f)) {
            return ROLE_STICK;
        }
        return px >= lookX ? ROLE_LOOK : NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (editing) {
            return editTouch(e);
        }
        boolean changed = false;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Deliver moves as they happen rather than batched per frame.
                requestUnbufferedDispatch(e);
                int idx = e.getActionIndex();
                down(e.getPointerId(idx), e.getX(idx), e.getY(idx));
                changed = true;
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                int idx = e.getActionIndex();
                down(e.getPointerId(idx), e.getX(idx), e.getY(idx));
                changed = true;
                break;
            }
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < e.getPointerCount(); i++) {
                    // A move counts as a change only when some stick finger moved.
                    changed |= move(e.getPointerId(i),
                        e.getX(i), e.getY(i));
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                up(e.getPointerId(e.getActionIndex()));
                changed = true;
                break;
            case MotionEvent.ACTION_UP:
                up(e.getPointerId(e.getActionIndex()));
                changed = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                // releaseAll already sends and redraws, so this returns before the shared send.
                releaseAll();
                return true;
            default:
                return true;
        }
        if (changed) {
            send();
            invalidate();
        }
        return true;
    }

    private void down(int pointerId, float px, float py) {
        int role = hitRole(px, py);
        // Touches past MAX fingers, and touches nothing answers, are dropped. Their later moves
        // and lifts match no stored id and are ignored.
        if (role == NONE || fingers >= MAX) {
            return;
        }
        if (role == ROLE_GEAR) {
            // The gear finger is not stored. Everything held is let go before the settings open.
            releaseAll();
            activity.showSettings();
            return;
        }
        // The finger is recorded before its control is applied, so its lift can undo the press.
        ids[fingers] = pointerId;
        roles[fingers] = role;
        fx[fingers] = px;
        fy[fingers] = py;
        fingers++;

        if (role == ROLE_STICK) {
            stickTo(px, py);
            return;
        }
        if (role >= ROLE_ARROW) {
            buttons |= ARROW_BIT[role - ROLE_ARROW];
            return;
        }
        if (role >= ROLE_ROUND) {
            press(role - ROLE_ROUND, true);
            return;
        }
        if (role >= ROLE_FACE) {
            analog |= 1 << FACE_ANALOG[role - ROLE_FACE];
        }
    }

    // Fingers that look around: the look area and the fire button.
    private static boolean looks(int role) {
        // RT (ROUND index ROUND_FIRE) also looks around, so holding fire and dragging aims at the
        // same time.
        return role == ROLE_LOOK || role == ROLE_ROUND + ROUND_FIRE;
    }

    private boolean move(int pointerId, float px, float py) {
        for (int i = 0; i < fingers; i++) {
            if (ids[i] != pointerId) {
                continue;
            }
            // The delta is taken from this finger's previous position. It must be computed before
            // fx and fy are overwritten.
            float dx = px - fx[i];
            float dy = py - fy[i];
            fx[i] = px;
            fy[i] = py;
            if (roles[i] == ROLE_STICK) {
                stickTo(px, py);
                return true;
            }
            if (looks(roles[i]) && (dx != 0f || dy != 0f)) {
                // Look deltas go out in dp.
                nativeTouchLook(dx / density, dy / density);
            }
            // Only stick motion changes what send() reports. Look deltas go straight out, so they
            // need no redraw.
            return false;
        }
        return false;
    }

    private void up(int pointerId) {
        for (int i = 0; i < fingers; i++) {
            if (ids[i] != pointerId) {
                continue;
            }
            int role = roles[i];
            if (role == ROLE_STICK) {
                ly = lx = 0;
            } else if (role >= ROLE_ARROW) {
                buttons &= ~ARROW_BIT[role - ROLE_ARROW];
            } else if (role >= ROLE_ROUND) {
                press(role - ROLE_ROUND, false);
            } else if (role >= ROLE_FACE) {
                analog &= ~(1 << FACE_ANALOG[role - ROLE_FACE]);
            }
            // Swap-remove the finger.
            fingers--;
            ids[i] = ids[fingers];
            roles[i] = roles[fingers];
            fx[i] = fx[fingers];
            fy[i] = fy[fingers];
            return;
        }
    }

    /**
     * The index is a position in ROUND. Each entry has either a button bit or an analog bit, never
     * both.
     */
    private void press(int index, boolean down) {
        if (ROUND_BIT[index] != 0) {
            buttons = down
                ? buttons | ROUND_BIT[index]
                : buttons & ~ROUND_BIT[index];
        } else {
            int slot = 1 << ROUND_ANALOG[index];
            analog = down ? analog | slot : analog & ~slot;
        }
    }

    private void stickTo(float px, float py) {
        // Deflection in stick radii, clamped to the unit circle.
        float r = radius(STICK);
        lx = (px - x(STICK)) / r;
        ly = (py - y(STICK)) / r;
        float len = (float) Math.hypot(lx, ly);
        if (len > 1f) {
            lx /= len;
            ly /= len;
        }
        // Screen y grows downward, so ly is flipped to make up positive. For example, a finger 0.5
        // r right and 2 r above the center gives (0.5, -2). That has length 2.06, normalizes to
        // (0.243, -0.970), and is sent as ly = 0.970.
        ly = -ly;
    }

    private void send() {
        nativeTouchPad(buttons, analog, lx, ly);
    }

    // Layout edit: one finger drags a unit at a time; the position is saved
    // when that finger lifts or the gesture is cancelled.
    private boolean editTouch(MotionEvent e) {
        int idx = e.getActionIndex();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                // While one finger drags, further touches are ignored until it lifts.
                if (drag >= 0) {
                    return true;
                }
                float px = e.getX(idx);
                float py = e.getY(idx);
                int unit = hitUnit(px, py);
                if (unit >= 0) {
                    drag = unit;
                    dragId = e.getPointerId(idx);
                    // The offset from the unit's center is kept so the unit moves with the finger
                    // without jumping.
                    grabX = px - x(unit);
                    grabY = py - y(unit);
                    if (selected != unit) {
                        selected = unit;
                        if (editor != null) {
                            editor.select(unit, Math.round(scale[unit] * 100));
                        }
                    }
                    invalidate();
                }
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (drag < 0) {
                    return true;
                }
                int i = e.findPointerIndex(dragId);
                if (i < 0) {
                    return true;
                }
                // Keep the grab point under the finger instead of snapping
                // the center to it.
                ux[drag] = Math.max(0f, Math.min(
                    (e.getX(i) - grabX) / getWidth(), 1f));
                uy[drag] = Math.max(0f, Math.min(
                    (e.getY(i) - grabY) / getHeight(), 1f));
                // Intermediate positions go out without persisting. The save happens only on lift
                // or cancel.
                nativeControlSet(drag, ux[drag], uy[drag],
                    scale[drag], false);
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel saves whatever drag is in progress. Otherwise only the dragging
                // finger's lift ends the drag.
                if (drag >= 0 && (e.getActionMasked()
                    == MotionEvent.ACTION_CANCEL
                    || e.getPointerId(idx) == dragId))
                {
                    nativeControlSet(drag, ux[drag], uy[drag],
                        scale[drag], true);
                    drag = -1;
                }
                return true;
            default:
                return true;
        }
    }

    private static native void nativeControlSet(int unit, float ux, float uy,
        float scale, boolean persist);

    private static native void nativeControlsReset();

    private static native void nativeTouchPad(int buttons, int analog,
        float leftX, float leftY);

    private static native float[] nativeControls();

    private static native void nativeTouchLook(float dx, float dy);
}
