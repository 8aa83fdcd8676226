/*
 * Base for lazy holders. A subclass supplies create(), and getInstance() runs it at most once per
 * factory, using double-checked locking.
 */
package com.ju.lib.datareportV2.utils.singleton;

/**
 * Holds one lazily created instance: the first getInstance() calls create(), on any thread, and
 * every later call returns the same object.
 */
public abstract class SingletonFactory<T> {

    /**
     * The field is volatile so that a thread which sees a non-null value also sees a fully
     * constructed object.
     */
    private volatile T instance;

    protected abstract T create();

    public T getInstance() {
        // Reading into a local keeps the fast path down to a single volatile read once the
        // instance exists.
        T result = instance;
        if (result == null) {
            synchronized (this) {
                result = instance;
                if (result == null) {
                    // If create() throws, the instance stays null and the next getInstance() call
                    // tries again.
                    result = create();
                    instance = result;
                }
            }
        }
        return result;
    }
}
