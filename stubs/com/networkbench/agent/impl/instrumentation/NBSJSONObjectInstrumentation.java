/*
 * Stand-in for Tingyun's NBSJSONObjectInstrumentation (com.networkbench.agent.impl.instrumentation),
 * app monitoring that no registry serves: parses and prints through org.json unwatched.
 */
package com.networkbench.agent.impl.instrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class NBSJSONObjectInstrumentation {

    public static JSONObject init(String json) throws JSONException {
        return new JSONObject(json);
    }

    public static String toString(JSONObject object) {
        return object.toString();
    }
}
