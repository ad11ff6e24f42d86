package cn.uc.gamesdk.sa.plugin.root;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;

/**
 * Stand-in for the maker's root plugin: made with the host context (setGlobalContext), which the
 * other plugins use through it.
 */
public class Dispatcher {
    private static Context context;

    public Dispatcher(Context context) {
        Dispatcher.context = context;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Appends a line to files/ucgamesdk/&lt;name&gt; of the host.
     */
    public static synchronized void append(String name, String line) {
        try {
            File file = new File(context.getFilesDir(), "ucgamesdk/" + name);
            file.getParentFile().mkdirs();
            FileWriter writer = new FileWriter(file, true);
            writer.write(line + "\n");
            writer.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
