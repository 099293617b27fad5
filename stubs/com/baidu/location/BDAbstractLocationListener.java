/*
 * Stand-in for Baidu location's BDAbstractLocationListener (com.baidu.location), which no registry
 * serves: receives each answer of the LocationClient.
 */
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
