package com.galtenor.open;

import static com.galtenor.open.ShellLauncher.*;
import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.endsWith;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.KeyEvent;

import com.galtenor.kxqp.sdk.GameSdk;
import com.galtenor.server.UpdateServer;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ShellStartTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private UpdateServer server;

    @After
    public void stop() {
        // A test can fail before it starts a server, so server may still be null here.
        if (server != null) server.stop();
    }

    private void offer() throws Exception {
        // The name carries the package, version name 1.1 and version code 2. Its 2048 bytes show
        // as "2.05 kB", because 2048 / 1000 = 2.048, which rounds to 2.05.
        java.nio.file.Files.write(tmp.newFile("com.galtenor.open-1.1-2.apk").toPath(), new byte[2048]);
    }

    private static void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info stands for no network at all.
        shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void s1NoUpdateStartsTheGameAndFinishes() throws Exception {
        server = server(tmp.getRoot());
        KXQP kxqp = launch(null).get();
        // With nothing offered, the game starts at once and KXQP finishes. The assertion message
        // is the request path itself.
        assertEquals(GAME, awaitOutcome(kxqp).getComponent().getClassName());
        assertTrue(kxqp.isFinishing());
        assertEquals(0, GameSdk.getState());
        assertTrue(server.requests.get(0), server.requests.get(0).matches("/version\\?pkg=com.galtenor.open&vercode=1&.*"));
    }

    @Test
    public void s3NoNetworkOffersSettingsRetryQuitAndChecksWhenTheNetworkIsBack() throws Exception {
        server = server(tmp.getRoot());
        network(false);
        KXQP kxqp = launch(null).get();
        awaitOutcome(kxqp);
        assertEquals("text: No network\ndialog: Network error | No network connection. Please enable network access."
                + " [Settings] [Retry] [Quit game]\n", screen(kxqp));
        // The neutral button is Retry: with the network still down, the dialog comes back and no
        // request is made.
        click(AlertDialog.BUTTON_NEUTRAL);
        awaitOutcome(kxqp);
        assertTrue(dialog().isShowing());
        assertTrue(server.requests.isEmpty());
        network(true);
        // a network that comes back is often told twice: one check, one game start
        kxqp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        kxqp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(GAME, awaitOutcome(kxqp).getComponent().getClassName());
        // Consumes the game start, then waits and idles again to show that the second broadcast
        // started neither another check nor another game.
        shadowOf(kxqp).getNextStartedActivity();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(kxqp).getNextStartedActivity());
        assertEquals(1, server.requests.size());

        network(false);
        kxqp = launch(null).get();
        awaitOutcome(kxqp);
        // The positive button is Settings: it opens the wireless settings and finishes KXQP.
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("android.settings.WIRELESS_SETTINGS", shadowOf(kxqp).getNextStartedActivity().getAction());
        assertTrue(kxqp.isFinishing());
    }

    @Test
    public void s4BackKeyAsksBeforeQuitting() throws Exception {
        server = server(tmp.getRoot());
        offer();
        KXQP kxqp = launch(null).get();
        awaitOutcome(kxqp);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // onKeyDown returns false for back, yet it posts the quit dialog that the idle then shows.
        assertFalse(kxqp.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        shadowOf(Looper.getMainLooper()).idle();
        assertThat(screen(kxqp), endsWith("dialog: Quit | Do you want to quit the game? [Yes] [No]\n"));
        // No keeps KXQP running; a second back followed by Yes finishes it.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(kxqp.isFinishing());
        kxqp.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        shadowOf(Looper.getMainLooper()).idle();
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(kxqp.isFinishing());
    }

    @Test
    public void s5RecreationRestoresLBMainWithoutCheckingTwiceInTheSameProcess() throws Exception {
        server = server(tmp.getRoot());
        offer();
        ActivityController<KXQP> first = launch(null);
        awaitOutcome(first.get());
        Bundle saved = new Bundle();
        first.saveInstanceState(saved).pause().stop().destroy();
        // The saved bundle goes through a Parcel, as in a real process restore, so LBMain comes
        // back from its parceled form rather than as the same object.
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(getClass().getClassLoader());
        // Each of two recreations gets a new LBMain and shows the offer again, while the server
        // still has only one request.
        for (int n = 0; n < 2; n++) {
            KXQP kxqp = launch(new Bundle(restored)).get();
            await(() -> dialog().isShowing());
            assertThat(screen(kxqp), containsString("dialog: Update available | Version 1.1 (2.05 kB) is available."));
            assertNotSame(first.get().lbMain, kxqp.lbMain);
            assertEquals(1, server.requests.size());
        }
        // a new process: no check ran in it and no answer waits, so the restored LBMain checks again
        LBMain.pendingTask = null;
        LBMain.workerThread = null;
        // The dialog showing is remembered so the wait ends only when a new one appears.
        AlertDialog shown = dialog();
        KXQP kxqp = launch(new Bundle(restored)).get();
        await(() -> dialog() != shown);
        assertThat(screen(kxqp), containsString("dialog: Update available | Version 1.1 (2.05 kB) is available."));
        assertEquals(2, server.requests.size());
    }

    @Test
    public void serverThatDoesNotAnswerOffersRetryThatChecksAgain() throws Exception {
        // Binding and then closing the socket yields a port on which nothing listens.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        VersionManager.getInstance().init(RuntimeEnvironment.getApplication());
        VersionManager.putSetting("server", "http://127.0.0.1:" + closed.getLocalPort());
        KXQP kxqp = launch(null).get();
        awaitOutcome(kxqp);
        assertThat(screen(kxqp), endsWith("dialog: Error | Could not connect to the server. [Retry] [Quit game]\n"));
        // A fresh server replaces the server setting before Retry, the positive button of this
        // dialog, so the second check reaches it and the game starts.
        server = server(tmp.getRoot());
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(GAME, awaitOutcome(kxqp).getComponent().getClassName());
    }
}
