/*
 * Accepts file names ending in .apk in any letter case, because the name is lowercased before the
 * test.
 */
package com.galtenor.open;

import java.io.File;
import java.io.FilenameFilter;

final class ApkFileFilter implements FilenameFilter {

    private final LBMain owner;

    ApkFileFilter(LBMain main) {
        this.owner = main;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.toLowerCase().endsWith(".apk");
    }
}
