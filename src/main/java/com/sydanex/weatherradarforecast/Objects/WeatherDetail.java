package com.sydanex.weatherradarforecast.Objects;

/**
 * One reading of the weather service, current or forecast, with values already converted to the
 * selected units as strings.
 */
public class WeatherDetail {
    private String dt;
    private String dt_in_format;
    private String temp;
    private String temp_min;
    private String temp_max;
    private String pressure;
    private String humidity;
    private String weather_description;
    private String icon;
    private String wind_speed;
    private String rain_3h;
    private String sunrise;
    private String sunset;

    public String getDt() {
        return dt;
    }

    public void setDt(String dt) {
        this.dt = dt;
    }

    public String getDt_in_format() {
        return dt_in_format;
    }

    public void setDt_in_format(String dt_in_format) {
        this.dt_in_format = dt_in_format;
    }

    public String getTemp() {
        return temp;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public String getTemp_min() {
        return temp_min;
    }

    public void setTemp_min(String temp_min) {
        this.temp_min = temp_min;
    }

    public String getTemp_max() {
        return temp_max;
    }

    public void setTemp_max(String temp_max) {
        this.temp_max = temp_max;
    }

    public String getPressure() {
        return pressure;
    }

    public void setPressure(String pressure) {
        this.pressure = pressure;
    }

    public String getHumidity() {
        return humidity;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public String getWeather_description() {
        return weather_description;
    }

    public void setWeather_description(String weather_description) {
        this.weather_description = weather_description;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getWind_speed() {
        return wind_speed;
    }

    public void setWind_speed(String wind_speed) {
        this.wind_speed = wind_speed;
    }

    public String getRain_3h() {
        return rain_3h;
    }

    public void setRain_3h(String rain_3h) {
        this.rain_3h = rain_3h;
    }

    public String getSunrise() {
        return sunrise;
    }

    public void setSunrise(String sunrise) {
        this.sunrise = sunrise;
    }

    public String getSunset() {
        return sunset;
    }

    public void setSunset(String sunset) {
        this.sunset = sunset;
    }
}
