package com.sydanex.weatherradarforecast.common;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.sydanex.weatherradarforecast.R;
import com.sydanex.weatherradarforecast.widget.AppWidget;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helpers shared by the screens and the widget. The weather service answers in Kelvin, hPa and
 * m/s; the return* methods give those values in the units stored in AppPreference.
 */
public class CommonFunctions {
    /**
     * One pending "clear the keep-screen-on flag" run for the whole app, so every call of
     * keepScreenOn restarts the auto-lock time.
     */
    private static Handler screenHandler;
    private static Runnable screenOffRunnable;

    public static String returnCurrSelectedTemperatureValue(String kelvin, Context context) {
        double celsius = Double.parseDouble(kelvin) - 273.15;
        return String.valueOf(Math.round(fromCelsius(celsius, context)));
    }

    public static String returnCurrSelectedTemperatureUnit(Context context) {
        return new AppPreference(context).getUnitOfTemperature();
    }

    public static String returnCurrSelectedPressureValue(String hpa, Context context) {
        double value = Double.parseDouble(hpa);
        String unit = new AppPreference(context).getUnitOfPressure();
        if (unit.equals(context.getString(R.string.measure_inches)))
            return String.format(Locale.ROOT, "%.2f", value * 0.02953);
        if (unit.equals(context.getString(R.string.measure_mm)))
            value = value * 0.750062;
        return String.valueOf(Math.round(value));
    }

    public static String returnCurrSelectedPressureUnit(Context context) {
        return " " + new AppPreference(context).getUnitOfPressure();
    }

    public static String returnCurrSelectedWindSpeedValue(String metresPerSecond, Context context) {
        double value = Double.parseDouble(metresPerSecond);
        String unit = new AppPreference(context).getUnitOfWindSpeed();
        if (unit.equals(context.getString(R.string.measure_mh)))
            value = value * 2.23694;
        else if (unit.equals(context.getString(R.string.measure_kmh)))
            value = value * 3.6;
        return String.format(Locale.ROOT, "%.1f", value);
    }

    public static String returnCurrSelectedWindSpeedUnit(Context context) {
        return " " + new AppPreference(context).getUnitOfWindSpeed();
    }

    private static boolean isFahrenheit(Context context) {
        return new AppPreference(context).getUnitOfTemperature().equals(context.getString(R.string.measure_f));
    }

    private static double fromCelsius(double celsius, Context context) {
        return isFahrenheit(context) ? celsius * 9 / 5 + 32 : celsius;
    }

    private static double toCelsius(String temperature, Context context) {
        double value = Double.parseDouble(temperature);
        return isFahrenheit(context) ? (value - 32) * 5 / 9 : value;
    }

    /**
     * Feels-like temperature: the heat index of the National Weather Service (its simple formula,
     * and the Rothfusz regression from 80 °F up), in the stored unit.
     */
    public static String heatIndexCal(String temperature, String humidity, Context context) {
        double t = toCelsius(temperature, context) * 9 / 5 + 32;
        double rh = Double.parseDouble(humidity);
        double hi = 0.5 * (t + 61.0 + (t - 68.0) * 1.2 + rh * 0.094);
        if ((hi + t) / 2 >= 80) {
            hi = -42.379 + 2.04901523 * t + 10.14333127 * rh - 0.22475541 * t * rh - 0.00683783 * t * t
                    - 0.05481717 * rh * rh + 0.00122874 * t * t * rh + 0.00085282 * t * rh * rh
                    - 0.00000199 * t * t * rh * rh;
        }
        return String.valueOf(Math.round(fromCelsius((hi - 32) * 5 / 9, context)));
    }

    /**
     * Dew point by the Magnus formula, in the stored unit.
     */
    public static String calculateDewPoint(String temperature, String humidity, Context context) {
        double t = toCelsius(temperature, context);
        double gamma = Math.log(Double.parseDouble(humidity) / 100) + 17.62 * t / (243.12 + t);
        return String.valueOf(Math.round(fromCelsius(243.12 * gamma / (17.62 - gamma), context)));
    }

    private static String formatDate(int dt, String pattern, TimeZone timeZone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(timeZone);
        return format.format(new Date(dt * 1000L));
    }

    /**
     * The UTC day of dt as "yyyy-MM-dd", the prefix of the forecast's dt_txt values.
     */
    public static String convertDateToFormat(int dt) {
        return formatDate(dt, "yyyy-MM-dd", TimeZone.getTimeZone("UTC"));
    }

    // Clock time, for sunrise and sunset
    public static String convertDateToFormat1(int dt) {
        return formatDate(dt, "hh:mm a", TimeZone.getDefault());
    }

    // Hour of a 24-hour strip entry
    public static String convertDateToFormat2(int dt) {
        return formatDate(dt, "HH:mm", TimeZone.getDefault());
    }

    // Day label of a forecast row
    public static String convertDateToFormat3(int dt) {
        return formatDate(dt, "EEE, dd MMM", TimeZone.getDefault());
    }

    public static String getEveryFirstCharCapital(String text) {
        StringBuilder builder = new StringBuilder();
        for (String word : text.split(" ")) {
            if (builder.length() > 0)
                builder.append(" ");
            if (word.length() > 0)
                builder.append(word.substring(0, 1).toUpperCase(Locale.getDefault())).append(word.substring(1));
        }
        return builder.toString();
    }

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    public static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        StringBuilder builder = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            builder.append(line).append("\n");
        }
        reader.close();
        return builder.toString();
    }

    public static Typeface getFontFromAssets(Context context, String path) {
        try {
            return Typeface.createFromAsset(context.getAssets(), path);
        } catch (Exception e) {
            e.printStackTrace();
            return Typeface.DEFAULT;
        }
    }

    public static void HideKeyboard(Context context, View view) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void Snackbar(String message, View view) {
        try {
            android.support.design.widget.Snackbar.make(view, message, android.support.design.widget.Snackbar.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openViewWithAnimation(View view, int duration) {
        try {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
            view.animate().alpha(1f).setDuration(duration);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void closeViewWithAnimation(final View view, int duration) {
        try {
            view.animate().alpha(0f).setDuration(duration).withEndAction(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.GONE);
                    view.setAlpha(1f);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void rotateImageView(ImageView imageView, float angle, int drawable) {
        try {
            imageView.setImageResource(drawable);
            imageView.animate().rotation(angle).setDuration(300);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new, empty file named prefix + time + extension, in the app's external files folder or,
     * when external is false or that folder is missing, in its internal one.
     */
    public static File createFileName(Context context, String prefix, String extension, boolean external) throws Exception {
        File folder = external ? context.getExternalFilesDir(null) : null;
        if (folder == null)
            folder = context.getFilesDir();
        folder.mkdirs();
        return File.createTempFile(prefix + "_" + System.currentTimeMillis(), extension, folder);
    }

    public static AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Overlay numbers 1 to 7 in the settings' row order; the key goes into the radar URL.
     */
    public static String getOverLayFromSelectedNumber(Context context, int number) {
        switch (number) {
            case 2:
                return context.getString(R.string.lbl_selected_rain);
            case 3:
                return context.getString(R.string.lbl_selected_snow);
            case 4:
                return context.getString(R.string.lbl_selected_temperature);
            case 5:
                return context.getString(R.string.lbl_selected_pressure);
            case 6:
                return context.getString(R.string.lbl_selected_clouds);
            case 7:
                return context.getString(R.string.lbl_selected_waves);
            default:
                return context.getString(R.string.lbl_selected_wind);
        }
    }

    public static void updateWidgetData(Context context) {
        try {
            int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, AppWidget.class));
            Intent intent = new Intent(context, AppWidget.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the screen on while the auto-lock switch for the current battery state (plugged in or
     * on battery) is on, and lets it go after the auto-lock time without another call.
     */
    public void keepScreenOn(final Activity activity) {
        AppPreference appPrefs = new AppPreference(activity);
        Intent battery = activity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        boolean plugged = battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
        if (screenHandler == null || screenHandler.getLooper() != Looper.getMainLooper())
            screenHandler = new Handler(Looper.getMainLooper());
        if (screenOffRunnable != null)
            screenHandler.removeCallbacks(screenOffRunnable);
        screenOffRunnable = new Runnable() {
            @Override
            public void run() {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        };
        if (plugged ? appPrefs.isAutoLockPluggedIn() : appPrefs.isAutoLockOnBattery()) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            screenHandler.postDelayed(screenOffRunnable, appPrefs.getAutoLockTime() * 1000L);
        } else {
            screenOffRunnable.run();
        }
    }
}
