/*
 * Estimates frame rate from window-content-change accessibility events. It reads a draw time from
 * the extras of each event's source node and logs 1000 divided by the gap in milliseconds between
 * consecutive draw times.
 */
package com.sy.perfermence.service;

import android.accessibilityservice.AccessibilityService;
import android.os.Bundle;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

public class FpsAccessibilityService extends AccessibilityService {

    private static final String TAG = "FpsAccessibility";

    private long mLastFrameTimeMs;

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED) {
            AccessibilityNodeInfo nodeInfo = event.getSource();
            if (nodeInfo != null) {
                long currentFrameTimeMs = getDrawTime(nodeInfo);
                // Both times must be positive, so the first event only sets the baseline. For
                // example, draw times 1000 and 1016 give 1000.0 / 16 = 62.5 FPS.
                if (currentFrameTimeMs > 0 && mLastFrameTimeMs > 0) {
                    long interval = currentFrameTimeMs - mLastFrameTimeMs;
                    if (interval > 0) {
                        //fps计算
                        Log.d(TAG, "FPS: " + 1000.0 / interval);
                    }
                }
                // This value is stored even when it is 0, so a node without a draw time resets the
                // baseline and the next event logs nothing.
                mLastFrameTimeMs = currentFrameTimeMs;
            }
        }
    }

    @Override
    public void onInterrupt() {

    }

    private long getDrawTime(AccessibilityNodeInfo node) {
        Bundle bundle = node.getExtras();
        if (bundle != null) {
            // Bundle.getLong returns 0 when the key is missing, and the caller treats 0 as no
            // reading.
            return bundle.getLong("android:drawTime");
        }
        return 0;
    }

}
