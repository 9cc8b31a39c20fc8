package com.torbetia.sdk;

import org.json.JSONObject;

class Utils {

    /**
     * @return the value of key, or defaultValue when it is missing or null
     */
    static String getString(JSONObject json, String key, String defaultValue) {
        return json.isNull(key) ? defaultValue : json.optString(key, defaultValue);
    }

    /**
     * @return source with each target replaced, or null for a null source
     */
    static String replaceString(String source, String target, String replacement) {
        return source == null ? null : source.replace(target, replacement);
    }
}
