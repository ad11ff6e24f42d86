/*
 * Runs the shell's update flow under Robolectric against a loopback UpdateServer that serves a
 * temporary folder. Each test launches the shell with start() and answers its dialog with click().
 * It then drives the download by broadcasting progress or error intents, or by running BGService
 * itself. Finally it checks the screen text, the services and activities started, and the files
 * left on disk.
 */
package com.galtenor.open;

import static com.galtenor.open.ShellLauncher.*;
import static org.hamcrest.CoreMatchers.endsWith;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import com.galtenor.kxqp.sdk.GameSdk;
import com.galtenor.server.UpdateServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The update offer, the download through BGService, progress, md5, patch, install. */
@RunWith(RobolectricTestRunner.class)
public class ShellUpdateTest {
    /**
     * Folder the update server serves; tests add files here, such as a patch or force, before
     * start() to change the offer.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private UpdateServer server;
    private final byte[] apk = new byte[5000];
    /**
     * Shell activity from the latest start(); each start() replaces it.
     */
    private KXQP kxqp;

    @Before
    public void offer() throws Exception {
        // Seed 5 gives the same 5000 bytes on every run. The file name gives UpdateServer version
        // name 1.1 and code 2, so an app installed with a lower code is offered this APK, shown as
        // 5.00 kB.
        new java.util.Random(5).nextBytes(apk);
        Files.write(new File(tmp.getRoot(), "com.galtenor.open-1.1-2.apk").toPath(), apk);
        server = server(tmp.getRoot());
    }

    @After
    public void stop() {
        server.stop();
    }

    private void start() throws Exception {
        // launch gives a future for the activity; the tests read the dialog or started activity
        // only after awaitOutcome returns.
        kxqp = launch(null).get();
        awaitOutcome(kxqp);
    }

    /** Confirms the offer; the download intent BGService gets (the binding's intent skipped). */
    private Intent confirm() {
        click(AlertDialog.BUTTON_POSITIVE);
        // Drains the services started whose action ends in apkverchk, so the first other one, the
        // download, is returned; this is null if nothing else was started.
        Intent started;
        while ((started = shadowOf(kxqp).getNextStartedService()) != null && started.getAction().endsWith("apkverchk"));
        return started;
    }

    private void progress(int progress) {
        kxqp.sendBroadcast(new Intent("com.galtenor.open.download.progress").putExtra("progress", progress));
    }

    @Test
    public void confirmDownloadsShowsProgressChecksMd5AndInstalls() throws Exception {
        // For a whole APK, the md5 handed to BGService is that of the APK itself, since
        // UpdateServer reports the md5 of the offered file.
        String md5 = ApplyPatchTest.md5(apk);
        start();
        assertEquals("text: Update available\ndialog: Update available | Version 1.1 (5.00 kB) is available."
                + " Update now? [Update now] [Later]\n", screen(kxqp));
        Intent download = confirm();
        String path = download.getStringExtra("path");
        assertEquals(server.url() + "files/com.galtenor.open-1.1-2.apk " + md5, download.getStringExtra("url") + " "
                + download.getStringExtra("md5"));
        assertTrue(path.endsWith("/files/lebian/download/" + download.getStringExtra("name")));
        progress(40);
        // The progress broadcast is handled only when the main looper runs, so the bar and text
        // show 40 only after idle().
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(40, ((ProgressBar) kxqp.findViewById(R$id.lebian_progressBar)).getProgress());
        assertEquals("text: Downloaded 40%\n", screen(kxqp));
        // Runs the real download: BGService fetches url over loopback into path, and only then
        // does the shell's outcome become the install intent.
        Robolectric.buildService(BGService.class, download).create().startCommand(0, 1);
        Intent install = awaitOutcome(kxqp);
        assertEquals("android.intent.action.VIEW application/vnd.android.package-archive " + path,
                install.getAction() + " " + install.getType() + " " + install.getData().getPath());
        assertArrayEquals(apk, Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void aPatchIsAppliedToTheInstalledApkBeforeTheInstall() throws Exception {
        File installed = new File(RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir);
        // Patch from the installed APK to the new bytes. The server offers it instead of the APK
        // because its name, 1-2, leads from the installed code 1 to the newest code 2.
        byte[] patch = ApplyPatchTest.bsdiff(Files.readAllBytes(installed.toPath()), apk, 0);
        Files.write(new File(tmp.getRoot(), "com.galtenor.open-1-2.patch").toPath(), patch);
        start();
        Intent download = confirm();
        assertEquals("com.galtenor.open-1-2.patch", download.getStringExtra("name"));
        // Stands in for BGService: the patch is written at path, then progress 100 marks the
        // download done.
        Files.write(new File(download.getStringExtra("path")).toPath(), patch);
        progress(100);
        Intent install = awaitOutcome(kxqp);
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void damagedDownloadOrErrorsOfferRetryThatDownloadsAgain() throws Exception {
        start();
        Intent download = confirm();
        // 5000 zero bytes have the APK's size but a different md5, which gives the damaged-file
        // dialog.
        Files.write(new File(download.getStringExtra("path")).toPath(), new byte[5000]);
        progress(100);
        awaitOutcome(kxqp);
        assertThat(screen(kxqp), endsWith("dialog: Download error | The downloaded file is damaged (MD5 mismatch).\n"
                + "Do you want to retry? [Retry] [Cancel]\n"));
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(download.getStringExtra("url"), shadowOf(kxqp).getNextStartedService().getStringExtra("url"));
        kxqp.sendBroadcast(new Intent("com.galtenor.open.download.error").putExtra("error", "space"));
        awaitOutcome(kxqp);
        assertThat(screen(kxqp), endsWith("| Not enough storage space for the download.\nDo you want to retry? [Retry] [Cancel]\n"));
        ((CheckBox) shadowOf(dialog()).getView()).setChecked(true);
        // Any error other than space, here an HTTP status, gives the general failure message.
        kxqp.sendBroadcast(new Intent("com.galtenor.open.download.error").putExtra("error", "HTTP 404"));
        awaitOutcome(kxqp);
        assertThat(screen(kxqp), endsWith("| The download failed.\nDo you want to retry? [Retry] [Cancel]\n"));
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(GAME, shadowOf(kxqp).getNextStartedActivity().getComponent().getClassName());
        // An error arriving after Cancel is still expected to lead to one more start of the game
        // activity.
        kxqp.sendBroadcast(new Intent("com.galtenor.open.download.error").putExtra("error", "space"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GAME, shadowOf(kxqp).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterStartsTheGameAndAForcedUpdateOffersOnlyQuit() throws Exception {
        start();
        ((CheckBox) shadowOf(dialog()).getView()).setChecked(true);
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(GAME, shadowOf(kxqp).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, GameSdk.getState());
        start(); // not to be asked again: the game starts at once
        assertEquals(GAME, shadowOf(kxqp).getNextStartedActivity().getComponent().getClassName());
        // A file named force makes the server mark the update forced, so the dialog offers Quit
        // game in place of Later.
        assertTrue(new File(tmp.getRoot(), "force").createNewFile());
        start();
        assertThat(screen(kxqp), endsWith("| Version 1.1 (5.00 kB) must be installed to keep playing. [Update now] [Quit game]\n"));
        // Quit finishes the shell and starts no game.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(kxqp.isFinishing());
        assertNull(shadowOf(kxqp).getNextStartedActivity());
    }
}
