/*
 * Holds one no-argument action that callers run through execute().
 */
package com.welrovel.aioc;

public interface CallBack {
    void execute();
}
