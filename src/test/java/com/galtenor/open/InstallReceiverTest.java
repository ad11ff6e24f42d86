/*
 * An ACTION_PACKAGE_REPLACED broadcast goes to an InstallReceiver wrapping an LBMain tied to a
 * Robolectric activity. For this app's own package a dialog appears: its positive button starts
 * KXQP, finishes the activity and deletes the installed file named in LBMain.pendingTaskAlt, while
 * its negative button only dismisses it. Any other package brings no dialog.
 */
package com.galtenor.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** This app's package replaced brings the dialog that starts the new version. */
@RunWith(RobolectricTestRunner.class)
public class InstallReceiverTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * LBMain is built through its Parcel constructor, with null as the parcel.
     */
    private final LBMain main = new LBMain((android.os.Parcel) null);

    private AlertDialog receive(String pkg) {
        main.setActivity(activity);
        // The package name travels as a "package:" data URI, which is the form the system uses for
        // this broadcast.
        new InstallReceiver(main).onReceive(activity, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + pkg)));
        // Idling runs what the receiver posts, so any dialog is showing before getLatestDialog is
        // read; that returns null when no dialog was shown.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void startsTheNewVersionAndRemovesTheInstalledFile() throws Exception {
        // a patch update: the installer got the .apk made beside the downloaded .patch
        File patch = new File(activity.getFilesDir(), "lebian/download/update.patch");
        File installed = new File(patch.getPath() + ".apk");
        patch.getParentFile().mkdirs();
        assertTrue(patch.createNewFile() && installed.createNewFile());
        // The static pendingTaskAlt points at the installed .apk, the file that the positive
        // button removes.
        LBMain.pendingTaskAlt = new TaskInfo(6, installed.getPath());
        AlertDialog dialog = receive(activity.getPackageName());
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(KXQP.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Only the made .apk is deleted; the downloaded .patch beside it is not checked.
        assertFalse(installed.exists());
    }

    @Test
    public void cancelOnlyClosesAndOtherPackagesAreIgnored() {
        assertNull(receive("com.other.app"));
        AlertDialog dialog = receive(activity.getPackageName());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
