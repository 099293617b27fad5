/*
 * Picks the host to connect to: the connectHost of the given data center info when it is
 * non-empty, otherwise the default host, which is the test default when the SDK reports the test
 * site.
 */
package me.welvelor.hummingbird.util;

import android.text.TextUtils;

import me.welvelor.hekrsdk.bean.DCInfoBean;
import me.welvelor.sdk.CloudHostType;
import me.welvelor.sdk.HekrSDK;

public class DCUtil {
    private static final String TAG = "DCUtil";

    public static String getHost(DCInfoBean dcInfoBean) {
        if (null != dcInfoBean) {

            if (!TextUtils.isEmpty(dcInfoBean.getConnectHost())) {
                // 接口返回节点
                return dcInfoBean.getConnectHost();
            } else {
                // 默认节点
                return getDefaultHost();
            }
        } else {
            return getDefaultHost();
        }
    }

    private static String getDefaultHost(){
        return HekrSDK.isTestSite() ?
                CloudHostType.HOST_TEST_DEFAULT.toString() : CloudHostType.HOST_DEFAULT.toString();
    }
}
