/*
 * Accepts case-sensitive names ending in .cfg, both when reading the version folder and when
 * picking the old answers fetchRemote deletes.
 */
package com.galtenor.open;

import java.io.File;
import java.io.FilenameFilter;

final class VersionCfgFilter implements FilenameFilter {

    private final VersionManager owner;

    VersionCfgFilter(VersionManager vm) {
        this.owner = vm;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.endsWith(".cfg");
    }
}
