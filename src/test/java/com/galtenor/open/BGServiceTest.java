/*
 * A single test binds BGService as the version-check service and watches its periodic domain check
 * and its reaction to network changes. The test writes a settings file that points at a local
 * UpdateServer, binds the service through ServiceConnectionListener, and waits until the server
 * records a /version request. It then flips connectivity to show that the service drops its timer
 * on disconnect and makes a new one on reconnect.
 */
package com.galtenor.open;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.galtenor.server.UpdateServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Timer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** BGService bound as the version-check service, its periodic domain check, network changes. */
@RunWith(RobolectricTestRunner.class)
public class BGServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void network(NetworkInfo.State state) {
        // The fake WIFI network info carries the given state. The broadcast plus the idle runs
        // every connectivity receiver before this returns.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void boundChecksDomainAndFollowsTheNetwork() throws Exception {
        // The running flag is static, so it is cleared before a fresh service is built.
        BGService.setRunning(false);
        // The service alone: its domain check reads the server setting from the app's config files.
        UpdateServer server = new UpdateServer(Files.createTempDirectory("updates").toFile(), 0);
        File settings = new File(app.getFilesDir(), "lebian/local/settings.cfg");
        settings.getParentFile().mkdirs();
        // The config is INI-style: a [settings] section holding the server URL.
        Files.write(settings.toPath(), ("[settings]\nserver=" + server.url() + "\n").getBytes("UTF-8"));
        BGService service = Robolectric.buildService(BGService.class).create().get();
        new ServiceConnectionListener(null).onServiceConnected(new ComponentName(app, BGService.class),
                service.onBind(new Intent("com.galtenor.open.action.apkverchk")));
        // The listener stores a BinderStub around this same service in the static
        // LBMain.boundService.
        assertSame(service, ((BinderStub) LBMain.boundService).service);

        // The timer fires at once; the main thread starts the domain check around fetchRemote.
        for (int i = 0; i < 500 && server.requests.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(server.requests.get(0).startsWith("/version?pkg=com.galtenor.open"));
        server.stop();

        Timer first = BGService.getTimer(service);
        network(NetworkInfo.State.DISCONNECTED);
        // After a disconnect there is no timer, and after a reconnect a different Timer object
        // replaces the first.
        assertNull(BGService.getTimer(service));
        network(NetworkInfo.State.CONNECTED);
        assertNotNull(BGService.getTimer(service));
        assertNotSame(first, BGService.getTimer(service));
        service.onDestroy();
    }
}
