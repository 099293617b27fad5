/*
 * Static helpers that split a URL query into a key-value map, merge the objects of a JSON array
 * into one object, and fetch a single device by tid through the given user action, handing it or
 * null to a CallBack.
 */
package me.welvelor.hummingbird.util;

import android.content.Context;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.bean.DeviceBean;
import me.welvelor.hekrsdk.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class CommonHelper {
    /**
     * 功能：获取URL中的参数
     * param url  :  原URL
     * return  :键值对
     */
    public static HashMap<String, String> urlSplit(String url) {
        HashMap<String, String> mapRequest = new HashMap<String, String>();
        // Returns null, not an empty map, when the URL is empty or lacks a ? or an =.
        if (TextUtils.isEmpty(url) || !url.contains("?") || !url.contains("=")) {
            return null;
        }
        String[] arrSplit = null;
        // Only the text after the first ? is split, and pairs are not URL-decoded;
        // a?b=1&c&d=2=3&e= gives {b=1}, since c, d=2=3 and e= do not split into exactly two parts.
        url = url.substring(url.indexOf("?") + 1, url.length());
        arrSplit = url.split("&");
        if (arrSplit.length > 0) {
            for (String strSplit : arrSplit) {
                String[] arrSplitEqual = null;
                arrSplitEqual = strSplit.split("=");
                if (arrSplitEqual.length == 2) {
                    mapRequest.put(arrSplitEqual[0].trim(), arrSplitEqual[1].trim());
                }
            }
        }
        return mapRequest;
    }

    /**
     * Merges the objects of a JSON array message into one JSON object
     */
    public static JSONObject HuaWeiMsg(String message) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Later objects overwrite earlier values for the same key, and each value is stored as
            // its string form; [{"a":1},{"a":2,"b":true}] gives {"a":"2","b":"true"}.
            JSONArray jsonArray = NBSJSONArrayInstrumentation.init(message);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jb = (JSONObject) jsonArray.get(i);
                Iterator<String> stringIterator = jb.keys();
                while (stringIterator.hasNext()) {
                    String keyStr = stringIterator.next();
                    jsonObject.put(keyStr, jb.getString(keyStr));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    /**
     * Passes the first device of the result, or null when the list is null, empty or starts with
     * null, or when the request fails, so null does not tell those cases apart.
     */
    public static void getDeviceUseTid(Context context, String tag, HekrUserAction userAction, String tid, final CallBack callBack){
        userAction.getDevices(context, tag, tid, new HekrUser.GetDevicesListener() {
            @Override
            public void getDevicesSuccess(List<DeviceBean> deviceBeanList) {
                if(null == deviceBeanList||deviceBeanList.isEmpty()||deviceBeanList.get(0)==null){
                    callBack.callBackDevice(null);
                    return;
                }
                callBack.callBackDevice(deviceBeanList.get(0));
            }

            @Override
            public void getDevicesFail(int errorCode) {
                Log.i("CommonHelper", "Getting device failure through tid: " + HekrCommandUtil.errorCode2Msg(errorCode));
                callBack.callBackDevice(null);
            }
        });
    }

    public interface CallBack {
        void callBackDevice(DeviceBean bean);
    }
}
