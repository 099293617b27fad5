package me.welvelor.sdk.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Texts of the error codes the SDK and its libraries report.
 */
public class AndroidErrorMap {
    /**
     * Filled once when the class loads; get gives null for a code not listed.
     */
    public static final Map<Integer, String> errMap = new HashMap<>();

    static {
        errMap.put(20001, "No device came online during the set-up");
        errMap.put(20002, "No sub-device joined the gateway in time");
        errMap.put(30001, "The device page could not be loaded");
    }
}
