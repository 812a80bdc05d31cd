/*
 * Hosts the game: a full-screen TouchControls view takes the touches, while boot hands the first
 * .iso found in the app's external Downloads folder to the native engine through nativeStart. When
 * no image is there, onCreate asks GameImporter to open a picker. onActivityResult then copies the
 * chosen file into that folder and boots it, reopens the picker if the copy fails, or finishes the
 * activity if the picker was cancelled. Lifecycle callbacks keep resumed current, so updateGyro
 * enables the gyroscope only while the activity is in front. The input-device listener re-scans
 * for physical controllers to switch pad mode.
 */
package com.dalbenex.cgt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.input.InputManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.InputDevice;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;

// The app's start: shows the touch controls over the engine, imports the
// game's disc image when none is in place, then boots it.
public class CGTActivity extends Activity implements InputManager.InputDeviceListener {
    static {
        // Runs once, when the class loads, so the library is in place before any native method
        // below is called.
        System.loadLibrary("cgt");
    }

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at that instance, so a
     * newer activity created before the old one is destroyed stays reachable.
     */
    private static CGTActivity running;

    private TouchControls controls;
    private GyroControls gyro;
    private GameImporter importer;
    private File folder;
    private boolean resumed;

    /**
     * Callable from any thread: the toast is posted to the UI thread, and with no live activity
     * the text is dropped.
     */
    static void showToast(String text) {
        // Read once into a local, so the lambda keeps a non-null activity even if onDestroy clears
        // the field before the post runs.
        CGTActivity activity = running;
        if (activity != null) {
            activity.runOnUiThread(() ->
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show());
        }
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        running = this;
        controls = new TouchControls(this);
        controls.setBackgroundColor(Color.BLACK);
        setContentView(controls);
        gyro = new GyroControls(this);
        importer = new GameImporter(this);
        // With a null handler the callbacks arrive on the calling thread's looper, here the main
        // one; onDestroy unregisters the listener.
        getSystemService(InputManager.class).registerInputDeviceListener(this, null);
        // Both boot and the importer's copy use this folder, so an imported image is what the next
        // boot finds.
        folder = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (!boot()) {
            importer.pick();
        }
    }

    // Starts the game from the disc image in the game's folder, false when there is none.
    private boolean boot() {
        // The extension is compared in lower case, so GAME.ISO also matches; listFiles gives null
        // when the folder is missing or unreadable.
        File[] images = folder.listFiles((dir, name) ->
            name.toLowerCase(Locale.ROOT).endsWith(".iso"));
        if (images == null || images.length == 0) {
            return false;
        }
        // With several images, the first entry listFiles returns is booted, and that order is not
        // defined.
        nativeStart(images[0].getAbsolutePath());
        return true;
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        // Results for other request codes are left to the superclass call above.
        if (request != GameImporter.REQUEST) {
            return;
        }
        // A picker closed with no choice ends the app: there is no game to run.
        if (result != RESULT_OK || data == null || data.getData() == null) {
            finish();
            return;
        }
        // The callback gets whether the copy worked; a failed copy reopens the picker instead of
        // ending the app.
        importer.copy(data.getData(), folder, ok -> {
            if (ok) {
                boot();
            } else {
                importer.pick();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Controllers may have been attached or removed while paused, so pad mode is recomputed on
        // every resume.
        updatePad();
        updateGyro();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // resumed is now false, so this always turns the gyroscope off while paused.
        updateGyro();
    }

    @Override
    protected void onDestroy() {
        getSystemService(InputManager.class).unregisterInputDeviceListener(this);
        if (running == this) {
            running = null;
        }
        super.onDestroy();
    }

    void showSettings() {
        new SettingsDialog(this).show();
    }

    void beginLayoutEdit() {
        LayoutEditor editor = new LayoutEditor(this, controls);
        controls.beginEdit(editor);
        editor.show();
    }

    boolean hasGyroscope() {
        return gyro.available();
    }

    /**
     * GYRO LOOK may have changed, so the gyroscope state is worked out again after the controls
     * reload their settings.
     */
    void settingsChanged() {
        controls.reloadSettings();
        updateGyro();
    }

    // The gyroscope steers only while the app is in front, GYRO LOOK is on and the layout is not
    // being edited.
    void updateGyro() {
        // The array is indexed by SettingsDialog's key constants; a null result leaves the
        // gyroscope off.
        int[] settings = nativeSettings();
        gyro.setActive(resumed && settings != null && settings[SettingsDialog.GYRO_LOOK] != 0
            && !controls.isEditing());
    }

    // Pad mode while a physical game controller is connected.
    private void updatePad() {
        boolean pad = false;
        // The OR keeps one matching device from being overwritten by devices checked after it;
        // virtual devices never count.
        for (int id : InputDevice.getDeviceIds()) {
            InputDevice device = InputDevice.getDevice(id);
            pad |= device != null && !device.isVirtual()
                && (device.supportsSource(InputDevice.SOURCE_GAMEPAD)
                    || device.supportsSource(InputDevice.SOURCE_JOYSTICK));
        }
        controls.setPad(pad);
    }

    /**
     * Added, removed and changed devices all trigger the same full re-scan, so deviceId is not
     * needed.
     */
    @Override
    public void onInputDeviceAdded(int deviceId) {
        updatePad();
    }

    @Override
    public void onInputDeviceRemoved(int deviceId) {
        updatePad();
    }

    @Override
    public void onInputDeviceChanged(int deviceId) {
        updatePad();
    }

    static native int[] nativeSettings();

    static native void nativeSettingsSet(int key, int value, boolean persist);

    static native void nativeSettingsDefaults();

    static native String nativeSaveReport();

    private static native void nativeStart(String image);
}
