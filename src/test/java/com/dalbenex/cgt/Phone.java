package com.dalbenex.cgt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

// Test helper: runs CGTActivity as a phone would, touches its views and reads
// what reached the engine from the stand-in's report.
final class Phone {
    final ActivityController<CGTActivity> controller;
    final CGTActivity activity;
    final View controls;

    // Starts the app, with a stamped disc image in the game's folder when boot is set.
    Phone(boolean boot) throws IOException {
        if (boot) {
            image(new File(folder(), "game.iso"), true);
        }
        controller = Robolectric.buildActivity(CGTActivity.class).setup();
        activity = controller.get();
        controls = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    // The game's folder.
    static File folder() {
        return RuntimeEnvironment.getApplication()
            .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }

    static File image(File file, boolean stamped) throws IOException {
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(70000);
            out.seek(65536);
            out.write((stamped ? "MICROSOFT*XBOX*MEDIA" : "SOMETHING*ELSE*MEDIA").getBytes());
        }
        return file;
    }

    // The fields of the report line that starts with name, after the name.
    static String[] report(String name) throws IOException {
        for (String line : Files.readAllLines(Paths.get(CGTActivity.nativeSaveReport()))) {
            if (line.startsWith(name + " ")) {
                return line.substring(name.length() + 1).split(" ");
            }
        }
        throw new AssertionError("no " + name + " in the report");
    }

    static float[] numbers(String name) throws IOException {
        String[] fields = report(name);
        float[] values = new float[fields.length];
        for (int i = 0; i < fields.length; i++) {
            values[i] = Float.parseFloat(fields[i]);
        }
        return values;
    }

    // Where a unit of the live layout sits on the controls, in pixels.
    float[] at(int unit) throws IOException {
        float[] c = numbers("control " + unit);
        return new float[] { c[0] * controls.getWidth(), c[1] * controls.getHeight() };
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    // A finger put down at from, dragged by (dx, dy), and not yet lifted.
    void drag(float[] from, float dx, float dy) {
        touch(controls, MotionEvent.ACTION_DOWN, from[0], from[1]);
        touch(controls, MotionEvent.ACTION_MOVE, from[0] + dx, from[1] + dy);
    }

    void lift() {
        touch(controls, MotionEvent.ACTION_UP, 0, 0);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Taps the gear and returns the settings dialog it opens.
    SettingsDialog settings() throws IOException {
        float[] gear = at(TouchControls.GEAR);
        touch(controls, MotionEvent.ACTION_DOWN, gear[0], gear[1]);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SettingsDialog && dialog.isShowing());
        return (SettingsDialog) dialog;
    }

    static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void click(Dialog dialog, String text) {
        find(dialog.getWindow().getDecorView(), text).performClick();
        idle();
    }

    // The control beside a settings row's label.
    static View row(Dialog dialog, String label) {
        return ((ViewGroup) find(dialog.getWindow().getDecorView(), label).getParent()).getChildAt(1);
    }

    // Answers the picker that the app asked for with file, waits for the import's message and
    // presses its OK; returns "title: message".
    String pick(File file) throws InterruptedException {
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
            new Intent().setData(Uri.fromFile(file)));
        for (int i = 0; i < 500; i++) {
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            CharSequence message = shadowOf((AlertDialog) dialog).getMessage();
            if (dialog.isShowing() && message != null && message.length() > 0) {
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                idle();
                return shadowOf((AlertDialog) dialog).getTitle() + ": " + message;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the import showed no message");
    }
}
