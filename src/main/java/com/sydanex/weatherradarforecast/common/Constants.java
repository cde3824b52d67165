package com.sydanex.weatherradarforecast.common;

public class Constants {
    // Font files under src/main/assets
    public static final String OPENSANS_REGULAR = "fonts/OpenSans-Regular.ttf";
    public static final String OPENSANS_SEMIBOLD = "fonts/OpenSans-Semibold.ttf";

    // Placeholders: no real key ships with the app; the services here are the local stand-ins
    public static final String OPEN_WEATHER_APPID = "local-placeholder-appid";
    public static final String ADMOB_INTERSTITIAL_ID = "local-placeholder-interstitial";

    // Auto-lock times in seconds, as AppPreference stores them
    public static final int AUTO_LOCK_10_MINUTES = 600;
    public static final int AUTO_LOCK_15_MINUTES = 900;
    public static final int AUTO_LOCK_30_MINUTES = 1800;
    public static final int AUTO_LOCK_1_HOUR = 3600;
}
