/*
 * Each name="value" match becomes one string entry, and a later duplicate name replaces the
 * earlier one.
 */
package com.lansaTro.camera.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads replies of the form var name="value"; into name/value pairs.
 */
public class CmdUtil {

    public static JSONObject GET_CMD_RESULT(String result) throws JSONException {
        JSONObject js = new JSONObject();
        // The lazy .*? ends a value at its first quote, so var a="1";var b="x"; gives a=1 and b=x.
        Matcher m = Pattern.compile("(\\w+)\\s*=\\s*\"(.*?)\"").matcher(result);
        while (m.find()) {
            js.put(m.group(1), m.group(2));
        }
        return js;
    }
}
