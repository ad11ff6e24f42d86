package com.galtenor.open;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.galtenor.server.UpdateServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** S2 end to end: the offer taken on LBMain's screen, BGService downloads the APK, the install starts. */
@RunWith(RobolectricTestRunner.class)
public class DownloadUpdateTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void wholeApkIsDownloadedByBGServiceAndInstalled() throws Exception {
        byte[] apk = ApplyPatchTest.random(45000, 9);
        Files.write(new File(tmp.getRoot(), "com.galtenor.open-1.1-2.apk").toPath(), apk);
        UpdateServer server = ShellLauncher.server(tmp.getRoot());
        try {
            KXQP kxqp = ShellLauncher.launch(null).get();
            ShellLauncher.awaitOutcome(kxqp);
            ShellLauncher.click(AlertDialog.BUTTON_POSITIVE);
            Intent download;
            while ((download = shadowOf(kxqp).getNextStartedService()).getAction().endsWith("apkverchk"));
            Robolectric.buildService(BGService.class, download).create().startCommand(0, 1);
            Intent install = ShellLauncher.awaitOutcome(kxqp);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertArrayEquals(apk, Files.readAllBytes(Paths.get(install.getData().getPath())));
        } finally {
            server.stop();
        }
    }
}
