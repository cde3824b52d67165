/*
 * Shows the current weather and a multi-day forecast for the city stored in preferences, and
 * schedules alerts for forecast entries whose conditions the user opted into. onCreate shows a
 * progress dialog, starts AsyncGetCityDetail, then binds views and fills the icon and alert lookup
 * maps. That task's onPostExecute parses the current reading into objWeatherDetail and starts
 * AsyncGetCity5DaysForecastDetail. The second task fills arrWeatherList, schedules matching
 * alerts, and calls init, which builds the hourly strip, the per-day rows and the six-slot panels.
 * Any parse or network failure goes to displayErrorDialog, which closes the activity once the user
 * confirms.
 */
package com.sydanex.weatherradarforecast;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sydanex.weatherradarforecast.Objects.WeatherDetail;
import com.sydanex.weatherradarforecast.common.AppPreference;
import com.sydanex.weatherradarforecast.common.CommonFunctions;
import com.sydanex.weatherradarforecast.common.Constants;
import com.sydanex.weatherradarforecast.util.notify.AlarmReceiver;
import com.sydanex.weatherradarforecast.util.notify.NotificationScheduler;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Its state is filled in a fixed order: maps and views in onCreate, objWeatherDetail by the first
 * task, arrWeatherList by the second, and views by init only after both tasks are done.
 */
public class ActivityCityWeatherDetails extends AppCompatActivity {

    /**
     * img_1 to img_6, tv_lbl1 to tv_lbl6 and tv_value1 to tv_value6 make six header slots; setData
     * fills each one with the metric picked for it by the saved data positions.
     */
    private ImageView img_1, img_2, img_3, img_4, img_5, img_6, img_main_weather;
    private LinearLayout ll_24_hour;
    private LinearLayout ll_5_days;
    private LinearLayout ll_precipitation;
    private TextView tv_lbl1, tv_lbl2, tv_lbl3, tv_lbl4, tv_lbl5, tv_lbl6;
    private TextView tv_value1, tv_value2, tv_value3, tv_value4, tv_value5, tv_value6;
    private TextView tv_celcius;
    private TextView tv_weather_text;
    private TextView tv_max_temp;
    private TextView tv_min_temp;

    private ScrollView scrl_city_weather;

    /**
     * Shown by each task's onPreExecute; it is dismissed either by init once the views are built
     * or by displayErrorDialog.
     */
    private ProgressDialog prDialog;

    private AppPreference appPrefs;
    private Toolbar toolbar;
    private Typeface typefaceBold;

    private Typeface typefaceRegular;

    /**
     * Reset to null in its own onPostExecute, so the null check before execute lets a later run
     * start it again.
     */
    private AsyncGetCity5DaysForecastDetail objAsyncGetCity5DaysForecastDetail = null;
    /**
     * Every parsed forecast entry in response order; init reads it for the hourly strip, the day
     * grouping and today's range.
     */
    private ArrayList<WeatherDetail> arrWeatherList = new ArrayList<>();
    /**
     * The current reading from the first request; setData also reads its sunrise and sunset for
     * the forecast rows.
     */
    private WeatherDetail objWeatherDetail = new WeatherDetail();
    private AsyncGetCityDetail objAsyncGetCityDetail = null;
    /**
     * Maps each icon code from a response's "icon" field to a bundled drawable; init looks up
     * every icon here.
     */
    private Map<String, Integer> map = new HashMap<>();
    /**
     * Maps a raw, lower-case forecast description to an alert title; it only holds the groups the
     * user enabled in preferences.
     */
    private Map<String, String> mapNotifyTitleContent = new HashMap<>();
    TextView tv_lbl_5_days_forecast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The layout must be set before setToolbar and find_view_by_id, because both look up
            // views in it.
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_city_weather_detail);
            appPrefs = new AppPreference(getContext());
            // Adds one to the stored display-ad count each time this screen is created.
            appPrefs.setDisplayAdCount(appPrefs.getDisplayAdCount() + 1);
            this.typefaceBold = CommonFunctions.getFontFromAssets(getContext(), Constants.OPENSANS_SEMIBOLD);
            this.typefaceRegular = CommonFunctions.getFontFromAssets(getContext(), Constants.OPENSANS_REGULAR);
            setToolbar();
            // The dialog has to exist before execute, because AsyncTask.execute runs onPreExecute
            // straight away on this thread, and that method shows it.
            prDialog = new ProgressDialog(getContext());
            prDialog.setMessage("Please wait ...");
            // fetch current city only... and all 5 day forecast
            if (CommonFunctions.isConnectingToInternet(getContext())) {
                if (objAsyncGetCityDetail == null) {
                    // Only the current-weather task starts here; its successful onPostExecute
                    // starts the forecast task, so both requests run one after the other.
                    objAsyncGetCityDetail = new AsyncGetCityDetail();
                    objAsyncGetCityDetail.execute();
                }
            } else {
                // The snackbar is attached to a view from the layout set above, and finish ends
                // the screen without making any request.
                CommonFunctions.Snackbar(getString(R.string.err_no_internet_connection), findViewById(R.id.tv_celcius));
                finish();
            }
            // These calls run synchronously, before any onPostExecute can run on the main thread,
            // so the views and both maps are ready when the results arrive.
            find_view_by_id();
            setWatherMainImage();
            setNotifyTitleContent();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keys must equal the raw description text from the response; the forecast task looks it up
     * before capitalising it. A group is added only when its preference is on, so with every group
     * off the map stays empty and no alert is scheduled.
     */
    private void setNotifyTitleContent() {
        try {
            if (appPrefs.isNotifyThunder()) {
                mapNotifyTitleContent.put("thunderstorm with heavy rain", "Thunder");
                mapNotifyTitleContent.put("thunderstorm with heavy drizzle", "Thunder");
                mapNotifyTitleContent.put("heavy thunderstorm", "Thunder");
                mapNotifyTitleContent.put("tornado", "tornado");
            }
            if (appPrefs.isNotifyDrizzle()) {
                mapNotifyTitleContent.put("heavy intensity drizzle", "Drizzle");
                mapNotifyTitleContent.put("heavy intensity drizzle rain", "Drizzle");
                mapNotifyTitleContent.put("heavy shower rain and drizzle", "Drizzle");
            }
            if (appPrefs.isNotifyRain()) {
                mapNotifyTitleContent.put("heavy intensity rain", "Rain");
                mapNotifyTitleContent.put("very heavy rain", "Rain");
                mapNotifyTitleContent.put("extreme rain", "Rain");
                mapNotifyTitleContent.put("heavy intensity shower rain", "Rain");
            }
            if (appPrefs.isNotifyAtmosphere()) {
                mapNotifyTitleContent.put("mist", "Atmosphere");
                mapNotifyTitleContent.put("smoke", "Atmosphere");
                mapNotifyTitleContent.put("haze", "Atmosphere");
                mapNotifyTitleContent.put("sand, dust whirls", "Atmosphere");
                mapNotifyTitleContent.put("fog", "Atmosphere");
                mapNotifyTitleContent.put("sand", "Atmosphere");
                mapNotifyTitleContent.put("dust", "Atmosphere");
                mapNotifyTitleContent.put("volcanic ash", "Atmosphere");
                mapNotifyTitleContent.put("squalls", "Atmosphere");
            }
            if (appPrefs.isNotifyWinter()) {
                mapNotifyTitleContent.put("heavy snow", "Snow");
                mapNotifyTitleContent.put("rain and snow", "Snow");
                mapNotifyTitleContent.put("heavy shower snow", "Snow");
            }
            if (appPrefs.isNotifyOther()) {
                mapNotifyTitleContent.put("scattered clouds", "Clouds");
                mapNotifyTitleContent.put("overcast clouds", "Clouds");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the toolbar title to empty so that only the custom title view, which shows the saved
     * city, appears; the navigation icon finishes the activity.
     */
    private void setToolbar() {
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("");
            TextView tv_toolbar_title = toolbar.findViewById(R.id.tv_toolbar_title);
            tv_toolbar_title.setText(appPrefs.getCity());
            tv_toolbar_title.setTypeface(this.typefaceBold);
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish(); // close the activity
                }
            });
        }
    }

    /**
     * Caches the header, slot and container views and applies the regular font to the static
     * section labels; init relies on these fields being set.
     */
    private void find_view_by_id() {
        try {
            tv_celcius = findViewById(R.id.tv_celcius);
            tv_celcius.setTypeface(typefaceRegular);
            tv_weather_text = findViewById(R.id.tv_weather_text);
            tv_weather_text.setTypeface(typefaceRegular);
            tv_max_temp = findViewById(R.id.tv_max_temp);
            tv_max_temp.setTypeface(typefaceRegular);
            tv_min_temp = findViewById(R.id.tv_min_temp);
            tv_min_temp.setTypeface(typefaceRegular);
            tv_lbl1 = findViewById(R.id.tv_city_weather_lbl1);
            tv_lbl2 = findViewById(R.id.tv_city_weather_lbl2);
            tv_lbl3 = findViewById(R.id.tv_city_weather_lbl3);
            tv_lbl4 = findViewById(R.id.tv_city_weather_lbl4);
            tv_lbl5 = findViewById(R.id.tv_city_weather_lbl5);
            tv_lbl6 = findViewById(R.id.tv_city_weather_lbl6);
            tv_value1 = findViewById(R.id.tv_city_weather_value1);
            tv_value2 = findViewById(R.id.tv_city_weather_value2);
            tv_value3 = findViewById(R.id.tv_city_weather_value3);
            tv_value4 = findViewById(R.id.tv_city_weather_value4);
            tv_value5 = findViewById(R.id.tv_city_weather_value5);
            tv_value6 = findViewById(R.id.tv_city_weather_value6);
            img_1 = findViewById(R.id.img_city_weather_1);
            img_2 = findViewById(R.id.img_city_weather_2);
            img_3 = findViewById(R.id.img_city_weather_3);
            img_4 = findViewById(R.id.img_city_weather_4);
            img_5 = findViewById(R.id.img_city_weather_5);
            img_6 = findViewById(R.id.img_city_weather_6);
            img_main_weather = findViewById(R.id.img_weather);
            ll_24_hour = findViewById(R.id.ll_city_weather_24_hour);
            ll_5_days = findViewById(R.id.ll_city_weather_5_days_forecast);
            ll_precipitation = findViewById(R.id.ll_city_weather_precipitation);
            scrl_city_weather = findViewById(R.id.scrl_city_weather);

            // set font
            tv_lbl_5_days_forecast = findViewById(R.id.tv_lbl_city_weather_5_day_forecast);
            tv_lbl_5_days_forecast.setTypeface(typefaceRegular);
            TextView tv_lbl_city_weather_24_hour = findViewById(R.id.tv_lbl_city_weather_24_hour);
            tv_lbl_city_weather_24_hour.setTypeface(typefaceRegular);
            TextView tv_lbl_city_weather_reports_weather = findViewById(R.id.tv_lbl_city_weather_reports_weather);
            tv_lbl_city_weather_reports_weather.setTypeface(typefaceRegular);
            TextView tv_lbl_report_weather_clear = findViewById(R.id.tv_lbl_report_weather_clear);
            tv_lbl_report_weather_clear.setTypeface(typefaceRegular);
            TextView tv_lbl_report_weather_partly_cloud = findViewById(R.id.tv_lbl_report_weather_partly_cloud);
            tv_lbl_report_weather_partly_cloud.setTypeface(typefaceRegular);
            TextView tv_lbl_report_weather_clouds = findViewById(R.id.tv_lbl_report_weather_clouds);
            tv_lbl_report_weather_clouds.setTypeface(typefaceRegular);
            TextView tv_lbl_report_weather_overcast = findViewById(R.id.tv_lbl_report_weather_overcast);
            tv_lbl_report_weather_overcast.setTypeface(typefaceRegular);
            TextView tv_lbl_precipitation_none = findViewById(R.id.tv_lbl_precipitation_none);
            tv_lbl_precipitation_none.setTypeface(typefaceRegular);
            TextView tv_lbl_precipitation_mist = findViewById(R.id.tv_lbl_precipitation_mist);
            tv_lbl_precipitation_mist.setTypeface(typefaceRegular);
            TextView tv_lbl_precipitation_rain = findViewById(R.id.tv_lbl_precipitation_rain);
            tv_lbl_precipitation_rain.setTypeface(typefaceRegular);
            TextView tv_lbl_precipitation_shower = findViewById(R.id.tv_lbl_precipitation_shower);
            tv_lbl_precipitation_shower.setTypeface(typefaceRegular);
            TextView tv_lbl_precipitation_snow = findViewById(R.id.tv_lbl_precipitation_snow);
            tv_lbl_precipitation_snow.setTypeface(typefaceRegular);
            TextView tv_lbl_precipitation_t_storm = findViewById(R.id.tv_lbl_precipitation_t_storm);
            tv_lbl_precipitation_t_storm.setTypeface(typefaceRegular);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called once, when the forecast list is non-empty. It fills the header from objWeatherDetail,
     * adds at most eight hourly views, groups the entries into one row per calendar day, and sets
     * today's max and min. Any exception, such as a number that fails to parse, shows the error
     * dialog.
     */
    private void init() {
        try {

            int count = 0;
            ArrayList<WeatherDetail> arrWeatherListTemp = new ArrayList<>();
            // Temperatures were already converted to the chosen unit while parsing, so only the
            // unit suffix is added here.
            tv_celcius.setText(objWeatherDetail.getTemp() + CommonFunctions.returnCurrSelectedTemperatureUnit(getContext()));
            tv_weather_text.setText(objWeatherDetail.getWeather_description());
            if (objWeatherDetail.getIcon() != null && objWeatherDetail.getIcon().length() > 0) {
                img_main_weather.setImageResource(map.get(objWeatherDetail.getIcon()));
            }
            // prev_date is the day key of the group being built; max and min are that group's
            // running extremes.
            String prev_date = "";
            float max = 0, min = 0;
            // Today's range starts at the current temperature, so with no forecast entry for today
            // the labels show that one value as both max and min.
            float overall_max = Float.parseFloat(objWeatherDetail.getTemp()), overall_min = overall_max;
            int days_counter = 0, first_row = 0;
            for (int i = 0; i < arrWeatherList.size(); i++) {
                final WeatherDetail weatherDetail = arrWeatherList.get(i);
                // check current day for overall max and min temperature
                if (weatherDetail.getDt_in_format().startsWith(objWeatherDetail.getDt_in_format())) {
                    // Any forecast entry on the current day sets first_row to 1, which makes the
                    // day-row loop skip the first group because the header already covers today.
                    first_row = 1;
                    // The i == 0 test lets the first entry replace the seed with its own max, even
                    // when that max is below the current temperature; later entries only raise it.
                    if (i == 0 || Float.parseFloat(weatherDetail.getTemp_max()) > overall_max) {
                        overall_max = Float.parseFloat(weatherDetail.getTemp_max());
                    }
                    // The same reset applies to the minimum, but only when the very first entry
                    // falls on today; after that only lower values replace it.
                    if (i == 0) {
                        overall_min = Float.parseFloat(weatherDetail.getTemp_min());
                    }
                    if (Float.parseFloat(weatherDetail.getTemp_min()) < overall_min) {
                        overall_min = Float.parseFloat(weatherDetail.getTemp_min());
                    }
                }
                // Only the first eight forecast entries become hourly views, in list order,
                // whatever their dates.
                if (count < 8) {
                    View view_hour = LayoutInflater.from(getContext()).inflate(R.layout.inflate_24_hour, null, false);
                    ImageView img_inflate_weather = view_hour.findViewById(R.id.img_inflate_weather);
                    if (weatherDetail.getIcon() != null && weatherDetail.getIcon().length() > 0) {
                        img_inflate_weather.setImageResource(map.get(weatherDetail.getIcon()));
                    }
                    TextView tv_inflate_time = view_hour.findViewById(R.id.tv_inflate_time);
                    tv_inflate_time.setTypeface(typefaceRegular);
                    // dt is read as an int of epoch seconds and formatted by convertDateToFormat2
                    // for the time label.
                    tv_inflate_time.setText(CommonFunctions.convertDateToFormat2(Integer.parseInt(weatherDetail.getDt())));
                    TextView tv_inflate_degree = view_hour.findViewById(R.id.tv_inflate_degree);
                    tv_inflate_degree.setTypeface(typefaceRegular);
                    tv_inflate_degree.setText(weatherDetail.getTemp() + CommonFunctions.returnCurrSelectedTemperatureUnit(getContext()));
                    TextView tv_inflate_precipitation = view_hour.findViewById(R.id.tv_inflate_precipitation);
                    tv_inflate_precipitation.setTypeface(typefaceRegular);
                    // A missing rain value shows as 0; otherwise it is rounded to whole
                    // millimetres, so "2.6" becomes 3.
                    if (weatherDetail.getRain_3h() != null && weatherDetail.getRain_3h().length() > 0) {
                        tv_inflate_precipitation.setText(Math.round(Double.parseDouble(weatherDetail.getRain_3h())) + " " + getString(R.string.measure_mm));
                    } else {
                        tv_inflate_precipitation.setText("0" + " " + getString(R.string.measure_mm));
                    }
                    count++;
                    this.ll_24_hour.addView(view_hour);
                }
                // The day key is the text before the first space of dt_txt, meaning the date part
                // of a "date time" string.
                String from_date = weatherDetail.getDt_in_format().split(" ")[0];
                // The first entry opens group 0. The entry object is shared with arrWeatherList,
                // so its display date is replaced by convertDateToFormat3 output and its max and
                // min are overwritten in place.
                if (prev_date.length() == 0) {
                    prev_date = from_date;
                    arrWeatherListTemp.add(weatherDetail);
                    arrWeatherListTemp.get(days_counter).setDt_in_format(CommonFunctions.convertDateToFormat3(Integer.parseInt(weatherDetail.getDt())));
                    arrWeatherListTemp.get(days_counter).setTemp_max(weatherDetail.getTemp_max());
                    arrWeatherListTemp.get(days_counter).setTemp_min(weatherDetail.getTemp_min());
                }
                // Seeds the running minimum from the first entry. The running max starts at 0 for
                // the first group and is not seeded.
                if (i == 0) {
                    min = Float.parseFloat(weatherDetail.getTemp_min());
                }
                // Folds an entry into the open group. For example, day A entries with max 20 and
                // 24 leave the group at max 24; a day B entry then opens group 1 with its own
                // values.
                if (prev_date.equals(from_date)) {
                    if (Float.parseFloat(weatherDetail.getTemp_max()) > max) {
                        max = Float.parseFloat(weatherDetail.getTemp_max());
                    }
                    if (Float.parseFloat(weatherDetail.getTemp_min()) < min) {
                        min = Float.parseFloat(weatherDetail.getTemp_min());
                    }
                    arrWeatherListTemp.get(days_counter).setTemp_max(String.valueOf(max));
                    arrWeatherListTemp.get(days_counter).setTemp_min(String.valueOf(min));
                }
                // A new day key closes the previous group. The running extremes restart from this
                // entry, which is added as the new group's representative, so its icon and
                // description are shown for that day.
                if (!prev_date.equals(from_date)) {
                    days_counter++;
                    max = Float.parseFloat(weatherDetail.getTemp_max());
                    min = Float.parseFloat(weatherDetail.getTemp_min());
                    prev_date = from_date;
                    // days_counter always equals the index of the last added group, so
                    // get(days_counter) addresses the group that is open.
                    arrWeatherListTemp.add(weatherDetail);
                    arrWeatherListTemp.get(days_counter).setDt_in_format(CommonFunctions.convertDateToFormat3(Integer.parseInt(weatherDetail.getDt())));
                    arrWeatherListTemp.get(days_counter).setTemp_max(weatherDetail.getTemp_max());
                    arrWeatherListTemp.get(days_counter).setTemp_min(weatherDetail.getTemp_min());
                }
            }

            // Starts at 1 when row 0 is the current day, which the header already shows; late in
            // the day the forecast starts tomorrow and row 0 is kept. The label below counts the
            // same way: six day groups with today give "5 Days Forecast". Each row's icon and
            // description come from the first entry of that day.
            for (int i = first_row; i < arrWeatherListTemp.size(); i++) {
                // Each row's date, icon and description come from the representative entry, while
                // its max and min are the aggregated day values written above.
                WeatherDetail weatherDetail = arrWeatherListTemp.get(i);
                // init 5 days forecast layout
                final View view_5_days = LayoutInflater.from(getContext()).inflate(R.layout.inflate_5_days_forecast, null, false);
                TextView tv_inflate_date = view_5_days.findViewById(R.id.tv_inflate_date);
                tv_inflate_date.setTypeface(typefaceRegular);
                // This is the convertDateToFormat3 text set during grouping, not the raw dt_txt.
                tv_inflate_date.setText(weatherDetail.getDt_in_format());
                ImageView img_inflate_weather_5_days = view_5_days.findViewById(R.id.img_inflate_weather_5_days);
                if (weatherDetail.getIcon() != null && weatherDetail.getIcon().length() > 0) {
                    img_inflate_weather_5_days.setImageResource(map.get(weatherDetail.getIcon()));
                }
                TextView tv_inflate_weather_text = view_5_days.findViewById(R.id.tv_inflate_weather_text);
                tv_inflate_weather_text.setTypeface(typefaceRegular);
                tv_inflate_weather_text.setText(weatherDetail.getWeather_description());
                final ImageView img_down_arrow = view_5_days.findViewById(R.id.img_city_weather_arrow);
                img_down_arrow.setImageResource(R.drawable.arrow_downs);
                TextView tv_inflate_max_temp = view_5_days.findViewById(R.id.tv_inflate_max_temp);
                tv_inflate_max_temp.setTypeface(typefaceRegular);
                tv_inflate_max_temp.setText(weatherDetail.getTemp_max() + CommonFunctions.returnCurrSelectedTemperatureUnit(getContext()));
                TextView tv_inflate_min_temp = view_5_days.findViewById(R.id.tv_inflate_min_temp);
                tv_inflate_min_temp.setTypeface(typefaceRegular);
                tv_inflate_min_temp.setText(weatherDetail.getTemp_min() + CommonFunctions.returnCurrSelectedTemperatureUnit(getContext()));
                final LinearLayout ll_inflate_open_sub = view_5_days.findViewById(R.id.ll_inflate_open_sub);
                // The tag holds the row state, "0" collapsed and "1" expanded; the listener reads
                // it on each tap to decide which way to toggle.
                ll_inflate_open_sub.setTag("0");
                ll_inflate_open_sub.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Expanding turns the arrow to 180 and opens the row's sub-panel;
                        // collapsing turns it back to 0 and closes the panel. Each listener
                        // captures its own row view and arrow, so rows toggle independently.
                        if (v.getTag().toString().equals("0")) {
                            CommonFunctions.rotateImageView(img_down_arrow, 180, R.drawable.arrow_downs);
                            CommonFunctions.openViewWithAnimation(view_5_days.findViewById(R.id.ll_inflate_sub), 0);
                            v.setTag("1");
                        } else {
                            v.setTag("0");
                            CommonFunctions.rotateImageView(img_down_arrow, 0, R.drawable.arrow_ups);
                            CommonFunctions.closeViewWithAnimation(view_5_days.findViewById(R.id.ll_inflate_sub), 0);
                        }
                    }
                });
                // The saved positions are a comma-separated list whose first six entries are
                // integers; each picks the setData case for one slot, so the rows use the same
                // slot layout as the header.
                String[] data_position = appPrefs.getDataPositions().split(",");
                int position = Integer.parseInt(data_position[0]);
                setData(position, (TextView) view_5_days.findViewById(R.id.tv_city_weather_lbl1), (TextView) view_5_days.findViewById(R.id.tv_city_weather_value1), (ImageView) view_5_days.findViewById(R.id.img_city_weather_1), weatherDetail);
                position = Integer.parseInt(data_position[1]);
                setData(position, (TextView) view_5_days.findViewById(R.id.tv_city_weather_lbl2), (TextView) view_5_days.findViewById(R.id.tv_city_weather_value2), (ImageView) view_5_days.findViewById(R.id.img_city_weather_2), weatherDetail);
                position = Integer.parseInt(data_position[2]);
                setData(position, (TextView) view_5_days.findViewById(R.id.tv_city_weather_lbl3), (TextView) view_5_days.findViewById(R.id.tv_city_weather_value3), (ImageView) view_5_days.findViewById(R.id.img_city_weather_3), weatherDetail);
                position = Integer.parseInt(data_position[3]);
                setData(position, (TextView) view_5_days.findViewById(R.id.tv_city_weather_lbl4), (TextView) view_5_days.findViewById(R.id.tv_city_weather_value4), (ImageView) view_5_days.findViewById(R.id.img_city_weather_4), weatherDetail);
                position = Integer.parseInt(data_position[4]);
                setData(position, (TextView) view_5_days.findViewById(R.id.tv_city_weather_lbl5), (TextView) view_5_days.findViewById(R.id.tv_city_weather_value5), (ImageView) view_5_days.findViewById(R.id.img_city_weather_5), weatherDetail);
                position = Integer.parseInt(data_position[5]);
                setData(position, (TextView) view_5_days.findViewById(R.id.tv_city_weather_lbl6), (TextView) view_5_days.findViewById(R.id.tv_city_weather_value6), (ImageView) view_5_days.findViewById(R.id.img_city_weather_6), weatherDetail);
                this.ll_5_days.addView(view_5_days);
            }

            tv_lbl_5_days_forecast.setText((arrWeatherListTemp.size() - first_row) + " Days Forecast");
            // These set today's range from the forecast; the two checks below show the current
            // temperature instead when it lies outside that range.
            tv_max_temp.setText("Max " + String.valueOf(overall_max) + CommonFunctions.returnCurrSelectedTemperatureUnit(getContext()));
            tv_min_temp.setText("Min " + String.valueOf(overall_min) + CommonFunctions.returnCurrSelectedTemperatureUnit(getContext()));
            // For example, with a range of 12 to 18 and a current reading of 19, the max label
            // shows 19 and the min label stays 12.
            if (Float.parseFloat(objWeatherDetail.getTemp()) < overall_min) {
                tv_min_temp.setText("Min " + objWeatherDetail.getTemp() + CommonFunctions.returnCurrSelectedTemperatureUnit(getContext()));
            }
            if (Float.parseFloat(objWeatherDetail.getTemp()) > overall_max) {
                tv_max_temp.setText("Max " + objWeatherDetail.getTemp() + CommonFunctions.returnCurrSelectedTemperatureUnit(getContext()));
            }
            // Fills the six header slots from the current reading, in the order given by the same
            // saved positions.
            int position = 0;
            String[] data_position = appPrefs.getDataPositions().split(",");
            position = Integer.parseInt(data_position[0]);
            setData(position, tv_lbl1, tv_value1, img_1, objWeatherDetail);
            position = Integer.parseInt(data_position[1]);
            setData(position, tv_lbl2, tv_value2, img_2, objWeatherDetail);
            position = Integer.parseInt(data_position[2]);
            setData(position, tv_lbl3, tv_value3, img_3, objWeatherDetail);
            position = Integer.parseInt(data_position[3]);
            setData(position, tv_lbl4, tv_value4, img_4, objWeatherDetail);
            position = Integer.parseInt(data_position[4]);
            setData(position, tv_lbl5, tv_value5, img_5, objWeatherDetail);
            position = Integer.parseInt(data_position[5]);
            setData(position, tv_lbl6, tv_value6, img_6, objWeatherDetail);
            // The scroll view becomes visible only after every view is filled, at the same moment
            // the progress dialog is dismissed.
            if (prDialog != null) {
                this.scrl_city_weather.setVisibility(View.VISIBLE);
                this.prDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
            displayErrorDialog(getString(R.string.err_ocurred));
        }
    }

    /**
     * Fills the icon lookup map. Init looks up every icon code in this map, so each code a
     * response can contain needs an entry here.
     */
    private void setWatherMainImage() {
        try {
            map.put("01d", R.drawable.weather_01d);
            map.put("01n", R.drawable.weather_01n);
            map.put("02d", R.drawable.weather_02d);
            map.put("02n", R.drawable.weather_02n);
            map.put("03d", R.drawable.weather_03d);
            map.put("03n", R.drawable.weather_03n);
            map.put("04d", R.drawable.weather_04d);
            map.put("04n", R.drawable.weather_04n);
            map.put("09d", R.drawable.weather_09d);
            map.put("09n", R.drawable.weather_09n);
            map.put("10d", R.drawable.weather_10d);
            map.put("10n", R.drawable.weather_10n);
            map.put("11d", R.drawable.weather_11d);
            map.put("11n", R.drawable.weather_11n);
            map.put("13d", R.drawable.weather_13d);
            map.put("13n", R.drawable.weather_13n);
            map.put("50d", R.drawable.weather_50d);
            map.put("50n", R.drawable.weather_50n);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills one label, value and icon slot according to position, which runs from 1 to 8. Any
     * other number falls to default and leaves the slot with its layout values. Temperature, wind
     * and pressure values already hold the chosen unit, so only the suffix is added.
     */
    private void setData(int position, TextView tv_lbl, TextView tv_value, ImageView img_value, WeatherDetail weatherDetail) {
        try {
            tv_lbl.setTypeface(typefaceRegular);
            tv_value.setTypeface(typefaceRegular);
            switch (position) {
                case 1:
                    // set wind
                    tv_lbl.setText(getString(R.string.lbl_wind_speed));
                    img_value.setImageResource(R.drawable.wind);
                    // The wind value was converted when parsed; only the matching unit suffix is
                    // added.
                    tv_value.setText(weatherDetail.getWind_speed() + CommonFunctions.returnCurrSelectedWindSpeedUnit(getContext()));
                    break;
                case 2:
                    // set temp feels like
                    tv_lbl.setText(getString(R.string.lbl_feels_like));
                    img_value.setImageResource(R.drawable.feels_like);
                    // The heat index is computed by CommonFunctions from the stored temperature
                    // and humidity for the current context.
                    tv_value.setText(CommonFunctions.heatIndexCal(weatherDetail.getTemp(), weatherDetail.getHumidity(), getContext()) + CommonFunctions.returnCurrSelectedTemperatureUnit(getContext()));
                    break;
                case 3:
                    // set precipitation
                    tv_lbl.setText(getString(R.string.lbl_precipitation));
                    img_value.setImageResource(R.drawable.precipitation);
                    if (weatherDetail.getRain_3h() != null && weatherDetail.getRain_3h().length() > 0) {
                        tv_value.setText(Math.round(Double.parseDouble(weatherDetail.getRain_3h())) + " " + getString(R.string.measure_mm));
                    } else {
                        tv_value.setText("0" + " " + getString(R.string.measure_mm));
                    }
                    break;
                case 4:
                    // set temp dew
                    tv_lbl.setText(getString(R.string.lbl_dew_point));
                    img_value.setImageResource(R.drawable.dew_point);
                    tv_value.setText(CommonFunctions.calculateDewPoint(weatherDetail.getTemp(), weatherDetail.getHumidity(), getContext()) + CommonFunctions.returnCurrSelectedTemperatureUnit(getContext()));
                    break;
                case 5:
                    // set humidity
                    tv_lbl.setText(getString(R.string.lbl_humidity));
                    img_value.setImageResource(R.drawable.humidity);
                    // Humidity is stored as raw text; the double is cut to an int, so "73.0" shows
                    // as 73 followed by " %".
                    tv_value.setText((int) Double.parseDouble(weatherDetail.getHumidity()) + " %");
                    break;
                case 6:
                    // set pressure
                    tv_lbl.setText(getString(R.string.lbl_pressure));
                    img_value.setImageResource(R.drawable.pressure);
                    tv_value.setText(weatherDetail.getPressure() + CommonFunctions.returnCurrSelectedPressureUnit(getContext()));
                    break;
                case 7:
                    // set sunset
                    tv_lbl.setText(getString(R.string.lbl_sunset));
                    img_value.setImageResource(R.drawable.sunset);
                    // Sunset and sunrise are read from objWeatherDetail even when a forecast entry
                    // is passed in, so every day row shows the current day's times. If the value
                    // is missing, the slot's text is left unchanged.
                    if (objWeatherDetail.getSunset() != null && objWeatherDetail.getSunset().length() > 0) {
                        tv_value.setText(CommonFunctions.convertDateToFormat1(Integer.parseInt(objWeatherDetail.getSunset())));
                    }
                    break;
                case 8:
                    // set sunrise
                    tv_lbl.setText(getString(R.string.lbl_sunrise));
                    img_value.setImageResource(R.drawable.sunrise);
                    if (objWeatherDetail.getSunrise() != null && objWeatherDetail.getSunrise().length() > 0) {
                        tv_value.setText(CommonFunctions.convertDateToFormat1(Integer.parseInt(objWeatherDetail.getSunrise())));
                    }
                    break;
                // An unknown position changes nothing, but the fonts set above still apply.
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On every touch or key interaction, this passes the activity to CommonFunctions.keepScreenOn.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        try {
            new CommonFunctions().keepScreenOn(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Used for every failure path. It first dismisses the progress dialog, and the dialog's OK
     * button finishes the activity, so the user never stays on a half-filled screen.
     */
    private void displayErrorDialog(String message) {
        try {
            if (this.prDialog != null) {
                this.prDialog.dismiss();
            }
            // The dialog shows the app name as title, the given message as content and a single OK
            // button.
            new MaterialDialog.Builder(getContext()).limitIconToDefaultSize().title(R.string.app_name).content(message).positiveText("OK").onPositive(new MaterialDialog.SingleButtonCallback() {
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    finish();
                }
            }).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets the inner task classes pass this activity where an Activity is required.
     */
    private Activity getActivity() {
        return this;
    }

    /**
     * Lets the inner task classes and helper calls get this activity as a Context.
     */
    private Context getContext() {
        return this;
    }

    /**
     * Loads the current weather for the saved city and country, parses it into objWeatherDetail,
     * and starts the forecast task only on success.
     */
    private class AsyncGetCityDetail extends AsyncTask<Void, Void, Void> {
        String response;
        private URL myUrl;
        private URLConnection urlConnection;

        /**
         * The connection is only created here; URLConnection does no network I/O until
         * getInputStream runs in doInBackground. If this step throws, urlConnection stays null,
         * doInBackground leaves response null, and onPostExecute shows the city error.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                ActivityCityWeatherDetails.this.prDialog.show();
                try {
                    String city = URLEncoder.encode(appPrefs.getCity(), "utf-8");
                    // The city name is URL-encoded as UTF-8, and the query has the form
                    // q=city,country followed by the app id.
                    String url = getString(R.string.url_city_data) + "q=" + city + "," + appPrefs.getCountryCode() + "&appid=" + Constants.OPEN_WEATHER_APPID;
                    this.myUrl = new URL(url);
                    this.urlConnection = this.myUrl.openConnection();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Reads the whole body on the worker thread. On any failure the exception is caught and
         * response stays null, which onPostExecute handles.
         */
        protected Void doInBackground(Void... voids) {
            try {
                this.response = CommonFunctions.convertStreamToString(this.urlConnection.getInputStream());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread. It clears its own task reference first so a later run can start
         * again, then treats an empty body, a "404" cod, or any parse exception as no city found.
         */
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                objAsyncGetCityDetail = null;
                // parse city json detail and change our current city details
                if (this.response != null && this.response.length() > 0) {
                    JSONObject json_root_current_city = new JSONObject(this.response);
                    // The cod field is read as a string; only the exact text "404" counts as not
                    // found, and other codes go on to parse.
                    if (json_root_current_city.getString("cod").equals("404")) {
                        displayErrorDialog(getString(R.string.err_no_city_found));
                        return;
                    }
                    objWeatherDetail.setDt(json_root_current_city.getString("dt"));
                    // The current dt is formatted by convertDateToFormat, and init matches
                    // forecast entries to today by checking whether dt_txt starts with this text.
                    objWeatherDetail.setDt_in_format(CommonFunctions.convertDateToFormat((Integer.parseInt(json_root_current_city.getString("dt")))));
                    if (json_root_current_city.has("weather")) {
                        JSONArray jsonArrayWeather = json_root_current_city.getJSONArray("weather");
                        if (jsonArrayWeather != null && jsonArrayWeather.length() > 0) {
                            JSONObject jsonObjectWeather = jsonArrayWeather.getJSONObject(0);
                            if (jsonObjectWeather != null) {
                                objWeatherDetail.setWeather_description(CommonFunctions.getEveryFirstCharCapital(jsonObjectWeather.getString("description")));
                                objWeatherDetail.setIcon(jsonObjectWeather.getString("icon"));
                            }
                        }
                    }
                    if (json_root_current_city.has("main")) {
                        JSONObject jsonObjectmain = json_root_current_city.getJSONObject("main");
                        if (jsonObjectmain != null) {
                            // Temperatures and pressure are converted to the chosen units here,
                            // once, so the display code only appends unit suffixes.
                            objWeatherDetail.setTemp(CommonFunctions.returnCurrSelectedTemperatureValue(jsonObjectmain.getString("temp"), getContext()));
                            objWeatherDetail.setTemp_min(CommonFunctions.returnCurrSelectedTemperatureValue(jsonObjectmain.getString("temp_min"), getContext()));
                            objWeatherDetail.setTemp_max(CommonFunctions.returnCurrSelectedTemperatureValue(jsonObjectmain.getString("temp_max"), getContext()));
                            objWeatherDetail.setPressure(CommonFunctions.returnCurrSelectedPressureValue(jsonObjectmain.getString("pressure"), getContext()));
                            objWeatherDetail.setHumidity(jsonObjectmain.getString("humidity"));
                        }
                    }
                    if (json_root_current_city.has("wind")) {
                        JSONObject jsonObjectwind = json_root_current_city.getJSONObject("wind");
                        if (jsonObjectwind != null) {
                            objWeatherDetail.setWind_speed(CommonFunctions.returnCurrSelectedWindSpeedValue(jsonObjectwind.getString("speed"), getContext()));
                        }
                    }
                    if (json_root_current_city.has("rain")) {
                        JSONObject jsonObjectrain = json_root_current_city.getJSONObject("rain");
                        // Rain is optional in the response; when "3h" is absent, rain stays unset
                        // and the display shows 0.
                        if (jsonObjectrain != null && jsonObjectrain.has("3h")) {
                            objWeatherDetail.setRain_3h(jsonObjectrain.getString("3h"));
                        }
                    }
                    // Sunrise and sunset are stored as epoch-second text, and setData later parses
                    // them with Integer.parseInt.
                    if (json_root_current_city.has("sys")) {
                        JSONObject jsonObjectSys = json_root_current_city.getJSONObject("sys");
                        if (jsonObjectSys != null) {
                            objWeatherDetail.setSunrise(jsonObjectSys.getString("sunrise"));
                            objWeatherDetail.setSunset(jsonObjectSys.getString("sunset"));
                        }

                    }
                    // Only a successful parse reaches this point, so the forecast request depends
                    // on the current reading being stored first.
                    if (objAsyncGetCity5DaysForecastDetail == null) {
                        objAsyncGetCity5DaysForecastDetail = new AsyncGetCity5DaysForecastDetail();
                        objAsyncGetCity5DaysForecastDetail.execute();
                    }
                } else {
                    displayErrorDialog(getString(R.string.err_no_city_found));
                }
            } catch (Exception e) {
                e.printStackTrace();
                displayErrorDialog(getString(R.string.err_no_city_found));
            }
        }
    }

    /**
     * Loads the forecast list for the same city query, parses each entry into arrWeatherList,
     * schedules alerts for matching conditions, and calls init.
     */
    private class AsyncGetCity5DaysForecastDetail extends AsyncTask<Void, Void, Void> {
        String response;
        private URL myUrl;
        private URLConnection urlConnection;

        /**
         * Shows the progress dialog again, which is still showing from the first task, and
         * prepares the connection the same way as the current-weather task.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                ActivityCityWeatherDetails.this.prDialog.show();
                String city = URLEncoder.encode(appPrefs.getCity(), "utf-8");
                String url =getString(R.string.url_5_day_forecast) + "q=" + city + "," + appPrefs.getCountryCode() + "&appid=" + Constants.OPEN_WEATHER_APPID;
                this.myUrl = new URL(url);
                this.urlConnection = this.myUrl.openConnection();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * On any read failure, response stays null and onPostExecute shows the generic error.
         */
        protected Void doInBackground(Void... voids) {
            try {
                this.response = CommonFunctions.convertStreamToString(this.urlConnection.getInputStream());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread after the read. Entries are appended to arrWeatherList in
         * response order, which init relies on for the hourly strip and the day grouping.
         */
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // Clearing the reference lets the guard in the first task start this task again
                // later.
                objAsyncGetCity5DaysForecastDetail = null;
                if (this.response != null && this.response.length() > 0) {
                    JSONObject jsonObjectRoot = new JSONObject(this.response);
                    // getJSONArray throws when "list" is absent, which lands in the catch below
                    // and shows the generic error.
                    JSONArray jsonArrayList = jsonObjectRoot.getJSONArray("list");
                    if (jsonArrayList != null && jsonArrayList.length() > 0) {
                        for (int i = 0; i < jsonArrayList.length(); i++) {
                            WeatherDetail weatherDetail = new WeatherDetail();
                            JSONObject jsonObject = jsonArrayList.getJSONObject(i);
                            weatherDetail.setDt(jsonObject.getString("dt"));
                            // dt_txt is kept raw here; init splits it on the first space to get
                            // the day key.
                            weatherDetail.setDt_in_format(jsonObject.getString("dt_txt"));
                            if (jsonObject.has("main")) {
                                JSONObject jsonObjectmain = jsonObject.getJSONObject("main");
                                if (jsonObjectmain != null) {
                                    weatherDetail.setTemp(CommonFunctions.returnCurrSelectedTemperatureValue(jsonObjectmain.getString("temp"), getContext()));
                                    weatherDetail.setTemp_min(CommonFunctions.returnCurrSelectedTemperatureValue(jsonObjectmain.getString("temp_min"), getContext()));
                                    weatherDetail.setTemp_max(CommonFunctions.returnCurrSelectedTemperatureValue(jsonObjectmain.getString("temp_max"), getContext()));
                                    weatherDetail.setPressure(CommonFunctions.returnCurrSelectedPressureValue(jsonObjectmain.getString("pressure"), getContext()));
                                    weatherDetail.setHumidity(jsonObjectmain.getString("humidity"));
                                }
                            }
                            if (jsonObject.has("weather")) {
                                JSONArray jsonArrayweather = jsonObject.getJSONArray("weather");
                                if (jsonArrayweather != null && jsonArrayweather.length() > 0) {
                                    JSONObject jsonObjectweather = jsonArrayweather.getJSONObject(0);
                                    if (jsonObjectweather != null) {
                                        String description = jsonObjectweather.getString("description");
                                        weatherDetail.setWeather_description(CommonFunctions.getEveryFirstCharCapital(description));
                                        // The lookup uses the raw description before
                                        // capitalisation, so it must match the lower-case keys.
                                        // Each matching entry schedules one reminder with that
                                        // entry's dt.
                                        if (mapNotifyTitleContent.size() > 0) {
                                            String title = mapNotifyTitleContent.get(description);
                                            if (title != null && title.length() > 0) {
                                                // The reminder text is the capitalised description
                                                // plus the notify_content string, and it is handed
                                                // to NotificationScheduler together with
                                                // AlarmReceiver.
                                                NotificationScheduler.setReminder(getActivity(), title, weatherDetail.getWeather_description() + " " + getString(R.string.notify_content), AlarmReceiver.class, jsonObject.getInt("dt"));
                                            }
                                        }
                                        weatherDetail.setIcon(jsonObjectweather.getString("icon"));
                                    }
                                }
                            }
                            if (jsonObject.has("wind")) {
                                JSONObject jsonObjectwind = jsonObject.getJSONObject("wind");
                                if (jsonObjectwind != null) {
                                    weatherDetail.setWind_speed(CommonFunctions.returnCurrSelectedWindSpeedValue(jsonObjectwind.getString("speed"), getContext()));
                                }
                            }
                            if (jsonObject.has("rain")) {
                                JSONObject jsonObjectrain = jsonObject.getJSONObject("rain");
                                if (jsonObjectrain != null) {
                                    if (jsonObjectrain.has("3h")) {
                                        weatherDetail.setRain_3h(jsonObjectrain.getString("3h"));
                                    }
                                }
                            }
                            // Entries are added even when optional blocks such as rain or wind are
                            // missing; those fields stay unset.
                            arrWeatherList.add(weatherDetail);
                        }

                    } else {
                        // Both error branches show the dialog, which finishes the activity; the
                        // size check below then stops init from running on an empty list.
                        displayErrorDialog(getString(R.string.err_ocurred));
                    }
                } else {
                    displayErrorDialog(getString(R.string.err_ocurred));
                }
                // Init runs only when at least one entry was parsed.
                if (arrWeatherList.size() > 0) {
                    init();
                }

            } catch (Exception e) {
                e.printStackTrace();
                displayErrorDialog(getString(R.string.err_ocurred));
            }
        }
    }

}
