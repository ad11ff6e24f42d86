package com.galtenor.open;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One entry of a .cfg config file: a "[name]" line followed by "key=value" lines. Blank lines and
 * lines starting with '#' are skipped.
 */
public final class ConfigEntry {
    final String name;
    final Map<String, String> values = new LinkedHashMap<String, String>();

    ConfigEntry(String name) {
        this.name = name;
    }

    public String get(String key) {
        return values.get(key);
    }

    /**
     * Reads every entry of a config file. A line that is neither a section, a key=value pair, a
     * comment nor blank, or a pair before any section, makes the whole file fail to parse.
     */
    static List<ConfigEntry> parse(BufferedReader in) throws IOException {
        List<ConfigEntry> entries = new ArrayList<ConfigEntry>();
        ConfigEntry entry = null;
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            int eq = line.indexOf('=');
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            } else if (line.startsWith("[") && line.endsWith("]") && line.length() > 2) {
                entry = new ConfigEntry(line.substring(1, line.length() - 1).trim());
                entries.add(entry);
            } else if (entry != null && eq > 0) {
                entry.values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            } else {
                throw new IOException("bad config line: " + line);
            }
        }
        return entries;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[").append(name).append("]\n");
        for (Map.Entry<String, String> e : values.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
        }
        return sb.toString();
    }
}
