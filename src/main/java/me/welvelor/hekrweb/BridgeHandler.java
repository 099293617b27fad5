/*
 * Handles one incoming page message and may answer through the callback it is given.
 */
package me.welvelor.hekrweb;

interface BridgeHandler {
    public void handle(Object data, BridgeCallback callback);
}
