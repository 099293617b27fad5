/*
 * Stand-in for Tingyun's NBSJSONArrayInstrumentation (com.networkbench.agent.impl.instrumentation),
 * app monitoring that no registry serves: parses and prints through org.json unwatched.
 */
package com.networkbench.agent.impl.instrumentation;

import org.json.JSONArray;
import org.json.JSONException;

public class NBSJSONArrayInstrumentation {

    public static JSONArray init(String json) throws JSONException {
        return new JSONArray(json);
    }

    public static String toString(JSONArray array) {
        return array.toString();
    }
}
