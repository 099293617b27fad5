/*
 * Holds the current weather as three strings. Temperature and humidity stay text, so callers must
 * parse them before doing any arithmetic. The condition code is not interpreted here.
 */
package me.welvelor.hekrsdk.bean;

import java.io.Serializable;

/**
 * The weather now at a location: its condition code, temperature and humidity.
 */
public class WeatherBeanResultsNow implements Serializable {
    private String code;
    private String temperature;
    private String humidity;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getHumidity() {
        return humidity;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }
}
