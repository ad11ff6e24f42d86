/*
 * BGService downloads run against a one-connection-at-a-time HTTP/1.0 server on a loopback port,
 * which a background thread serves. Each test sets body, claimed and stall for that server, starts
 * a download through onStartCommand, then polls the main looper until a final progress or error
 * broadcast arrives. The test then checks the file left on disk and the text in the service's
 * notification. The three server fields are volatile because the server thread reads them while
 * the test thread writes them.
 */
package com.galtenor.open;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** BGService downloads from a loopback server, and its error paths. */
@RunWith(RobolectricTestRunner.class)
public class BGServiceDownloadTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> got = new CopyOnWriteArrayList<>();
    private ServerSocket server;
    private BGService service;
    /** Bytes the server sends, and the length it claims (-1: the real one); stall: ms per byte. */
    private volatile byte[] body;
    private volatile long claimed = -1;
    private volatile int stall;

    @Before
    public void setUp() throws Exception {
        // Port 0 takes any free port, with a backlog of 5, bound to loopback only.
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket sock = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream()));
                    // Reads and discards the request headers up to the blank line; the request
                    // itself is never looked at.
                    while (!in.readLine().isEmpty()) { }
                    OutputStream out = sock.getOutputStream();
                    // Content-Length can lie: a claimed value larger than the body simulates a
                    // cut-off or an oversized file.
                    out.write(("HTTP/1.0 200 OK\r\nContent-Length: " + (claimed >= 0 ? claimed : body.length) + "\r\n\r\n").getBytes());
                    // When stalling, the step is 1: one byte is written, then the thread sleeps
                    // stall ms. Otherwise the step equals the body length and the loop runs once.
                    for (int i = 0; i < body.length; i += stall > 0 ? 1 : body.length) {
                        out.write(body, i, stall > 0 ? 1 : body.length);
                        out.flush();
                        if (stall > 0) Thread.sleep(stall);
                    }
                } catch (Exception e) {
                    // closed, or the client went away
                }
            }
        }).start();
        // The receiver collects both progress and error broadcasts into got, and is registered
        // before any download starts.
        app.registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent i) { got.add(i); }
        }, filter());
        service = Robolectric.buildService(BGService.class).create().get();
    }

    private static IntentFilter filter() {
        IntentFilter f = new IntentFilter("com.galtenor.open.download.progress");
        f.addAction("com.galtenor.open.download.error");
        return f;
    }

    @After
    public void tearDown() throws Exception {
        // Closing the socket makes accept throw and ends the server loop; the service is then
        // destroyed.
        server.close();
        service.onDestroy();
    }

    private File download(String name) {
        // The URL path and the file name are the same name, and the target lies in a dl subfolder
        // of the temporary root.
        File path = new File(tmp.getRoot(), "dl/" + name);
        // Flags 0, start id 1; the extras url, path, name and pkg describe the download.
        service.onStartCommand(new Intent("com.galtenor.open.action.download")
                .putExtra("url", "http://127.0.0.1:" + server.getLocalPort() + "/" + name)
                .putExtra("path", path.getPath()).putExtra("name", name).putExtra("pkg", app.getPackageName()), 0, 1);
        return path;
    }

    /** Runs the main looper until a final broadcast (progress 100 or an error) arrives. */
    private Intent last() throws InterruptedException {
        // Polls for up to 20 s in 20 ms steps. Each step idles the main looper so posted
        // broadcasts reach the receiver, and the first final intent in arrival order is returned.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent i : got) {
                if (i.hasExtra("error") || i.getIntExtra("progress", 0) == 100) return i;
            }
        }
        throw new AssertionError("no final broadcast");
    }

    private String note(int id) {
        FrameLayout parent = new FrameLayout(app);
        // Inflates the RemoteViews of the notification posted under NOTE_ID into a throwaway
        // parent, then reads the text of one of its TextViews.
        View v = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(BGService.NOTE_ID).contentView.apply(app, parent);
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void downloadShowsProgressInTheNotificationAndBroadcasts() throws Exception {
        body = ApplyPatchTest.random(60000, 6);
        File patch = download("update.patch");
        assertEquals(100, last().getIntExtra("progress", 0));
        assertArrayEquals(body, Files.readAllBytes(patch.toPath()));
        // At least one intermediate broadcast must come before 100. The default of 100 makes an
        // intent without a progress extra fail the check.
        assertTrue(got.size() > 1 && got.get(0).getIntExtra("progress", 100) < 100);
        assertEquals(app.getString(R$string.lebian_dl_status_downloaded), note(R$id.lebian_note_down_type));
        assertEquals(app.getString(R$string.lebian_download_progress, 100), note(R$id.lebian_note_progress_text));
    }

    @Test
    public void cutOffDownloadIsAnErrorAndLeavesNoFile() throws Exception {
        body = ApplyPatchTest.random(30000, 7);
        // The server claims 60000 bytes but sends 30000 and closes, so the read ends short.
        claimed = 60000;
        File apk = download("game.apk");
        assertTrue(last().hasExtra("error"));
        // Neither the final file nor its .tmp sibling may remain.
        assertFalse(apk.exists() || new File(apk.getPath() + ".tmp").exists());
        assertEquals(app.getString(R$string.lebian_ds_error_dload_failed), note(R$id.lebian_note_down_type));
    }

    @Test
    public void tooLittleSpaceIsTheSpaceError() throws Exception {
        body = new byte[10];
        // A claimed length of Long.MAX_VALUE / 2 can never fit, so the error extra is "space".
        claimed = Long.MAX_VALUE / 2;
        File apk = download("game.apk");
        assertEquals("space", last().getStringExtra("error"));
        assertFalse(apk.exists());
        assertEquals(app.getString(R$string.lebian_dl_space_not_enough), note(R$id.lebian_note_down_type));
    }

    @Test
    public void fiveMinutesWithoutProgressStopTheDownload() throws Exception {
        // A 1000000-byte body at 5 ms per byte would take over an hour of real time. idleFor
        // advances the main looper's clock by five minutes and runs whatever the service scheduled
        // there within that span.
        body = new byte[1000000];
        stall = 5;
        download("game.apk");
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.MINUTES);
        assertEquals("timeout", last().getStringExtra("error"));
    }
}
