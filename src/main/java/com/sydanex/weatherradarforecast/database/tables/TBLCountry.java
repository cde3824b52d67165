/*
 * Plain holder for one country row: setters fill it and getters read back the name and the
 * position, which is kept as the two strings lat and lng with no number parsing.
 */
package com.sydanex.weatherradarforecast.database.tables;

/**
 * One row of the countries table of the Weather.db asset.
 */
public class TBLCountry {
    private String country_code;
    private String country_name;
    private String lat;
    private String lng;

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getCountry_name() {
        return country_name;
    }

    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }
}
