package com.dalbenex.cgt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class CGTActivityTest {
    @Test
    public void startAsksForTheImageOrBootsTheOneInPlace() throws Exception {
        CGTActivity activity = Robolectric.buildActivity(CGTActivity.class).setup().get();
        IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        assertEquals(GameImporter.REQUEST, picker.requestCode);

        File image = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "game.iso");
        try (RandomAccessFile file = new RandomAccessFile(image, "rw")) {
            file.seek(65536);
            file.write("MICROSOFT*XBOX*MEDIA".getBytes());
        }
        activity = Robolectric.buildActivity(CGTActivity.class).setup().get();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        String report = new String(Files.readAllBytes(Paths.get(CGTActivity.nativeSaveReport())));
        assertEquals("image " + image.getAbsolutePath(), report.split("\n")[0]);
    }
}
