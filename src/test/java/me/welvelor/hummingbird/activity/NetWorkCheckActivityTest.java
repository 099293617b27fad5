/*
 * Checks that six taps on MainActivity's app bar start NetWorkCheckActivity, and that the check's
 * results match the hosts served under the test domain. The test switches on the HekrApp config
 * flag and points DomainService at Hubs.DOMAIN, then restores both in a finally block. It waits on
 * the three result icons, then reads the check's verdicts from the log lines tagged
 * CheckNetWorkFragment. Last, it opens the cloud-status dialog.
 */
package me.welvelor.hummingbird.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import me.welvelor.hekrsdk.util.ConfigurationUtil;
import me.welvelor.hummingbird.R;
import standin.Await;
import standin.cloud.DomainService;
import standin.cloud.Hubs;

@RunWith(RobolectricTestRunner.class)
public class NetWorkCheckActivityTest {

    /**
     * In the maker's own app, six quick taps on the entry screen's logo open the network check. Under
     * the test domain (README "Network check") only user-openapi answers a ping and only one hub
     * takes connections: each check lists the others as failed, the silent hub's too, whose answer
     * comes last.
     */
    @Test
    public void sixTapsOnTheLogoOpenTheCheckOfTheHostsOnThisMachine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // These permissions are already held when the screens start.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // The config object is shared by later tests in the same process, so the finally block
        // sets the flag back to false.
        ConfigurationUtil.getConfig(app).getJSONObject("App").put("HekrApp", true);
        // Every host the check pings is built from this domain, for example "uaa-openapi." +
        // Hubs.DOMAIN.
        DomainService.DC_INFO.put("domain", Hubs.DOMAIN);
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            Await.until(() -> main.findViewById(R.id.app_bar) != null);
            // Exactly six clicks. The check screen is started only after the last one.
            for (int i = 0; i < 6; i++) {
                main.findViewById(R.id.app_bar).performClick();
            }
            // Robolectric records the started intent but does not launch the activity, so the test
            // builds it from this intent.
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(NetWorkCheckActivity.class.getName(), next.getComponent().getClassName());
            NetWorkCheckActivity check = Robolectric.buildActivity(NetWorkCheckActivity.class, next).setup().get();
            // The check is done only when all three icons show, so this includes the slowest
            // answer.
            Await.until(() -> check.findViewById(R.id.api_status_result_iv).isShown()
                    && check.findViewById(R.id.app_status_result_iv).isShown()
                    && check.findViewById(R.id.device_status_result_iv).isShown());

            assertEquals("Node: other", ((TextView) check.findViewById(R.id.currentNode)).getText().toString());
            List<String> results = new ArrayList<>();
            // Every "=" followed by digits is stripped from each message, so "host=123" is
            // compared as "host". The assertions then depend only on host names and their order.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CheckNetWorkFragment")) {
                results.add(item.msg.replaceAll("=\\d+", ""));
            }
            assertTrue(results.toString(), results.contains("failApiList:[uaa-openapi." + Hubs.DOMAIN + ", console-openapi." + Hubs.DOMAIN + "]"));
            // The failed hubs are expected in this exact order and brace form, silent hub first.
            String failedHubs = "{" + Hubs.SILENT + ", " + Hubs.REFUSING + "}";
            assertTrue(results.toString(), results.contains("failAppStatus:" + failedHubs));
            assertTrue(results.toString(), results.contains("failDeviceStatus:" + failedHubs));

            // The info icon opens a dialog whose title must be the cloud-status tip and must be
            // visible.
            check.findViewById(R.id.cloud_status_desc_iv).performClick();
            TextView tip = ShadowDialog.getLatestDialog().findViewById(R.id.txt_title);
            assertEquals(check.getString(R.string.check_network_cloud_status_dialog_tip), tip.getText().toString());
            assertEquals(View.VISIBLE, tip.getVisibility());
        } finally {
            ConfigurationUtil.getConfig(app).getJSONObject("App").put("HekrApp", false);
            DomainService.DC_INFO.put("domain", "welvelor.me");
        }
    }
}
