package com.vivo.push;

/**
 * Stand-in for the vivo push SDK's listener (not served): state 0 means done.
 */
public interface IPushActionListener {
    void onStateChanged(int state);
}
