/*
 * Stores and reads small values in Android SharedPreferences. setParam, getParam and removeParam
 * work on the FILE_NAME file and pick the typed putter or getter from the runtime simple class
 * name of the value or default passed in. putHashMapData and getHashMapData keep a whole map as
 * one JSON string in a separate "config" file. Each method opens its preferences from the given
 * Context on every call, and writes use commit, so they finish before the method returns.
 */
package com.taldalia.push.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharedPreferencesUtils {
    private static final String TAG = "SharedPreferencesUtils";
    private static SharedPreferences sp;
    private static final String FILE_NAME="shiyuepush";


    public static void setParam(Context context, String key, Object value){

        // A null value falls back to "String", so putString stores null, which SharedPreferences
        // treats as removing the key. A type outside the listed ones, such as Double, reaches
        // commit with nothing written.
        String type=value!=null ?value.getClass().getSimpleName() : "String";

        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor=sp.edit();
        if("String".equals(type)){
            editor.putString(key,(String)value);
        }else if("Integer".equals(type) || "int".equals(type)){
            editor.putInt(key,(Integer)value);
        }else if("Boolean".equals(type) || "boolean".equals(type)){
            editor.putBoolean(key,(Boolean)value);
        }else if("Float".equals(type) || "float".equals(type)){
            editor.putFloat(key,(Float)value);
        }else if("Long".equals(type) || "long".equals(type)){
            editor.putLong(key,(Long)value);
        }
        editor.commit();
    }


    public static Object getParam(Context context,String key,Object defaultValue){
        // The default's class chooses the getter, so getParam(ctx, "count", 0) reads an int. A
        // null default reads a String with null as fallback, and an unlisted type returns null.
        // Reading a key stored under a different type makes SharedPreferences throw
        // ClassCastException.
        String type=defaultValue!=null ? defaultValue.getClass().getSimpleName() : "String";
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if("String".equals(type)){
            return sp.getString(key, (String) defaultValue);
        }else if("Integer".equals(type) || "int".equals(type)){
            return sp.getInt(key, (Integer) defaultValue);
        }else if("Boolean".equals(type) || "boolean".equals(type)){
            return sp.getBoolean(key, (Boolean) defaultValue);
        }else if("Float".equals(type) || "float".equals(type)){
            return sp.getFloat(key, (Float) defaultValue);
        }else if("Long".equals(type) || "long".equals(type)){
            return sp.getLong(key, (Long) defaultValue);
        }
        return null;
    }


   /**
    * Deletes the key from the FILE_NAME file and commits at once.
    */
   public static void removeParam(Context context,String key,Object defaultValue){
       SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
       SharedPreferences.Editor editor=sp.edit();
       editor.remove(key);
       editor.commit();
   }


    /**
     * All entries go into one JSONObject inside a single-element array, e.g. {a=1, b=x} is saved
     * as [{"a":1,"b":"x"}] under tag. This replaces anything already stored there. An entry whose
     * put throws is left out.
     */
    public static void putHashMapData(Context context, String tag, Map<String, Object> datas) {
        JSONArray array = new JSONArray();
        Iterator<Map.Entry<String, Object>> iterator = datas.entrySet().iterator();
        JSONObject object = new JSONObject();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            try {
                object.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
            }
        }
        array.put(object);
        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(tag, array.toString());
        editor.commit();
    }


    public static Map<String, Object> getHashMapData(Context context, String tag) {
        Map<String, Object> datas = new HashMap<String, Object>();
        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        // A missing tag gives an empty string, which makes the JSONArray constructor throw, so the
        // method returns an empty map. If parsing fails later, the method returns whatever entries
        // were read before the failure.
        String result = sp.getString(tag, "");
        try {
            JSONArray array = new JSONArray(result);
            for (int i = 0; i < array.length(); i++) {
                JSONObject itemObject = array.getJSONObject(i);
                JSONArray names = itemObject.names();
                if (names != null) {
                    for (int j = 0; j < names.length(); j++) {
                        String name = names.getString(j);
                        // Values are read back with getString, so every type returns as text: a
                        // stored 1 comes back as "1". If a key repeats across array items, the
                        // last value wins.
                        String value = itemObject.getString(name);
                        datas.put(name, value);
                    }
                }
            }

        } catch (JSONException e) {
        }
        return datas;
    }




    /**
     * Joins the list items with '#' and then trims the trailing separator, e.g. ["a","b"] gives
     * "a#b#" and then "a#b". Each item is cast to String, so a non-String item throws
     * ClassCastException.
     */
    private static String setAccountList(ArrayList mList){
        String ids="";
        for (int i = 0; i <= mList.size()-1; i++) {
            ids += (String) mList.get(i)+"#";
        }
        return !ids.equals("") ?ids.substring(0, ids.length() - 1) : ids;
    }




}
