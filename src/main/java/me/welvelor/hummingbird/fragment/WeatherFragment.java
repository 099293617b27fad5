/*
 * Shows the current weather and one rotating line that holds either adverts or a weather tip.
 * initData starts a single location fix, whose callback chooses a location string (a saved or
 * default city for some location types, otherwise "lat:lng" from the fix) and requests the weather
 * for it, while getAdvertising loads adverts at the same time. If adverts arrive,
 * TextScrollHandler shows them one at a time every 5 seconds; otherwise, once both answers are in,
 * the suggestion switcher shows a weather tip or a location-error text. The two answers can arrive
 * in either order, so each callback checks weatherResult and hasLoadedAdvertising before it writes
 * the line. onDestroyView stops the rotation and nulls the handler, which the advertising
 * callbacks take as a sign that the view is gone.
 */
package me.welvelor.hummingbird.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.bean.AdvertisingBean;
import me.welvelor.hekrsdk.bean.WeatherBeanResultsNow;
import me.welvelor.hekrsdk.util.HekrCommonUtil;
import me.welvelor.hekrsdk.util.LanguageUtil;
import me.welvelor.hekrsdk.util.SpCache;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.activity.WebActivity;
import me.welvelor.hummingbird.application.BaseFragment;
import me.welvelor.hummingbird.application.MyApplication;
import me.welvelor.hummingbird.util.SkinHelper;
import me.welvelor.hummingbird.util.WeatherUtil;

public class WeatherFragment extends BaseFragment {
    private static final String TAG = "WeatherFragment";
    private ImageView img_weather;
    private TextView tv_temperature;
    private TextSwitcher tv_suggestion;
    /**
     * Created in initParams and set to null in onDestroyView; the advertising callbacks and
     * onDestroy test it for null.
     */
    private TextScrollHandler handler;
    private HekrUserAction hekrUserAction;
    /**
     * Latest weather answer, or null until the first success and after getWeather() resets it; it
     * lets an advertising answer that comes second still show a weather tip.
     */
    private WeatherBeanResultsNow weatherResult;
    private TextView tv_humidity;
    private TextView tv_name;
    /**
     * Replaced on each advertising success; the click listener and the handler both pick from it
     * with current modulo its size.
     */
    private List<AdvertisingBean> advertisings;
    private String location;
    /**
     * Location type of the latest fix; comparing it with TypeCriteriaException decides whether the
     * location-error text replaces the weather tip.
     */
    private int locationErrorCode = 0;
    private TextView tv_pm;
    /**
     * Count of advert ticks; it starts at -1 so the first tick shows index 0.
     */
    int current = -1;
    /**
     * Set once the advertising request has answered, whether it succeeded or failed. The weather
     * callbacks write the suggestion only when this is true and no adverts arrived, so they never
     * overwrite a running advert rotation.
     */
    private boolean hasLoadedAdvertising = false;

    @Override
    public int bindLayout() {
        return R.layout.layout_weather;
    }

    @Override
    public void initParams(Intent intent, Bundle bundle) {
        hekrUserAction = HekrUserAction.getInstance(getActivity());
        advertisings = new ArrayList<>();
        handler = new TextScrollHandler();
    }

    @Override
    public void initView(View view) {
        tv_pm = (TextView) view.findViewById(R.id.tv_pm);
        tv_humidity = (TextView) view.findViewById(R.id.tv_humidity);
        tv_temperature = (TextView) view.findViewById(R.id.tv_temperature);
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaNeueUltraLight.ttf");
        tv_temperature.setTypeface(typeface);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        img_weather = (ImageView) view.findViewById(R.id.img_weather);
        tv_suggestion = (TextSwitcher) view.findViewById(R.id.suggestion);
        // The switcher builds its two text views through mFactory, which is already set when the
        // field is declared; the factory must be in place before any text is set.
        tv_suggestion.setFactory(mFactory);
        // New text slides in upwards while the old text slides out downwards.
        Animation in = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_up);
        Animation out = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_down);
        tv_suggestion.setInAnimation(in);
        tv_suggestion.setOutAnimation(out);
        resetColor();
    }

    @Override
    public void initData() {
        // The location and advertising requests run side by side, and their answers may arrive in
        // either order.
        initLocation();
        getAdvertising();
    }

    @Override
    public void setListeners() {

        tv_suggestion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // The tapped advert is the one on screen, chosen by current modulo size; for
                // example, current 7 with 3 adverts gives index 1. Only an advert with non-empty
                // content opens, as a web page with lang and theme query parameters added.
                int size = advertisings.size();
                if (size > 0) {
                    int index = current % size;
                    String url = advertisings.get(index).getContent();
                    if (!TextUtils.isEmpty(url)) {
                        Intent intent = new Intent(getActivity(), WebActivity.class);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("lang", LanguageUtil.getLanguageTag(getActivity()));
                        map.put("theme", String.valueOf(SkinHelper.getNowSkin()));
                        intent.putExtra("EXTRA_WEB_URL", HekrCommonUtil.getUrl(url, map));
                        startActivity(intent);
                    }
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (handler != null) {
            // Drops the queued advert ticks, so the rotation stops with the view; onDestroy later
            // sees handler as null and skips its own removeCallbacksAndMessages, and a late
            // advertising answer is dropped.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private void initLocation() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        LocationClientOption mOption = new LocationClientOption();
// 可选，设置定位模式，默认高精度
//LocationMode.Hight_Accuracy：高精度；
//LocationMode. Battery_Saving：低功耗；
//LocationMode. Device_Sensors：仅使用设备；
        mOption.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);

// 可选，设置返回经纬度坐标类型，默认gcj02
//gcj02：国测局坐标；
//bd09ll：百度经纬度坐标；
//bd09：百度墨卡托坐标；
//海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
        mOption.setCoorType("bd09ll");

// 可选，设置发起定位请求的间隔，int类型，单位ms
// 如果设置为0，则代表单次定位，即仅定位一次，默认为0
// 如果设置非0，需设置1000ms以上才有效
        mOption.setScanSpan(0);

// 可选，定位SDK内部是一个service，并放到了独立进程。
// 设置是否在stop的时候杀死这个进程
        mOption.setIgnoreKillProcess(false);

// 可选，设置是否需要过滤GPS仿真结果，默认需要，即参数为false
        mOption.setEnableSimulateGps(false);
// 可选，是否获取地址描述信息
        mOption.setIsNeedAddress(true);
// 可选，是否需要位置描述信息
        mOption.setIsNeedLocationDescribe(true);
// 可选，是否需要位置语义化信息
        mOption.setIsNeedLocationPoiList(true);

        // Built on the application context; the listener stops the client after the first result,
        // so each initLocation call gives a single fix.
        LocationClient mLocationClient = new LocationClient(getContext().getApplicationContext()); // 声明LocationClient类
        mLocationClient.setLocOption(mOption);
        mLocationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // Stored so the weather and advertising callbacks can later pick the
                // location-error text.
                locationErrorCode = bdLocation.getLocType();
                int errorCode = bdLocation.getLocType();
                //定位失败时，使用缓存的位置或默认城市
                if (errorCode == BDLocation.TypeCriteriaException
                        || errorCode == 63
                        || errorCode == 67
                        || errorCode == 68
                        || errorCode == 167
                        || errorCode == 505
                        ) {
                    // For the listed location types the fix counts as failed: the last saved
                    // location is used, and if none is saved, a default city chosen by whether the
                    // locale is China.
                    if (LanguageUtil.equalsWithCountry(Locale.CHINA)) {
                        location = SpCache.getString("Hekr_location", "beijing");
                    } else {
                        location = SpCache.getString("Hekr_location", "New York");
                    }
                } else {
                    // For example, latitude 39.9 and longitude 116.4 give "39.9:116.4", which is
                    // also saved as Hekr_location for later failed fixes.
                    Double lat = bdLocation.getLatitude();
                    Double lng = bdLocation.getLongitude();
                    location = TextUtils.concat(String.valueOf(lat), ":", String.valueOf(lng)).toString();
                    SpCache.putString("Hekr_location", location);
                }
                Log.e("HEKR-location", errorCode + "-----------" + location);

                getWeather(location);
                mLocationClient.stop();
            }
        });
        mLocationClient.start();
    }

    /**
     * Public refresh: clears the flags so the suggestion logic waits for new answers, drops
     * pending advert ticks, then repeats the location and advertising requests. It uses handler,
     * which onDestroyView sets to null, so it belongs between initParams and onDestroyView.
     */
    public void getWeather()
    {
        hasLoadedAdvertising = false;
        weatherResult = null;
        handler.removeCallbacksAndMessages(null);
        initLocation();
        getAdvertising();
    }

    private void getWeather(final String location) {
        if (getContext() == null) {
            return;
        }
        hekrUserAction.getWeather(getContext(), TAG, location, "YOUR_API_KEY", new HekrUser.GetWeatherListener() {
            @Override
            public void getWeatherSuccess(WeatherBeanResultsNow weatherBeanResultsNow, String cityName, String pm) {

                // Stored before the isAdded check so that an advertising answer arriving later can
                // still build the tip from it.
                weatherResult = weatherBeanResultsNow;
                // Views and getString are touched only while the fragment is attached.
                if (WeatherFragment.this.isAdded()) {
                    tv_temperature.setText(TextUtils.concat(weatherBeanResultsNow.getTemperature(), "℃"));
                    tv_humidity.setText(getString(R.string.humidity, weatherBeanResultsNow.getHumidity()));
                    if (!TextUtils.isEmpty(cityName)) {
                        tv_name.setText(cityName);
                    }
                    if (!TextUtils.isEmpty(pm)) {
                        tv_pm.setText(TextUtils.concat("PM2.5: ", pm, "ug/m³"));
                    }

                    if (!TextUtils.isEmpty(cityName)) {
                        SpCache.putString("Hekr_city", cityName);
                    }

                    img_weather.setImageDrawable(WeatherUtil.getWeatherDrawable(getActivity(), weatherBeanResultsNow.getCode()));
                    // The suggestion is set here only when the advert answer came first and was
                    // empty; if adverts exist, the rotation owns the switcher, and if no answer
                    // came yet, the advertising callback sets the text later.
                    if (advertisings.size() == 0 && hasLoadedAdvertising) {
                        if (locationErrorCode == BDLocation.TypeCriteriaException) {
                            tv_suggestion.setCurrentText(getString(R.string.weather_location_error));
                        } else {
                            tv_suggestion.setCurrentText(WeatherUtil.getSuggestion(getActivity(), weatherBeanResultsNow));
                        }
                    }
                }
            }

            @Override
            public void getWeatherFail(int errorCode) {
                if (WeatherFragment.this.isAdded() && advertisings.size() == 0 && hasLoadedAdvertising) {
                    // Only error code -2 shows the network-error text; other failures leave the
                    // line unchanged.
                    if (errorCode == -2) {
                        tv_suggestion.setCurrentText(getString(R.string.weather_network_error));
                    }
                }
            }
        });
    }

    private void getAdvertising() {
        hekrUserAction.getAdvertising(getActivity(), TAG, new HekrUser.GetAdvertisingListener() {
            @Override
            public void getSuccess(List<AdvertisingBean> beans) {
                // After onDestroyView (handler null) there is no view to show the answer in.
                if (handler == null) {
                    return;
                }
                // Set before the list check so that a weather answer arriving later knows the
                // advert request is settled.
                hasLoadedAdvertising = true;
                advertisings.clear();
                advertisings.addAll(beans);
                if (advertisings.size() > 0) {
                    // The first tick runs at once, and the handler schedules the later ones
                    // itself.
                    handler.sendEmptyMessage(0);
                } else {
                    // An empty advert list with the weather already known writes the tip now; if
                    // the weather is not yet known, its callback writes it when it arrives.
                    if (weatherResult != null) {
                        if(locationErrorCode==BDLocation.TypeCriteriaException)
                        {
                            tv_suggestion.setCurrentText(getString(R.string.weather_location_error));
                        }else
                        {
                            tv_suggestion.setCurrentText(WeatherUtil.getSuggestion(getActivity(), weatherResult));
                        }
                    }
                }
            }

            @Override
            public void getFail(int errorCode) {
                if (handler == null) {
                    return;
                }
                // A failure also counts as answered, so a weather answer arriving later writes the
                // tip.
                hasLoadedAdvertising = true;
                if (weatherResult != null) {
                    if(locationErrorCode==BDLocation.TypeCriteriaException)
                    {
                        tv_suggestion.setCurrentText(getString(R.string.weather_location_error));
                    }else
                    {
                        tv_suggestion.setCurrentText(WeatherUtil.getSuggestion(getActivity(), weatherResult));
                    }
                }
            }
        });
    }

    /**
     * Each switcher view is centered, single-line and ellipsized at the end; setTextSize(12) runs
     * after setTextAppearance and so replaces its Large size.
     */
    private ViewSwitcher.ViewFactory mFactory = new ViewSwitcher.ViewFactory() {

        @Override
        public View makeView() {
            // create a new TextView
            TextView t = new TextView(getActivity());
            t.setGravity(Gravity.CENTER);

            t.setTextAppearance(getActivity(), android.R.style.TextAppearance_Large);
            t.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
            t.setEllipsize(TextUtils.TruncateAt.END);
            t.setMaxLines(1);
            t.setTextSize(12);
            return t;
        }
    };

    /**
     * Wraps the title in <u> tags so that adverts with a link are shown underlined.
     */
    private Spanned getSpanableString(String str) {

        return Html.fromHtml("<u>" + str + "</u>");

    }

    private class TextScrollHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "Start scrolling text view");
            // current restarts at 0 at Integer.MAX_VALUE instead of overflowing to a negative
            // index.
            if (current == Integer.MAX_VALUE) {
                current = 0;
            } else {
                current++;
            }
            int size = advertisings.size();
            if (size > 0) {
                // With 3 adverts the shown indices go 0, 1, 2, 0 and so on.
                int index = current % advertisings.size();
                AdvertisingBean bean = advertisings.get(index);
                String title = bean.getTitle();

                // Only adverts with content, which the click listener can open, are underlined.
                if (TextUtils.isEmpty(bean.getContent())) {
                    tv_suggestion.setText(title);
                } else {
                    tv_suggestion.setText(getSpanableString(title));
                }

                // Only two or more adverts get the next tick 5000 ms later; a single advert is
                // shown once and stays.
                if (size > 1) {
                    sendEmptyMessageDelayed(0, 5000);
                }
            }
        }
    }

    public void resetColor() {
        // Returns early when the views are not yet bound; the name and temperature take the city
        // color that SkinHelper gives.
        if (tv_humidity == null || tv_name == null) {
            return;
        }

        int color = SkinHelper.getWeatherCityColor(getActivity());
        tv_name.setTextColor(color);
        tv_temperature.setTextColor(color);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // In debug builds, and only while an activity is attached, the destroyed fragment is
        // handed to the reference watcher.
        if (MyApplication.isDebug() && getActivity() != null) {
            MyApplication.getRefWatcher(getActivity()).watch(this);
        }
        // handler is non-null here only when onDestroyView did not run first.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
