/*
 * Keeps the current skin as a hex color string and derives skin-dependent resources from it. The
 * string is read lazily from SpCache into the static nowColor and written back by setSkin. Most
 * setters map the color to a lowercase prefix through color2String, then look up a resource by
 * name at runtime (for example "green" + "_main_bg"). Others switch on the color directly to fixed
 * resource ids. setSkin saves the choice, updates the cache and then posts a SkinEvent, so
 * subscribers can reapply these helpers.
 */
package me.welvelor.hummingbird.util;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import me.welvelor.hekrsdk.util.SpCache;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.event.SkinEvent;

import org.greenrobot.eventbus.EventBus;

public class SkinHelper {

    /**
     * SP 保存主题色的Key
     */
    public static final String SKIN_COLOR_SP = "Skin_Color_Main";
    /**
     * The four skin values. Each is both the string stored in SpCache and the case label that the
     * switches on getNowColor compare against, so editing one changes which saved value is
     * recognized.
     */
    public static final String SKIN_BLUE = "#0096FB";
    public static final String SKIN_YELLOW = "#FF9300";
    public static final String SKIN_GREEN = "#00CB81";
    public static final String SKIN_DARK = "#333333";

    /**
     * An empty nowColor means not yet loaded. The first call reads SpCache with blue as the
     * fallback and caches the result, so later calls skip storage until setSkin overwrites the
     * cache.
     */
    public static String getNowColor() {
        if (TextUtils.isEmpty(nowColor)) {
            nowColor = SpCache.getString(SKIN_COLOR_SP, SKIN_BLUE);
        }
        return nowColor;
    }

    /**
     * Dark maps to 0 and blue to 1, which differs from setSkin's numbering (0 blue to 3 dark). For
     * example, the dark skin returns 0, and setSkin(0) would select blue. A stored string matching
     * no case gives the blue code.
     */
    public static int getNowSkin() {
        switch (getNowColor()) {
            case SKIN_BLUE:
                return INT_SKIN_BLUE;
            case SKIN_YELLOW:
                return INT_SKIN_YELLOW;
            case SKIN_GREEN:
                return INT_SKIN_GREEN;
            case SKIN_DARK:
                return INT_SKIN_DARK;
            default:
                return INT_SKIN_BLUE;
        }
    }

    /**
     * Context must be an Activity because of the cast for the status bar call. The root, message
     * frame and sliding menu get skin-specific mipmaps such as blue_main_bg and blue_menu_bg. The
     * app bar, toolbar and layout get the fixed layout_bg color whatever the skin.
     */
    public static void setMainBg(Context context, LinearLayout layout, SwipeRefreshLayout rootMain, FrameLayout flMessageMain, SlidingMenu slidingMenu, AppBarLayout appBarLayout, Toolbar toolbar) {
        String color = color2String();
        rootMain.setBackgroundResource(getIntResId(context,color + "_main_bg"));
        flMessageMain.setBackgroundResource(getIntResId(context,color + "_menu_bg"));
        slidingMenu.setBackgroundResource(getIntResId(context,color + "_menu_bg"));
        appBarLayout.setBackgroundResource(R.color.layout_bg);
        toolbar.setBackgroundResource(R.color.layout_bg);
        layout.setBackgroundResource(R.color.layout_bg);

        StatusbarColorUtils.setMainStatus((Activity) context, true);
    }

    public static void setUserCenterBg(Context context,AppBarLayout appBarLayout) {
        String color = color2String();
        appBarLayout.setBackgroundResource(getIntResId(context,color + "_user_center_bg"));
    }

    public static void setDeviceDetailBg(Context context, AppBarLayout appBarLayout, ImageView ivArrow, ImageView ivAdd, ImageView ivMainWeather, ImageView mIvIcon, ImageView mIvName, ImageView mIvWeather) {
        // Only the app bar background changes; none of the image views passed in are touched here.
        appBarLayout.setBackgroundResource(getIntResId(context, color2String()+"_device_detail_bg"));
    }

    public static void setConfigResultBg(Context context, ImageView ivResult) {
        // Resolves, for example, "dark_config_result" from mipmap through resId2Drawable.
        ivResult.setImageDrawable(resId2Drawable(context, color2String() + "_config_result"));
    }

    /**
     * Uses the same color-to-title mapping as getTextColor, but resolves the color value and
     * applies it. Unknown colors fall back to colorPrimary.
     */
    public static void setTextColor(Context context, TextView tvTitle) {
        switch (getNowColor()) {
            case SKIN_BLUE:
                tvTitle.setTextColor(ContextCompat.getColor(context,R.color.colorPrimary));
                break;
            case SKIN_YELLOW:
                tvTitle.setTextColor(ContextCompat.getColor(context,R.color.skin_yellow_title));
                break;
            case SKIN_GREEN:
                tvTitle.setTextColor(ContextCompat.getColor(context,R.color.skin_green_title));
                break;
            case SKIN_DARK:
                tvTitle.setTextColor(ContextCompat.getColor(context,R.color.skin_dark_title));
                break;
            default:
                tvTitle.setTextColor(ContextCompat.getColor(context,R.color.colorPrimary));
        }
    }

    /**
     * Uses direct mipmap ids rather than a name lookup, picking the same *_main_bg images that
     * setMainBg finds by name.
     */
    public static void setFolderBg(RecyclerView recyclerView) {
        switch (getNowColor()) {
            case SKIN_BLUE:
                recyclerView.setBackgroundResource(R.mipmap.blue_main_bg);
                break;
            case SKIN_YELLOW:
                recyclerView.setBackgroundResource(R.mipmap.yellow_main_bg);
                break;
            case SKIN_GREEN:
                recyclerView.setBackgroundResource(R.mipmap.green_main_bg);
                break;
            case SKIN_DARK:
                recyclerView.setBackgroundResource(R.mipmap.dark_main_bg);
                break;
            default:
                recyclerView.setBackgroundResource(R.mipmap.blue_main_bg);
        }
    }

    /**
     * Returns a color resource id, not a color value, so callers must still resolve it with a
     * Context.
     */
    public static int getTextColor() {
        switch (getNowColor()) {
            case SKIN_BLUE:
                return R.color.colorPrimary;
            case SKIN_YELLOW:
                return R.color.skin_yellow_title;
            case SKIN_GREEN:
                return R.color.skin_green_title;
            case SKIN_DARK:
                return R.color.skin_dark_title;
            default:
                return R.color.colorPrimary;
        }
    }

    public static void setConfigSendBg(Context context,ImageView imageView) {
        imageView.setImageDrawable(resId2Drawable(context,color2String()+"_send_ssid_bg"));
    }

    public static void setDevicesNumberBg(Context context,ImageView imageView) {
        imageView.setImageDrawable(resId2Drawable(context,color2String()+"_icon_online"));
    }

    //按资源名在本包的 mipmap 中查找资源 id
    private static int getIntResId(Context context, String ResName) {
        // getIdentifier returns 0 when nothing matches, so a prefix without the matching mipmap
        // yields id 0 to the caller.
        return context.getResources().getIdentifier(ResName, "mipmap", context.getPackageName());
    }

    private static Drawable resId2Drawable(Context context, String resourceName) {
        // ContextCompat.getDrawable fails for id 0, so each name built for this method needs a
        // mipmap under all four prefixes.
        return ContextCompat.getDrawable(context,getIntResId(context,resourceName));
    }

    public static String color2String() {
        // Starts as blue, so a stored color matching no case still yields the blue resource
        // prefix, consistent with the blue fallbacks in the other switches.
        String colorString = "blue";
        switch (getNowColor()) {
            case SKIN_BLUE:
                colorString = "blue";
                break;
            case SKIN_YELLOW:
                colorString = "yellow";
                break;
            case SKIN_GREEN:
                colorString = "green";
                break;
            case SKIN_DARK:
                colorString = "dark";
                break;
        }
        return colorString;
    }

    public static boolean isDark() {
        // True only when the stored color string equals SKIN_DARK exactly.
        return TextUtils.equals(getNowColor(), SKIN_DARK);
    }

    public static int getWeatherCityColor(Context context) {
        return ContextCompat.getColor(context,R.color.weather_city_color);
    }

    public static int getSkinActivityBg(Context context) {
        // The dark skin returns weather_city_color; every other skin returns dark_color_1.
        return isDark() ? ContextCompat.getColor(context,R.color.weather_city_color) : ContextCompat.getColor(context,R.color.dark_color_1);
    }

    public static int getDark2Color(Context context) {
        // The dark skin returns dark_color_2; the other skins return weather_city_color.
        return isDark() ? ContextCompat.getColor(context,R.color.dark_color_2) : ContextCompat.getColor(context,R.color.weather_city_color);
    }

    public static int getDark3Color(Context context) {
        // Returns the same color for every skin.
        return ContextCompat.getColor(context,R.color.weather_city_color);
    }

    /**
     * 进行日夜间模式的切换
     */
    public static void setDayNightTheme(@AppCompatDelegate.NightMode int mode) {
        // Sets AppCompat's default night mode for the whole app, not for a single activity.
        AppCompatDelegate.setDefaultNightMode(mode);
    }

    /**
     * 获取编辑版背景色
     */
    public static int getEdBg(Context context) {
        // Independent of the current skin.
        return ContextCompat.getColor(context,R.color.dark_color_1);
    }

    /**
     * Numbers 0 to 3 select blue, yellow, green and dark. Each case writes SpCache, then the
     * nowColor cache, and forces MODE_NIGHT_NO, so even the dark skin stays in day mode. Any other
     * number changes nothing but still posts an event: setSkin(7) while green posts a SkinEvent
     * carrying the green color.
     */
    public static void setSkin(int number) {
        switch (number) {
            case 0:
                SpCache.putString(SKIN_COLOR_SP, SKIN_BLUE);
                nowColor = SKIN_BLUE;
                setDayNightTheme(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case 1:
                SpCache.putString(SKIN_COLOR_SP, SKIN_YELLOW);
                nowColor = SKIN_YELLOW;
                setDayNightTheme(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case 2:
                SpCache.putString(SKIN_COLOR_SP, SKIN_GREEN);
                nowColor = SKIN_GREEN;
                setDayNightTheme(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case 3:
                SpCache.putString(SKIN_COLOR_SP, SKIN_DARK);
                nowColor = SKIN_DARK;
                setDayNightTheme(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            default:
                break;
        }
        // Posted after the cache update, so subscribers calling getNowColor or the setters above
        // already see the new skin.
        EventBus.getDefault().post(new SkinEvent(getNowColor()));
    }

    public static int getBtnBg(Context context) {
        // Here the color word is a suffix and the lookup is in drawable, as in
        // add_device_btn_bg_yellow. The result is 0 if that drawable is missing.
        String bg = "add_device_btn_bg_" + color2String();
        return context.getResources().getIdentifier(bg, "drawable", context.getPackageName());
    }

    public static void setBgAnimator(View view, @ColorInt int colorFrom, @ColorInt int colorTo) {
        // Animates through the View's setBackgroundColor, found by property name. ArgbEvaluator
        // blends each channel; plain int interpolation would treat the packed ARGB value as one
        // number and pass through unrelated colors.
        ObjectAnimator colorBg = ObjectAnimator.ofInt(view, "backgroundColor", colorFrom, colorTo);
        colorBg.setInterpolator(new DecelerateInterpolator());
        colorBg.setDuration(250);
        colorBg.setEvaluator(new ArgbEvaluator());
        colorBg.start();
    }

    public static final int INT_SKIN_BLUE = 1;
    public static final int INT_SKIN_YELLOW = 2;
    public static final int INT_SKIN_GREEN = 3;
    public static final int INT_SKIN_DARK = 0;
    /**
     * Cache behind getNowColor, where the empty string means not loaded. Being public, it can be
     * changed without writing SpCache.
     */
    public static String nowColor = "";

    public static int getLayoutPressBg(Context context) {
        // Ignores both the context and the skin.
        return R.drawable.layout_bg;
    }
}
