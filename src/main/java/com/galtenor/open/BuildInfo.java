package com.galtenor.open;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's build info (version, platform, channels).
 */
final class BuildInfo {
    static Map getAllInfos(Context context) {
        return new HashMap();
    }
}
