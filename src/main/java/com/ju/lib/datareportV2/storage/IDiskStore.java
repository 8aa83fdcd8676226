package com.ju.lib.datareportV2.storage;

/**
 * Log file data read and write.
 */
public interface IDiskStore<W, R> {
    /**
     * Writes one item of type W to disk; R is the argument a read takes.
     */
    void write(W w);

    void read(R r);
}
