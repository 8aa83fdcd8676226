/*
 * Declares synchronous begin/end trace calls and asynchronous ones keyed by a name and an int
 * cookie.
 */
package com.ju.api.trace;

public interface ITrace {

    void begin(String tag);

    void end();

    void asyncTraceBegin(String name, int cookie);

    void asyncTraceEnd(String name, int cookie);

}
