package com.soldanor.classloading;

/**
 * The parent class loaders of the adapters' own class loaders: adapters see the server's classes
 * (among them the adapter interfaces) through them.
 */
public final class ClassLoaders {

    private ClassLoaders() {
    }

    /** The parent of the loaders of the adapter sets' own (metadata) adapter classes. */
    public static ClassLoader getMetadataLoader() {
        return ClassLoaders.class.getClassLoader();
    }

    /** The parent of the loaders of the adapter classes the server ships. */
    public static ClassLoader getDataLoader() {
        return ClassLoaders.class.getClassLoader();
    }
}
