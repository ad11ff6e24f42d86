/*
 * File helpers: making and recursively deleting directories, copying a stream into a file, and
 * computing a file's MD5 as hex.
 */
package cn.uc.gamesdk.sa.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

public class FileUtils {

    public static boolean makeDirs(String path) {
        File dir = new File(path);
        // True when the directory already exists or is created. False when the path is a plain
        // file or mkdirs fails.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static void deleteDir(String path) {
        delete(new File(path));
    }

    /**
     * Works depth-first, deleting children before their parent, because File.delete fails on a
     * non-empty directory. Failed deletes are ignored.
     */
    private static void delete(File file) {
        // listFiles returns null for a plain file or an unreadable directory, which then goes
        // straight to delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Copies in to target and closes in.
     */
    public static boolean copy(InputStream in, File target) {
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0;) {
                    out.write(buf, 0, n);
                }
                return true;
            } finally {
                // Both streams are closed whether or not the copy succeeds. An exception anywhere,
                // including in close, turns into false.
                out.close();
                in.close();
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Lower-case hex md5 of the file, null when it cannot be read.
     */
    public static String md5(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0;) {
                    digest.update(buf, 0, n);
                }
            } finally {
                in.close();
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x pads each byte to two digits, so the 16-byte digest always gives 32
                // characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
