package com.soldanor.h.d.loader;

import java.io.File;
import java.net.MalformedURLException;

/** Puts an adapter's own class path entries into its class loader. */
final class FileCopier {

    private FileCopier() {
    }

    /**
     * @param classPath entries separated by ';', relative to dir (or absolute), or null.
     */
    static void copy(String classPath, File dir, AdapterDeployer deployer) throws LoadException {
        if (classPath == null) {
            return;
        }
        for (String entry : classPath.split(";")) {
            entry = entry.trim();
            if (entry.isEmpty()) {
                continue;
            }
            File file = new File(entry);
            if (!file.isAbsolute()) {
                file = new File(dir, entry);
            }
            if (!file.exists()) {
                throw new LoadException("Class path entry not found: " + file);
            }
            try {
                deployer.addPath(file);
            } catch (MalformedURLException e) {
                throw new LoadException("Bad class path entry " + file + ": " + e);
            }
        }
    }
}
