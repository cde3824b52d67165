package com.sydanex.weatherradarforecast.Objects;

/**
 * A place found by the geocoding service or saved in the locations table.
 */
public class LocationPlace {
    private String id;
    private String city;
    private String country_name;
    private String country_code;
    private String full_place_name;
    private String city_lat;
    private String city_long;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry_name() {
        return country_name;
    }

    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getFull_place_name() {
        return full_place_name;
    }

    public void setFull_place_name(String full_place_name) {
        this.full_place_name = full_place_name;
    }

    public String getCity_lat() {
        return city_lat;
    }

    public void setCity_lat(String city_lat) {
        this.city_lat = city_lat;
    }

    public String getCity_long() {
        return city_long;
    }

    public void setCity_long(String city_long) {
        this.city_long = city_long;
    }
}
