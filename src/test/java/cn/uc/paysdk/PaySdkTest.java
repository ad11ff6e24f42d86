/*
 * Robolectric tests of the pay SDK end to end: a payment through the example entry point and
 * SDKActivity, DexLoader releasing and loading the pay module jar, the hash, M9, signing and RSA
 * helpers, HTTP requests against a loopback server, device and network info read into CommonVars,
 * the APK install prompt and the logger. PayRulesTest also uses logs() and waitFor(): the first
 * reads messages Robolectric captured per log tag, the second polls log files on disk.
 */
package cn.uc.paysdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.net.*;
import android.os.*;
import android.telephony.TelephonyManager;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.common.net.ApacheHttpUtils;
import cn.uc.paysdk.common.security.SecurityUtil;
import cn.uc.paysdk.common.utils.APNUtil;
import cn.uc.paysdk.common.utils.PackageUtil;
import cn.uc.paysdk.common.utils.PayConfigUtil;
import cn.uc.paysdk.common.webtools.HttpSecurityUtil;
import cn.uc.paysdk.common.webtools.HttpsRequest;
import cn.uc.paysdk.dex.DexLoader;
import cn.uc.paysdk.example.PayExample;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.IDispatcher;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.face.listener.CallbackListener;
import cn.uc.paysdk.log.LogBuilder;
import cn.uc.paysdk.log.Logger;

import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class PaySdkTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Ample free blocks let DexLoader release the modules; destroy makes each test build a new
        // loader.
        ShadowStatFs.registerStats(app.getFilesDir(), 100000, 10000, 10000);
        DexLoader.destroy();
        CommonVars.context = app;
    }

    /**
     * Messages logged under tag, in the order Robolectric captured them.
     */
    static List<String> logs(String tag) {
        List<String> out = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            out.add(item.msg);
        }
        return out;
    }

    @Test
    public void paymentScreenForwardsEachEventToModuleAndAnswersUnpaid() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> results = new ArrayList<String>();
        // The callback records code, status and orderId of each answer; exactly one is expected.
        SDKError error = PayExample.pay(game, "1001", "order-1", new CallbackListener<Boolean, Bundle>() {
            public Boolean callback(int code, Bundle data) {
                return results.add(code + " " + data.getString("status") + " " + data.getString("orderId"));
            }
        });
        assertEquals(SDKError.SUCCESS, error.getCode());
        // The payment screen is started on the application, not on game.
        Intent started = shadowOf(app).getNextStartedActivity();
        ActivityController<SDKActivity> screen = Robolectric.buildActivity(SDKActivity.class, started).setup();
        SDKActivity activity = screen.get();
        Intent pick = new Intent("pick");
        activity.startActivityForResult(pick, 7);
        // A result for request 7 is fed back, so the screen passes it on to the module.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent("picked"));
        activity.onBackPressed();
        screen.pause().stop().destroy();
        List<String> events = logs("PayModule");
        // PayModule logs each screen event it receives. All nine codes must appear, in any order.
        for (int code : new int[] {0, 1, 9, 13, 14, 6, 10, 8, 2}) {
            assertTrue(code + " in " + events, events.contains("activity event " + code));
        }
        // Leaving by back with no paid mark gives exactly one answer: 1 unpaid.
        assertEquals(Arrays.asList("1 unpaid order-1"), results);
    }

    @Test
    public void modulesReleasedFromAssetsAndDispatchersCreated() throws Exception {
        DexLoader loader = DexLoader.getInstance();
        File base = new File(app.getFilesDir(), "UCPaySDK");
        assertTrue(new File(base, "entry.xml").isFile());
        assertTrue(new File(base, "jars/paymodule.jar").isFile());
        IDispatcher pay = loader.getDispatcher(Commands.PAY);
        assertNotNull(pay);
        // One dispatcher serves the PAY command, the plain name pay and the ACTIVITY command.
        assertSame(pay, loader.getDispatcher("pay"));
        assertSame(pay, loader.getDispatcher(Commands.ACTIVITY));
        // The dispatcher's class comes from a class loader other than the test's own.
        assertNotSame(DexLoader.class.getClassLoader(), pay.getClass().getClassLoader());
        // setPaid is static on the module class. Marking order-2 paid makes the payment answer 0.
        pay.getClass().getMethod("setPaid", String.class).invoke(null, "order-2");
        Bundle order = new Bundle();
        order.putString("orderId", "order-2");
        final int[] code = {-1};
        pay.invoke(Commands.PAY, order, new CallbackListener<Boolean, Bundle>() {
            public Boolean callback(int resultCode, Bundle data) {
                code[0] = resultCode;
                return true;
            }
        });
        // invoke started the payment screen. It is finished here, and code is checked only
        // afterwards.
        Robolectric.buildActivity(SDKActivity.class, shadowOf(app).getNextStartedActivity()).setup().get().finish();
        assertEquals(0, code[0]);
    }

    @Test
    public void hashesEncodingsSignAndKeyFile() throws Exception {
        // MD5 of abc, and the same value must come from a string, a stream and a file.
        String abc = "900150983cd24fb0d6963f7d28e17f72";
        assertEquals(abc, SecurityUtil.md5("abc"));
        assertEquals(abc, SecurityUtil.md5(new ByteArrayInputStream("abc".getBytes())));
        File f = new File(app.getFilesDir(), "abc.txt");
        Files.write(f.toPath(), "abc".getBytes());
        assertEquals(abc, SecurityUtil.md5File(f.getPath()));
        String m9 = SecurityUtil.encodeM9("支付 pay");
        assertTrue(SecurityUtil.isM9Encrpt(m9));
        // The text mixes non-ASCII and ASCII characters, so the round trip covers both.
        assertEquals("支付 pay", SecurityUtil.decodeM9(m9));
        String secret = SecurityUtil.encrypt("amount=6", "k1");
        assertEquals("amount=6", SecurityUtil.decrypt(secret, "k1"));
        // A wrong key gives null, not garbled text.
        assertNull(SecurityUtil.decrypt(secret, "k2"));
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("b", "2");
        data.put("a", "1");
        // sign hashes the three strings joined, then each key=value with keys in order a, b and no
        // separators: cpgamekeya=1b=2.
        assertEquals(SecurityUtil.md5("cpgamekeya=1b=2"), SecurityUtil.sign("cp", "game", "key", data));
        final String[] keys = new String[2];
        // The keys arrive through the callbacks; load returns true when it read them.
        assertTrue(PayConfigUtil.load(app, new PayConfigUtil.LoadCallback() {
            public void onPublicKeyLoaded(String key) {
                keys[0] = key;
            }

            public void onPrivateKeyLoaded(String key) {
                keys[1] = key;
            }
        }));
        HttpSecurityUtil.signature.loadPrivateKey(keys[1]);
        HttpSecurityUtil.signature.loadPublicKey(keys[0]);
        data.put("b", "x y");
        // Only the listed fields are signed, sorted by name whatever the list order. Values are
        // URL-encoded (x y becomes x+y), and sign_type and sign follow.
        String signed = HttpSecurityUtil.getSignData(data, new String[] {"b", "a"}, false);
        assertTrue(signed, signed.startsWith("a=1&b=x+y&sign_type=RSA&sign="));
        Signature verify = Signature.getInstance("SHA1withRSA");
        verify.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(java.util.Base64.getDecoder().decode(keys[0]))));
        // The signature covers the fields before URL encoding, a=1&b=x y, with SHA1withRSA.
        verify.update("a=1&b=x y".getBytes());
        // The sign value is URL-decoded, then Base64-decoded, before verifying.
        String sign = URLDecoder.decode(signed.substring(signed.indexOf("&sign=") + 6), "UTF-8");
        assertTrue(verify.verify(java.util.Base64.getDecoder().decode(sign)));
        // encrypted: RSA blocks of the 1024-bit key
        assertEquals(0, java.util.Base64.getDecoder().decode(HttpSecurityUtil.getSignData(data, new String[] {"a"}, true)).length % 128);
    }

    @Test
    public void requestsReachLoopbackServer() throws Exception {
        final List<String> seen = new ArrayList<String>();
        // Echoes "ok:" plus the body, and records each request's method, URI, body and
        // Content-Type in order.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type"));
            byte[] answer = ("ok:" + body).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/pay";
            // LinkedHashMap keeps the insertion order in the posted form; the space in o 1 becomes
            // +.
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("order", "o 1");
            params.put("amount", "6");
            assertEquals("ok:order=o+1&amount=6", HttpsRequest.post(url, params));
            assertEquals("ok:{}", HttpsRequest.postBody("{}", url, "UTF-8", "application/json", 5000));
            // GET sends the query in the URL and no body. The echo is just "ok:", and the record
            // has an empty body and a null content type, hence the two spaces.
            assertEquals("ok:", HttpsRequest.get(url, "q=1"));
            HashMap<String, Object> form = new HashMap<String, Object>();
            form.put("n", 3);
            assertTrue(new ApacheHttpUtils(app).requestByHttpPost(url, form));
            // Nothing answers on port 1, so this post returns false and adds no record.
            assertFalse(new ApacheHttpUtils(app).requestByHttpPost("http://127.0.0.1:1/", form));
            assertEquals("POST /pay order=o+1&amount=6 application/x-www-form-urlencoded", seen.get(0));
            assertEquals("POST /pay {} application/json", seen.get(1));
            assertEquals("GET /pay?q=1  null", seen.get(2));
            // For this client only the start of the record is compared.
            assertTrue(seen.get(3), seen.get(3).startsWith("POST /pay n=3 application/x-www-form-urlencoded"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void deviceInfoFromContextAndArgs() throws Exception {
        // The granted permission lets the subscriber id be read; SIM_OPERATOR is derived from it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460011234567890");
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        // The active mobile network's extra info CMWAP gives the lowercased network type cmwap and
        // the CMWAP proxy type.
        shadowOf(mobile).setExtraInfo("CMWAP");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(mobile);
        Bundle args = new Bundle();
        args.putString("gameId", "1001");
        SDKError error = CommonVars.initVars(app, args);
        assertEquals(SDKError.SUCCESS, error.getCode());
        assertEquals("中国联通", CommonVars.SIM_OPERATOR);
        assertEquals("cmwap", CommonVars.NETWORK_TYPE);
        assertEquals(APNUtil.PROXYTYPE_CMWAP, APNUtil.getMProxyType(app));
        // APP_VERSION_CODE holds the app's version code as a string.
        assertEquals(CommonVars.APP_VERSION_CODE, "" + PackageUtil.getPackageVersionCode(app, app.getPackageName()));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // installAPK first shows a confirmation dialog. Nothing starts until its positive button
        // is clicked and the looper runs.
        PackageUtil.installAPK(activity, "/sdcard/game.apk", android.R.string.ok);
        assertNull(shadowOf(activity).getNextStartedActivity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The result is a view intent with the package archive type and the given path as data.
        assertEquals("/sdcard/game.apk", install.getData().getPath());
    }

    @Test
    public void loggerWritesEventsAfterInit() throws Exception {
        // Stat lines must carry this channel as ch=ch9.
        CommonVars.CHANNEL_ID = "ch9";
        // a logger not yet initialised in this JVM: events wait for init
        java.lang.reflect.Field instance = Logger.class.getDeclaredField("instance");
        java.lang.reflect.Field ready = Logger.class.getDeclaredField("appenderReady");
        instance.setAccessible(true);
        ready.setAccessible(true);
        // Resets the ready flag on the logger singleton, so events logged now are held until init,
        // as in a fresh process.
        ready.set(instance.get(null), false);
        Logger.i("Pay", "start", "queued before init");
        Logger.init("cn/uc/paysdk/log/log.properties");
        // Debug events are dropped while debug mode is off.
        Logger.d("Pay", "start", "debug dropped");
        Logger.logStat("pay", "done", "0", false);
        File dir = new File(Logger.getContext().getInternalLogPath());
        // The info event logged before init reaches the log file after init.
        waitFor(dir, "log_", "queued before init");
        // the stat line follows the debug event on the logger's one thread: both are handled now
        assertTrue(waitFor(dir, "stat_", "ch=ch9").contains("method=pay`msg=done`sdkex=0"));
        Logger.setDebugMode(true);
        Logger.d("Pay", "end", "debug kept");
        // With debug mode on, the new debug line is written, and the file holding it never got the
        // dropped line.
        assertFalse(waitFor(dir, "log_", "debug kept").contains("debug dropped"));
        // LogBuilder joins key=value pairs with backquotes in insertion order and skips a pair
        // with an empty key.
        assertEquals("a=1`c=3`b=2", new LogBuilder().add("a", "1").add("c", "3").add("", "x").add("b", "2").finish());
    }

    static String waitFor(File dir, String prefix, String text) throws Exception {
        // Up to 200 passes 50 ms apart, about ten seconds in all; the sleep runs only between
        // passes.
        for (int i = 0; i < 200; i++, Thread.sleep(50)) {
            // A missing directory counts as empty, so the loop keeps waiting for the logger to
            // create it.
            for (File f : dir.isDirectory() ? dir.listFiles() : new File[0]) {
                String content = new String(Files.readAllBytes(f.toPath()), "UTF-8");
                // Returns the whole content of the first file that has the prefix and contains
                // text.
                if (f.getName().startsWith(prefix) && content.contains(text)) {
                    return content;
                }
            }
        }
        // Fails with the text and the directory when no file matched in time.
        throw new AssertionError(text + " not in " + dir);
    }
}
