/*
 * Caches one Module per module name in a ConcurrentHashMap. loadModule builds a Module on first
 * use from the app's own class loader. update() empties the cache unless setEnabled(false) was
 * called, in which case every later load keeps returning the same instances.
 */
package com.xiaomi.ad.internal.common.module;

import android.content.Context;

import com.xiaomi.ad.internal.common.util.DeviceUtils;
import com.xiaomi.ad.internal.common.util.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads the modules that ship inside the host app: their classes come from the app's class
 * loader. Modules are kept once loaded; update() drops them so the next load starts afresh.
 * Fetching newer modules from an update server is not part of this SDK.
 */
public class ModuleManager {
    private static final String TAG = "ModuleManager";

    /**
     * The version of a module bundled with the app.
     */
    private static final int BUNDLED_MODULE_VERSION = 1;

    private static volatile ModuleManager sInstance;

    private Context mContext;
    private boolean mEnabled = true;
    /**
     * Keyed by ModuleInfo.mName. Two infos with the same name share one Module.
     */
    private Map<String, Module> mModules = new ConcurrentHashMap<>();

    public static class ModuleInfo {
        public String mName;

        public ModuleInfo(String name) {
            mName = name;
        }
    }

    public static synchronized ModuleManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ModuleManager(context);
        }
        return sInstance;
    }

    private ModuleManager(Context context) {
        mContext = DeviceUtils.getAppContext(context);
    }

    /**
     * Loading "AdServer" twice returns the same Module until update() clears the map. After that,
     * the next load creates a new one.
     */
    public Module loadModule(ModuleInfo info) {
        Module module = mModules.get(info.mName);
        if (module == null) {
            // The version is always BUNDLED_MODULE_VERSION, because every module comes from the
            // host app's class loader.
            module = new Module(mContext.getClassLoader(), BUNDLED_MODULE_VERSION);
            mModules.put(info.mName, module);
            Logger.debug(TAG, "loaded module " + info.mName);
        }
        return module;
    }

    /**
     * Turns module updates on or off.
     */
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void update() {
        if (!mEnabled) {
            Logger.debug(TAG, "update disabled");
            return;
        }
        mModules.clear();
    }
}
