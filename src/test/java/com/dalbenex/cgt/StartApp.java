package com.dalbenex.cgt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

// Starts the app in Robolectric, its host here, as a user's phone would:
//   mvn -B test -Dtest=StartApp [-Dimage=PATH]
// It answers the document picker with the image, presses OK on each message,
// and prints what the user saw and, once the game started, the engine's report.
// Its name keeps it out of the plain test run.
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(CGTActivity.class).setup().get();
        String image = System.getProperty("image");
        String report = null;
        int seen = 0;
        long end = System.currentTimeMillis() + 120_000;
        while (report == null && !activity.isFinishing() && System.currentTimeMillis() < end) {
            Phone.idle();
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (; seen < shown.size(); seen++) {
                AlertDialog dialog = (AlertDialog) shown.get(seen);
                ShadowAlertDialog shadow = shadowOf(dialog);
                CharSequence message = shadow.getMessage();
                boolean text = message != null && message.length() > 0;
                System.out.println("Dialog: " + shadow.getTitle() + (text ? ": " + message : ""));
                if (text) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                }
            }
            IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
            if (picker != null) {
                System.out.println("Picker: " + picker.intent + ", request " + picker.requestCode);
                if (image == null) {
                    return;
                }
                shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(new File(image))));
                image = null;
            }
            report = CGTActivity.nativeSaveReport();
            Thread.sleep(20);
        }
        System.out.println(report == null ? "The game did not start."
            : "Report " + report + ":\n" + new String(Files.readAllBytes(Paths.get(report))));
    }
}
