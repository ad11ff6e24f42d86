/*
 * Hand-built BSDIFF40 patches check that DownloadComponentService.upgradeByPatch rebuilds a new
 * file from an old one. They also check that it refuses a wrong checksum, a wrong size, a
 * truncated patch or a spoilt header, and leaves no target file when it does. bsdiff assembles the
 * patch from the off, bz and random helpers: it writes two control triples, a diff block and an
 * extra block, each bzip2-compressed, behind a 32-byte header.
 */
package com.galtenor.open;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Random;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplyPatchTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Gives a 32-digit lowercase hex string. The %032x padding puts back the leading zeros that
     * BigInteger drops, and signum 1 keeps the digest value positive.
     */
    static String md5(byte[] data) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    private static byte[] bz(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (BZip2CompressorOutputStream bz = new BZip2CompressorOutputStream(out)) {
            bz.write(data);
        }
        return out.toByteArray();
    }

    private static void off(ByteArrayOutputStream out, long x) {
        // Sign-magnitude encoding: the magnitude sits in the low 63 bits and the sign in the top
        // bit, written low byte first. For example, -100 becomes the bytes 0x64, six zeros, then
        // 0x80.
        long v = x < 0 ? -x | Long.MIN_VALUE : x;
        for (int i = 0; i < 8; i++) out.write((int) (v >>> (8 * i)));
    }

    /** A BSDIFF40 patch: two diff halves (the second read from old seek bytes back), then extra. */
    static byte[] bsdiff(byte[] old, byte[] nw, int seek) throws IOException {
        // With 50000 old and 70000 new bytes, head is 25000. The first triple takes 25000 diff
        // bytes from old[0..] and then seeks back 100. The second takes 25000 diff bytes from
        // old[24900..] and then 20000 extra bytes.
        int head = Math.min(old.length, nw.length) / 2;
        ByteArrayOutputStream ctrl = new ByteArrayOutputStream(), diff = new ByteArrayOutputStream();
        // Each control triple is (diff length, extra length, seek). The first seeks back by seek
        // and the second takes all remaining new bytes as extra.
        off(ctrl, head); off(ctrl, 0); off(ctrl, -seek);
        off(ctrl, head); off(ctrl, nw.length - 2 * head); off(ctrl, 0);
        // The difference wraps modulo 256, because write keeps only the low 8 bits. Past head, old
        // is read seek bytes further back, which matches the first triple's seek.
        for (int i = 0; i < 2 * head; i++) diff.write(nw[i] - old[i < head ? i : i - seek]);
        byte[] c = bz(ctrl.toByteArray()), d = bz(diff.toByteArray());
        ByteArrayOutputStream p = new ByteArrayOutputStream();
        p.write("BSDIFF40".getBytes());
        // Header after the magic: compressed control length, compressed diff length, then the new
        // file's size.
        off(p, c.length); off(p, d.length); off(p, nw.length);
        p.write(c); p.write(d);
        // The extra block is the tail of the new data beyond the 2 * head bytes covered by the
        // diffs.
        p.write(bz(java.util.Arrays.copyOfRange(nw, 2 * head, nw.length)));
        return p.toByteArray();
    }

    static byte[] random(int n, long seed) {
        byte[] b = new byte[n];
        new Random(seed).nextBytes(b);
        return b;
    }

    /**
     * The service gets null as its first argument and the Robolectric application as its context.
     */
    private final DownloadComponentService service = new DownloadComponentService(null, RuntimeEnvironment.getApplication());

    @Test
    public void patchMakesTheNewApk() throws Exception {
        byte[] old = random(50000, 1), nw = random(70000, 2);
        System.arraycopy(old, 100, nw, 0, 30000);
        File src = write("old.apk", old), patch = write("p.patch", bsdiff(old, nw, 100));
        File target = new File(tmp.getRoot(), "new.apk");
        // The arguments are the old path, the patch, the target, the expected MD5 and length of
        // the new data, and "2" as given.
        assertTrue(service.upgradeByPatch(src.getPath(), patch.getPath(), target.getPath(), md5(nw), "2", nw.length));
        assertArrayEquals(nw, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void wrongMd5SizeOrBrokenPatchFails() throws Exception {
        byte[] old = random(4000, 3), nw = random(5000, 4);
        File src = write("old.apk", old), target = new File(tmp.getRoot(), "new.apk");
        byte[] good = bsdiff(old, nw, 0);
        String patch = write("p.patch", good).getPath(), sum = md5(nw);
        // The MD5 of the old data instead of the new, then a length one too large: both are
        // refused, and neither call leaves a target file.
        assertFalse(service.upgradeByPatch(src.getPath(), patch, target.getPath(), md5(old), "2", nw.length));
        assertFalse(service.upgradeByPatch(src.getPath(), patch, target.getPath(), sum, "2", nw.length + 1));
        assertFalse(target.exists());
        // Cut short, or with its header spoilt, the patch is refused.
        String cut = write("cut.patch", java.util.Arrays.copyOf(good, good.length - 20)).getPath();
        assertFalse(service.upgradeByPatch(src.getPath(), cut, target.getPath(), sum, "2", nw.length));
        // This spoils the fourth magic byte in memory only. p.patch on disk keeps the good bytes,
        // so the spoilt copy goes to a new file.
        good[3] = 'X';
        assertFalse(service.upgradeByPatch(src.getPath(), write("bad.patch", good).getPath(), target.getPath(), sum, "2", nw.length));
        assertFalse(target.exists());
    }

    private File write(String name, byte[] data) throws IOException {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), data);
        return f;
    }
}
