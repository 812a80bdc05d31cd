/*
 * Copies a disc image the user picks into a given folder and reports when it is ready to boot.
 * pick opens the system document picker with REQUEST, and copy then takes the picked Uri. copy
 * checks the name and free space on the UI thread, shows a progress dialog, and does the copy on a
 * background thread named "GameImport". That thread posts progress and the final outcome back
 * through the main-thread Handler. The volatile cancelled flag links the dialog's Cancel button to
 * the copy loop, and done receives true only once the copied file has been renamed into place.
 */
package com.dalbenex.cgt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Locale;
import java.util.function.Consumer;

// Copies a game's disc image chosen by the user into the given folder,
// shown as a progress dialog the whole way.
final class GameImporter {
    /**
     * The picker's result comes back to the activity tagged with this code.
     */
    static final int REQUEST = 35345;

    private final Activity activity;
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * Written on the UI thread by the Cancel button and read by the copy thread between reads;
     * volatile so that thread sees the change.
     */
    private volatile boolean cancelled;

    GameImporter(Activity activity) {
        this.activity = activity;
    }

    // Opens the system document picker, false when the phone has no
    // picker of its own.
    boolean pick() {
        Intent picker = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        picker.addCategory(Intent.CATEGORY_OPENABLE);
        // Any type is offered; the image is checked later by its name and its disc stamp rather
        // than its MIME type.
        picker.setType("*/*");
        try {
            activity.startActivityForResult(picker, REQUEST);
            return true;
        } catch (ActivityNotFoundException e) {
            message("Import game",
                "This phone has no file picker to choose the disc image with.",
                null);
            return false;
        }
    }

    // Checks the disc's Xbox stamp, then streams the picked file into
    // place and reports whether the game is ready to boot.
    void copy(Uri source, File downloads, Consumer<Boolean> done) {
        String name = displayName(source);
        long size = size(source);
        // A null name, or one such as "game.bin", ends here, and done gets false once the message
        // is dismissed.
        if (name == null || !name.toLowerCase(Locale.ROOT).endsWith(".iso")) {
            message("Import game",
                "Choose the game's disc image, a file ending in .iso.",
                () -> done.accept(false));
            return;
        }
        downloads.mkdirs();
        // A size of -1 means unknown and skips this check; otherwise 64 MiB of headroom is kept,
        // so a 4,000,000,000-byte image needs at least 4,067,108,864 bytes free.
        if (size > 0 && downloads.getUsableSpace() < size + (64 << 20)) {
            message("Not enough space",
                String.format(Locale.ROOT,
                    "The image needs %.1f GB and the phone has %.1f GB free.",
                    size / 1e9, downloads.getUsableSpace() / 1e9),
                () -> done.accept(false));
            return;
        }
        ProgressBar bar = new ProgressBar(activity, null,
            android.R.attr.progressBarStyleHorizontal);
        bar.setMax(1000);
        // With no known size the bar cannot show a fraction, so it only spins and the status text
        // shows bytes copied.
        bar.setIndeterminate(size <= 0);
        TextView status = new TextView(activity);
        status.setText("Starting...");
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        int pad = Math.round(20 * activity.getResources().getDisplayMetrics().density);
        panel.setPadding(pad, pad / 2, pad, 0);
        panel.addView(bar);
        panel.addView(status);
        // Cleared here so that a cancel from an earlier import does not stop this one at once.
        cancelled = false;
        AlertDialog dialog = new AlertDialog.Builder(activity)
            .setTitle("Importing " + name)
            .setView(panel)
            .setCancelable(false)
            .setNegativeButton(android.R.string.cancel,
                (d, which) -> cancelled = true)
            .show();
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The copy is written to "<name>.part" and only renamed to the real name at the end, so
        // the target never holds a partial image.
        File part = new File(downloads, name + ".part");
        File target = new File(downloads, name);
        new Thread(() -> {
            String problem = null;
            try (ParcelFileDescriptor file =
                        activity.getContentResolver().openFileDescriptor(source, "r");
                    FileInputStream in = new FileInputStream(file.getFileDescriptor());
                    FileChannel input = in.getChannel()) {
                // Reference comparison with the cached Boolean.FALSE, which autoboxed false
                // yields, so a null result from a failed read does not count as a mismatch.
                if (isXboxImage(input) == Boolean.FALSE) {
                    problem = name + " is not an Xbox disc image.";
                } else {
                    try (FileOutputStream fileOut = new FileOutputStream(part);
                            FileChannel output = fileOut.getChannel()) {
                        ByteBuffer buffer = ByteBuffer.allocateDirect(4 << 20);
                        long total = 0, reported = 0;
                        while (!cancelled && input.read(buffer) > 0) {
                            buffer.flip();
                            // A channel write may take fewer bytes than remain, so it repeats
                            // until the 4 MiB buffer is drained.
                            while (buffer.hasRemaining()) {
                                total += output.write(buffer);
                            }
                            buffer.clear();
                            // Progress is posted about every 16 MiB, which is every fourth full
                            // buffer, to keep main-thread posts few.
                            if (total - reported >= (16 << 20)) {
                                reported = total;
                                long snapshot = total;
                                main.post(() -> show(bar, status, snapshot, size));
                            }
                        }
                        // Flushes the data to storage before the rename makes the file visible
                        // under its final name.
                        fileOut.getFD().sync();
                        // Skipped when the size is unknown or the user cancelled; otherwise a byte
                        // count short of the reported size is treated as a failure.
                        if (!cancelled && size > 0 && total != size) {
                            problem = "The copy stopped before the end.";
                        }
                    }
                }
            } catch (Exception e) {
                problem = "The image could not be copied: " + e.getMessage();
            }
            // Short-circuit order means the rename is only tried when nothing failed and nobody
            // cancelled.
            boolean success = problem == null && !cancelled && part.renameTo(target);
            if (!success) {
                part.delete();
                if (problem == null && !cancelled) {
                    problem = "The copy could not be put in place.";
                }
            }
            String failure = problem;
            // Dialogs must be touched on the UI thread. A cancel leaves failure null and calls
            // done(false) with no message.
            main.post(() -> {
                dialog.dismiss();
                if (success) {
                    message("Game imported", name + " is in place. The game starts in a moment.",
                        () -> done.accept(true));
                } else if (failure != null) {
                    message("Import failed", failure, () -> done.accept(false));
                } else {
                    done.accept(false);
                }
            });
        }, "GameImport").start();
    }

    /**
     * Maps bytes to the bar's 0..1000 scale, so 2e9 bytes of an 8e9-byte image sets progress to
     * 250 and reads "2.00 of 8.00 GB".
     */
    private void show(ProgressBar bar, TextView status, long total, long size) {
        if (size > 0) {
            bar.setProgress((int) (1000 * total / size));
            status.setText(String.format(Locale.ROOT, "%.2f of %.2f GB",
                total / 1e9, size / 1e9));
        } else {
            status.setText(String.format(Locale.ROOT, "%.2f GB", total / 1e9));
        }
    }

    // Looks for the Xbox media stamp 64 KiB into each known partition
    // offset. Null only when a read failed, in which case the copy
    // goes ahead.
    private static final byte[] MAGIC = "MICROSOFT*XBOX*MEDIA".getBytes();
    /**
     * Tried in this order. The positional read leaves the channel's position at 0, so the copy
     * afterwards still starts from the first byte.
     */
    private static final long[] PARTITIONS = {0, 405798912L, 265879552L, 34078720L};

    private static Boolean isXboxImage(FileChannel input) {
        ByteBuffer buffer = ByteBuffer.allocate(MAGIC.length);
        try {
            for (long partition : PARTITIONS) {
                buffer.clear();
                // A short read near the end of a small file fails the length test and moves on to
                // the next offset.
                if (input.read(buffer, partition + 65536) == MAGIC.length
                        && Arrays.equals(buffer.array(), MAGIC)) {
                    return true;
                }
            }
        } catch (Exception e) {
            return null;
        }
        return false;
    }

    // The name the user sees in their files app, used to name the
    // copied image.
    private String displayName(Uri uri) {
        // getName keeps only the last path component of whatever name the provider returns, so the
        // target stays directly inside the downloads folder.
        try (Cursor cursor = activity.getContentResolver().query(uri,
                new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return new File(cursor.getString(0)).getName();
            }
        } catch (Exception ignored) {
        }
        // Used when the provider gives no display name or the query throws.
        String segment = uri.getLastPathSegment();
        return segment == null ? null : new File(segment).getName();
    }

    /**
     * Returns the provider's reported byte count, or -1 when it is missing or the query fails.
     */
    private long size(Uri uri) {
        try (Cursor cursor = activity.getContentResolver().query(uri,
                new String[] {OpenableColumns.SIZE}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getLong(0);
            }
        } catch (Exception ignored) {
        }
        return -1;
    }

    /**
     * done runs on any dismissal, so pressing OK and closing the dialog another way both continue
     * the flow.
     */
    private void message(String title, String text, Runnable done) {
        new AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(text)
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener(d -> {
                if (done != null) {
                    done.run();
                }
            })
            .show();
    }
}
