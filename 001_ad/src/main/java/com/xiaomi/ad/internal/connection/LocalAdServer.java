/*
 * Serves ads in-process from a dynamically loaded module named "AdServer", and reaches all of the
 * module's classes by reflection through its class loader. A process-wide singleton holds the
 * loaded Module and the module's AdServer instance. getAd, getSplashConfig and getVersion call
 * ensureInitialized, which reloads both whenever either is missing, so a failed load is retried.
 * The static event helpers and the view-factory methods reach the module's EventBus and
 * AdViewFactory classes.
 */
package com.xiaomi.ad.internal.connection;

import android.content.Context;
import android.view.View;

import com.xiaomi.ad.common.api.AdRequest;
import com.xiaomi.ad.common.api.AdResponse;
import com.xiaomi.ad.internal.common.module.Module;
import com.xiaomi.ad.internal.common.module.ModuleManager;
import com.xiaomi.ad.internal.common.util.DeviceUtils;
import com.xiaomi.ad.internal.common.util.Logger;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class LocalAdServer extends AdProvider {

    static final String TAG = "LocalAdServer";

    private Context mContext = null;
    private ClassLoader mClassLoader = null;
    private Module mModule = null;

    /**
     * Result of the module's static AdServer.getInstance(Context); it receives the reflected getAd
     * and getSplashConfig calls.
     */
    private Object mAdServer = null;

    private static final String AD_SERVER_CLASS = "com.xiaomi.ad.server.AdServer";
    private static final String AD_VIEW_FACTORY_CLASS = "com.xiaomi.ad.ui.AdViewFactory";
    private static final String EVENT_BUS_CLASS = "com.xiaomi.ad.ui.event.EventBus";

    private static volatile LocalAdServer sInstance = null;

    /**
     * Synchronized so concurrent callers share one instance; the first caller's context is reduced
     * to the app context and kept, and later contexts are ignored.
     */
    public static synchronized LocalAdServer getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LocalAdServer(context);
        }
        return sInstance;
    }

    private LocalAdServer(Context context) {
        mContext = DeviceUtils.getAppContext(context);
        ensureInitialized();
    }

    public AdResponse getAd(AdRequest request) {
        try {
            Logger.error(TAG, "getAd ");
            // Retries loading if an earlier init failed; with no module the result is null, which
            // AdConnection reports as ERROR_UNKNOWN.
            ensureInitialized();

            if (mModule == null) {
                Logger.error(TAG, "no ad server.");
                return null;
            }

            // The class and method are looked up on every call. The request goes over as JSON text
            // and the reply must be JSON text, or the JSONObject parse throws and null is
            // returned.
            Class<?> adServerClass = mModule.getClassLoader().loadClass(AD_SERVER_CLASS);
            Method getAdMethod = adServerClass.getDeclaredMethod("getAd",
                    new Class[] {String.class});

            String requestString = request.toJsonString();
            String responseString = (String) getAdMethod.invoke(mAdServer,requestString);
            Logger.error(TAG, "getAd " + responseString);

            return new AdResponse(new JSONObject(responseString));
        } catch (Throwable t) {
            Logger.error(TAG, "getAd", t);
        }

        return null;
    }

    public String getSplashConfig(String splashPara) {
        try {
            ensureInitialized();

            if (mModule == null) {
                Logger.error(TAG, "no ad server.");
                return null;
            }
            Logger.error(TAG, "getSplashConfig : " + splashPara);
            Class<?> adServerClass = mModule.getClassLoader().loadClass(AD_SERVER_CLASS);

            Method getSplashConfig = adServerClass.getDeclaredMethod("getSplashConfig",
                    new Class[] {String.class});

            return (String) getSplashConfig.invoke(mAdServer,splashPara);
        } catch (Throwable t) {
            Logger.error(TAG, "getSplashConfig", t);
        }

        return null;
    }

    /**
     * Reading the version may trigger module loading; 0 means no module and makes AdServerSelector
     * wait for the remote service before it falls back to this server.
     */
    public int getVersion() {
        ensureInitialized();
        return mModule != null ? mModule.getVersion() : 0;
    }

    private void ensureInitialized() {
        // Either field being null counts as uninitialized, so a module that loaded but whose
        // getInstance failed is loaded again on the next call.
        if (mModule == null || mAdServer == null) {
            init();
        }
    }

    public void init() {
        try {
            mModule = ModuleManager
                    .getInstance(mContext)
                    .loadModule(new ModuleManager.ModuleInfo("AdServer"));

            // mAdServer is set only when the module and its class loader are present; exceptions
            // are logged, not thrown.
            if (mModule != null && mModule.getClassLoader() != null) {
                Class<?> adServerClass = mModule.getClassLoader().loadClass(AD_SERVER_CLASS);
                Method getInstance = adServerClass.getMethod("getInstance",
                        new Class[] {Context.class});
                mAdServer = getInstance.invoke(null, mContext);
                mClassLoader = mModule.getClassLoader();
            }
        } catch (Exception e) {
            Logger.error(TAG, "init", e);
        }
    }

    /**
     * Looks up the module's EventBus singleton by reflection and registers subscriber with cls. It
     * reads the singleton's module directly, without ensureInitialized, does nothing when no
     * module is loaded, and only logs failures.
     */
    public static void registerEvent(Object subscriber, Class<?> cls) {
        try {
            Module module = sInstance.mModule;
            if (module != null) {
                Class<?> eventBusClass = module.getClassLoader().loadClass(EVENT_BUS_CLASS);
                Method getDefault = eventBusClass.getMethod("getDefault", new Class[] {});
                Object eventBus = getDefault.invoke(null, new Object[] {});

                Method registerMethod = eventBusClass.getMethod("register", new Class[] {
                        Object.class, Class.class
                });
                registerMethod.invoke(eventBus, subscriber, cls);
            }

        } catch (Exception e) {
            Logger.error(TAG, "registerEvent", e);
        }
    }

    /**
     * Mirrors registerEvent, removing subscriber from the module's EventBus.
     */
    public static void unregisterEvent(Object subscriber) {

        try {
            Module module = sInstance.mModule;
            if (module != null) {
                Class<?> eventBusClass = module.getClassLoader().loadClass(EVENT_BUS_CLASS);
                Method getDefault = eventBusClass.getMethod("getDefault", new Class[] {});
                Object eventBus = getDefault.invoke(null, new Object[] {});

                Method unRegisterMethod = eventBusClass.getMethod("unregister",
                        new Class[] {Object.class});
                unRegisterMethod.invoke(eventBus, subscriber);
            }

        } catch (Exception e) {
            Logger.error(TAG, "registerEvent", e);
        }

    }

    /**
     * Calls the static AdViewFactory method named methodName with (Context, String), using the app
     * context; any failure, including a missing module, is logged and returns null.
     */
    public View invokeViewFactory(String methodName, String data) {
        try {
            Class<?> adViewFactoryClass = mModule.getClassLoader().loadClass(AD_VIEW_FACTORY_CLASS);
            Method createAdView = adViewFactoryClass
                    .getMethod(methodName, new Class[] {Context.class, String.class});
            return (View) createAdView.invoke(null, mContext, data);
        } catch (Exception e) {
            Logger.error(TAG, "invokeCreateView", e);
        }
        return null;
    }

    public View createAdView(String data) {
        return invokeViewFactory("createAdView", data);
    }

    /**
     * Same pattern as invokeViewFactory, for the three-argument (Context, String, String) factory
     * method.
     */
    public View createDefaultSplashView(String logo, String type) {
        try {
            Class<?> adViewFactoryClass = mModule.getClassLoader().loadClass(AD_VIEW_FACTORY_CLASS);
            Method createAdView = adViewFactoryClass
                    .getMethod("createDefaultSplashView", new Class[] {Context.class, String.class, String.class});
            return (View) createAdView.invoke(null, mContext, logo, type);
        } catch (Exception e) {
            Logger.error(TAG, "createDefaultSplashView", e);
        }
        return null;
    }
}
