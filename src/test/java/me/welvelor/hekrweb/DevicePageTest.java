package me.welvelor.hekrweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import me.welvelor.hekrweb.utils.DownLoadH5;
import me.welvelor.hekrweb.utils.FileUtil;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.activity.ScrollingActivity;
import me.welvelor.hummingbird.activity.WebActivity;
import me.welvelor.sdk.Hekr;
import me.welvelor.sdk.entity.HekrWebBean;
import me.welvelor.sdk.web.HekrWebInterface;
import standin.Await;
import standin.cloud.CloudStandIn;
import standin.cloud.DeviceApi;
import standin.cloud.H5Api;
import standin.device.DeviceStandIn;

/** A device's page: opened, cached, and joined to the device through both bridges. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DevicePageTest.PageWebView.class)
public class DevicePageTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Web views that record every URL given them (a "javascript:" one is a bridge's call into the
     * page) and, as a page loads, tell their client it started and finished.
     */
    @Implements(WebView.class)
    public static class PageWebView extends ShadowWebView {
        /**
         * Static, so it holds URLs from every web view in the JVM. A copy-on-write list lets the
         * helpers iterate over a snapshot while loads keep adding entries.
         */
        static final List<String> urls = new CopyOnWriteArrayList<>();
        @RealObject
        private WebView view;

        @Implementation
        protected void loadUrl(String url) {
            urls.add(url);
            // The parent shadow still records the load, so ShadowWebView's own accessors keep
            // working.
            super.loadUrl(url);
            // A "javascript:" URL is a call into a page that is already loaded, so it fires no
            // page events.
            if (!url.startsWith("javascript:")) {
                // The events are posted rather than run inline, so they arrive after loadUrl
                // returns. pagesCachedAheadLoadOneAfterTheOther relies on this, because the second
                // page waits for the first one's finish.
                new Handler(Looper.getMainLooper()).post(() -> {
                    getWebViewClient().onPageStarted(view, url, null);
                    getWebViewClient().onPageFinished(view, url);
                });
            }
        }
    }

    /**
     * Opened from a device on the main screen, the page's URL carries the device; its zip is fetched once
     * and the page then served from the cache. A send through each bridge reaches the device, whose
     * answer and report come back to the page; the page's call for its background colour is answered.
     */
    @Test
    public void theDevicePageIsCachedAndBothBridgesReachTheDevice() throws Exception {
        CloudStandIn cloud = CloudStandIn.start();
        // The account name is "136" plus up to eight digits from the clock, so it differs from
        // call to call.
        String uid = cloud.addAccount("136" + System.nanoTime() % 100000000, "secret").getString("uid");
        String ctrlKey = DeviceApi.addDevice(cloud, uid, "LAMP1", "Lamp").getString("ctrlKey");
        DeviceStandIn device = DeviceStandIn.start("LAMP1", ctrlKey, 0);
        Hekr.getHekrUser().setSession(cloud.newSession(uid).toJSONString());
        ScrollingActivity main = Robolectric.buildActivity(ScrollingActivity.class).setup().visible().get();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_devices);
        Await.until(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        // Robolectric records the started intent instead of launching it, so open builds the page
        // activity from it.
        Intent page = shadowOf(main).getNextStartedActivity();

        // The log's size before the first open, so that only requests made by the two opens are
        // counted below.
        int logged = cloud.log.size();
        WebView view = open(page);
        String url = PageWebView.urls.stream().filter(u -> !u.startsWith("javascript:")).findFirst().get();
        // The query string carries the device's devTid, ctrlKey and ppk, followed by further
        // parameters after the last "&".
        assertTrue(url, url.startsWith(cloud.url() + "h5/lamp/index.html?devTid=LAMP1&ctrlKey=" + ctrlKey + "&ppk=ppk-lamp&"));
        assertEquals(H5Api.PAGE, text(shadowOf(view).getWebViewClient().shouldInterceptRequest(view, url).getData()));
        open(page);
        List<String> log = new ArrayList<>(cloud.log);
        // Exactly one zip download across both opens; the second open is served from the cache.
        assertEquals(1, log.subList(logged, log.size()).stream().filter(line -> line.startsWith("GET /h5/lamp.zip ")).count());

        // The bridges' sends go over the client's long connection, so the test waits until the
        // client is online.
        Await.until(() -> Hekr.getHekrClient().isOnline(null));
        HekrWebBridge1 bridge1 = (HekrWebBridge1) shadowOf(view).getJavascriptInterface("_WebViewJavascriptBridge");
        // The call carries the message JSON, callback id "js_cb_1" and handler name "send". The
        // command has no msgId because msgId 0 is passed.
        bridge1._handleMessageFromJs("{\"tid\":\"LAMP1\",\"raw\":false,\"command\":" + command(ctrlKey, 1, 0) + "}", null, null, "js_cb_1", "send");
        // The answer reaches the page as a "javascript:" URL holding the callback id and
        // appSendResp.
        Await.until(() -> script("js_cb_1", "appSendResp"));
        assertEquals(1, device.state.get("").getIntValue("power"));
        // After the change, the device's own report reaches the page as notifyDevEvent carrying
        // devSend.
        Await.until(() -> script("notifyDevEvent", "devSend"));
        bridge1._handleMessageFromJs("{}", null, null, "js_cb_2", "bodyUpdate");
        Await.until(() -> script("responseId", "js_cb_2"));

        HekrWebBridge2 bridge2 = (HekrWebBridge2) shadowOf(view).getJavascriptInterface("_Matrix");
        // The bridge hands out the msgId. The answer must echo it, checked as \"msgId\": because
        // the JSON arrives escaped inside the script's string.
        int msgId = bridge2.getMsgId();
        bridge2.send(command(ctrlKey, 0, msgId));
        Await.until(() -> script("notifyDevEvent", "appSendResp", "\\\"msgId\\\":" + msgId));
        assertEquals(0, device.state.get("").getIntValue("power"));
        device.stop();
    }

    /** Opened from a group's row on the main screen, the group's page sends to each of its devices. */
    @Test
    public void aGroupsPageSendsToEachOfItsDevices() throws Exception {
        CloudStandIn cloud = CloudStandIn.start();
        String uid = cloud.addAccount("134" + System.nanoTime() % 100000000, "secret").getString("uid");
        DeviceStandIn lamp = DeviceStandIn.start("LAMP3", DeviceApi.addDevice(cloud, uid, "LAMP3", "Lamp").getString("ctrlKey"), 0);
        DeviceStandIn fan = DeviceStandIn.start("FAN3", DeviceApi.addDevice(cloud, uid, "FAN3", "Fan").getString("ctrlKey"), 0);
        String groupId = DeviceApi.addGroup(cloud, uid, "Both", "LAMP3", "FAN3");
        Hekr.getHekrUser().setSession(cloud.newSession(uid).toJSONString());
        ScrollingActivity main = Robolectric.buildActivity(ScrollingActivity.class).setup().visible().get();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_devices);
        // Three rows are expected, two devices and the group, with the group's row clicked at
        // index 2.
        Await.until(() -> list.getChildCount() == 3);
        list.getChildAt(2).performClick();
        WebView view = open(shadowOf(main).getNextStartedActivity());

        Await.until(() -> Hekr.getHekrClient().isOnline(null));
        HekrWebBridge2 bridge2 = (HekrWebBridge2) shadowOf(view).getJavascriptInterface("_Matrix");
        int msgId = bridge2.getMsgId();
        // A single appGroupSend naming the groupId; the assertions below expect both member
        // devices to switch on.
        bridge2.send("{\"action\":\"appGroupSend\",\"msgId\":" + msgId + ",\"params\":{\"groupId\":\"" + groupId
                + "\",\"data\":{\"cmdId\":1,\"power\":1}}}");
        Await.until(() -> script("appGroupSendResp", "\\\"msgId\\\":" + msgId));
        assertEquals(1, lamp.state.get("").getIntValue("power"));
        assertEquals(1, fan.state.get("").getIntValue("power"));
        lamp.stop();
        fan.stop();
    }

    /** A gateway's page reads each of its sub-devices as a device under the gateway. */
    @Test
    public void aGatewaysPageReadsItsSubDevices() throws Exception {
        CloudStandIn cloud = CloudStandIn.start();
        String uid = cloud.addAccount("135" + System.nanoTime() % 100000000, "secret").getString("uid");
        String ctrlKey = DeviceApi.addDevice(cloud, uid, "GW1", "Gateway").getString("ctrlKey");
        // As the long connection records a sub-device the gateway adds.
        cloud.devices.put("SUB1", new JSONObject().fluentPut("devTid", "SUB1").fluentPut("devType", "SUB").fluentPut("deviceName", "Switch")
                .fluentPut("parentDevTid", "GW1").fluentPut("parentCtrlKey", ctrlKey).fluentPut("uid", uid));
        Hekr.getHekrUser().setSession(cloud.newSession(uid).toJSONString());
        ScrollingActivity main = Robolectric.buildActivity(ScrollingActivity.class).setup().visible().get();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_devices);
        Await.until(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        WebView view = open(shadowOf(main).getNextStartedActivity());

        HekrWebBridge2 bridge2 = (HekrWebBridge2) shadowOf(view).getJavascriptInterface("_Matrix");
        // getDevice takes the gateway's tid and the sub-device's tid. The result pairs the
        // gateway's devTid and ctrlKey with the sub-device's subDevTid and name.
        JSONObject sub = JSONObject.parseObject(bridge2.getDevice("GW1", "SUB1"));
        assertEquals("GW1", sub.getString("devTid"));
        assertEquals("SUB1", sub.getString("subDevTid"));
        assertEquals(ctrlKey, sub.getString("ctrlKey"));
        assertEquals("Switch", sub.getString("name"));
    }

    /**
     * A web view made apart is accepted by a client built without setCache, and learns that client,
     * so the page can read its device.
     */
    @Test
    public void aWebViewMadeApartServesItsDevice() throws Exception {
        // The view is made directly instead of by WebActivity, and buildWithChromium gets it
        // without any setCache call.
        HekrWebView view = new HekrWebView(app);
        // Nothing needs to answer at this address; the test only reads the bridge, not the page.
        HekrWebBean bean = bean("http://127.0.0.1:9/lamp/index.html");
        bean.setDevTid("LAMP2");
        bean.setDeviceInfo("{\"devTid\":\"LAMP2\"}");
        Hekr.getHekrWeb().getWebBuilder().setWebInterface(new HekrWebInterface() {
            public android.content.Context getContext() {
                return app;
            }

            public void onFinish() {
            }
        }).setWebView(view).setHekrWebBean(bean).buildWithChromium();
        // The builder registers the "_Matrix" bridge on the given view, which is how the bridge
        // learns this client's bean.
        HekrWebBridge2 bridge2 = (HekrWebBridge2) shadowOf(view).getJavascriptInterface("_Matrix");
        assertEquals("LAMP2", JSONObject.parseObject(bridge2.getDevice("LAMP2", "")).getString("devTid"));
    }

    /** An archive that breaks off while unpacked leaves no page behind that would pass for downloaded. */
    @Test
    public void aBrokenZipLeavesNoPage() throws Exception {
        CloudStandIn cloud = CloudStandIn.start();
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip)) {
            out.putNextEntry(new java.util.zip.ZipEntry("index.html"));
            out.write(H5Api.PAGE.getBytes(StandardCharsets.UTF_8));
        }
        // Only the first 100 bytes of the archive are served, so unpacking breaks off partway
        // while the answer still has status 200 and a zip type.
        cloud.on("GET", "broken.zip", call -> new CloudStandIn.Answer(200, Arrays.copyOf(zip.toByteArray(), 100), "application/zip"));
        AtomicReference<String> outcome = new AtomicReference<>();
        DownLoadH5 download = new DownLoadH5(app);
        download.setDownloadCallback(new DownLoadH5.DownloadCallback() {
            public void success() {
                outcome.set("success");
            }

            public void fail() {
                outcome.set("fail");
            }
        });
        download.startDownLoadH5(cloud.url() + "broken.zip", "broken");
        // Waits for either callback, because both of them set the outcome.
        Await.until(() -> outcome.get() != null);
        assertEquals("fail", outcome.get());
        // No "broken" directory may remain under the HTML source directory, since it would pass
        // for a downloaded page.
        assertFalse(new File(FileUtil.getHtmlSourceDirectory(app), "broken").exists());
    }

    /** Pages cached ahead load one after the other: one asked for meanwhile waits for the first. */
    @Test
    public void pagesCachedAheadLoadOneAfterTheOther() throws Exception {
        // The list is static and shared, so entries from earlier tests are cleared first.
        PageWebView.urls.clear();
        PageCache cache = new PageCache(app);
        cache.cache(Collections.singletonList(bean("http://127.0.0.1:9/a.html")));
        cache.cache(Collections.singletonList(bean("http://127.0.0.1:9/b.html")));
        // Before the main looper runs, only a.html has started loading, and b.html waits in the
        // queue.
        assertEquals(Collections.singletonList("http://127.0.0.1:9/a.html"), pages());
        // Running the posted events finishes a.html, which lets b.html load next.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("http://127.0.0.1:9/a.html", "http://127.0.0.1:9/b.html"), pages());
    }

    /** Opens the page the main screen asked for; its web view once the page is loading. */
    private WebView open(Intent intent) throws Exception {
        // Clearing first makes the first page URL seen afterwards belong to this open.
        PageWebView.urls.clear();
        WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView view = (WebView) page.getWebClient().getWebView();
        // Returns only once the page's own URL is loading; bridge calls alone do not count.
        Await.until(() -> PageWebView.urls.stream().anyMatch(url -> !url.startsWith("javascript:")));
        return view;
    }

    /** The pages loaded (not the bridges' calls into a page, which a page open elsewhere may still get). */
    private static List<String> pages() {
        return PageWebView.urls.stream().filter(url -> !url.startsWith("javascript:")).collect(java.util.stream.Collectors.toList());
    }

    /**
     * True if any recorded "javascript:" call contains every part in any order. It iterates over a
     * snapshot of the list taken when the loop starts.
     */
    private static boolean script(String... parts) {
        for (String url : PageWebView.urls) {
            if (url.startsWith("javascript:") && Arrays.stream(parts).allMatch(url::contains)) {
                return true;
            }
        }
        return false;
    }

    private static String command(String ctrlKey, int power, int msgId) {
        // A msgId above 0 adds a msgId field. For example, command(k, 1, 0) gives
        // {"action":"appSend","params":{"devTid":"LAMP1","ctrlKey":"k","data":{"cmdId":1,"power":1}}}.
        // The devTid is always LAMP1.
        return "{\"action\":\"appSend\"," + (msgId > 0 ? "\"msgId\":" + msgId + "," : "") + "\"params\":{\"devTid\":\"LAMP1\",\"ctrlKey\":\""
                + ctrlKey + "\",\"data\":{\"cmdId\":1,\"power\":" + power + "}}}";
    }

    private static HekrWebBean bean(String h5Url) {
        HekrWebBean bean = new HekrWebBean();
        bean.setH5Url(h5Url);
        return bean;
    }

    private static String text(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reading stops once read returns 0 or -1.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
