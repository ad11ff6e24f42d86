/*
 * Accepts .cfg names; LBMainCheckThread counts the matches in the version folder to tell whether
 * the server answered.
 */
package com.galtenor.open;

import java.io.File;
import java.io.FilenameFilter;

final class ServiceCfgFilter implements FilenameFilter {

    private final LBMainCheckThread owner;

    ServiceCfgFilter(LBMainCheckThread checkThread) {
        this.owner = checkThread;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.endsWith(".cfg");
    }
}
