package com.sy.perfermence.callback;

/**
 * The result of initConfig: success and the server time, or false and "".
 */
public interface Completion {
    void callBack(boolean success, String ts);
}
