package com.galtenor.open;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The app's build info, shipped as the plain key=value asset "buildinfo" (vername, vercode,
 * platform, compver, apkmainch, apksubch, otaver, currmainver).
 */
final class BuildInfo {
    /**
     * All build info as strings; null when the asset cannot be read.
     */
    static Map getAllInfos(Context context) {
        try {
            InputStream in = context.getAssets().open("buildinfo");
            Properties props = new Properties();
            props.load(in);
            in.close();
            return new HashMap(props);
        } catch (Exception e) {
            Log.d("BuildInfo", "getAllInfos e:" + e);
            return null;
        }
    }
}
