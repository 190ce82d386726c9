package com.soldanor.h.d.loader;

import java.util.Collections;
import java.util.Map;

/** An adapter as configured: its name, its class, its own class path and its init parameters. */
public class AdapterDefinition {
    public final String name;
    public final String adapterClass;
    /** Jars and folders relative to the adapter set's folder, separated by ';', or null. */
    public final String classPath;
    public final Map<String, String> params;

    public AdapterDefinition(String name, String adapterClass, String classPath) {
        this(name, adapterClass, classPath, Collections.<String, String>emptyMap());
    }

    public AdapterDefinition(String name, String adapterClass, String classPath, Map<String, String> params) {
        this.name = name;
        this.adapterClass = adapterClass;
        this.classPath = classPath;
        this.params = params;
    }
}
