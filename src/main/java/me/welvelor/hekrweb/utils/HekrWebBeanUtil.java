/*
 * Builds the H5 page URL for a device from a HekrWebBean. Its base URL gets a query of device id,
 * control key, ppk, language, the bean's extra params and the app id, followed by optional notify
 * data and a virtual-run flag. Language and app id are read through the SDK's global context.
 */
package me.welvelor.hekrweb.utils;

import android.text.TextUtils;

import java.util.Map;
import java.util.Set;

import me.welvelor.sdk.DeviceType;
import me.welvelor.sdk.HekrSDK;
import me.welvelor.sdk.entity.HekrWebBean;
import me.welvelor.sdk.utils.AppIdUtil;
import me.welvelor.sdk.utils.HekrLanguageUtil;

public class HekrWebBeanUtil {

    public static String convertToUrl(HekrWebBean hekrWebBean, String notifyData,boolean isSupportRunInVirtual) {
        // A null bean yields an empty string rather than null.
        if (hekrWebBean == null) return "";
        String lang = HekrLanguageUtil.getLanguageTag(HekrSDK.getContext());
        String appId = AppIdUtil.getAppId(HekrSDK.getContext());
        StringBuilder stringBuilder = new StringBuilder();
        Map<String, String> params = hekrWebBean.getParams();
        if (params != null && params.size() > 0) {
            Set<Map.Entry<String, String>> entries = params.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                // Pairs with an empty key or value are skipped; the rest are added as "&key=value"
                // exactly as given, in the map's iteration order.
                if (TextUtils.isEmpty(entry.getKey()) || TextUtils.isEmpty(entry.getValue())) {
                    continue;
                }
                stringBuilder.append("&");
                stringBuilder.append(entry.getKey());
                stringBuilder.append("=");
                stringBuilder.append(entry.getValue());
            }
        }
        String urlResult;
        // Sub-devices also carry subDevTid; gateways and every other type get the same query
        // without it.
        if (hekrWebBean.getType() == DeviceType.DEVICE_SUB) {
            urlResult = TextUtils.concat(hekrWebBean.getH5Url(),
                    "?devTid=",
                    hekrWebBean.getDevTid(),
                    "&subDevTid=",
                    hekrWebBean.getSubDevTid(),
                    "&ctrlKey=",
                    hekrWebBean.getCtrlKey(),
                    "&ppk=",
                    hekrWebBean.getPpk(),
                    "&lang=",
                    lang,
                    stringBuilder.toString(),
                    "&appId=",
                    appId,
                    "web")
                    .toString();
        } else if (hekrWebBean.getType() == DeviceType.DEVICE_GATE) {
            urlResult = TextUtils.concat(hekrWebBean.getH5Url(),
                    "?devTid=",
                    hekrWebBean.getDevTid(),
                    "&ctrlKey=",
                    hekrWebBean.getCtrlKey(),
                    "&ppk=",
                    hekrWebBean.getPpk(),
                    "&lang=",
                    lang,
                    stringBuilder.toString(),
                    "&appId=",
                    appId,
                    "web")
                    .toString();
        } else {
            urlResult = TextUtils.concat(hekrWebBean.getH5Url(),
                    "?devTid=",
                    hekrWebBean.getDevTid(),
                    "&ctrlKey=",
                    hekrWebBean.getCtrlKey(),
                    "&ppk=",
                    hekrWebBean.getPpk(),
                    "&lang=",
                    lang,
                    stringBuilder.toString(),
                    "&appId=",
                    appId,
                    "web")
                    .toString();
        }
        // The optional tails come after the fixed query, with notifydata before runVirtual=1.
        if (!TextUtils.isEmpty(notifyData)) {
            urlResult = TextUtils.concat(urlResult, "&notifydata=", notifyData).toString();
        }
        if(isSupportRunInVirtual){
            urlResult = TextUtils.concat(urlResult, "&runVirtual=", "1").toString();
        }
        return urlResult;
    }
}
