package com.ju.api.capability;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

/**
 * Resource and layout access that can be swapped out, so host and plugin contexts resolve
 * resources their own way. BaseLibEvn supplies the fallback.
 */
public interface IResourceManager {

    /**
     * Get resources
     */
    Resources getResources(Context context);

    /**
     * Inflate a layout into the given root
     */
    View inflate(Context context, int resource, ViewGroup root);

    /**
     * Inflate a layout, optionally attaching it to the given root
     */
    View inflate(Context context, int resourceId, ViewGroup root, boolean attachToRoot);

    /**
     * Inflate a layout with an inflater cloned for the given context
     */
    View inflateWithClone(Context context, int resourceId, ViewGroup root, boolean attachToRoot);

    /**
     * Get id by name, resource come from host app or plugin app
     */
    int fetchIdOfPlugin(Context context, String name, String defType, int defaultValue);

    /**
     * The built-in default returns defaultValue without any lookup.
     */
    Integer fetchStyleableIntArrayIndex(Context context, String styleableName, String attName, int defaultValue);

    int[] fetchStyleableIntArray(Context context, String styleableName, String attName, int[] defaultValue);

    /**
     * The built-in default returns its argument unchanged.
     */
    Context getContext(Context context);
}
