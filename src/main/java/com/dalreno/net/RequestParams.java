/*
 * An ordered map of request parameters whose values can be strings, numbers, booleans, Bitmaps,
 * Files or arrays of those. LinkedHashMap keeps insertion order, and hasBinaryData tells HttpUtils
 * whether a multipart body is needed. getAll and keySet return the live map and its key view, so
 * changes made through them change this object.
 */
package com.dalreno.net;

import android.graphics.Bitmap;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class RequestParams {
    private Map<String, Object> params = new LinkedHashMap<String, Object>();

    public boolean containsKey(String key) {
        return params.containsKey(key);
    }

    public int size() {
        return params.size();
    }

    public Set<String> keySet() {
        return params.keySet();
    }

    public Object get(String key) {
        return params.get(key);
    }

    public String getAsString(String key) {
        // Throws NullPointerException when the key is missing or maps to null.
        return params.get(key).toString();
    }

    public Map<String, Object> getAll() {
        return params;
    }

    public void put(String key, String val) {
        params.put(key, val);
    }

    public void put(String key, int value) {
        params.put(key, value);
    }

    public void put(String key, long value) {
        params.put(key, value);
    }

    public void put(String key, boolean value) {
        params.put(key, value);
    }

    public void put(String key, Bitmap bitmap) {
        params.put(key, bitmap);
    }

    public void put(String key, Bitmap[] bitmaps) {
        params.put(key, bitmaps);
    }

    public void put(String key, File file) {
        params.put(key, file);
    }

    public void put(String key, File[] files) {
        params.put(key, files);
    }

    /**
     * A raw Map is accepted, so values of any type get in unchecked. HttpUtils later sends any
     * non-binary value via toString.
     */
    public void putAll(@SuppressWarnings("rawtypes") Map map) {
        params.putAll(map);
    }

    public Object remove(String key) {
        // Returns the removed value, or null when the key is absent or was mapped to null.
        return params.containsKey(key) ? params.remove(key) : null;
    }

    /**
     * A single Bitmap or File anywhere makes the whole request multipart. For example, {name: "a",
     * pic: bitmap} returns true, while {name: "a", age: 3} returns false.
     */
    public boolean hasBinaryData() {
        Set<String> keys = params.keySet();
        for (String key : keys) {
            if (isBinaryObject(params.get(key))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null is not an instance of any of these types, so a null value counts as non-binary.
     */
    private boolean isBinaryObject(Object value) {
        return value instanceof Bitmap || value instanceof Bitmap[] || value instanceof File
                || value instanceof File[];

    }

}
