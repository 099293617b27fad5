/*
 * Part of the cloud stand-in (see CloudStandIn): the user's devices under user/ — the device
 * list, folders (a device taken out of one) and groups, pin codes for provisioning and the devices bound under them, a
 * device's new name, its move to another Wi-Fi ({@link #NETWORKS}), its authorized users, and requests of others to be
 * authorized for a device.
 *
 * A device record (CloudStandIn.devices) has devTid, ctrlKey, uid (the owner), deviceName,
 * online, and here also mac, ssid, folderId, logo, productName, grantees (authorized users), requests
 * (pending authorization requests) and changeWIFI. An account keeps "folders" (folderId: name),
 * "groups" (groupId: {groupName, devTids}), "pinCodes" (pin: ssid) and "newDevices"
 * (pin: [the device as the list has it, with bindResultCode; bindResultMsg when not bound]). The static methods are the hooks tests use to set these up.
 */
package standin.cloud;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DeviceApi {
    /** Answered when a device is not the user's (or the control key is wrong). */
    public static final int NO_DEVICE = 5200000;

    /**
     * The Wi-Fi networks the devices can join (ssid: password). A device told to move to another
     * ssid fails with status 4, with another password with status 5, and an offline device with 6;
     * otherwise it moves (status 1).
     */
    public static final Map<String, String> NETWORKS = new ConcurrentHashMap<>(Collections.singletonMap("Home", "homewifi"));

    private DeviceApi() {
    }

    public static void install(CloudStandIn cloud) {
        cloud.on("GET", "user/device", call -> devices(cloud, call));
        cloud.on("GET", "user/folder", call -> list(cloud, call.uid(), "folders", (id, name) -> new JSONObject()
                .fluentPut("folderId", id).fluentPut("folderName", name)));
        cloud.on("DELETE", "user/folder", call -> {
            String uid = call.uid();
            part(cloud.accounts.get(uid), "folders").clear();
            for (JSONObject device : cloud.devices.values()) {
                if (uid.equals(device.getString("uid"))) {
                    device.remove("folderId");
                }
            }
            return null;
        });
        cloud.on("DELETE", "user/folder/*", call -> {
            String[] path = call.path.split("/");
            JSONObject device = owned(cloud, call.uid(), call.query.get("devTid"), path[path.length - 1]);
            device.remove("folderId");
            return null;
        });
        cloud.on("GET", "user/group", call -> list(cloud, call.uid(), "groups", (id, group) -> groupAnswer(cloud, id, (JSONObject) group)));
        cloud.on("GET", "user/getPINCode", call -> {
            String pin = String.format("%06X", new Random().nextInt(0x1000000));
            part(cloud.accounts.get(call.uid()), "pinCodes").put(pin, call.query.get("ssid"));
            cloud.log("pin code " + pin + " for Wi-Fi " + call.query.get("ssid"));
            return new JSONObject().fluentPut("PINCode", pin);
        });
        cloud.on("GET", "user/getNewDeviceList", call -> {
            JSONArray found = part(cloud.accounts.get(call.uid()), "newDevices").getJSONArray(call.query.get("pinCode"));
            return found == null ? new JSONArray() : found;
        });
        cloud.on("POST", "user/deviceFeatures/changeWIFI", call -> {
            JSONObject body = call.json();
            JSONObject device = owned(cloud, call.uid(), body.getString("devTid"), body.getString("ctrlKey"));
            String ssid = body.getString("ssid");
            String password = password(body.getString("password"), device.getString("ctrlKey"));
            int status = !device.getBooleanValue("online") ? 6 : !NETWORKS.containsKey(ssid) ? 4 : !NETWORKS.get(ssid).equals(password) ? 5 : 1;
            if (status == 1) {
                device.put("ssid", ssid);
            }
            device.put("changeWIFI", new JSONObject().fluentPut("status", status));
            return null;
        });
        cloud.on("GET", "user/deviceFeatures", call -> {
            for (JSONObject device : cloud.devices.values()) {
                if (call.uid().equals(device.getString("uid")) && device.getString("ctrlKey").equals(call.query.get("ctrlKey"))) {
                    return new JSONObject().fluentPut("changeWIFI", device.get("changeWIFI"));
                }
            }
            throw CloudStandIn.error(400, NO_DEVICE, "no such device");
        });
        cloud.on("PATCH", "user/device/*", call -> {
            JSONObject body = call.json();
            owned(cloud, call.uid(), call.path.substring("user/device/".length()), body.getString("ctrlKey")).put("deviceName", body.getString("deviceName"));
            return null;
        });
        cloud.on("GET", "user/authorization", call -> {
            JSONArray grantees = new JSONArray();
            for (Object uid : array(owned(cloud, call.uid(), call.query.get("devTid"), call.query.get("ctrlKey")), "grantees")) {
                JSONObject grantee = cloud.accounts.get(String.valueOf(uid));
                grantees.add(new JSONObject().fluentPut("grantee", uid).fluentPut("granteeName", grantee == null ? null : grantee.getString("lastName")));
            }
            return grantees;
        });
        cloud.on("GET", "user/authorization/reverse", call -> requests(cloud, call));
        cloud.on("POST", "user/authorization/reverse", call -> answerRequest(cloud, call, true));
        cloud.on("DELETE", "user/authorization/reverse", call -> answerRequest(cloud, call, false));
    }

    /**
     * Adds an online device of the user (a random control key, the stand-in's device page); the
     * record may then be changed.
     */
    public static JSONObject addDevice(CloudStandIn cloud, String uid, String devTid, String name) {
        JSONObject device = new JSONObject().fluentPut("devTid", devTid).fluentPut("uid", uid).fluentPut("deviceName", name)
                .fluentPut("ctrlKey", UUID.randomUUID().toString().replace("-", "")).fluentPut("online", true);
        device.put("mac", device.getString("ctrlKey").substring(0, 12).replaceAll("(..)(?!$)", "$1:").toUpperCase());
        cloud.devices.put(devTid, H5Api.page(cloud, device, "lamp"));
        return device;
    }

    /** Adds a folder of the user and puts the devices in it; its id. */
    public static String addFolder(CloudStandIn cloud, String uid, String name, String... devTids) {
        String id = UUID.randomUUID().toString().substring(0, 8);
        part(cloud.accounts.get(uid), "folders").put(id, name);
        for (String devTid : devTids) {
            cloud.devices.get(devTid).put("folderId", id);
        }
        return id;
    }

    /** Adds a group of the user's devices; its id. */
    public static String addGroup(CloudStandIn cloud, String uid, String name, String... devTids) {
        String id = UUID.randomUUID().toString().substring(0, 8);
        part(cloud.accounts.get(uid), "groups").put(id, new JSONObject().fluentPut("groupName", name).fluentPut("devTids", Arrays.asList(devTids)));
        return id;
    }

    /**
     * A device joins the Wi-Fi with the pin code (as a device does at provisioning): it is bound
     * to the pin's user and listed under the pin; one that another user has stays theirs, listed
     * as not bound (bindResultCode NO_DEVICE, bindResultMsg "E001:" and the owner's account).
     */
    public static JSONObject provision(CloudStandIn cloud, String pinCode, String devTid) {
        for (JSONObject account : cloud.accounts.values()) {
            if (part(account, "pinCodes").containsKey(pinCode)) {
                JSONObject device = cloud.devices.get(devTid);
                boolean others = device != null && device.get("uid") != null && !account.getString("uid").equals(device.getString("uid"));
                if (!others) {
                    device = addDevice(cloud, account.getString("uid"), devTid, devTid);
                }
                JSONArray found = part(account, "newDevices").getJSONArray(pinCode);
                if (found == null) {
                    found = new JSONArray();
                    part(account, "newDevices").put(pinCode, found);
                }
                JSONObject listed = deviceAnswer(device).fluentPut("bindResultCode", 0);
                JSONObject owner = cloud.accounts.get(device.getString("uid"));
                found.add(others ? listed.fluentPut("bindResultCode", NO_DEVICE)
                        .fluentPut("bindResultMsg", "E001:" + CloudStandIn.accountName(owner)) : listed);
                return device;
            }
        }
        throw new IllegalArgumentException("no such pin code: " + pinCode);
    }

    /** Another user (the grantee) asks to be authorized for the device; the request's registerId. */
    public static String requestAuthorization(CloudStandIn cloud, String devTid, String granteeUid) {
        JSONObject device = cloud.devices.get(devTid);
        JSONObject grantee = cloud.accounts.get(granteeUid);
        String registerId = UUID.randomUUID().toString().substring(0, 8);
        JSONObject request = new JSONObject().fluentPut("devTid", devTid).fluentPut("ctrlKey", device.getString("ctrlKey"))
                .fluentPut("deviceName", device.getString("deviceName")).fluentPut("registerId", registerId).fluentPut("grantee", granteeUid)
                .fluentPut("granteeName", CloudStandIn.accountName(grantee));
        array(device, "requests").add(request);
        return registerId;
    }

    /** The user's devices and those the user is authorized for; ?devTid= picks one. */
    private static Object devices(CloudStandIn cloud, CloudStandIn.Call call) {
        String uid = call.uid();
        String devTid = call.query.get("devTid");
        JSONArray answer = new JSONArray();
        for (JSONObject device : cloud.devices.values()) {
            boolean mine = uid.equals(device.getString("uid")) || array(device, "grantees").contains(uid);
            // A gateway's sub-devices are listed within it.
            if (mine && !"SUB".equals(device.getString("devType")) && (devTid == null || devTid.isEmpty() || devTid.equals(device.getString("devTid")))) {
                JSONArray subDevices = new JSONArray();
                for (JSONObject sub : cloud.devices.values()) {
                    if (device.getString("devTid").equals(sub.getString("parentDevTid"))) {
                        subDevices.add(new JSONObject(sub).fluentPut("devName", sub.getString("deviceName")));
                    }
                }
                answer.add(deviceAnswer(device).fluentPut("subDevices", subDevices.isEmpty() ? null : subDevices));
            }
        }
        return answer;
    }

    private static JSONObject deviceAnswer(JSONObject device) {
        JSONObject answer = new JSONObject();
        for (String key : Arrays.asList("devTid", "ctrlKey", "devType", "online", "mac", "folderId", "logo", "productName", "cidName",
                "productPublicKey", "androidH5Page", "androidPageZipURL")) {
            answer.put(key, device.get(key));
        }
        return answer.fluentPut("name", device.getString("deviceName")).fluentPut("ownerUid", device.getString("uid"));
    }

    private static JSONObject groupAnswer(CloudStandIn cloud, String id, JSONObject group) {
        JSONArray members = new JSONArray();
        for (Object devTid : group.getJSONArray("devTids")) {
            JSONObject device = cloud.devices.get(String.valueOf(devTid));
            members.add(new JSONObject().fluentPut("devTid", devTid).fluentPut("ctrlKey", device == null ? null : device.getString("ctrlKey")));
        }
        return new JSONObject().fluentPut("groupId", id).fluentPut("groupName", group.getString("groupName")).fluentPut("deviceList", members);
    }

    /** Pending authorization requests for the user's devices (?devTid=, ?registerId= pick), paged. */
    private static Object requests(CloudStandIn cloud, CloudStandIn.Call call) {
        String uid = call.uid();
        JSONArray found = new JSONArray();
        for (JSONObject device : cloud.devices.values()) {
            if (uid.equals(device.getString("uid"))) {
                for (Object request : array(device, "requests")) {
                    if (picks(call, "devTid", (JSONObject) request) && picks(call, "registerId", (JSONObject) request)) {
                        found.add(request);
                    }
                }
            }
        }
        int size = Math.max(1, parse(call.query.get("size"), 20));
        int from = Math.min(found.size(), parse(call.query.get("page"), 0) * size);
        return new JSONArray(found.subList(from, Math.min(found.size(), from + size)));
    }

    /** Agrees to (the grantee may then use the device) or refuses a request. */
    private static Object answerRequest(CloudStandIn cloud, CloudStandIn.Call call, boolean agree) {
        JSONObject device = owned(cloud, call.uid(), call.query.get("devTid"), call.query.get("ctrlKey"));
        for (Object request : array(device, "requests")) {
            if (((JSONObject) request).getString("registerId").equals(call.query.get("registerId"))) {
                array(device, "requests").remove(request);
                if (agree) {
                    array(device, "grantees").add(((JSONObject) request).getString("grantee"));
                }
                return null;
            }
        }
        throw CloudStandIn.error(400, CloudStandIn.BAD_REQUEST, "no such request");
    }

    private static JSONObject owned(CloudStandIn cloud, String uid, String devTid, String ctrlKey) {
        JSONObject device = devTid == null ? null : cloud.devices.get(devTid);
        if (device == null || !uid.equals(device.getString("uid")) || !device.getString("ctrlKey").equals(ctrlKey)) {
            throw CloudStandIn.error(400, NO_DEVICE, "no such device");
        }
        return device;
    }

    /** The password of a Wi-Fi change as the app sends it: DES keyed by the control key's first and last four characters, in hex. */
    private static String password(String hex, String ctrlKey) {
        try {
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
            String key = ctrlKey.substring(0, 4) + ctrlKey.substring(ctrlKey.length() - 4);
            des.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "DES"));
            return new String(des.doFinal(bytes), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean picks(CloudStandIn.Call call, String key, JSONObject request) {
        String wanted = call.query.get(key);
        return wanted == null || wanted.isEmpty() || wanted.equals(request.getString(key));
    }

    private static int parse(String number, int otherwise) {
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private interface Entry {
        JSONObject answer(String id, Object value);
    }

    private static JSONArray list(CloudStandIn cloud, String uid, String name, Entry entry) {
        JSONArray answer = new JSONArray();
        for (Map.Entry<String, Object> item : part(cloud.accounts.get(uid), name).entrySet()) {
            answer.add(entry.answer(item.getKey(), item.getValue()));
        }
        return answer;
    }

    static synchronized JSONObject part(JSONObject record, String name) {
        if (record.getJSONObject(name) == null) {
            record.put(name, new JSONObject());
        }
        return record.getJSONObject(name);
    }

    static synchronized JSONArray array(JSONObject record, String name) {
        if (record.getJSONArray(name) == null) {
            record.put(name, new JSONArray());
        }
        return record.getJSONArray(name);
    }
}
