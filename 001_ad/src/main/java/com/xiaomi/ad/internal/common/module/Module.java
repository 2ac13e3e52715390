/*
 * Pairs a class loader with a version number. The constructor is package-private, so only
 * ModuleManager creates these.
 */
package com.xiaomi.ad.internal.common.module;

/**
 * A loaded module: the class loader that holds its classes, and its version.
 */
public class Module {
    private ClassLoader mClassLoader;
    private int mVersion;

    Module(ClassLoader classLoader, int version) {
        mClassLoader = classLoader;
        mVersion = version;
    }

    public ClassLoader getClassLoader() {
        return mClassLoader;
    }

    public int getVersion() {
        return mVersion;
    }
}
