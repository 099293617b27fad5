/*
 * Single-method callback through which either side of a bridge delivers one reply value.
 */
package me.welvelor.hekrweb;

interface BridgeCallback {
    public void callback(Object data);
}
