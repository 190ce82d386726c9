package com.soldanor.h.d.loader;

import com.soldanor.init.Logger;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * The class loader of an adapter set's (or a group of adapters') own classes: its folders and jars,
 * over a parent loader that gives the server's classes.
 */
public class AdapterDeployer extends URLClassLoader {
    private final String name;

    public AdapterDeployer(String name, ClassLoader parent) {
        super(new URL[0], parent);
        this.name = name;
    }

    /** Adds the folder (for classes laid out in it) and the jars in it and in its lib folder. */
    public void addFolder(File dir) throws MalformedURLException {
        addPath(dir);
        addJars(dir);
        addJars(new File(dir, "lib"));
    }

    private void addJars(File dir) throws MalformedURLException {
        File[] files = dir.listFiles();
        if (files != null) {
            java.util.Arrays.sort(files);
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(".jar")) {
                    addPath(file);
                }
            }
        }
    }

    /** Adds a jar or a folder of classes. */
    public void addPath(File path) throws MalformedURLException {
        addURL(path.toURI().toURL());
    }

    public boolean isUsed() {
        return getURLs().length > 0;
    }

    public void logSummary(Logger logger, String prefix) {
        StringBuilder paths = new StringBuilder();
        for (URL url : getURLs()) {
            paths.append(' ').append(url);
        }
        logger.info(prefix + name + " class path:" + paths);
    }

    /** Loads the adapter's class through this loader and creates it. */
    public <T> T create(AdapterDefinition def, Class<T> type) throws LoadException {
        Object adapter;
        try {
            adapter = Class.forName(def.adapterClass, true, this).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            throw new LoadException("Cannot create adapter " + def.name + " of class " + def.adapterClass + ": " + e, e);
        }
        if (!type.isInstance(adapter)) {
            throw new LoadException("Adapter " + def.name + ": class " + def.adapterClass + " is not a " + type.getSimpleName());
        }
        return type.cast(adapter);
    }
}
