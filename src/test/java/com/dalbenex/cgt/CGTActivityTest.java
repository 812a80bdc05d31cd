/*
 * Robolectric tests of start-up and import, driven through the Phone helper and checked against
 * the engine's report. With an empty folder the activity must open an ACTION_OPEN_DOCUMENT picker
 * under GameImporter.REQUEST; with game.iso in place it must boot that file instead. The import
 * tests answer the picker with temp files that Phone.image writes with or without the disc marker.
 * They then compare the dialog text, the folder's contents and whether the picker opens again. The
 * last two tests cover a cancelled picker finishing the activity and the toast from SAVE REPORT.
 */
package com.dalbenex.cgt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CGTActivityTest {
    @Test
    public void startAsksForTheImageOrBootsTheOneInPlace() throws Exception {
        Phone phone = new Phone(false);
        // Phone(false) leaves the folder empty, so boot fails in onCreate and the picker is the
        // first activity started.
        IntentForResult picker = shadowOf(phone.activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        assertEquals(GameImporter.REQUEST, picker.requestCode);

        phone = new Phone(true);
        // With an image in place, boot succeeds and no picker is started.
        assertNull(shadowOf(phone.activity).getNextStartedActivityForResult());
        // The first field after "image " is the path that boot passed to the engine.
        assertEquals(new File(Phone.folder(), "game.iso").getAbsolutePath(), Phone.report("image")[0]);
    }

    @Test
    public void importCopiesThePickedImageAndBootsIt() throws Exception {
        // The file is made outside the game's folder, so the copy must land there under the same
        // name.
        File picked = Phone.image(File.createTempFile("picked", ".iso"), true);
        Phone phone = new Phone(false);
        assertEquals("Game imported: " + picked.getName()
            + " is in place. The game starts in a moment.", phone.pick(picked));
        File copy = new File(Phone.folder(), picked.getName());
        assertEquals(copy.getAbsolutePath(), Phone.report("image")[0]);
        // Equal lengths show that all 70000 bytes Phone.image wrote were copied.
        assertEquals(picked.length(), copy.length());
    }

    @Test
    public void importRefusesWhatIsNoXboxImageAndOffersThePickerAgain() throws Exception {
        Phone phone = new Phone(false);
        // Stamped but named .bin: it is refused on its name, and the empty folder below shows that
        // nothing was copied.
        File named = Phone.image(File.createTempFile("game", ".bin"), true);
        assertEquals("Import game: Choose the game's disc image, a file ending in .iso.",
            phone.pick(named));
        assertEquals("[]", Arrays.toString(Phone.folder().list()));

        // Named .iso but without the marker, so it passes the name check and is refused on its
        // content.
        File unstamped = Phone.image(File.createTempFile("other", ".iso"), false);
        assertEquals("Import failed: " + unstamped.getName() + " is not an Xbox disc image.",
            phone.pick(unstamped));
        assertEquals("[]", Arrays.toString(Phone.folder().list()));
        // After a refusal the picker is opened again rather than the app ending.
        assertEquals(GameImporter.REQUEST,
            shadowOf(phone.activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void pickerClosedWithNoChoiceEndsTheApp() throws Exception {
        Phone phone = new Phone(false);
        IntentForResult picker = shadowOf(phone.activity).getNextStartedActivityForResult();
        // A cancelled result with no data takes the branch in onActivityResult that finishes the
        // activity.
        shadowOf(phone.activity).receiveResult(picker.intent, android.app.Activity.RESULT_CANCELED, null);
        assertTrue(phone.activity.isFinishing());
    }

    @Test
    public void saveReportTellsWhereItWroteOrThatItFailed() throws Exception {
        Phone phone = new Phone(true);
        SettingsDialog dialog = phone.settings();
        Phone.click(dialog, "SAVE REPORT");
        assertEquals("Report saved to " + new File(Phone.folder(), "report.txt").getAbsolutePath(),
            ShadowToast.getTextOfLatestToast());

        // With the game's folder gone the report cannot be written.
        for (File file : Phone.folder().listFiles()) {
            file.delete();
        }
        Phone.folder().delete();
        Phone.click(dialog, "SAVE REPORT");
        assertEquals("Report not saved", ShadowToast.getTextOfLatestToast());
    }
}
