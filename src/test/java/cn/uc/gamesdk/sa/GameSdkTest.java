/*
 * Robolectric tests that drive UCGameSdk through init, exec, lifeCycle and exit on one host
 * activity. Every callback is recorded as "name code data" in heard, and the SDK's log files are
 * read to check side effects. Module tests first place files in modules_download: a built plugin
 * copied from target/plugins plus a pm checksum line. They then call init and check which pay
 * version PluginManager loaded. The teardown exits after each test, so every init starts from
 * unplugged plugins.
 */
package cn.uc.gamesdk.sa;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.uc.gamesdk.sa.activity.ProxyActivity;
import cn.uc.gamesdk.sa.crash.CrashReporter;
import cn.uc.gamesdk.sa.iface.open.ActivityLifeCycle;
import cn.uc.gamesdk.sa.iface.open.UCCallbackListener;
import cn.uc.gamesdk.sa.plugin.PluginManager;
import cn.uc.gamesdk.sa.util.FileUtils;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The game SDK: init, exec, lifeCycle, exit, plugin activities, crash logs and module installs, with
 * the plugin stand-ins the build puts into the assets.
 */
@RunWith(RobolectricTestRunner.class)
public class GameSdkTest {
    /**
     * Package name of the pay plugin. It is the apk file name in both module folders and the key
     * used to look the plugin up.
     */
    static final String PAY = "cn.uc.gamesdk.sa.plugin.pay";
    final UCGameSdk sdk = UCGameSdk.defaultSdk();
    /**
     * One started activity hosts init, lifeCycle and the plugin screens. Its files dir holds the
     * logs that read() opens.
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * The app's data directory, parent of the files dir. The modules and modules_download stores
     * live under its ucgamesdk folder, while the logs live under the files dir's ucgamesdk folder.
     */
    final File data = new File(activity.getFilesDir().getParent());
    /**
     * Holds every answer from every listener in arrival order, so assertions check both content
     * and sequence.
     */
    final List<String> heard = new ArrayList<String>();

    /**
     * Joins name, code and data with spaces. For example, name init, code 0 and data "init 1"
     * become "init 0 init 1", and null data shows as "null".
     */
    UCCallbackListener<String> listener(final String name) {
        return new UCCallbackListener<String>() {
            @Override
            public void callback(int code, String data) {
                heard.add(name + " " + code + " " + data);
            }
        };
    }

    /**
     * Registers the init listener in slot 0 before init, then runs the main looper so the posted
     * answer is in heard before the caller asserts.
     */
    void init() {
        sdk.setCallback(0, listener("init"));
        Bundle args = new Bundle();
        args.putString("gameId", "1234");
        sdk.init(activity, args);
        idle();
    }

    /**
     * Runs every task queued on the main looper; without this, answers posted there would arrive
     * after the assertions.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * An absent log yields an empty string, so a test can assert that nothing was written without
     * a separate existence check.
     */
    String read(String name) throws Exception {
        File file = new File(activity.getFilesDir(), "ucgamesdk/" + name);
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
    }

    /** Puts a module into modules_download with the md5 its pm file gives. */
    void download(String built, String md5) throws Exception {
        File dir = new File(data, "ucgamesdk/modules_download");
        dir.mkdirs();
        // Swaps "pay-2" for the package name, so pay-2.apk lands as the pay module's file name and
        // replaces the shipped one. Other names are kept as they are.
        File apk = new File(dir, built.replace("pay-2", PAY));
        FileUtils.copy(new FileInputStream("target/plugins/" + built), apk);
        FileWriter pm = new FileWriter(new File(dir, "pm"));
        // Writes one line: checksum, two spaces, file name. A null md5 puts the file's real
        // checksum there; any other value is written as given, to stage a mismatch. Each call
        // rewrites pm, so it lists only the last module.
        pm.write((md5 == null ? FileUtils.md5(apk) : md5) + "  " + apk.getName() + "\n");
        pm.close();
    }

    /**
     * Version code of the loaded pay plugin: 1 for the module from the assets and 2 for the pay-2
     * build, as the tests below expect.
     */
    int payVersion() {
        return PluginManager.getInstance().findPluginByPackageName(PAY).getPackageInfo().versionCode;
    }

    /**
     * Failed-init count kept in PluginManager's shared preferences; 0 when never written.
     */
    int failedInits() {
        return PluginManager.getInstance().getSharedPrefs(activity).getInt(PluginManager.INIT_FAILED_TIMES_KEY, 0);
    }

    /**
     * Exiting after each test unplugs the plugins, so the next test's init installs and loads them
     * again instead of finding them loaded.
     */
    @After
    public void tearDown() {
        sdk.exit(null);
    }

    @Test
    public void initInstallsLoadsAndAnswers() throws Exception {
        init();
        assertEquals("[init 0 init 1]", heard.toString());
        File store = new File(data, "ucgamesdk/modules");
        assertTrue(new File(store, "pm").isFile());
        assertTrue(new File(store, PAY + ".apk").isFile());
        // The pay plugin and four others are loaded from the modules store.
        assertEquals(5, PluginManager.getInstance().getAllPlugins().size());
        // sdk.log must show the crash log upload check that init triggers.
        assertTrue(read("sdk.log").contains("初始化后立即检查crashlog上传"));
    }

    @Test
    public void execReachesThePluginThatListsTheAction() throws Exception {
        init();
        Bundle order = new Bundle();
        order.putString("order_id", "o1");
        // The first exec answers -2 with "unpaid o1", since nothing has marked the order paid yet.
        assertTrue(sdk.exec("pay", order, listener("pay")));
        idle();
        // Dispatcher is loadable only through the plugin's own class loader, so its static setPaid
        // is reached by reflection. It marks o1 paid, and the next exec answers 0.
        PluginManager.getInstance().findPluginByPackageName(PAY).getClassLoader().loadClass(PAY + ".Dispatcher")
                .getMethod("setPaid", String.class).invoke(null, "o1");
        assertTrue(sdk.exec("pay", order, listener("pay")));
        idle();
        // No plugin lists login, so exec returns false and answers -1 at once, with no looper run
        // needed.
        assertFalse(sdk.exec("login", order, listener("login")));
        assertEquals("[init 0 init 1, pay -2 unpaid o1, pay 0 paid o1, login -1 没有可以调用的接口：login]", heard.toString());
        // Over these three calls, exactly one stat line is written.
        assertEquals("sg_app_payment_not_found \n", read("stat.log"));
    }

    @Test
    public void lifeCycleReachesItsPluginOnlyWhenInitialized() throws Exception {
        // Before init, the create event reaches no plugin and leaves no line in life.log.
        sdk.lifeCycle(activity, ActivityLifeCycle.LIFE_ON_CREATE);
        init();
        sdk.lifeCycle(activity, ActivityLifeCycle.LIFE_ON_RESUME);
        sdk.lifeCycle(activity, ActivityLifeCycle.LIFE_ON_PAUSE);
        // Only resume and pause were logged, as lifeCycle 3 and lifeCycle 4; the earlier create is
        // absent.
        assertEquals("lifeCycle 3\nlifeCycle 4\n", read("life.log"));
    }

    @Test
    public void exitUnplugsOnceAndAnswersEveryTime() throws Exception {
        init();
        // Only the first exit unplugs. It gives the init listener code 2 with null data and writes
        // a single unplug line, while the exit listener gets code 0 on both calls.
        sdk.exit(listener("exit"));
        sdk.exit(listener("exit"));
        assertEquals("[init 0 init 1, init 2 null, exit 0 游戏退出, exit 0 游戏退出]", heard.toString());
        assertEquals("unplug\n", read("life.log"));
        assertTrue(PluginManager.getInstance().getAllPlugins().isEmpty());
        // With every plugin gone, exec finds no handler and returns false.
        assertFalse(sdk.exec("pay", new Bundle(), listener("pay")));
    }

    @Test
    public void payOpensThePluginActivityInTheHostActivity() throws Exception {
        init();
        Bundle order = new Bundle();
        order.putString("order_id", "o2");
        assertTrue(sdk.exec("pay", order, listener("pay")));
        idle();
        // exec starts ProxyActivity from the host activity, not the plugin's own activity class.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProxyActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<ProxyActivity> host = Robolectric.buildActivity(ProxyActivity.class, started).setup();
        // The plugin's view is the first child of the content frame.
        TextView title = (TextView) ((ViewGroup) host.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Pay with the stand-in billing", title.getText().toString());
        Configuration turned = new Configuration(host.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The landscape change goes to the running instance. The tag shows a config step between
        // resume and pause, with no second create.
        host.configurationChange(turned);
        // Back is consumed and finishes the host. The pay answer is "unpaid o2", since nothing
        // marked that order paid.
        assertTrue(host.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(host.get().isFinishing());
        host.pause().stop().destroy();
        assertEquals("create resume config pause destroy", title.getTag());
        assertEquals("[init 0 init 1, pay -2 unpaid o2]", heard.toString());
        // A class name that the plugin does not have leaves the content frame empty instead of
        // failing.
        ProxyActivity none = Robolectric.buildActivity(ProxyActivity.class,
                new Intent(started).putExtra(ProxyActivity.EXTRA_CLASS_NAME, "com.example.Other")).setup().get();
        assertEquals(0, ((ViewGroup) none.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void crashReporterWritesAndUploadsLogs() throws Exception {
        final BlockingQueue<String> posts = new LinkedBlockingQueue<String>();
        // Loopback server on a free port (0 picks one) collects each upload body; the system
        // property below points the crash reporter at it.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", exchange -> {
            posts.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.setProperty("crashsdk.upload.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/upload");
        try {
            CrashReporter.init(activity, "1.0");
            CrashReporter.setGameId("g7");
            CrashReporter.reportCustomLog("main thread waits");
            CrashReporter.reportCrashStats();
            CrashReporter.uploadCrashLogs();
            // Two uploads are expected. Each poll waits up to ten seconds and gives null if
            // nothing came; that shows as "null" in the joined text, which is also the assertion's
            // message.
            String all = posts.poll(10, TimeUnit.SECONDS) + posts.poll(10, TimeUnit.SECONDS);
            assertTrue(all, all.contains("extra: g7") && all.contains("main thread waits") && all.contains("custom=1"));
            CrashReporter.onExit();
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void rulesBeforeInit() {
        // A value that is not a listener is ignored without an exception.
        sdk.setCallback(0, "not a listener");
        try {
            // Null args are rejected with IllegalArgumentException.
            sdk.init(activity, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // exec before a successful init returns false, and even after the looper runs nothing has
        // been answered.
        assertFalse(sdk.exec("pay", new Bundle(), listener("pay")));
        idle();
        assertTrue(heard.isEmpty());
    }

    @Test
    public void newerDownloadTakesPrecedenceOnlyWithItsMd5() throws Exception {
        // A checksum that does not match the file makes init ignore the download and keep version
        // 1.
        download("pay-2.apk", "0123456789abcdef0123456789abcdef");
        init();
        assertEquals(1, payVersion());
        sdk.exit(null);
        // With its real checksum the download is taken: version 2 is loaded and the file leaves
        // modules_download.
        download("pay-2.apk", null);
        init();
        assertEquals(2, payVersion());
        assertFalse(new File(data, "ucgamesdk/modules_download/" + PAY + ".apk").exists());
        assertEquals("[init 0 init 1, init 2 null, init 0 init 2]", heard.toString());
    }

    @Test
    public void damagedStoredModuleIsExtractedAgain() throws Exception {
        init();
        sdk.exit(null);
        File stored = new File(data, "ucgamesdk/modules/" + PAY + ".apk");
        stored.delete();
        // The stored pay module is overwritten with four bytes of junk.
        FileWriter junk = new FileWriter(stored);
        junk.write("junk");
        junk.close();
        init();
        assertEquals("[init 0 init 1, init 2 null, init 0 init 2]", heard.toString());
        assertEquals(1, payVersion());
        // Init replaced the junk with the copy from the assets, as the equal md5 shows, and loaded
        // version 1.
        assertEquals(FileUtils.md5(new File("target/assets/ucgamesdk/modules/" + PAY + ".apk")), FileUtils.md5(stored));
    }

    @Test
    public void tooManyFailedInitsFallBackToTheShippedModules() throws Exception {
        // Three stored failed inits make init skip the valid pay-2 download and use the modules
        // from the assets; it then resets the count to 0.
        PluginManager.getInstance().getSharedPrefs(activity).edit().putInt(PluginManager.INIT_FAILED_TIMES_KEY, 3).commit();
        download("pay-2.apk", null);
        init();
        assertEquals(1, payVersion());
        assertEquals(0, failedInits());
    }

    @Test
    public void missingDependencyFailsInit() throws Exception {
        // A module whose dependency is not present makes init fail with -1, raises the failure
        // count to 1 and leaves exec unavailable.
        download("cn.uc.gamesdk.sa.plugin.orphan.apk", null);
        init();
        assertEquals("[init -1 初始化失败]", heard.toString());
        assertEquals(1, failedInits());
        assertFalse(sdk.exec("pay", new Bundle(), listener("pay")));
        // A custom crash log names the orphan package. logs[0] throws if no such file was written.
        File[] logs = new File(activity.getFilesDir(), "crashsdk").listFiles((dir, name) -> name.startsWith("custom"));
        assertTrue(new String(Files.readAllBytes(logs[0].toPath()), "UTF-8").contains("cn.uc.gamesdk.sa.plugin.orphan"));
    }
}
