/*
 * Builds the in-game settings panel entirely in code and keeps it in step with the native
 * settings, which arrive as a flat int array indexed by the key constants below. The constructor
 * builds every page and its rows. Each slider, stepper or toggle registers a refresher that
 * repaints it from the local values copy. reload pulls fresh values from native code and runs
 * those refreshers with the loading flag set, so widget callbacks do not echo the values back. A
 * user edit writes values[key], sends it through nativeSettingsSet and then calls
 * activity.settingsChanged(). Tabs show one page at a time inside a scroll view, and d-pad keys
 * reach each control through the shared Step callback.
 */
package com.dalbenex.cgt;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** In-game settings: a tabbed dialog with DISPLAY, GRAPHICS, CONTROLS, AUDIO and CHEATS pages. Each option is a focusable slider, stepper, or ON/OFF toggle (d-pad friendly for controllers); changes are passed straight to the native settings. */
class SettingsDialog extends Dialog {

    /**
     * Keys index both values and the native settings array, and each key is the first argument to
     * nativeSettingsSet. HDR_AVAILABLE, OUT_W and OUT_H have no row of their own; they are only
     * read, for the HDR row's visibility and the resolution label. COUNT sizes values and bounds
     * the copy in reload.
     */
    static final int RESOLUTION = 0, MSAA = 1, SMAA = 2, FXAA = 3, ANISO = 4,
            BLOOM = 5, FOG = 6, HDR = 7, HDR_AVAILABLE = 8, SCREEN_FILTER = 9,
            VSYNC = 10, FPS_CAP = 11, FRAME_RATE_60 = 12, FPS_COUNTER = 13,
            TOUCH_SENSITIVITY = 14, TOUCH_INVERT_Y = 15, OPACITY = 16,
            MOUSE_LOOK = 17, MOUSE_SENSITIVITY = 18, MOUSE_INVERT_Y = 19,
            VOLUME = 20, OUT_W = 21, OUT_H = 22,
            FRAME_SKIP = 23, ASYNC_SHADERS = 24, SHADOWS = 25,
            GYRO_LOOK = 26, GYRO_SENSITIVITY = 27, GYRO_INVERT_Y = 28,
            INFINITE_HEALTH = 29, INFINITE_AMMO = 30,
            COUNT = 31;

    private static final int BG = Theme.BG;
    private static final int BUTTON = Theme.BUTTON;
    private static final int BUTTON_ON = Theme.BUTTON_ON;
    private static final int FRAME = Theme.FRAME;
    private static final int SELECTED = Theme.SELECTED;
    private static final int TEXT = Theme.TEXT;

    private static final String[] TAB_NAMES = {
            "DISPLAY", "GRAPHICS", "CONTROLS", "AUDIO", "CHEATS" };
    /**
     * MAX_FPS_NAMES[i] labels MAX_FPS[i], so the two arrays must keep the same length and order;
     * UNLIMITED is stored as 0.
     */
    private static final String[] MAX_FPS_NAMES = {
            "30", "60", "90", "120", "UNLIMITED" };
    private static final int[] MAX_FPS = { 30, 60, 90, 120, 0 };

    private final CGTActivity activity;
    /**
     * Local copy of the native settings. Every widget edit writes here first, and every refresher
     * reads from here.
     */
    private final int[] values = new int[COUNT];
    private final TextView[] tabs = new TextView[TAB_NAMES.length];
    private final LinearLayout[] pages = new LinearLayout[TAB_NAMES.length];
    /**
     * Holds one entry per slider, stepper and toggle, in the order the rows were built; reload
     * runs them all.
     */
    private final List<Runnable> refreshers = new ArrayList<>();
    private ScrollView scroll;
    private View hdrRow;
    private View mouseRows;
    /**
     * Set only while reload runs the refreshers. Every widget callback returns early while it is
     * set, so programmatic updates never reach native code.
     */
    private boolean loading;

    SettingsDialog(CGTActivity activity) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);

        LinearLayout root = new LinearLayout(activity) {
            @Override protected void onMeasure(int wSpec, int hSpec) {
                // Cap the panel to ~92% of the screen; the inner ScrollView
                // (weighted) then scrolls, so the footer stays visible on
                // short screens.
                int maxH = (int) (getResources().getDisplayMetrics().heightPixels * 0.92f);
                // Any unbounded or too-tall height becomes AT_MOST maxH. For example, a
                // 1080-pixel-high screen gives maxH 993, so an offer of 1080 shrinks to at most
                // 993 while an offer of 900 is kept.
                if (MeasureSpec.getMode(hSpec) == MeasureSpec.UNSPECIFIED
                        || MeasureSpec.getSize(hSpec) > maxH)
                    hSpec = MeasureSpec.makeMeasureSpec(maxH, MeasureSpec.AT_MOST);
                super.onMeasure(wSpec, hSpec);
            }
        };
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackground(Theme.box(BG, true));
        root.setPadding(dp(16), dp(10), dp(16), dp(10));

        TextView title = text("RECOMP SETTINGS", 15, Theme.HEADING);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, 0, 0, dp(6));
        root.addView(title, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout tabRow = new LinearLayout(activity);
        tabRow.setOrientation(LinearLayout.HORIZONTAL);
        tabRow.setPadding(0, dp(2), 0, dp(4));
        for (int i = 0; i < TAB_NAMES.length; i++) {
            final int index = i;
            tabs[i] = chip(TAB_NAMES[i], 12);
            // index is captured per iteration so each tab selects its own page.
            tabs[i].setOnClickListener(v -> select(index));
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            // Only tabs after the first get a left margin, leaving a 2dp gap between tabs and none
            // at the row's start.
            p.setMargins(i == 0 ? 0 : dp(2), 0, 0, 0);
            tabRow.addView(tabs[i], p);
        }
        root.addView(tabRow);
        root.addView(line());

        for (int i = 0; i < pages.length; i++) {
            pages[i] = new LinearLayout(activity);
            pages[i].setOrientation(LinearLayout.VERTICAL);
            // Every page starts hidden; select(0) at the end of the constructor reveals the first.
            pages[i].setVisibility(View.GONE);
        }
        // The page builders must run before reload and onStart, because they register the
        // refreshers and set hdrRow and mouseRows.
        display(pages[0]);
        graphics(pages[1]);
        controls(pages[2]);
        audio(pages[3]);
        cheats(pages[4]);

        LinearLayout body = new LinearLayout(activity);
        body.setOrientation(LinearLayout.VERTICAL);
        for (LinearLayout page : pages) body.addView(page);
        // scroll must exist before select runs, because select scrolls it to the top.
        scroll = new ScrollView(activity);
        scroll.addView(body);
        root.addView(scroll, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        root.addView(line());
        root.addView(footer());
        setContentView(root);
        // Open on the first tab and load the current values.
        select(0);
        reload();
    }

    // Transparent, dimmed window, two thirds of the screen wide (at most 700dp).
    @Override protected void onStart() {
        super.onStart();
        // Mouse presence is checked again on every start, so a mouse attached between openings
        // shows its rows the next time the dialog opens.
        mouseRows.setVisibility(mouseConnected() ? View.VISIBLE : View.GONE);
        Window window = getWindow();
        if (window == null) return;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.6f;
        lp.gravity = Gravity.CENTER;
        // For example, with a width of 1920 pixels, two thirds gives 1267; if 700dp is 1400
        // pixels, the smaller value, 1267, wins.
        lp.width = Math.min((int) (getContext().getResources()
                .getDisplayMetrics().widthPixels * 0.66f), dp(700));
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    // Shoulder buttons page through the tabs; F10 and Start close the dialog.
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_F10
                || keyCode == KeyEvent.KEYCODE_BUTTON_START) {
            dismiss();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BUTTON_L1
                || keyCode == KeyEvent.KEYCODE_BUTTON_R1) {
            // Adding length-1 is the same as stepping back one place, modulo the tab count. L1 on
            // tab 0 gives (0+4)%5 = 4 (CHEATS), and R1 on tab 4 gives 0.
            int next = (current() + (keyCode == KeyEvent.KEYCODE_BUTTON_R1
                    ? 1 : TAB_NAMES.length - 1)) % TAB_NAMES.length;
            select(next);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // --- Pages ---

    private void display(LinearLayout p) {
        // The range 25 to 200 in steps of 5 gives 36 positions. The label shows the scaled output
        // size with integer truncation, so 50 with a 1920x1080 output reads "50% (960x540)".
        slider(p, "RENDER RESOLUTION", RESOLUTION, 25, 200, 5, scale ->
                String.format(Locale.US, "%d%% (%dx%d)", scale,
                        values[OUT_W] * scale / 100, values[OUT_H] * scale / 100));
        toggle(p, "VERTICAL SYNC", VSYNC);
        stepper(p, "MAX FRAME RATE", MAX_FPS_NAMES, MAX_FPS, FPS_CAP);
        // The stored value is 0 for the 30 fps entry and 1 for the 60 fps entry.
        stepper(p, "GAME FRAME RATE",
                new String[] { "30 (CONSOLE)", "60" }, new int[] { 0, 1 }, FRAME_RATE_60);
        toggle(p, "FRAME SKIP", FRAME_SKIP);
        toggle(p, "FPS COUNTER", FPS_COUNTER);
        // The whole row is kept so that reload can show or hide it from the HDR values.
        hdrRow = toggle(p, "HDR OUTPUT", HDR);
    }

    private void graphics(LinearLayout p) {
        // The stored value is the sample multiplier itself, with 0 standing for OFF.
        stepper(p, "MSAA", new String[] { "OFF", "2X", "4X", "8X" },
                new int[] { 0, 2, 4, 8 }, MSAA);
        toggle(p, "SMAA", SMAA);
        toggle(p, "FXAA", FXAA);
        stepper(p, "ANISOTROPIC FILTERING",
                new String[] { "GAME DEFAULT", "2X", "4X", "8X", "16X" },
                new int[] { 0, 2, 4, 8, 16 }, ANISO);
        toggle(p, "BLOOM", BLOOM);
        toggle(p, "FOG", FOG);
        toggle(p, "SHADOWS", SHADOWS);
        toggle(p, "ASYNC SHADERS", ASYNC_SHADERS);
        stepper(p, "SCREEN FILTER",
                new String[] { "OFF", "SHARPEN", "VIVID", "SCANLINES", "CRT", "HDR LOOK" },
                new int[] { 0, 1, 2, 3, 4, 5 }, SCREEN_FILTER);
    }

    private void controls(LinearLayout p) {
        heading(p, "TOUCH");
        // Sensitivity is stored in hundredths, so this range runs from 0.10 to 3.00 on screen.
        slider(p, "LOOK SENSITIVITY", TOUCH_SENSITIVITY, 10, 300, 5,
                v -> scale(v));
        toggle(p, "LOOK INVERT Y", TOUCH_INVERT_Y);
        slider(p, "BUTTON OPACITY", OPACITY, 0, 100, 5, v -> v + "%");
        TextView layout = chip("MOVE CONTROLS", 13);
        layout.setPadding(0, dp(7), 0, dp(7));
        // This starts the activity's layout editing and then closes the dialog.
        layout.setOnClickListener(v -> { activity.beginLayoutEdit(); dismiss(); });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(6);
        lp.bottomMargin = dp(4);
        p.addView(layout, lp);

        heading(p, "GYROSCOPE");
        // Without a gyroscope no gyro rows or refreshers exist, so those keys are never shown or
        // sent from here.
        if (activity.hasGyroscope()) {
            toggle(p, "GYRO LOOK", GYRO_LOOK);
            slider(p, "GYRO SENSITIVITY", GYRO_SENSITIVITY, 10, 500, 5,
                    v -> scale(v));
            toggle(p, "GYRO INVERT Y", GYRO_INVERT_Y);
        } else {
            p.addView(text("No gyroscope available on this device", 13, TEXT));
        }

        // Hidden when no mouse is connected (checked in onStart).
        LinearLayout mouse = new LinearLayout(getContext());
        mouse.setOrientation(LinearLayout.VERTICAL);
        heading(mouse, "MOUSE");
        toggle(mouse, "MOUSE LOOK", MOUSE_LOOK);
        slider(mouse, "MOUSE SENSITIVITY", MOUSE_SENSITIVITY, 5, 500, 5,
                v -> scale(v));
        toggle(mouse, "MOUSE INVERT Y", MOUSE_INVERT_Y);
        p.addView(mouse, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Kept so that onStart can hide the whole mouse block at once.
        mouseRows = mouse;
    }

    // True when any non-virtual mouse-class device is attached.
    private static boolean mouseConnected() {
        for (int id : InputDevice.getDeviceIds()) {
            InputDevice device = InputDevice.getDevice(id);
            // Virtual devices are skipped, so only physical devices that report the mouse source
            // count.
            if (device != null && !device.isVirtual()
                    && device.supportsSource(InputDevice.SOURCE_MOUSE)) return true;
        }
        return false;
    }

    private void audio(LinearLayout p) {
        slider(p, "VOLUME", VOLUME, 50, 400, 25, v -> v + "%");
    }

    private void cheats(LinearLayout p) {
        heading(p, "CHEATS");
        toggle(p, "INFINITE HEALTH", INFINITE_HEALTH);
        toggle(p, "INFINITE AMMO & THROWABLES", INFINITE_AMMO);
    }

    /**
     * Formats hundredths as a fixed two-place decimal: 125 becomes "1.25" and 5 becomes "0.05".
     */
    private static String scale(int hundredths) {
        return String.format(Locale.US, "%d.%02d", hundredths / 100, hundredths % 100);
    }

    // --- Rows ---

    private LinearLayout row(LinearLayout page, String label) {
        // The label takes weight 1 and each caller adds its control with weight 1.1, so controls
        // are slightly wider than labels.
        LinearLayout p = new LinearLayout(getContext());
        p.setOrientation(LinearLayout.HORIZONTAL);
        p.setGravity(Gravity.CENTER_VERTICAL);
        p.setPadding(0, dp(3), 0, dp(3));
        p.addView(text(label, 13, TEXT), new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        page.addView(p);
        return p;
    }

    private void heading(LinearLayout page, String label) {
        TextView t = text(label, 12, Theme.HEADING);
        t.setPadding(0, dp(8), 0, dp(2));
        page.addView(t);
    }

    interface Format { String of(int value); }

    private void slider(LinearLayout page, String label, final int key,
            final int min, int max, final int step, final Format format) {
        LinearLayout p = row(page, label);
        // The slider is given the step count, (max-min)/step; for VOLUME that is (400-50)/25 = 14.
        final Theme.Slider s = new Theme.Slider(getContext(), (max - min) / step);
        // Maps a slider position back to a setting value for the label; for VOLUME, position 3
        // gives 50+3*25 = 125.
        final Runnable show = () -> s.setText(format.of(min + s.progress * step));
        s.listener = new Theme.Slider.Listener() {
            @Override public void changed(int progress) {
                // The label updates before the loading check, so the text also tracks programmatic
                // progress changes.
                show.run();
                if (loading) return;
                values[key] = min + progress * step;
                // During a drag each intermediate value is sent with false; released then sends
                // the final value with true.
                CGTActivity.nativeSettingsSet(key, values[key], false);
                activity.settingsChanged();
            }
            @Override public void released(int progress) {
                if (loading) return;
                values[key] = min + progress * step;
                CGTActivity.nativeSettingsSet(key, values[key], true);
                activity.settingsChanged();
            }
        };
        // A d-pad press moves one step and then fires both callbacks, so a single key press acts
        // like a full drag followed by a release.
        focusable(s, dir -> {
            s.setProgress(s.progress + dir);
            s.listener.changed(s.progress);
            s.listener.released(s.progress);
        });
        p.addView(s, new LinearLayout.LayoutParams(
                0, dp(28), 1.1f));
        refreshers.add(() -> {
            // Clamps the stored value into range and then converts it to a position, rounding down
            // off-grid values. For VOLUME, 137 gives (137-50)/25 = 3, which displays as 125%.
            s.setProgress((Math.max(min, Math.min(values[key], max)) - min) / step);
            show.run();
        });
    }

    private void stepper(LinearLayout page, String label, final String[] names,
            final int[] vals, final int key) {
        LinearLayout p = row(page, label);
        LinearLayout box = new LinearLayout(getContext());
        box.setOrientation(LinearLayout.HORIZONTAL);
        TextView minus = chip("<", 13);
        // The first name is only a placeholder until the refresher writes the real one.
        final TextView value = text(names[0], 13, TEXT);
        value.setGravity(Gravity.CENTER);
        value.setBackgroundColor(FRAME);
        TextView plus = chip(">", 13);
        // The arrows are not focusable, so d-pad focus lands on the value box, which handles left
        // and right itself.
        minus.setFocusable(false);
        plus.setFocusable(false);
        Step step = dir -> {
            if (loading) return;
            // A stored value that is not in vals counts as index 0. For example, MSAA holding 3
            // steps forward to index 1, which is 2X.
            int index = indexOf(vals, values[key]) + dir;
            // floorMod wraps both ways: stepping back from index 0 in the MSAA list gives -1,
            // which becomes 3 (8X).
            index = Math.floorMod(index, vals.length);
            values[key] = vals[index];
            CGTActivity.nativeSettingsSet(key, values[key], true);
            activity.settingsChanged();
            value.setText(names[index]);
        };
        minus.setOnClickListener(v -> step.by(-1));
        plus.setOnClickListener(v -> step.by(1));
        focusable(value, step);
        LinearLayout.LayoutParams sq = new LinearLayout.LayoutParams(dp(30), ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams mid = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        mid.setMargins(dp(2), 0, dp(2), 0);
        box.addView(minus, sq);
        box.addView(value, mid);
        box.addView(plus, new LinearLayout.LayoutParams(sq));
        p.addView(box, new LinearLayout.LayoutParams(
                0, dp(28), 1.1f));
        // An unlisted stored value shows names[0], matching indexOf's fallback.
        refreshers.add(() -> value.setText(names[indexOf(vals, values[key])]));
    }

    // The whole value box is the click target: tapping anywhere flips the flag.
    private View toggle(LinearLayout page, String label, final int key) {
        LinearLayout p = row(page, label);
        final TextView value = text("", 13, TEXT);
        value.setGravity(Gravity.CENTER);
        value.setBackgroundColor(FRAME);
        // dir is ignored, so left, right and confirm all flip the flag.
        Step flip = dir -> {
            if (loading || !value.isEnabled()) return;
            // Any nonzero value counts as on and flips to 0, while 0 becomes 1.
            values[key] = values[key] != 0 ? 0 : 1;
            paint(value, values[key] != 0);
            CGTActivity.nativeSettingsSet(key, values[key], true);
            activity.settingsChanged();
        };
        value.setClickable(true);
        value.setOnClickListener(v -> flip.by(1));
        focusable(value, flip);
        p.addView(value, new LinearLayout.LayoutParams(
                0, dp(28), 1.1f));
        refreshers.add(() -> paint(value, values[key] != 0));
        // Returns the whole row, so a caller can hide the label and the box together, as hdrRow
        // does.
        return p;
    }

    private void paint(TextView value, boolean on) {
        value.setText(on ? "ON" : "OFF");
        value.setTextColor(on ? SELECTED : TEXT);
    }

    // --- Click + d-pad plumbing ---

    interface Step { void by(int dir); } // -1 or +1

    /**
     * Keys are handled on the focused view itself, so each control reacts only while it holds
     * d-pad focus.
     */
    private void focusable(View view, Step step) {
        view.setFocusable(true);
        view.setOnFocusChangeListener((v, focused) ->
                view.setForeground(focused ? border() : null));
        view.setOnKeyListener((v, keyCode, event) -> {
            // Only down events act, so one press steps once; a held key still repeats through
            // repeated down events.
            if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT: step.by(-1); return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                // Right, center, Enter and the A button all step forward; for toggles every one of
                // them flips.
                case KeyEvent.KEYCODE_BUTTON_A: step.by(1); return true;
                default: return false;
            }
        });
    }

    private GradientDrawable border() {
        GradientDrawable d = new GradientDrawable();
        // A transparent fill with a 2dp stroke outlines the view without hiding its content.
        d.setColor(0);
        d.setStroke(dp(2), SELECTED);
        return d;
    }

    /**
     * Returns 0 when the value is not found, so callers fall back to the first entry.
     */
    private static int indexOf(int[] vals, int value) {
        for (int i = 0; i < vals.length; i++) if (vals[i] == value) return i;
        return 0;
    }

    /**
     * The tab index comes from whichever page is visible; if none is visible, it is 0.
     */
    private int current() {
        for (int i = 0; i < pages.length; i++)
            if (pages[i].getVisibility() == View.VISIBLE) return i;
        return 0;
    }

    private void select(int index) {
        for (int i = 0; i < pages.length; i++) {
            pages[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
            tabs[i].setBackground(Theme.box(i == index ? BUTTON_ON : BUTTON, false));
            tabs[i].setTextColor(i == index ? SELECTED : TEXT);
        }
        // Every tab switch starts the new page at the top.
        scroll.scrollTo(0, 0);
    }

    // --- Footer & state ---

    private LinearLayout footer() {
        LinearLayout f = new LinearLayout(getContext());
        f.setOrientation(LinearLayout.HORIZONTAL);
        f.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        f.setPadding(0, dp(6), 0, 0);
        TextView save = chip("SAVE REPORT", 13);
        save.setOnClickListener(v -> {
            String path = CGTActivity.nativeSaveReport();
            // A null or empty path from native code is reported as a failed save.
            Toast.makeText(activity, path != null && !path.isEmpty()
                    ? "Report saved to " + path : "Report not saved", Toast.LENGTH_LONG).show();
        });
        f.addView(save, new LinearLayout.LayoutParams(
                dp(128), dp(30)));
        View spacer = new View(getContext());
        // The weighted spacer pushes DEFAULTS and CLOSE to the right edge and leaves SAVE REPORT
        // on the left.
        f.addView(spacer, new LinearLayout.LayoutParams(0, 1, 1));
        TextView defaults = chip("DEFAULTS", 13);
        defaults.setOnClickListener(v -> {
            // The defaults are applied on the native side first; reload then pulls them back so
            // every widget matches.
            CGTActivity.nativeSettingsDefaults();
            activity.settingsChanged();
            reload();
        });
        TextView close = chip("CLOSE", 13);
        close.setOnClickListener(v -> dismiss());
        LinearLayout.LayoutParams sq = new LinearLayout.LayoutParams(
                dp(96), dp(30));
        sq.setMargins(dp(4), 0, 0, 0);
        f.addView(defaults, sq);
        f.addView(close, new LinearLayout.LayoutParams(sq));
        return f;
    }

    /**
     * Refreshes the whole panel from native code.
     */
    private void reload() {
        int[] fresh = CGTActivity.nativeSettings();
        // A null result leaves both values and the widgets unchanged.
        if (fresh == null) return;
        // A shorter array updates only its leading keys and leaves the rest as they were; entries
        // beyond COUNT are ignored.
        System.arraycopy(fresh, 0, values, 0, Math.min(fresh.length, COUNT));
        // The flag is raised after the copy and before the refreshers, so their setProgress and
        // setText calls never write back.
        loading = true;
        for (Runnable r : refreshers) r.run();
        // The HDR row stays visible when HDR is already on even if it is reported unavailable, so
        // it can still be switched off.
        hdrRow.setVisibility(values[HDR_AVAILABLE] != 0
                || values[HDR] != 0 ? View.VISIBLE : View.GONE);
        loading = false;
    }

    // --- Widgets ---

    private TextView text(String s, float sp, int color) {
        return Theme.text(getContext(), s, sp, color);
    }
    private TextView chip(String s, float sp) {
        return Theme.chip(getContext(), s, sp);
    }
    private View line() {
        return Theme.line(getContext());
    }
    /**
     * Converts density-independent units to pixels for the dialog's context.
     */
    private int dp(float v) {
        return Theme.dp(getContext(), v);
    }
}
