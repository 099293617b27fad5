package me.welvelor.hummingbird.presenter;

import java.util.HashMap;
import java.util.List;

/**
 * Failure maps go from hub host to port. currentApiStatus is called on the main thread.
 */
public interface CheckNetWorkView {

    /**
     * current network type
     *
     * @param type
     */
    void currentNetworkType(String type);

    /**
     * current node status
     *
     * @param status
     */
    void currentNode(String status);

    /**
     * current site domain can or not access web server address
     *
     * @param status
     * @param failHost
     */
    void currentApiStatus(boolean status, List<String> failHost);

    /**
     * current site domain can or not access APP channel
     *
     * @param status
     * @param failAppChannel
     */
    void currentAppStatus(boolean status, HashMap<String, Integer> failAppChannel);

    /**
     * current site domain can or not access Device channel
     *
     * @param status
     * @param failDeviceChannel
     */
    void currentDeviceStatus(boolean status, HashMap<String, Integer> failDeviceChannel);
}
