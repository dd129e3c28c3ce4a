/*
 * Keeps one Context per class name behind a weak reference, so registering a context does not stop
 * it from being garbage-collected. Callers register with setActiveContext, look up with
 * getActiveContext and drop entries with resetActiveContext. All three synchronize on the class,
 * so the map is only touched under one lock.
 */
package com.welsavel.core.utils;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Singleton object for managing application specific context objects.
 */
public enum ContextObjects {
    INSTANCE;

    private static final String TAG = ContextObjects.class.getSimpleName();

    private static HashMap<String, WeakReference<Context>> contextObjects = new HashMap<String, WeakReference<Context>>();

    /**
     * Returns null when nothing was registered or when the context has since been collected; in
     * the second case the dead entry is also removed from the map.
     */
    public static synchronized Context getActiveContext(String className) {
        WeakReference<Context> reference = contextObjects.get(className);
        Context c = null;

        if (reference == null) {
            AppLog.d(TAG, "getActiveContext() is returning a null WeakReference<Context> for " + className);
        } else {
            c = reference.get();
            if (c == null) {
                AppLog.d(TAG, "getActiveContext() is removing " + className + " from the HashMap of contextObjects since that reference is no longer valid.");
                contextObjects.remove(className);
            } else {
                AppLog.d(TAG, "getActiveContext() is returning the context for " + className + " from the HashMap of contextObjects.");
            }
        }

        return c;
    }

    /**
     * A second call for the same name replaces the earlier reference.
     */
    public static synchronized void setActiveContext(String className, Context context) {
        WeakReference<Context> weakContext = new WeakReference<Context>(context);
        contextObjects.put(className, weakContext);

        AppLog.d(TAG, "setActiveContext() is adding the context of " + className + " to the HashMap of contextObjects.");
    }

    public static synchronized void resetActiveContext(String className) {
        contextObjects.remove(className);
    }
}
