/*
 * Parses md5 list files into a map from file name to md5, the format ModuleStore writes and reads
 * for its store, shipped and download lists.
 */
package cn.uc.gamesdk.sa.plugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

public class PluginMd5Reader {
    public static Map<String, String> read(File file) {
        // Lines as md5sum writes them: "<md5>  <file name>". A missing file gives an empty map.
        Map<String, String> md5 = new HashMap<String, String>();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            try {
                for (String line; (line = reader.readLine()) != null;) {
                    // The separator may end with "*", md5sum's binary marker, which is dropped;
                    // the name keeps any later spaces, so "abc *x.apk" maps x.apk to abc.
                    String[] parts = line.trim().split("\\s+\\*?", 2);
                    if (parts.length == 2) {
                        // A repeated name keeps the last line's md5.
                        md5.put(parts[1], parts[0]);
                    }
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
        }
        return md5;
    }
}
