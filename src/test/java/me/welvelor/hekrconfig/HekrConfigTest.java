package me.welvelor.hekrconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.sdk.ConfigType;
import me.welvelor.sdk.Hekr;
import me.welvelor.sdk.IConfig;
import me.welvelor.sdk.INewGatewayConfig;
import me.welvelor.sdk.INewSubConfig;
import me.welvelor.sdk.config.ConfigDevice;
import me.welvelor.sdk.inter.HekrConfigDeviceListener;
import me.welvelor.sdk.inter.HekrConfigGatewayCallback;
import me.welvelor.sdk.inter.HekrConfigSubCallback;
import standin.Await;
import standin.cloud.CloudStandIn;
import standin.cloud.DeviceApi;
import standin.device.DeviceSetup;
import standin.device.DeviceStandIn;

/** The set-up library's runs that no screen makes, each through Hekr.getHekrConfig(), against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class HekrConfigTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /** What the listeners heard: "method first-argument". */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private CloudStandIn cloud;
    private String uid;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start();
        // A fresh account number per test: 137 and up to eight digits taken from the clock.
        uid = cloud.addAccount("137" + System.nanoTime() % 100000000, "secret").getString("uid");
        // The session is stored directly, with no log-in round trip.
        Hekr.getHekrUser().setSession(cloud.newSession(uid).toJSONString());
    }

    /** The legacy smart config: the waiting device decodes the packet lengths and the cloud lists it bound. */
    @Test
    public void legacySmartConfigBindsTheWaitingDevice() throws Exception {
        HekrUserAction.getInstance(app).getPinCode(app, "t", "Home", listener(HekrUser.GetPinCodeListener.class));
        Await.until(() -> !heard.isEmpty());
        // The first call heard is "getSuccess <pin>"; cutting the prefix leaves the pin.
        String pin = heard.remove(0).substring("getSuccess ".length());
        DeviceSetup.start(cloud).waiting.add("LEGACY1");
        IConfig config = Hekr.getHekrConfig().getConfig(ConfigType.COMMON_DEV);
        // A space and a non-ASCII letter in the password; the check below shows both came through
        // the set-up.
        config.startConfig(app, params("ssid", "Home", "password", "pass wörd", "pinCode", pin), listener(HekrConfigDeviceListener.class));
        // Any call naming LEGACY1 means the device was found.
        Await.until(() -> heard.toString().contains("LEGACY1"));
        config.stopConfig();
        // Stopping after the device is found still ends the run with getDeviceSuccess.
        Await.until(() -> heard.contains("getDeviceSuccess"));
        List<JSONObject> configured = DeviceSetup.start(cloud).configured;
        // The newest entry is the one this run configured.
        assertEquals("pass wörd", configured.get(configured.size() - 1).getString("password"));
        assertEquals(uid, cloud.devices.get("LEGACY1").getString("uid"));
    }

    /** A run stopped and started again at once: the first run's wait neither ends nor reports the second. */
    @Test
    public void legacySmartConfigRestartedRunsItsOwnTime() throws Exception {
        IConfig config = Hekr.getHekrConfig().getConfig(ConfigType.COMMON_DEV);
        // overtime is in seconds: 1 here, 3 for the restart.
        config.startConfig(app, params("ssid", "Home", "password", "homewifi", "pinCode", "PIN6", "overtime", 1), listener(HekrConfigDeviceListener.class));
        config.stopConfig();
        long restarted = System.currentTimeMillis();
        config.startConfig(app, params("ssid", "Home", "password", "homewifi", "pinCode", "PIN6", "overtime", 3), listener(HekrConfigDeviceListener.class));
        // 20001 is the set-up time running out with no device; it must come no sooner than 3 s
        // after the restart, so the stopped 1 s run's timer did not end this one.
        Await.until(() -> heard.contains("getDeviceFail 20001"));
        assertTrue(System.currentTimeMillis() - restarted >= 3000);
    }

    @Test
    public void legacyGatewayRunBindsTheGatewayByItsBindKey() throws Exception {
        waitingGateway("GW1");
        // The bindKey matches the one waitingGateway gives: BK- and the devTid.
        Hekr.getHekrConfig().getConfig(ConfigType.GATEWAY_DEV).startConfig(app, params("devTid", "GW1", "bindKey", "BK-GW1"), listener(HekrConfigDeviceListener.class));
        Await.until(() -> !heard.isEmpty());
        assertTrue(heard.get(0), heard.get(0).startsWith("getNewDevice") && heard.get(0).contains("\"bindResultCode\":0"));
        assertEquals(uid, cloud.devices.get("GW1").getString("uid"));
    }

    /** First a run stopped before the cloud answers it (a gateway the cloud does not know): that answer reaches nobody. */
    @Test
    public void gatewayRunReportsTheGatewayBound() throws Exception {
        // GW7 is unknown to the cloud, and this run is stopped before any answer.
        INewGatewayConfig stopped = Hekr.getHekrConfig().getNewGatewayConfig(ConfigType.GATEWAY_DEV);
        stopped.startConfig(app, params("devTid", "GW7", "bindKey", "BK-GW7"), listener(HekrConfigGatewayCallback.class));
        stopped.stopConfig();
        waitingGateway("GW2");
        // A new config object for GW2; only its success is awaited.
        Hekr.getHekrConfig().getNewGatewayConfig(ConfigType.GATEWAY_DEV).startConfig(app, params("devTid", "GW2", "bindKey", "BK-GW2"), listener(HekrConfigGatewayCallback.class));
        // For a ConfigDevice, heard reads "method devTid status".
        Await.until(() -> heard.contains("onAdd GW2 DEVICE_BIND_SUCCESS"));
        assertEquals(uid, cloud.devices.get("GW2").getString("uid"));
    }

    /** The legacy sub-device run hears the sub-device that joins, and succeeds when its time is up. */
    @Test
    public void legacySubDeviceRunHearsTheJoinedSubDevice() throws Exception {
        DeviceStandIn gateway = onlineGateway("GW3", "SUB3");
        Hekr.getHekrConfig().getConfig(ConfigType.GATEWAY_SUB_DEV).startConfig(app,
                params("devTid", "GW3", "ctrlKey", gateway.ctrlKey, "subMid", "M1", "overtime", 2), listener(HekrConfigDeviceListener.class));
        Await.until(() -> heard.contains("getDeviceSuccess"));
        assertTrue(heard.get(0), heard.get(0).startsWith("getNewDevice") && heard.get(0).contains("SUB3"));
        // Stops the gateway so that it does not outlive the test.
        gateway.stop();
    }

    /** Stopped and started again at once, the legacy sub-device run ends when the second run's time is up. */
    @Test
    public void legacySubDeviceRunRestartedRunsItsOwnTime() throws Exception {
        DeviceStandIn gateway = onlineGateway("GW5", "SUB5");
        IConfig config = Hekr.getHekrConfig().getConfig(ConfigType.GATEWAY_SUB_DEV);
        config.startConfig(app, params("devTid", "GW5", "ctrlKey", gateway.ctrlKey, "subMid", "M1", "overtime", 1), listener(HekrConfigDeviceListener.class));
        config.stopConfig();
        long restarted = System.currentTimeMillis();
        config.startConfig(app, params("devTid", "GW5", "ctrlKey", gateway.ctrlKey, "subMid", "M1", "overtime", 3), listener(HekrConfigDeviceListener.class));
        Await.until(() -> heard.contains("getDeviceSuccess"));
        // Success must wait for the second run's 3 s, not come from the first run's 1 s.
        assertTrue(System.currentTimeMillis() - restarted >= 3000);
        gateway.stop();
    }

    @Test
    public void subDeviceRunReportsTheJoinedSubDevice() throws Exception {
        DeviceStandIn gateway = onlineGateway("GW4", "SUB4");
        Hekr.getHekrConfig().getNewSubConfig(ConfigType.GATEWAY_SUB_DEV).startConfig(app,
                params("devTid", "GW4", "ctrlKey", gateway.ctrlKey, "subMid", "M1"), listener(HekrConfigSubCallback.class));
        // The sub-device is reported as the gateway's devTid followed by its own: GW4 and SUB4
        // give GW4SUB4.
        Await.until(() -> heard.contains("onAdd GW4SUB4 DEVICE_LOGIN_CLOUD"));
        gateway.stop();
    }

    /**
     * Stopped and started again at once, the run keeps going: the stop's answer leaves it. Then
     * stopped, started and stopped at once: the first stop's answer ends the run, and the start's
     * answer, which comes before another run's, reaches nobody; nor does a safe stop after that.
     */
    @Test
    public void subDeviceRunRestartedKeepsGoing() throws Exception {
        DeviceStandIn gateway = onlineGateway("GW8", "SUB8");
        INewSubConfig config = Hekr.getHekrConfig().getNewSubConfig(ConfigType.GATEWAY_SUB_DEV);
        HekrConfigSubCallback callback = listener(HekrConfigSubCallback.class);
        Map<String, Object> params = params("devTid", "GW8", "ctrlKey", gateway.ctrlKey, "subMid", "M1");
        config.startConfig(app, params, callback);
        config.stopConfig();
        config.startConfig(app, params, callback);
        // One onAppSendSuccess per start: the stop in between did not end the second run.
        Await.until(() -> heard.stream().filter(call -> call.startsWith("onAppSendSuccess")).count() == 2);
        config.stopConfig();
        config.startConfig(app, params, callback);
        config.stopConfig();
        // M2 tells the new config's answer apart from any M1 answer.
        params.put("subMid", "M2");
        Hekr.getHekrConfig().getNewSubConfig(ConfigType.GATEWAY_SUB_DEV).startConfig(app, params, callback);
        Await.until(() -> heard.toString().contains("\"subMid\":\"M2\""));
        // A safe stop on the first config, whose run has already ended.
        config.stopConfigSafely(0);
        gateway.stop();
    }

    /** A gateway online in the cloud that nobody has bound yet. */
    private void waitingGateway(String devTid) {
        // Online and holding no uid, so it is unbound; its bindKey is BK- and the devTid.
        cloud.devices.put(devTid, new JSONObject().fluentPut("devTid", devTid).fluentPut("ctrlKey", "CK-" + devTid)
                .fluentPut("bindKey", "BK-" + devTid).fluentPut("cidName", "acme/Gateway").fluentPut("logo", "").fluentPut("online", true));
    }

    /** The user's gateway, online, with a sub-device that joins when the join window opens. */
    private DeviceStandIn onlineGateway(String devTid, String subDevTid) {
        // Bound to the account through DeviceApi, and started with the ctrlKey that gives.
        DeviceStandIn gateway = DeviceStandIn.start(devTid, DeviceApi.addDevice(cloud, uid, devTid, "Gateway").getString("ctrlKey"), 0);
        gateway.joining.add(subDevTid);
        return gateway;
    }

    /**
     * Keys and values alternate; each key must be a String and the count even.
     */
    private static Map<String, Object> params(Object... keysAndValues) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    /** A listener of the type that adds each call to heard. */
    private <T> T listener(Class<T> type) {
        // Each interface method records "name first-argument" and returns null, so it only fits
        // interfaces whose methods return void or an object.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                // equals and hashCode go by identity and toString gives the interface's simple
                // name, so the proxy works in collections and messages.
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
            }
            Object first = args == null ? null : args[0];
            // A ConfigDevice is recorded as its devTid and current status.
            heard.add(method.getName() + (first == null ? "" : " " + (first instanceof ConfigDevice
                    ? ((ConfigDevice) first).getDevTid() + " " + ((ConfigDevice) first).getCurrentStatus() : first)));
            return null;
        }));
    }
}
