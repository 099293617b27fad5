/*
 * Hosts either a device or group page through the Hekr web client, or a plain URL, inside
 * web_container. initParams chooses the mode: a device extra wins over a group extra, and either
 * one builds a HekrWebBean, while a URL alone leaves mWebBean null. initData then builds the
 * client on Chromium or XWalk and loads the bean, or falls back to a JavaScript-enabled WebView.
 * The activity is the client's HekrWebInterface and HekrWebActionListener, so the page's progress,
 * errors, colour, scan, photo, navigation and close requests arrive as the callbacks below. Back
 * presses, activity results and destruction are routed to whichever view is active.
 */
package me.welvelor.hummingbird.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.welvelor.hekrsdk.bean.DeviceBean;
import me.welvelor.hekrsdk.bean.GateWaySubDeviceBean;
import me.welvelor.hekrsdk.bean.GroupBean;
import me.welvelor.hekrweb.utils.WebUtil;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.bean.DeviceFolderGroupBean;
import me.welvelor.hummingbird.util.DCUtil;
import me.welvelor.hummingbird.util.SkipExtra;
import me.welvelor.hummingbird.util.SubToDeviceUtil;
import me.welvelor.hummingbird.widget.WebProgress;
import me.welvelor.sdk.DeviceType;
import me.welvelor.sdk.Hekr;
import me.welvelor.sdk.IHekrWebBuilder;
import me.welvelor.sdk.IHekrWebClient;
import me.welvelor.sdk.entity.DeviceInfoInGroupBean;
import me.welvelor.sdk.entity.HekrWebBean;
import me.welvelor.sdk.inter.HekrWebActionListener;
import me.welvelor.sdk.web.HekrWebInterface;
import me.welvelor.sdk.web.WebControlType;

/**
 * A web page. With {@link SkipExtra#EXTRA_WEB_URL} (and {@link SkipExtra#EXTRA_WEB_TITLE}) it shows
 * that page. With {@link SkipExtra#EXTRA_DEVICE} (a {@link DeviceBean}) or {@link SkipExtra#EXTRA_GROUP}
 * (the {@link DeviceFolderGroupBean} of a group) it shows the device's or the group's own page
 * through hekrweb, which downloads and caches the page and joins its bridges to the device, through
 * the cloud or, when that is down, the LAN; this screen does what the page asks of the app.
 */
public class WebActivity extends BaseActivity implements HekrWebInterface, HekrWebActionListener {
    /**
     * Reserved for the camera. onActivityResult handles this code itself and passes every other
     * code, such as a scan's, to the client.
     */
    private static final int PHOTO_REQUEST_CODE = 10002;

    private String mTitle;
    private String mUrl;
    /** The push message that led to a device page, handed on to the page. */
    private String mPushJsonMessage;
    /**
     * Non-null only when a device or a usable group extra was given; it decides which mode
     * initData starts.
     */
    private HekrWebBean mWebBean;
    private IHekrWebClient mWebClient;
    /**
     * Created only when there is no bean and the URL is non-empty; otherwise it stays null.
     */
    private WebView mPlainView;
    private WebProgress mWebProgress;
    private View mTitleBar;
    /**
     * The key the page passed to takePhoto, sent back with the photo so the page can match the
     * photo to its request.
     */
    private String mPhotoKey;

    @Override
    public int bindLayout() {
        return R.layout.activity_web;
    }

    @Override
    public void initParams(Intent intent, Bundle savedInstanceState) {
        mTitle = intent.getStringExtra(SkipExtra.EXTRA_WEB_TITLE);
        mUrl = intent.getStringExtra(SkipExtra.EXTRA_WEB_URL);
        // Null when the extra is absent; it is passed to the client builder as given.
        mPushJsonMessage = intent.getStringExtra("pushJsonMessage");
        DeviceBean device = (DeviceBean) intent.getSerializableExtra(SkipExtra.EXTRA_DEVICE);
        DeviceFolderGroupBean group = (DeviceFolderGroupBean) intent.getSerializableExtra(SkipExtra.EXTRA_GROUP);
        // When both extras are present, the device wins and the group is ignored. A group whose
        // getGroup is null is also ignored, which leaves only the URL path. Either bean path
        // replaces the title extra with the device's or group's name.
        if (device != null) {
            mWebBean = webBean(device);
            mTitle = device.getName();
        } else if (group != null && group.getGroup() != null) {
            mWebBean = webBean(group);
            mTitle = group.getGroup().getGroupName();
        }
    }

    @Override
    public void initView() {
        mTitleBar = findViewById(R.id.web_title_bar);
        ((TextView) findViewById(R.id.web_title)).setText(mTitle);
        // Created for every mode but shown only for device and group pages; onPageFinished or
        // onPageError dismisses it.
        mWebProgress = new WebProgress(this);
    }

    @Override
    public void setListeners() {
        findViewById(R.id.web_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        ViewGroup container = (ViewGroup) findViewById(R.id.web_container);
        if (mWebBean != null) {
            IHekrWebBuilder builder = Hekr.getHekrWeb().getWebBuilder().setWebInterface(this).setViewGroup(container)
                    .setHekrWebBean(mWebBean).setHekrWebActionListener(this).setPushJsonMessage(mPushJsonMessage);
            // WebUtil picks the engine: the system Chromium WebView when it qualifies, otherwise
            // an XWalk view.
            mWebClient = WebUtil.isChromiumKernel(this) ? builder.buildWithChromium() : builder.buildWithXWalk();
            // Set before load(), so the route is in place when the page starts.
            mWebClient.setControlType(WebControlType.TYPE_CLOUD_OTHERWISE_LAN);
            // Shown before load so that it covers the page's download.
            mWebProgress.show();
            mWebClient.load();
        } else if (!TextUtils.isEmpty(mUrl)) {
            mPlainView = new WebView(this);
            mPlainView.getSettings().setJavaScriptEnabled(true);
            // A plain WebViewClient keeps link clicks inside this WebView instead of handing them
            // to an external browser.
            mPlainView.setWebViewClient(new WebViewClient());
            container.addView(mPlainView);
            mPlainView.loadUrl(mUrl);
        }
    }

    /** A device's page: its address and package, its ids and product, its cloud node. */
    static HekrWebBean webBean(DeviceBean device) {
        // The type starts as a common device and becomes a gateway below. fastjson serializes the
        // whole DeviceBean as deviceInfo for the page.
        HekrWebBean bean = new HekrWebBean();
        bean.setType(DeviceType.DEVICE_COMMON);
        bean.setH5Url(device.getAndroidH5Page());
        bean.setH5Zip(device.getAndroidPageZipURL());
        bean.setDevTid(device.getDevTid());
        bean.setCtrlKey(device.getCtrlKey());
        bean.setPpk(device.getProductPublicKey());
        bean.setHost(DCUtil.getHost(device.getDcInfo()));
        bean.setDeviceInfo(JSON.toJSONString(device));
        if (device.getSubDevices() != null && !device.getSubDevices().isEmpty()) {
            // A gateway's page reads its sub-devices, each as a device of its own.
            bean.setType(DeviceType.DEVICE_GATE);
            // Keyed by each sub-device's devTid, with the sub-device converted to a full device
            // bean as JSON. A duplicate devTid keeps the last entry.
            Map<String, String> subDevices = new HashMap<>();
            for (GateWaySubDeviceBean subDevice : device.getSubDevices()) {
                subDevices.put(subDevice.getDevTid(), JSON.toJSONString(SubToDeviceUtil.subToDeviceBean(device, subDevice)));
            }
            // The map passed is immutable and holds the single key subDevices.
            bean.setExtras(Collections.singletonMap("subDevices", subDevices));
        }
        return bean;
    }

    /** A group's page: its first device's page, marked as a group's, with the nodes of all its devices. */
    private static HekrWebBean webBean(DeviceFolderGroupBean item) {
        GroupBean group = item.getGroup();
        // Prefers the folder's own device list and falls back to the group's. At least one device
        // is required, because get(0) throws on an empty list.
        List<DeviceBean> devices = item.getDevices() != null && !item.getDevices().isEmpty() ? item.getDevices() : group.getDeviceList();
        // The group shows the first device's page, ids and host. If that device is a gateway, it
        // also carries its subDevices.
        HekrWebBean bean = webBean(devices.get(0));
        Map<String, String> params = new HashMap<>();
        // The page reads these string params: group set to "true", and the groupId.
        params.put("group", "true");
        params.put("groupId", group.getGroupId());
        bean.setParams(params);
        List<DeviceInfoInGroupBean> hosts = new ArrayList<>();
        // Adds one entry per device, in list order, holding only that device's cloud host;
        // repeated hosts are kept.
        for (DeviceBean device : devices) {
            DeviceInfoInGroupBean info = new DeviceInfoInGroupBean();
            info.setConnectHost(DCUtil.getHost(device.getDcInfo()));
            hosts.add(info);
        }
        bean.setDevicesInGroup(hosts);
        return bean;
    }

    /** The device page's client, or null on a plain page. */
    public IHekrWebClient getWebClient() {
        return mWebClient;
    }

    @Override
    public void onBackPressed() {
        // A device page hands back to notifyBackPressed and does not close here; it closes when
        // the client calls onFinish or onAllPageClosed. A plain page steps back through its
        // history, and the screen closes once no history is left.
        if (mWebClient != null) {
            mWebClient.notifyBackPressed();
        } else if (mPlainView != null && mPlainView.canGoBack()) {
            mPlainView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A plain page has no client, so results are dropped after super.
        if (mWebClient == null) {
            return;
        }
        if (requestCode == PHOTO_REQUEST_CODE) {
            // ACTION_IMAGE_CAPTURE started without an output URI returns a small Bitmap in the
            // "data" extra. A cancelled capture gives null, and the page is not notified.
            Bitmap photo = resultCode == RESULT_OK && data != null && data.getExtras() != null
                    ? (Bitmap) data.getExtras().get("data") : null;
            if (photo != null) {
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
                // Sent as a data URI: JPEG at quality 90, Base64-encoded with NO_WRAP so no line
                // breaks split the string.
                mWebClient.notifyPhoto(mPhotoKey, "data:image/jpeg;base64," + Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP));
            }
        } else {
            // Other codes, such as the scan started by openScan, reach the client with their data
            // untouched.
            mWebClient.notifyActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // The client is torn down before super.onDestroy. The progress is dismissed only if it is
        // still showing.
        if (mWebClient != null) {
            mWebClient.destroy();
        }
        if (mWebProgress.isShowing()) {
            mWebProgress.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onFinish() {
        finish();
    }

    @Override
    public void onPageStarted(String url) {
    }

    @Override
    public void onPageFinished(String url) {
        mWebProgress.dismiss();
    }

    @Override
    public void onPageError(int errorCode, String errorMsg) {
        mWebProgress.dismiss();
        showToast(R.string.web_page_error);
    }

    @Override
    public void onProgressChanged(int progress) {
        mWebProgress.setProgress(progress);
    }

    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        // Returning false lets the web view load every URL itself.
        return false;
    }

    /** Colours the title bar; the page gives "#rrggbb" or "#rrggbbaa". */
    @Override
    public void onGetBackgroundColor(String color) {
        // A 9-character "#rrggbbaa" is rotated into Android's "#aarrggbb": "#11223380" takes "80"
        // from index 7 and "112233" from indexes 1 to 7, giving "#80112233". Other lengths go to
        // parseColor as given, and parseColor throws on a format it does not accept.
        String argb = color.length() == 9 ? "#" + color.substring(7) + color.substring(1, 7) : color;
        mTitleBar.setBackgroundColor(Color.parseColor(argb));
    }

    @Override
    public void openScan(int requestCode) {
        // Uses the page's own request code, so the scan result comes back through onActivityResult
        // to notifyActivityResult.
        startActivityForResult(new Intent(this, CaptureActivity.class), requestCode);
    }

    @Override
    public void takePhoto(String key) {
        // Stored before launching so onActivityResult can pair the photo with it. A second request
        // made before the first returns overwrites the key.
        mPhotoKey = key;
        try {
            // Without a camera app, the exception is only logged and the page gets no answer.
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PHOTO_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onJumpNative(String url) {
        try {
            // Hands the URL to whichever app handles it. If no app handles it, the failure is only
            // logged.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** Opens the page the params name ("url", "title") on a new screen. */
    @Override
    public void openPage(String action, JSONObject params) {
        // action is ignored. optString returns an empty string for a missing url, so nothing
        // opens; a missing title shows as empty.
        if (!TextUtils.isEmpty(params.optString("url"))) {
            startActivity(new Intent(this, WebActivity.class).putExtra(SkipExtra.EXTRA_WEB_URL, params.optString("url"))
                    .putExtra(SkipExtra.EXTRA_WEB_TITLE, params.optString("title")));
        }
    }

    /** Saves a picture of the screen in the app's pictures folder. */
    @Override
    public void screenShot() {
        View screen = getWindow().getDecorView();
        // Math.max covers a view not yet laid out, whose zero size would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Named by the current time in milliseconds and placed in the app-specific pictures
        // directory.
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "screenshot-" + System.currentTimeMillis() + ".png");
        // try-with-resources closes the stream. A failed write is only logged and shows no toast.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            showToast(getString(R.string.web_screenshot_saved, file.getPath()));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAllPageClosed() {
        finish();
    }
}
