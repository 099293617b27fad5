/*
 * Part of the cloud stand-in (see CloudStandIn): binding a device that is online but nobody's
 * yet (a gateway), by its bind key, as the set-up library's gateway runs ask:
 * - POST user/deviceBindStatus [{devTid, bindKey}]: [{devTid, bindToUser, forceBind (false),
 *   cidName, logo}] for each device with that key;
 * - POST user/device {devTid, bindKey, deviceName, desc}: binds it to the caller and answers the
 *   device (devTid, ctrlKey, name, ...); refused (400, DeviceApi.NO_DEVICE) when another user has it;
 * - POST user/queryOwner {devTid, bindKey}: {message: the owner's phone number or e-mail}.
 * Such a device record (CloudStandIn.devices) has devTid, ctrlKey, bindKey, cidName and logo, and a
 * uid once bound; a test puts it there.
 * And quick binding, of devices the cloud knows on a Wi-Fi (their record has its ssid) that are
 * nobody's yet:
 * - GET user/device/quickBindBySsid?ssid=: [{ctrlKey, name}];
 * - POST user/device {ctrlKey}: binds it as above.
 */
package standin.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

public class BindApi {
    private BindApi() {
    }

    public static void install(CloudStandIn cloud) {
        cloud.on("POST", "user/deviceBindStatus", call -> {
            call.uid();
            JSONArray answer = new JSONArray();
            for (Object asked : JSON.parseArray(new String(call.body, StandardCharsets.UTF_8))) {
                JSONObject device = keyed(cloud, (JSONObject) asked);
                if (device != null) {
                    answer.add(new JSONObject().fluentPut("devTid", device.get("devTid")).fluentPut("bindToUser", device.get("uid") != null)
                            .fluentPut("forceBind", false).fluentPut("cidName", device.get("cidName")).fluentPut("logo", device.get("logo")));
                }
            }
            return answer;
        });
        cloud.on("POST", "user/device", call -> {
            String uid = call.uid();
            JSONObject body = call.json();
            JSONObject device = keyed(cloud, body);
            if (device == null || !uid.equals(device.getString("uid")) && device.get("uid") != null) {
                throw CloudStandIn.error(400, DeviceApi.NO_DEVICE, "device not found or bound by another user");
            }
            device.fluentPut("uid", uid).fluentPut("deviceName", body.containsKey("deviceName") ? body.get("deviceName") : device.get("deviceName")).put("online", true);
            return new JSONObject().fluentPut("devTid", device.get("devTid")).fluentPut("ctrlKey", device.get("ctrlKey"))
                    .fluentPut("name", device.get("deviceName")).fluentPut("cidName", device.get("cidName")).fluentPut("logo", device.get("logo"));
        });
        cloud.on("GET", "user/device/quickBindBySsid", call -> {
            call.uid();
            JSONArray answer = new JSONArray();
            for (JSONObject device : cloud.devices.values()) {
                if (device.get("uid") == null && String.valueOf(call.query.get("ssid")).equals(device.getString("ssid"))) {
                    answer.add(new JSONObject().fluentPut("ctrlKey", device.get("ctrlKey")).fluentPut("name", device.get("deviceName")));
                }
            }
            return answer;
        });
        cloud.on("POST", "user/queryOwner", call -> {
            call.uid();
            JSONObject device = keyed(cloud, call.json());
            JSONObject owner = device == null ? null : cloud.accounts.get(device.getString("uid"));
            if (owner == null) {
                throw CloudStandIn.error(400, DeviceApi.NO_DEVICE, "no owner");
            }
            return new JSONObject().fluentPut("message", CloudStandIn.accountName(owner));
        });
    }

    /** The device that the request's devTid and bindKey (or, for a quick bind, its ctrlKey) name, or null. */
    private static JSONObject keyed(CloudStandIn cloud, JSONObject request) {
        for (JSONObject device : cloud.devices.values()) {
            if (request.containsKey("ctrlKey") && request.getString("ctrlKey").equals(device.getString("ctrlKey"))) {
                return device;
            }
        }
        JSONObject device = cloud.devices.get(String.valueOf(request.get("devTid")));
        return device != null && device.getString("bindKey") != null && device.getString("bindKey").equals(request.getString("bindKey")) ? device : null;
    }
}
