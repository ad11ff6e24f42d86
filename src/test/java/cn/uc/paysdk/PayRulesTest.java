/*
 * Robolectric tests of the pay SDK's rules: the M9 container's error codes, the Base64 codec
 * checked against the JDK's, when DexLoader releases the jar set from the assets again, the
 * free-space threshold, initVars' missing-value errors and log-file pruning. Each test starts from
 * a destroyed DexLoader, so getInstance builds a new loader that checks the released set on disk.
 */
package cn.uc.paysdk;

import static org.junit.Assert.*;

import android.app.Application;
import android.os.Bundle;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.common.security.*;
import cn.uc.paysdk.dex.DexLoader;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.log.HistoryLogCtrl;
import cn.uc.paysdk.log.Logger;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class PayRulesTest {
    private Application app;
    /**
     * files/UCPaySDK, where the loader writes entry.xml and the jars folder.
     */
    private File base;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        base = new File(app.getFilesDir(), "UCPaySDK");
        // Drops the loader singleton so the test's getInstance checks the disk again.
        DexLoader.destroy();
        CommonVars.context = app;
    }

    @Test
    public void m9DecodeAnswersItsCodes() {
        // encryptM9 output starts with the characters m90 followed by the byte 5, and
        // decryptM9ByClientKey reads it back.
        byte[] ok = SecurityUtil.encryptM9("<project/>");
        assertEquals("m90", new String(ok, 0, 3));
        assertEquals(5, ok[3]);
        assertEquals(M9Encrpt.M9_DECODE_SRC_NULL, M9Encrpt.m9Decode(null, new int[] {1}));
        assertEquals(M9Encrpt.M9_DECODE_SRC_NOT_M9, M9Encrpt.m9Decode("<project/>".getBytes(), new int[] {1}));
        byte[] tampered = ok.clone();
        // Flipping one bit at index 9 fails the check, as does dropping the last byte. decodeM9 on
        // the Base64 form gives null instead of a code.
        tampered[9] ^= 1;
        assertEquals(M9Encrpt.M9_DECODE_SRC_CHECK_ERROR, M9Encrpt.m9Decode(tampered, new int[] {1}));
        assertNull(SecurityUtil.decodeM9(Base64.encode(tampered)));
        assertEquals(M9Encrpt.M9_DECODE_SRC_CHECK_ERROR, M9Encrpt.m9Decode(Arrays.copyOf(ok, ok.length - 1), new int[] {1}));
        assertEquals("<project/>", SecurityUtil.decryptM9ByClientKey(ok));
    }

    @Test
    public void base64RoundTripsEveryPaddingLength() {
        // The fixed seed makes the data repeatable. Lengths 0 to 7 cover remainders 0, 1 and 2
        // modulo 3, so no padding, two = signs or one. For example, 1 byte encodes to 4 characters
        // ending in ==.
        Random random = new Random(7);
        for (int n = 0; n <= 7; n++) {
            byte[] data = new byte[n];
            random.nextBytes(data);
            String text = Base64.encode(data);
            assertEquals(java.util.Base64.getEncoder().encodeToString(data), text);
            assertArrayEquals(data, Base64.decode(text));
        }
        // Decoding skips the line break: cG and F5 still give pay.
        assertArrayEquals("pay".getBytes(), Base64.decode("cG\nF5"));
    }

    /** A released set of version ve whose entry class is entryClass, with the shipped jar. */
    private void writeEntry(String ve, String entryClass) throws Exception {
        new File(base, "jars").mkdirs();
        String xml = "<project><ve minspace=\"1\">" + ve + "</ve><jarApi name=\"pay\"><entry name=\"PAY\" entryclass=\""
                + entryClass + "\" entryjar=\"paymodule.jar\"/></jarApi></project>";
        // entry.xml is stored M9-encrypted, as the loader reads it. A small minspace keeps the
        // registered free space sufficient.
        Files.write(new File(base, "entry.xml").toPath(), SecurityUtil.encryptM9(xml));
        // The jar is the one from the assets, so only the version and entry class differ from the
        // shipped set.
        Files.write(new File(base, "jars/paymodule.jar").toPath(),
                StreamUtil.toByteArray(app.getAssets().open("UCPaySDK/paymodule.jar")));
    }

    @Test
    public void releasedSetMissingAJarIsReleasedAgain() {
        // 10000 free blocks, well above what the shipped set asks for.
        ShadowStatFs.registerStats(app.getFilesDir(), 100000, 10000, 10000);
        // The first loader releases the set; destroying it makes the next getInstance check the
        // files anew.
        DexLoader.getInstance();
        DexLoader.destroy();
        assertTrue(new File(base, "jars/paymodule.jar").delete());
        // A missing jar makes the loader release the set again and create the dispatcher.
        assertNotNull(DexLoader.getInstance().getDispatcher(Commands.PAY));
        assertTrue(new File(base, "jars/paymodule.jar").isFile());
    }

    @Test
    public void releasedSetOfAnotherVersionIsReleasedAgain() throws Exception {
        ShadowStatFs.registerStats(app.getFilesDir(), 100000, 10000, 10000);
        // Version 0.9 differs from the shipped set, so it is released again from the assets. Its
        // bad entry class would fail, so the non-null dispatcher shows it was replaced.
        writeEntry("0.9", "paymodule.NoSuchEntry");
        assertNotNull(DexLoader.getInstance().getDispatcher(Commands.PAY));
    }

    @Test
    public void failedCreationRebuildsOnceThenLogs5025() throws Exception {
        ShadowStatFs.registerStats(app.getFilesDir(), 100000, 10000, 10000);
        // Same version as the shipped set, so the broken entry class stays on disk and creation
        // fails.
        writeEntry("1.0.0", "paymodule.NoSuchEntry");
        DexLoader loader = DexLoader.getInstance();
        assertNull(loader.getDispatcher(Commands.PAY));
        // Creation fails twice, once before the single rebuild and once after. The rebuild logs
        // code 5025 once, and getDispatcher returns null.
        assertEquals(2, PaySdkTest.logs("DexLoader").stream().filter(s -> s.contains("创建dispatcher失败")).count());
        assertEquals(1, PaySdkTest.logs("reCreate").stream().filter(s -> s.contains("5025")).count());
    }

    @Test
    public void modulesReleasedOnlyWithMoreThanMinSpace() {
        // 512 blocks of 4096 bytes: exactly the 2 MB entry.xml asks for, which is not enough
        ShadowStatFs.registerStats(app.getFilesDir(), 100000, 512, 512);
        assertNull(DexLoader.getInstance().getDispatcher(Commands.PAY));
        // Nothing is written when space falls short.
        assertFalse(new File(base, "entry.xml").exists());
        assertFalse(new File(base, "jars/paymodule.jar").exists());
        DexLoader.destroy();
        // One more block gives 513 × 4096 = 2101248 bytes, more than 2 MB, so the set is released.
        ShadowStatFs.registerStats(app.getFilesDir(), 100000, 513, 513);
        assertNotNull(DexLoader.getInstance().getDispatcher(Commands.PAY));
    }

    @Test
    public void initVarsNamesWhatIsMissing() {
        // Clears a game id that another test may have set, so the missing-gameId case is reached.
        CommonVars.GAME_ID = "";
        // A null context is reported before the arguments are checked.
        assertEquals("context", CommonVars.initVars(null, new Bundle()).getMessage());
        SDKError error = CommonVars.initVars(app, new Bundle());
        assertEquals(SDKError.PARAM_MISSING, error.getCode());
        assertEquals("gameId", error.getMessage());
    }

    @Test
    public void logCountLimitDeletesTheOldest() throws Exception {
        Logger.init("cn/uc/paysdk/log/log.properties");
        File dir = new File(Logger.getContext().getInternalLogPath());
        Logger.i("Rules", "count", "newest file");
        // Waits for the first line on disk, so today's file exists before the extra files are
        // made.
        PaySdkTest.waitFor(dir, "log_", "newest file");
        // k = (i × 7) mod 12 visits 0 to 11 once each, in the order 0, 7, 2, 9 and so on, so
        // creation order differs from age. Modified times rise with k, one second per step, in
        // step with the names.
        for (int i = 0; i < 12; i++) {
            File f = new File(dir, "log_" + (20260100 + (i * 7) % 12) + ".log");
            f.createNewFile();
            f.setLastModified(1000000000000L + ((i * 7) % 12) * 1000L);
        }
        // Pruning goes by age: the files with k 0 to 3 are deleted.
        HistoryLogCtrl.checkLogCount(Logger.getContext());
        String[] left = dir.list();
        Arrays.sort(left);
        // 13 files here and today's in the external path: the 4 oldest go
        assertEquals(9, left.length);
        // After sorting, the oldest survivor, k = 4, comes first.
        assertEquals("log_20260104.log", left[0]);
    }
}
