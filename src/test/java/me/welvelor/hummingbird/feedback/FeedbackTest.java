/*
 * Drives a device set-up in Robolectric that the cloud refuses because another account owns the
 * device, backs out of it, and checks what reaches the signed-in account. The set-up runs on the
 * ConfigActivity returned by ConfigTest.addDevice. The log upload runs by handing the next started
 * service intent to UploadErrorLofIntentService. The assertions then read what the cloud stored: a
 * feedback entry whose JSON content is the report, and an uploaded zip opened with the MD5 of uid
 * plus pin.
 */
package me.welvelor.hummingbird.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import net.lingala.zip4j.core.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;

import me.welvelor.hekrsdk.util.MD5Util;
import me.welvelor.hekrsdk.util.SpCache;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.activity.ScrollingActivity;
import me.welvelor.hummingbird.config.ConfigTest;
import me.welvelor.hummingbird.config.ui.activity.ConfigActivity;
import me.welvelor.sdk.Hekr;
import standin.Await;
import standin.cloud.CloudStandIn;
import standin.cloud.DeviceApi;
import standin.cloud.DnsDetect;
import standin.cloud.Hubs;
import standin.device.DeviceSetup;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /**
     * The device set up is another user's, so the cloud does not bind it and the set-up tells whose
     * it is (the number masked); leaving the set-up with Back sends its log, zipped and locked with
     * the user id and pin code, and a report: the Wi-Fi, the pin code, how it stopped, the phone's
     * network and DNS server, the device's step and error. The network checks run against the test
     * domain's hosts (README "Network check").
     */
    @Test
    public void leavingAFailedSetUpSendsItsLogAndReport() throws Exception {
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        CloudStandIn cloud = CloudStandIn.start();
        // The last eight digits of nanoTime make the phone number differ between runs, so
        // addAccount does not meet an existing number.
        String uid = cloud.addAccount("137" + System.nanoTime() % 100000000, "secret").getString("uid");
        Hekr.getHekrUser().setSession(cloud.newSession(uid).toJSONString());
        // Unlike the line above, %08d pads the number to exactly eleven digits, which the masking
        // below relies on.
        String owner = String.format("138%08d", System.nanoTime() % 100000000);
        String other = cloud.addAccount(owner, "secret").getString("uid");
        // TAKEN1 belongs to the other account, so binding it for uid must fail and the set-up
        // reports whose it is.
        DeviceApi.addDevice(cloud, other, "TAKEN1", "Their lamp");
        DeviceSetup.start(cloud).waiting.add("TAKEN1");
        DhcpInfo network = new DhcpInfo();
        network.ipAddress = 0x6401A8C0;
        network.gateway = 0x0101A8C0;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(network);
        // Points the network checks at Hubs.DOMAIN; the finally block puts "welvelor.me" back even
        // when an assertion fails.
        SpCache.putString("domain", Hubs.DOMAIN);
        try {
            // SSID "Home" comes back as the report's ssid.
            ActivityController<ConfigActivity> run = ConfigTest.addDevice(Robolectric.buildActivity(ScrollingActivity.class).setup().get(), "Home", "pw");
            // The owner's number is shown masked, e.g. "13800001234" becomes "138****1234".
            String boundBy = app.getString(R.string.adapter_group_bound_tip, owner.substring(0, 3) + "****" + owner.substring(7));
            ConfigTest.waitFor(() -> ConfigTest.shows(run.get().findViewById(R.id.fg), boundBy));
            // Leaving with Back is what makes the report's stopType "user".
            run.get().onBackPressed();
            assertTrue(run.get().isFinishing());
            run.destroy();
            // handleIntent runs the upload service's work on this thread instead of a service
            // thread.
            Robolectric.buildIntentService(UploadErrorLofIntentService.class, shadowOf(app).getNextStartedService()).handleIntent();
            JSONObject account = cloud.accounts.get(uid);
            // The upload is awaited before the feedback because the feedback record's images field
            // carries the upload's fileCDNUrl.
            ConfigTest.waitFor(() -> account.containsKey("files"));
            Await.until(() -> account.containsKey("feedback"));
        } finally {
            SpCache.putString("domain", "welvelor.me");
        }

        // Read again here because the account variable inside try is scoped to that block.
        JSONObject account = cloud.accounts.get(uid);
        JSONObject record = account.getJSONArray("feedback").getJSONObject(0);
        JSONObject report = JSON.parseObject(record.getString("content"));
        String pin = report.getString("pinCode");
        // The report's pin must be one the cloud issued to this account, which also makes it the
        // zip's key.
        assertTrue(account.getJSONObject("pinCodes").containsKey(pin));
        assertEquals("Home", report.getString("ssid"));
        assertEquals("user", report.getString("stopType"));
        assertEquals("192.168.1.100", report.getString("wifiIp"));
        assertEquals("192.168.1.1", report.getString("wifiGateway"));
        assertEquals(DnsDetect.resolver(), report.getString("localDNS"));
        JSONObject step = report.getJSONArray("configStep").getJSONObject(0);
        assertEquals("TAKEN1", step.getString("devTid"));
        // Step 4 with NO_DEVICE is where the set-up stopped on the device bound to the other
        // account.
        assertEquals(4, step.getIntValue("curStep"));
        assertEquals(DeviceApi.NO_DEVICE, step.getIntValue("error"));

        JSONObject upload = account.getJSONArray("files").getJSONObject(0);
        assertEquals(upload.getString("fileCDNUrl"), record.getString("images"));
        // zip4j's ZipFile opens a File, so the uploaded bytes go to a temporary file first.
        File zip = File.createTempFile("log", ".zip");
        Files.write(zip.toPath(), upload.getBytes("bytes"));
        ZipFile log = new ZipFile(zip);
        // The password is the MD5 of uid followed directly by pin, with no separator.
        log.setPassword(MD5Util.md5(uid + pin));
        String text;
        try (InputStream in = log.getInputStream(log.getFileHeader("app.log"))) {
            // The \A delimiter makes the whole stream one token, so next() returns the entire log.
            text = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
        assertTrue(text, text.contains("Get new device from cloud") && text.contains("TAKEN1"));
        assertTrue(text, text.contains("user-openapi." + Hubs.DOMAIN + ": Return"));
        // Each check waits for all its hosts, whatever order they answer in (the silent hub last).
        assertTrue(text, text.matches("(?s).*currentApiStatus false \\[[^\\]]*uaa-openapi[^\\]]*console-openapi.*|(?s).*currentApiStatus false \\[[^\\]]*console-openapi[^\\]]*uaa-openapi.*"));
        for (String status : new String[]{"currentAppStatus fail", "currentDeviceStatus fail"}) {
            // lastIndexOf takes the final line with that status, and split keeps only up to its
            // newline; that line must name both the silent and the refusing host.
            String line = text.substring(text.lastIndexOf(status)).split("\n")[0];
            assertTrue(line, line.contains(Hubs.SILENT) && line.contains(Hubs.REFUSING));
        }
    }
}
