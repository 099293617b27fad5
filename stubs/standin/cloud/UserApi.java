/*
 * Part of the cloud stand-in (see CloudStandIn): the user's own things under user/ and the app's
 * content — the profile, push client ids bound to the user, uploaded files (served back under
 * files/), feedback records, the weather now at a location, and the app's advertising under
 * console/.
 *
 * An account keeps "lastName", "age", "location", "avatarUrl", "pushClients" (clientId: channel), "files" and
 * "feedback". The weather is made up from the location's text, the same for the same place;
 * advertising lists what a test put in {@link #advertising} (none at first).
 */
package standin.cloud;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserApi {
    /** The advertisements the console answers: title and content (the page an ad opens). */
    public static final List<JSONObject> advertising = new CopyOnWriteArrayList<>();

    private UserApi() {
    }

    public static void install(CloudStandIn cloud) {
        cloud.on("GET", "user/user/profile", call -> {
            JSONObject account = cloud.accounts.get(call.uid());
            JSONObject profile = new JSONObject();
            for (String key : Arrays.asList("uid", "phoneNumber", "email", "lastName", "age", "location", "avatarUrl", "oauth")) {
                profile.put(key, account.get(key));
            }
            return profile;
        });
        cloud.on("PUT", "user/user/profile", call -> {
            JSONObject account = cloud.accounts.get(call.uid());
            JSONObject changes = call.json();
            for (String key : Arrays.asList("lastName", "age", "location")) {
                if (changes.containsKey(key)) {
                    account.put(key, changes.get(key));
                }
            }
            return null;
        });
        cloud.on("POST", "user/user/pushTagBind", call -> {
            JSONObject body = call.json();
            DeviceApi.part(cloud.accounts.get(call.uid()), "pushClients").put(body.getString("clientId"), body.get("pushPlatform"));
            return null;
        });
        cloud.on("POST", "user/user/unbindPushAlias", call -> {
            DeviceApi.part(cloud.accounts.get(call.uid()), "pushClients").remove(call.json().getString("clientId"));
            return null;
        });
        cloud.on("POST", "user/user/file", call -> upload(cloud, call));
        cloud.on("GET", "files/*", call -> {
            for (JSONObject account : cloud.accounts.values()) {
                for (Object file : DeviceApi.array(account, "files")) {
                    if (call.path.equals("files/" + ((JSONObject) file).getString("fileId"))) {
                        return new CloudStandIn.Answer(200, (byte[]) ((JSONObject) file).get("bytes"), "application/octet-stream");
                    }
                }
            }
            throw CloudStandIn.error(404, CloudStandIn.BAD_REQUEST, "no such file");
        });
        cloud.on("POST", "user/feedback", call -> {
            JSONObject record = call.json().fluentPut("time", System.currentTimeMillis());
            DeviceApi.array(cloud.accounts.get(call.uid()), "feedback").add(record);
            cloud.log("feedback: " + record.getString("title"));
            return null;
        });
        cloud.on("GET", "user/external/now", call -> {
            call.uid();
            return weather(String.valueOf(call.query.get("location")));
        });
        cloud.on("GET", "console/api/v1/app/advertising", call -> {
            call.uid();
            return new JSONArray(new ArrayList<Object>(advertising));
        });
    }

    /** The weather answered for a location: now (code, temperature, humidity), cityName, pm25. */
    public static JSONObject weather(String location) {
        int seed = Math.abs(location.hashCode());
        JSONObject now = new JSONObject().fluentPut("code", String.valueOf(seed % 10)).fluentPut("temperature", String.valueOf(seed % 35))
                .fluentPut("humidity", String.valueOf(20 + seed % 70));
        return new JSONObject().fluentPut("now", now).fluentPut("cityName", location).fluentPut("pm25", String.valueOf(seed % 150));
    }

    /** Keeps the file of a multipart upload; answers its name and address. */
    private static Object upload(CloudStandIn cloud, CloudStandIn.Call call) {
        JSONObject account = cloud.accounts.get(call.uid());
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(call.headers.get("content-type")));
        String body = new String(call.body, StandardCharsets.ISO_8859_1);
        Matcher part = Pattern.compile("filename=\"([^\"]*)\".*?\r\n\r\n", Pattern.DOTALL).matcher(body);
        if (!boundary.find() || !part.find()) {
            throw CloudStandIn.error(400, CloudStandIn.BAD_REQUEST, "no file");
        }
        int end = body.indexOf("\r\n--" + boundary.group(1), part.end());
        String id = UUID.randomUUID().toString().replace("-", "");
        JSONObject file = new JSONObject().fluentPut("fileId", id).fluentPut("fileName", part.group(1))
                .fluentPut("fileCDNUrl", cloud.url() + "files/" + id);
        DeviceApi.array(account, "files").add(((JSONObject) file.clone()).fluentPut("bytes", body.substring(part.end(), end).getBytes(StandardCharsets.ISO_8859_1)));
        cloud.log("file " + part.group(1) + " uploaded");
        return file;
    }
}
