/*
 * Keeps one battery reading in a singleton. initBatteryInfo refreshes it from the sticky battery
 * broadcast, using PerformanceDataManager's context, and getBatterys hands back the array. Callers
 * must check its length, because it stays empty until the first reading succeeds.
 */
package com.sy.perfermence.tools;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.sy.perfermence.PerformanceDataManager;

/**
 * 电池信息获取
 */
public class BatteryTool {
    private static BatteryTool batteryTool;

    /**
     * {level %, voltage mV, status, temperature in tenths of a degree, plugged, current µA};
     * empty until the first reading.
     */
    private float[] batterys = new float[0];

    private BatteryTool() {
    }

    public static BatteryTool getInstance() {
        if (batteryTool == null) {
            synchronized (BatteryTool.class) {
                if (batteryTool == null) {
                    batteryTool = new BatteryTool();
                }
            }
        }
        return batteryTool;
    }

    /**
     * Reads the sticky ACTION_BATTERY_CHANGED broadcast; without one the last reading stays.
     */
    public void initBatteryInfo() {
        Context context = PerformanceDataManager.getInstance().getContext();
        // Registering a null receiver registers nothing and only returns the current sticky
        // intent.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (intent == null) {
            return;
        }
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        // When scale is positive the level becomes a percentage: level 40 and scale 100 give 40.0,
        // and level 150 and scale 200 give 75.0; a zero or negative scale leaves the raw level.
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // Reads 0 when the battery service is unavailable.
        int current = batteryManager == null ? 0
                : batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
        // The whole array is replaced rather than edited in place, so a caller holding the
        // previous array never sees a half-updated reading.
        batterys = new float[]{
                scale > 0 ? level * 100f / scale : level,
                intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0),
                intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0),
                intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0),
                intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0),
                current};
    }

    public float[] getBatterys() {
        return batterys;
    }
}
