package me.welvelor.sdk.dispatcher;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Accepts the messages that contain the pattern: every field of the pattern is in the message
 * with the same value (compared as text), objects compared the same way field by field; e.g.
 * {"action":"devSend","params":{"devTid":"A"}} accepts any devSend of device A whatever else it
 * carries.
 */
public class MessageFilter implements IMessageFilter {
    private final JSONObject pattern;

    public MessageFilter(JSONObject pattern) {
        this.pattern = pattern;
    }

    @Override
    public boolean doFilter(String message) {
        try {
            // Text that is not a JSON object never matches.
            return contains(new JSONObject(message), pattern);
        } catch (JSONException e) {
            return false;
        }
    }

    private static boolean contains(JSONObject message, JSONObject pattern) {
        // An empty pattern accepts every message that parses.
        Iterator<String> keys = pattern.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object want = pattern.opt(key);
            Object have = message.opt(key);
            // Values compare as text, so 1 matches "1"; an array matches only as its whole text,
            // and a plain value never matches a nested object.
            if (want instanceof JSONObject) {
                if (!(have instanceof JSONObject) || !contains((JSONObject) have, (JSONObject) want)) {
                    return false;
                }
            } else if (have == null || have instanceof JSONObject || !String.valueOf(want).equals(String.valueOf(have))) {
                return false;
            }
        }
        return true;
    }
}
