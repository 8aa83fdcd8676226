/*
 * A Thread subclass whose only addition is that it must be built with both a runnable and a name.
 */
package com.ju.lib.utils.thread;

/**
 * A named thread of the base libraries.
 */
public class JuThread extends Thread {

    public JuThread(Runnable runnable, String name) {
        super(runnable, name);
    }
}
