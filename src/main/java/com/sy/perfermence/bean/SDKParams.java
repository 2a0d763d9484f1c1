/*
 * Stores configuration as string key-value pairs in a HashMap and converts a value to a boxed type
 * when it is read. Each typed getter goes through getString and returns null for an absent key, so
 * callers must check for null before unboxing. A present value that is not a valid number makes
 * the numeric getters throw NumberFormatException, while getBoolean returns false for anything
 * other than "true" in any case.
 */
package com.sy.perfermence.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK参数
 */

public class SDKParams {

    private Map<String, String> configs = new HashMap<String, String>();

    public SDKParams() {

    }

    /**
     * Copies each entry through put, so later changes to the given map do not reach this object; a
     * null map leaves it empty.
     */
    public SDKParams(Map<String, String> configMaps) {
        this();
        if (configMaps != null) {
            for (String key : configMaps.keySet()) {
                this.put(key, configMaps.get(key));
            }
        }
    }

    public boolean contains(String key) {
        return configs.containsKey(key);
    }

    public void put(String key, String value) {
        configs.put(key, value);
    }

    /**
     * A key stored with a null value also yields null, exactly like a missing key.
     */
    public String getString(String key) {
        return configs.containsKey(key) ? configs.get(key) : null;
    }

    public Integer getInt(String key) {
        String value = getString(key);
        return value == null ? null : Integer.parseInt(value);
    }

    public Float getFloat(String key) {
        String value = getString(key);
        return value == null ? null : Float.parseFloat(value);
    }

    public Double getDouble(String key) {
        String value = getString(key);
        return value == null ? null : Double.parseDouble(value);
    }

    public Long getLong(String key) {
        String value = getString(key);
        return value == null ? null : Long.parseLong(value);
    }

    public Boolean getBoolean(String key) {
        String value = getString(key);
        return value == null ? null : Boolean.parseBoolean(value);
    }

    public Short getShort(String key) {
        String value = getString(key);
        return value == null ? null : Short.parseShort(value);
    }

    public Byte getByte(String key) {
        String value = getString(key);
        return value == null ? null : Byte.parseByte(value);
    }


    @Override
    public String toString() {
        // Writes one key=value line per entry in HashMap iteration order, which is not fixed.
        StringBuilder builder = new StringBuilder();
        for (String key : configs.keySet()) {
            builder.append(key).append("=").append(configs.get(key));
            builder.append("\n");
        }
        return builder.toString();
    }
}
