/*
 * Turns weather report values into UI output. A condition code selects an icon, and the code
 * together with temperature and humidity selects one suggestion string. Both methods parse their
 * numeric inputs from strings.
 */
package me.welvelor.hummingbird.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import me.welvelor.hekrsdk.bean.WeatherBeanResultsNow;
import me.welvelor.hummingbird.R;

public class WeatherUtil {

    public static final String HEKR_WEATHER = "HekrNetwork1607";

    public static Drawable getWeatherDrawable(Context context, String code) {
        int id;
        // Integer.valueOf throws NumberFormatException for a null or non-numeric code, and this
        // method doesn't catch it. Codes with no case, such as 38 or -1, fall to the default sunny
        // icon.
        switch (Integer.valueOf(code)) {
            case 0:
                id = R.mipmap.weather_sunny;
                break;
            case 1:
            case 3:
                id = R.mipmap.weather_clear;
                break;
            case 2:
                id = R.mipmap.weather_sunny;
                break;
            case 4: // cloudy
            case 5: // partly cloudy, later sometimes cloudy
            case 7: // more clouds than sun
                id = R.mipmap.weather_overcast;
                break;
            case 6: // sunny to cloudy
            case 8:// mostly clear, clouds later
                id = R.mipmap.weather_clear_overcast;
                break;
            case 9: // overcast
                id = R.mipmap.weather_cloudy;
                break;
            case 10:// scattered showers
                id = R.mipmap.weather_light_rain;
                break;
            case 11:// thunderstorms
                id = R.mipmap.weather_thunderstorms;
                break;
            case 12:// thundershowers
                id = R.mipmap.weather_thundersnow;
                break;
            case 13:// light rain
                id = R.mipmap.weather_light_rain;
                break;
            case 14:// rain
            case 15:// heavy rain
            case 16:// storm
            case 17:// heavy storm
            case 18:// severe storm
                id = R.mipmap.weather_showers;
                break;
            case 19:// ice or hail
            case 20:// sleet
                id = R.mipmap.weather_snow_showers;
                break;
            case 21:// light snow
            case 22:// snow or hail
                id = R.mipmap.weather_snow;
                break;
            case 23:// heavy snow
            case 24:// snowstorm
            case 25:// snow flurry
            case 37:
                id = R.mipmap.weather_heavy_snow;
                break;
            case 26:// dust storm
            case 27:// sand storm
            case 28:// dust
            case 29:// sand
                id = R.mipmap.weather_storm;
                break;
            case 30:// foggy
            case 31:// haze
                id = R.mipmap.weather_fog;
                break;
            case 32:// wind
            case 33:// windy
            case 34:// hurricane
            case 35:// breeze
            case 36:// tornado
                id = R.mipmap.weather_wind;
                break;
            case 99:
                id = R.mipmap.weather_n_a;
                break;
            default:
                id = R.mipmap.weather_sunny;
        }
        return ContextCompat.getDrawable(context, id);
    }

    public static String getSuggestion(Context context, WeatherBeanResultsNow weatherNowResults) {
        // The whole parse and selection sits inside try, so a missing or non-numeric code,
        // temperature or humidity returns an empty string instead of throwing.
        try {
            String weather = "";
            int code = Integer.valueOf(weatherNowResults.getCode());
            int temp = Integer.valueOf(weatherNowResults.getTemperature());
            int humidity = Integer.valueOf(weatherNowResults.getHumidity());
            // Branches are tested top to bottom and the first match wins. Code checks (30, then 28
            // and 29, then 20 to 25) therefore override any temperature rule; for example, code 30
            // at 35 degrees gives weather_1.
            if (code == 30) {
                weather = context.getString(R.string.weather_1);
            } else if (code == 28 || code == 29) {
                weather = context.getString(R.string.weather_2);
            } else if ((code == 20 || code == 21 || code == 22 || code == 23 || code == 24 || code == 25) && (temp >= -5 && temp <= 9)) {
                weather = context.getString(R.string.weather_3);
            } else if ((code == 20 || code == 21 || code == 22 || code == 23 || code == 24 || code == 25) && temp <= -5) {
                weather = context.getString(R.string.weather_4);
            } else if (code == 20 || code == 21 || code == 22 || code == 23 || code == 24 || code == 25) {
                weather = context.getString(R.string.weather_5);
            } else if ((temp >= 25 && temp <= 33) && humidity <= 35) {
                weather = context.getString(R.string.weather_6);
            } else if (temp >= 33 && humidity <= 35) {
                weather = context.getString(R.string.weather_7);
            } else if (temp >= 33 && humidity >= 75) {
                weather = context.getString(R.string.weather_8);
            } else if ((temp >= 25 && temp <= 33) && humidity >= 75) {
                weather = context.getString(R.string.weather_9);
            } else if (temp >= -5 && temp <= 9) {
                weather = context.getString(R.string.weather_10);
            } else if (temp <= -5) {
                weather = context.getString(R.string.weather_11);
            } else if (temp >= 25 && temp <= 33) {
                weather = context.getString(R.string.weather_12);
            } else if (temp >= 33) {
                weather = context.getString(R.string.weather_13);
            } else if (humidity <= 35) {
                weather = context.getString(R.string.weather_14);
            } else if (humidity >= 75) {
                weather = context.getString(R.string.weather_15);
            }
            return weather;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

}
