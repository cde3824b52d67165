/*
 * Keeps the app's user settings, flags and counters in one private SharedPreferences file named
 * "weatherradarforecast", with a typed getter and setter for each key. Each getter reads from the
 * SharedPreferences instance and returns a fallback for keys never written, and some of those
 * fallbacks are looked up from string resources at read time. Each setter stages its value on the
 * single Editor created in the constructor and then calls commit(), which writes to disk on the
 * calling thread. Separate instances all read and write the same file.
 */
package com.sydanex.weatherradarforecast.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.sydanex.weatherradarforecast.R;

public class AppPreference {
    private SharedPreferences sp;
    /**
     * One Editor serves every setter, so each commit() also writes anything else already staged on
     * it; commit() returns a success flag that the setters ignore.
     */
    private SharedPreferences.Editor ed;
    /**
     * These key strings name the stored entries; if one is renamed, values saved under the old key
     * are no longer read and the getter returns its default.
     */
    private String LATITUDE = "latitude";
    private String LONGITUDE = "longitude";
    private String CITY = "city";
    private String OVERLAY_NUMBER = "overlay_number";
    private String OVERLAY_TEXT = "overlay_text";
    private String COUNTRY_NAME = "country";
    private String COUNTRY_CODE = "country_code";
    private String DATA_POSITIONS = "data_positions";
    /**
     * Kept so the unit and overlay-text getters can look up their default strings from resources
     * on every call, which means those defaults follow the resources of the current configuration.
     */
    private Context context;

    public AppPreference(Context context) {
        sp = context.getSharedPreferences("weatherradarforecast", Context.MODE_PRIVATE);
        ed = sp.edit();
        this.context = context;
    }

    /**
     * Returns true until setFirstTimeUser stores a value, so a fresh install or cleared app data
     * counts as a first-time user.
     */
    public boolean isFirstTimeUser() {
        return sp.getBoolean("first_time_user", true);
    }

    public void setFirstTimeUser(boolean result) {
        ed.putBoolean("first_time_user", result);
        ed.commit();
    }

    /**
     * Coordinates are stored as strings, and an empty string means none has been saved; parsing ""
     * as a number throws, so callers have to check for that case.
     */
    public String getLatitude() {
        return sp.getString(LATITUDE, "");
    }

    public void setLatitude(String result) {
        ed.putString(LATITUDE, result);
        ed.commit();
    }

    public String getLongitude() {
        return sp.getString(LONGITUDE, "");
    }

    public void setLongitude(String result) {
        ed.putString(LONGITUDE, result);
        ed.commit();
    }


    public String getCity() {
        return sp.getString(CITY, "");
    }

    public void setCity(String result) {
        ed.putString(CITY, result);
        ed.commit();
    }

    public String getCountry() {
        return sp.getString(COUNTRY_NAME, "");
    }

    public void setCountry(String result) {
        ed.putString(COUNTRY_NAME, result);
        ed.commit();
    }

    /**
     * Returns whatever string was last stored; with nothing stored it returns the text of
     * R.string.measure_c, so a comparison against that resource also matches the default case.
     */
    public String getUnitOfTemperature() {
        return sp.getString("unit_of_temperature", context.getString(R.string.measure_c));
    }

    public void setUnitOfTemperature(String result) {
        ed.putString("unit_of_temperature", result);
        ed.commit();
    }

    public String getUnitOfWindSpeed() {
        return sp.getString("unit_of_wind_speed", context.getString(R.string.measure_ms));
    }

    public void setUnitOfWindSpeed(String result) {
        ed.putString("unit_of_wind_speed", result);
        ed.commit();
    }

    public String getUnitOfPressure() {
        return sp.getString("unit_of_pressure", context.getString(R.string.measure_mm));
    }

    public void setUnitOfPressure(String result) {
        ed.putString("unit_of_pressure", result);
        ed.commit();
    }

    /**
     * Returns 1 until an overlay number is saved; the number and the text stored by setOverlayText
     * are separate keys, and nothing here keeps them consistent.
     */
    public int getOverlayNumber() {
        return sp.getInt(OVERLAY_NUMBER, 1);
    }

    public void setOverlayNumber(int result) {
        ed.putInt(OVERLAY_NUMBER, result);
        ed.commit();
    }

    public String getOverlayText() {
        return sp.getString(OVERLAY_TEXT, context.getString(R.string.lbl_selected_wind));
    }

    public void setOverlayText(String result) {
        ed.putString(OVERLAY_TEXT, result);
        ed.commit();
    }

    /**
     * Returns "IN" until a code is saved, unlike the other location fields, which fall back to an
     * empty string.
     */
    public String getCountryCode(){
        return sp.getString(COUNTRY_CODE, "IN");
    }
    public void setCountryCode(String result){
        ed.putString(COUNTRY_CODE, result);
        ed.commit();
    }

    /**
     * The positions are held as one comma-separated string, and the default lists 1 through 8 in
     * ascending order; any parsing or checking of a saved string is left to the caller.
     */
    public String getDataPositions(){
        return sp.getString(DATA_POSITIONS,"1,2,3,4,5,6,7,8");
    }

    public void setDataPositions(String result){
        ed.putString(DATA_POSITIONS, result);
        ed.commit();
    }

    //notification data
    public boolean isNotifyThunder() {
        // Every notification flag defaults to false, so no category is enabled until its setter
        // stores true.
        return sp.getBoolean("notify_thunder", false);
    }

    public void setNotifyThunder(boolean result) {
        ed.putBoolean("notify_thunder", result);
        ed.commit();
    }

    public boolean isNotifyDrizzle() {
        return sp.getBoolean("notify_drizzle", false);
    }

    public void setNotifyDrizzle(boolean result) {
        ed.putBoolean("notify_drizzle", result);
        ed.commit();
    }

    public boolean isNotifyRain() {
        return sp.getBoolean("notify_rain", false);
    }

    public void setNotifyRain(boolean result) {
        ed.putBoolean("notify_rain", result);
        ed.commit();
    }

    public boolean isNotifyAtmosphere() {
        return sp.getBoolean("notify_atmosphere", false);
    }

    public void setNotifyAtmosphere(boolean result) {
        ed.putBoolean("notify_atmosphere", result);
        ed.commit();
    }

    public boolean isNotifyWinter() {
        return sp.getBoolean("notify_winter", false);
    }

    public void setNotifyWinter(boolean result) {
        ed.putBoolean("notify_winter", result);
        ed.commit();
    }

    public boolean isNotifyOther() {
        return sp.getBoolean("notify_other", false);
    }

    public void setNotifyOther(boolean result) {
        ed.putBoolean("notify_other", result);
        ed.commit();
    }

    //auto lock data
    public int getAutoLockTime() {
        // Defaults to ten minutes until a value is set.
        return sp.getInt("auto_lock_time", Constants.AUTO_LOCK_10_MINUTES);
    }

    /**
     * Accepts any int without checking it; the only fallback is the default in the getter above.
     */
    public void setAutoLockTime(int result) {
        ed.putInt("auto_lock_time", result);
        ed.commit();
    }

    public boolean isAutoLockPluggedIn() {
        return sp.getBoolean("auto_lock_plugged_in", false);
    }

    public void setAutoLockPluggedIn(boolean result) {
        ed.putBoolean("auto_lock_plugged_in", result);
        ed.commit();
    }

    public boolean isAutoLockOnBattery() {
        return sp.getBoolean("auto_lock_on_battery", false);
    }

    public void setAutoLockOnBattery(boolean result) {
        ed.putBoolean("auto_lock_on_battery", result);
        ed.commit();
    }

    /**
     * Returns false, and the price below returns an empty string, until their setters store
     * values.
     */
    public boolean isSubscribed() {
        return sp.getBoolean("is_subscribed", false);
    }

    public void setSubscribed(boolean result) {
        ed.putBoolean("is_subscribed", result);
        ed.commit();
    }

    public String getSubscriptionPrice(){
        return sp.getString("subscription_price", "");
    }
    public void setSubscriptionPrice(String result){
        ed.putString("subscription_price", result);
        ed.commit();
    }
    /**
     * These counters start at 0 and are stored as plain ints; raising one takes a get followed by
     * a set, two separate steps with no locking between them.
     */
    public int getCount() {
        return sp.getInt("count", 0);
    }

    public void setCount(int result) {
        ed.putInt("count", result);
        ed.commit();
    }

    public int getDisplayAdCount() {
        return sp.getInt("display_ad_count", 0);
    }

    public void setDisplayAdCount(int result) {
        ed.putInt("display_ad_count", result);
        ed.commit();
    }

    public int getGPSCurrLocationAdCount() {
        return sp.getInt("gps_curr_ad_count", 0);
    }

    public void setGPSCurrLocationAdCount(int result) {
        ed.putInt("gps_curr_ad_count", result);
        ed.commit();
    }

    public int getZoomAdCount() {
        return sp.getInt("zoom_ad_count", 0);
    }

    public void setZoomAdCount(int result) {
        ed.putInt("zoom_ad_count", result);
        ed.commit();
    }

    public int getCityWeatherDetailAdCount() {
        return sp.getInt("city_weather_ad_count", 0);
    }

    public void setCityWeatherDetailAdCount(int result) {
        ed.putInt("city_weather_ad_count", result);
        ed.commit();
    }

    public boolean isAllowPermission(){
        return sp.getBoolean("is_allow_permission",false);
    }

    public void setAllowPermission(boolean result){
        ed.putBoolean("is_allow_permission", result);
        ed.commit();
    }

    /**
     * Returns false until setValidCity(true) has been committed, so a city counts as valid only
     * after that call.
     */
    public boolean isValidCity(){
        return sp.getBoolean("is_valid_city",false);
    }

    public void setValidCity(boolean result){
        ed.putBoolean("is_valid_city", result);
        ed.commit();
    }

}
