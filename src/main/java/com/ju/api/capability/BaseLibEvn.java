/*
 * Static registry for four capability objects that library code looks up instead of receiving them
 * directly. Each getter fills its empty slot on first use with double-checked locking on the
 * class, using a built-in fallback. Each setter stores its value only while the slot is still
 * empty. So a setter must run before the first getter call for the same slot, or the fallback
 * stays and the setter has no effect.
 */
package com.ju.api.capability;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Method;

public class BaseLibEvn {
    /**
     * Each slot is written once: the first setter call or the getter's fallback wins, and no
     * method clears it afterwards.
     */
    private static ISafetyPolicy sSafetyPolicy;
    private static IDeviceAbility sDeviceAbility;
    private static IResourceManager sResourceManager;
    private static IComponentContextHelper sComponentContextHelper;

    public static ISafetyPolicy getSafetyPolicy() {
        if (sSafetyPolicy == null) {
            synchronized (BaseLibEvn.class) {
                if (sSafetyPolicy == null) {
                    // The fallback policy always reports compliance inspection as off.
                    sSafetyPolicy = new ISafetyPolicy() {
                        @Override
                        public boolean isComplianceInspection() {
                            return false;
                        }
                    };
                }
            }
        }

        return sSafetyPolicy;
    }

    public static void setSafetyPolicy(ISafetyPolicy safetyPolicy) {
        // Once the slot holds anything, including the fallback, this call is ignored. Passing null
        // leaves the slot empty, so the next getter installs the fallback.
        if (null == sSafetyPolicy) {
            synchronized (BaseLibEvn.class) {
                if (null == sSafetyPolicy) {
                    sSafetyPolicy = safetyPolicy;
                }
            }
        }
    }

    public static IDeviceAbility getDeviceAbility() {
        if (sDeviceAbility == null) {
            synchronized (BaseLibEvn.class) {
                if (sDeviceAbility == null) {
                    // The fallback reports a low-memory configuration, with no loading animation
                    // and no voice support.
                    sDeviceAbility = new IDeviceAbility() {
                        @Override
                        public boolean isLowMemoryConfiguration() {
                            return true;
                        }

                        @Override
                        public boolean supportPlayLoadingAnimator() {
                            return false;
                        }

                        @Override
                        public boolean supportVoice() {
                            return false;
                        }
                    };
                }
            }
        }
        return sDeviceAbility;
    }

    public static void setDeviceAbility(IDeviceAbility deviceAbility) {
        if (null == sDeviceAbility) {
            synchronized (BaseLibEvn.class) {
                if (null == sDeviceAbility) {
                    sDeviceAbility = deviceAbility;
                }
            }
        }
    }

    public static IResourceManager getResourceManager() {
        if (sResourceManager == null) {
            synchronized (BaseLibEvn.class) {
                if (sResourceManager == null) {
                    sResourceManager = new IResourceManager() {
                        @Override
                        public Resources getResources(Context context) {
                            // A null context gives null instead of throwing.
                            return context != null ? context.getResources() : null;
                        }

                        @Override
                        public View inflate(Context context, int resourceId, ViewGroup parent) {
                            return LayoutInflater.from(context).inflate(resourceId, parent);
                        }

                        @Override
                        public View inflate(Context context, int resourceId, ViewGroup parent, boolean attachToRoot) {
                            return LayoutInflater.from(context).inflate(resourceId, parent, attachToRoot);
                        }

                        @Override
                        public View inflateWithClone(Context context, int resourceId, ViewGroup parent, boolean attachToRoot) {
                            // cloneInContext gives a new inflater bound to the given context, so
                            // the inflated views are created with that context.
                            return LayoutInflater.from(context).cloneInContext(context).inflate(resourceId, parent, attachToRoot);
                        }

                        @Override
                        public int fetchIdOfPlugin(Context context, String name, String defType, int defaultValue) {
                            // A null context, or one loaded by this class's own class loader (the
                            // host), returns the default without any lookup. Otherwise the name is
                            // looked up in the context's own package. For example, name "title"
                            // with type "id" returns that id, or 0 when Resources.getIdentifier
                            // finds nothing, not the default.
                            if (context == null)
                                return defaultValue;
                            // be host
                            if (context.getClassLoader() == BaseLibEvn.class.getClassLoader()) {
                                return defaultValue;
                            }
                            return context.getResources().getIdentifier(name, defType, context.getPackageName());
                        }

                        @Override
                        public Integer fetchStyleableIntArrayIndex(Context context, String styleableName, String attrName, int defaultValue) {
                            // The fallback does not resolve styleables and always hands back the
                            // caller's default.
                            return defaultValue;
                        }

                        @Override
                        public int[] fetchStyleableIntArray(Context context, String styleableName, String attrName, int[] defaultValue) {
                            return defaultValue;
                        }

                        @Override
                        public Context getContext(Context context) {
                            // The fallback returns the given context unchanged.
                            return context;
                        }
                    };
                }
            }
        }
        return sResourceManager;
    }

    public static void setResourceManager(IResourceManager resourceManager) {
        if (null == sResourceManager) {
            synchronized (BaseLibEvn.class) {
                if (null == sResourceManager) {
                    sResourceManager = resourceManager;
                }
            }
        }
    }

    public static IComponentContextHelper getComponentContextHelper() {
        if (sComponentContextHelper == null) {
            synchronized (BaseLibEvn.class) {
                if (sComponentContextHelper == null) {
                    // createDefaultHelper can return null. The slot then stays empty, so each
                    // later call retries the reflective lookup until a setter installs a helper.
                    sComponentContextHelper = createDefaultHelper();
                }
            }
        }
        return sComponentContextHelper;
    }

    private static IComponentContextHelper createDefaultHelper() {
        IComponentContextHelper helper = null;
        try {
            // The class is loaded and initialized through this class's loader, and getInstance
            // must be a public static no-argument method. A missing class or method, or a result
            // of the wrong type, is caught and logged, and null is returned.
            Class<?> clazz = Class.forName("com.ju.api.capability.ComponentContextHelper", true, BaseLibEvn.class.getClassLoader());
            Method method = clazz.getMethod("getInstance");
            helper = (IComponentContextHelper) method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("BaseLibEvn", "createDefaultHelper(), " + e);
        }

        return helper;
    }

    public static void setComponentContextHelper(IComponentContextHelper componentContextHelper) {
        if (null == sComponentContextHelper) {
            synchronized (BaseLibEvn.class) {
                if (null == sComponentContextHelper) {
                    sComponentContextHelper = componentContextHelper;
                }
            }
        }
    }
}
