/*
 * Renders a home-screen widget showing current conditions and today's high and low for the city
 * saved in preferences. On each update it may show a placeholder, then starts a current-weather
 * download whose parsed reply fills the objWeatherDetail field. That task then starts a forecast
 * download, which appends entries to arrWeatherList and calls updateLayout to draw the widget.
 * updateLayout must run after both replies, because it compares forecast dates with the current
 * reading's date and parses its temperature. All widget ids handled in one update share these
 * fields, and six configurable slots are filled by setData from a comma-separated position list in
 * preferences.
 */
package com.sydanex.weatherradarforecast.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RemoteViews;

import com.sydanex.weatherradarforecast.ActivitySplash;
import com.sydanex.weatherradarforecast.Objects.WeatherDetail;
import com.sydanex.weatherradarforecast.R;
import com.sydanex.weatherradarforecast.common.AppPreference;
import com.sydanex.weatherradarforecast.common.CommonFunctions;
import com.sydanex.weatherradarforecast.common.Constants;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Widget provider whose fields hold state shared by onUpdate, the two download tasks and the
 * rendering methods; the tasks are inner classes, so they read context, appPrefs and the map
 * directly.
 */
public class AppWidget extends AppWidgetProvider {

    /**
     * Saved by onUpdate so the tasks and rendering methods, which run later, can build views and
     * read strings; it is null until the first onUpdate.
     */
    private Context context;
    /**
     * Kept for updateLayout, which pushes the finished views after both downloads complete.
     */
    private AppWidgetManager appWidgetManager;
    /**
     * Forecast entries appended by the forecast task in the order of the reply's list;
     * updateLayout reads only the leading entries that belong to the current day.
     */
    private ArrayList<WeatherDetail> arrWeatherList = new ArrayList<WeatherDetail>();
    /**
     * Current reading filled by the first task and read by updateLayout and setData; the forecast
     * task runs only after it has been filled.
     */
    private WeatherDetail objWeatherDetail = new WeatherDetail();
    private AppPreference appPrefs;
    /**
     * Icon code to drawable id, filled by setWeatherMainImage at the start of each onUpdate; a
     * code that is not listed makes get return null.
     */
    private Map<String, Integer> map = new HashMap<String, Integer>();
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Kept in fields because the tasks started below use them only after this method has
        // returned.
        this.context = context;
        this.appWidgetManager = appWidgetManager;
        // Filled here so the map is ready before any task reaches updateLayout.
        setWeatherMainImage();
        appPrefs = new AppPreference(this.context);
        int count = appWidgetIds.length;
        for (int i = 0; i < count; i++) {
            final int widgetId = appWidgetIds[i];
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget);

            // A saved, non-empty city is needed to build the request URL; without one the widget
            // shows the no-city message and nothing is downloaded.
            if(appPrefs.getCity()!=null && appPrefs.getCity().length()>0){
                // A count of zero means updateLayout has never run, so the loading text replaces
                // the data area; later updates leave the previous data on screen while the
                // downloads run.
                if(appPrefs.getCount()==0){
                    views.setViewVisibility(R.id.tv_widget_loading_data, View.VISIBLE);
                    views.setViewVisibility(R.id.ll_widget_data, View.GONE);
                    appWidgetManager.updateAppWidget(widgetId, views);
                }

                // Without a connection no task starts and the widget keeps whatever it last
                // showed.
                if(CommonFunctions.isConnectingToInternet(this.context)) {
                    // One current-weather task per widget id; each chain draws only its own id,
                    // but every chain writes the same objWeatherDetail and arrWeatherList.
                    new AsyncGetCityDetail(widgetId).execute();
                }
            }
            else{
                // The layout's loading text view is reused to carry the no-city message.
                views.setViewVisibility(R.id.tv_widget_loading_data, View.VISIBLE);
                views.setTextViewText(R.id.tv_widget_loading_data,context.getString(R.string.widget_no_city_select));
                views.setViewVisibility(R.id.ll_widget_data, View.GONE);
                appWidgetManager.updateAppWidget(widgetId, views);
            }
        }
    }

    // Maps weather icon codes to drawables
    private void setWeatherMainImage() {
        // Runs on every update; keys already present are simply overwritten with the same ids.
        try{
            map.put("01d",R.drawable.weather_01d);
            map.put("01n",R.drawable.weather_01n);
            map.put("02d",R.drawable.weather_02d);
            map.put("02n",R.drawable.weather_02n);
            map.put("03d",R.drawable.weather_03d);
            map.put("03n",R.drawable.weather_03n);
            map.put("04d",R.drawable.weather_04d);
            map.put("04n",R.drawable.weather_04n);
            map.put("09d",R.drawable.weather_09d);
            map.put("09n",R.drawable.weather_09n);
            map.put("10d",R.drawable.weather_10d);
            map.put("10n",R.drawable.weather_10n);
            map.put("11d",R.drawable.weather_11d);
            map.put("11n",R.drawable.weather_11n);
            map.put("13d",R.drawable.weather_13d);
            map.put("13n",R.drawable.weather_13n);
            map.put("50d",R.drawable.weather_50d);
            map.put("50n",R.drawable.weather_50n);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the full widget view from objWeatherDetail and arrWeatherList and pushes it for one
     * widget id; it is called only from the forecast task once the list is non-empty. Any
     * exception, such as a non-numeric temperature, is printed and the widget is left unchanged.
     */
    private void updateLayout(int widgetId) {
        try{
            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.app_widget);

            views.setViewVisibility(R.id.tv_widget_loading_data, View.GONE);
            views.setViewVisibility(R.id.ll_widget_data, View.VISIBLE);
            // Tapping anywhere in the widget root opens the splash activity.
            Intent intent = new Intent(context, ActivitySplash.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    intent, 0);
            views.setOnClickPendingIntent(R.id.ll_widget, pendingIntent);

            // Incremented here so that later onUpdate calls skip the loading placeholder.
            appPrefs.setCount(appPrefs.getCount()+1);

            views.setTextViewText(R.id.tv_widget_city,appPrefs.getCity());
            views.setTextViewText(R.id.tv_widget_curr_temp,objWeatherDetail.getTemp()+ CommonFunctions.returnCurrSelectedTemperatureUnit(context));
            views.setTextViewText(R.id.tv_widget_desc,objWeatherDetail.getWeather_description());
            // A null or empty icon leaves the image view as the layout defines it.
            if(objWeatherDetail.getIcon()!=null && objWeatherDetail.getIcon().length()>0)
            views.setImageViewResource(R.id.img_widget_weather,map.get(objWeatherDetail.getIcon()));


            // Highest and lowest temperature among the forecast entries of the current day
            float maxTemp=Float.parseFloat(objWeatherDetail.getTemp()),minTemp=maxTemp;
            // The forecast list is assumed to be in time order. The scan stops at the first entry
            // whose dt_txt does not start with the current reading's formatted date, so only that
            // leading run counts. If the very first entry differs, both keep the current reading.
            for (int i = 0; i < arrWeatherList.size(); i++) {
                WeatherDetail weatherDetail = arrWeatherList.get(i);

                // Prefix test: the current reading's formatted date must be a leading part of the
                // entry's dt_txt text, so both formats must agree for any entry to count.
                if(!weatherDetail.getDt_in_format().startsWith(objWeatherDetail.getDt_in_format())){
                    break;
                }
                // At i == 0 the maximum is seeded from the first entry even if that entry is lower
                // than the current reading; the checks after the loop handle that case. Example:
                // current 20, with today's entries max 18 then 22 and min 15 then 17, gives max 22
                // and min 15.
                if(i==0 || Float.parseFloat(weatherDetail.getTemp_max())>maxTemp){
                    maxTemp = Float.parseFloat(weatherDetail.getTemp_max());
                }

                // Seeds the minimum from the first entry; the next check then compares that entry
                // with itself and changes nothing.
                if(i==0){
                    minTemp = Float.parseFloat(weatherDetail.getTemp_min());
                }

                if(Float.parseFloat(weatherDetail.getTemp_min())<minTemp){
                    minTemp = Float.parseFloat(weatherDetail.getTemp_min());
                }


            }
            // String.valueOf on a float always prints a decimal part, for example 22.0, while the
            // current temperature is shown exactly as getTemp returns it.
            views.setTextViewText(R.id.tv_widget_max_temp,String.valueOf(maxTemp)+ CommonFunctions.returnCurrSelectedTemperatureUnit(context));
            views.setTextViewText(R.id.tv_widget_min_temp,String.valueOf(minTemp)+ CommonFunctions.returnCurrSelectedTemperatureUnit(context));

            // The current reading replaces a label when it lies outside the forecast range: a
            // current 14 against a forecast low of 16 shows 14 as the low.
            if(Float.parseFloat(objWeatherDetail.getTemp())<minTemp)
                views.setTextViewText(R.id.tv_widget_min_temp,objWeatherDetail.getTemp()+ CommonFunctions.returnCurrSelectedTemperatureUnit(context));
            if(Float.parseFloat(objWeatherDetail.getTemp())>maxTemp)
                views.setTextViewText(R.id.tv_widget_max_temp,objWeatherDetail.getTemp()+ CommonFunctions.returnCurrSelectedTemperatureUnit(context));

            // Six comma-separated integers choose what each slot shows; fewer than six, or any
            // non-integer, throws, and the catch drops the whole update so nothing is pushed.
            String positions[] = appPrefs.getDataPositions().split(",");

              // Each slot passes its own label, value and icon view ids; setData fills them
              // according to the chosen code.
              setData(Integer.parseInt(positions[0]),R.id.tv_widget_lbl1,R.id.tv_widget_value1,R.id.img_widget_1,objWeatherDetail,views);
              setData(Integer.parseInt(positions[1]),R.id.tv_widget_lbl2,R.id.tv_widget_value2,R.id.img_widget_2,objWeatherDetail,views);
              setData(Integer.parseInt(positions[2]),R.id.tv_widget_lbl3,R.id.tv_widget_value3,R.id.img_widget_3,objWeatherDetail,views);
              setData(Integer.parseInt(positions[3]),R.id.tv_widget_lbl4,R.id.tv_widget_value4,R.id.img_widget_4,objWeatherDetail,views);
              setData(Integer.parseInt(positions[4]),R.id.tv_widget_lbl5,R.id.tv_widget_value5,R.id.img_widget_5,objWeatherDetail,views);
              setData(Integer.parseInt(positions[5]),R.id.tv_widget_lbl6,R.id.tv_widget_value6,R.id.img_widget_6,objWeatherDetail,views);
              // Reached only when every step above succeeded.
              appWidgetManager.updateAppWidget(widgetId, views);

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fills one slot's label, icon and value according to code pos, 1 through 8; any other code
     * leaves the slot as the layout defines it. Values carry the units currently selected in
     * preferences, and an exception in one slot is printed without stopping the remaining slots.
     */
    private void setData(int pos, int lbl, int value, int img, WeatherDetail weatherDetail, RemoteViews views) {
        try {
            switch (pos) {
                case 1:
                    views.setTextViewText(lbl, context.getString(R.string.lbl_wind_speed));
                    views.setImageViewResource(img, R.drawable.wind);
                    views.setTextViewText(value, weatherDetail.getWind_speed() + CommonFunctions.returnCurrSelectedWindSpeedUnit(context));
                    break;
                case 2:
                    views.setTextViewText(lbl, context.getString(R.string.lbl_feels_like));
                    views.setImageViewResource(img, R.drawable.feels_like);
                    // Feels-like is computed from the stored temperature, already converted to the
                    // selected unit, together with the raw humidity.
                    views.setTextViewText(value, CommonFunctions.heatIndexCal(weatherDetail.getTemp(), weatherDetail.getHumidity(), context) + CommonFunctions.returnCurrSelectedTemperatureUnit(context));
                    break;
                case 3:
                    views.setTextViewText(lbl, context.getString(R.string.lbl_precipitation));
                    views.setImageViewResource(img, R.drawable.precipitation);

                    // Missing rain data shows 0 mm; a value such as 2.6 is rounded to 3.
                    if (weatherDetail.getRain_3h() != null && weatherDetail.getRain_3h().length() > 0)
                        views.setTextViewText(value, Math.round(Double.parseDouble(weatherDetail.getRain_3h())) + " " + context.getString(R.string.measure_mm));
                    else
                        views.setTextViewText(value, "0 " + context.getString(R.string.measure_mm));

                    break;
                case 4:
                    views.setTextViewText(lbl, context.getString(R.string.lbl_dew_point));
                    views.setImageViewResource(img, R.drawable.dew_point);
                    views.setTextViewText(value, CommonFunctions.calculateDewPoint(weatherDetail.getTemp(), weatherDetail.getHumidity(), context) + CommonFunctions.returnCurrSelectedTemperatureUnit(context));
                    break;
                case 5:
                    views.setTextViewText(lbl, context.getString(R.string.lbl_humidity));
                    views.setImageViewResource(img, R.drawable.humidity);
                    // Humidity is truncated, not rounded: 87.9 shows as 87 %.
                    views.setTextViewText(value, (int) Double.parseDouble(weatherDetail.getHumidity()) + " %");
                    break;
                case 6:
                    views.setTextViewText(lbl, context.getString(R.string.lbl_pressure));
                    views.setImageViewResource(img, R.drawable.pressure);
                    views.setTextViewText(value, weatherDetail.getPressure() + CommonFunctions.returnCurrSelectedPressureUnit(context));
                    break;
                case 7:
                    views.setTextViewText(lbl, context.getString(R.string.lbl_sunset));
                    views.setImageViewResource(img, R.drawable.sunset);

                    // Sunset and sunrise read the shared field rather than the weatherDetail
                    // parameter, which is the same object in every call here. An empty value
                    // leaves the value text as the layout defines it.
                    if (objWeatherDetail.getSunset() != null && objWeatherDetail.getSunset().length() > 0) {
                        views.setTextViewText(value, CommonFunctions.convertDateToFormat1(Integer.parseInt(objWeatherDetail.getSunset())));
                    }
                    break;
                case 8:
                    views.setTextViewText(lbl, context.getString(R.string.lbl_sunrise));
                    views.setImageViewResource(img, R.drawable.sunrise);

                    if (objWeatherDetail.getSunrise() != null && objWeatherDetail.getSunrise().length() > 0) {
                        views.setTextViewText(value, CommonFunctions.convertDateToFormat1(Integer.parseInt(objWeatherDetail.getSunrise())));
                    }
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Downloads the current weather for the saved city and country code, fills objWeatherDetail,
     * then starts the forecast task for the same widget id.
     */
    private class AsyncGetCityDetail extends AsyncTask<Void, Void, Void> {
        private URL myUrl;
        private URLConnection urlConnection;
        String response;
        int widget_id;
        public AsyncGetCityDetail(int widgetId) {
            this.widget_id = widgetId;
        }

        @Override
        protected void onPreExecute () {
            try {
                // Encodes the city so that spaces and reserved characters survive in the query
                // string; for example, a space becomes a plus sign.
                String encodedCityName = URLEncoder.encode(appPrefs.getCity(), "utf-8");

                // The query is the base URL resource followed by q=city,country and the app id.
                String url = context.getString(R.string.url_city_data) + "q=" + encodedCityName + "," + appPrefs.getCountryCode() + "&appid=" + Constants.OPEN_WEATHER_APPID;

                myUrl =new URL(url);

                // openConnection only creates the connection object, and no traffic happens until
                // getInputStream in doInBackground. If anything here throws, urlConnection stays
                // null, and the task later ends with no response.
                urlConnection = myUrl.openConnection();

            } catch (IOException e) {
                e.printStackTrace();
            }

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids){

            try {
                // Runs off the main thread; a failure leaves response null, so onPostExecute does
                // nothing and the widget keeps its previous state.
                response = CommonFunctions.convertStreamToString(urlConnection.getInputStream());
            }catch(Exception e){
                e.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPostExecute (Void result){
            super.onPostExecute(result);

            try {
                if(response!=null && response.length()>0) {
                    JSONObject responseObject    = new JSONObject(response);

                    // A reply whose cod is 404 ends the chain here, and the forecast is never
                    // requested. A reply with no cod field throws and is caught below, with the
                    // same effect.
                    if (responseObject.getString("cod").equals("404"))
                    return;


                    objWeatherDetail.setDt(responseObject.getString("dt"));
                    // dt is parsed as an int and formatted; updateLayout uses this text as the
                    // prefix that picks today's forecast entries.
                    objWeatherDetail.setDt_in_format(CommonFunctions.convertDateToFormat(Integer.parseInt(responseObject.getString("dt"))));



                    if(responseObject.has("weather")) {
                        JSONArray weatherArray = responseObject.getJSONArray("weather");
                            if(weatherArray!=null && weatherArray.length()>0) {
                                // Only the first weather condition in the array is used.
                                JSONObject jsonObject = weatherArray.getJSONObject(0);
                                if(jsonObject!=null) {
                                    objWeatherDetail.setWeather_description(CommonFunctions.getEveryFirstCharCapital(jsonObject.getString("description")));
                                    objWeatherDetail.setIcon(jsonObject.getString("icon"));
                                }
                            }
                    }

                    if(responseObject.has("main")) {
                        JSONObject mainObject = responseObject.getJSONObject("main");
                            if(mainObject!=null) {
                                // Temperatures and pressure are converted to the selected units
                                // before they are stored, so the display code only appends unit
                                // suffixes; humidity is kept as received.
                                objWeatherDetail.setTemp(CommonFunctions.returnCurrSelectedTemperatureValue(mainObject.getString("temp"), context));
                                objWeatherDetail.setTemp_min(CommonFunctions.returnCurrSelectedTemperatureValue(mainObject.getString("temp_min"), context));
                                objWeatherDetail.setTemp_max(CommonFunctions.returnCurrSelectedTemperatureValue(mainObject.getString("temp_max"), context));
                                objWeatherDetail.setPressure(CommonFunctions.returnCurrSelectedPressureValue(mainObject.getString("pressure"), context));
                                objWeatherDetail.setHumidity(mainObject.getString("humidity"));
                            }
                    }


                    if(responseObject.has("wind")) {
                        JSONObject windObject = responseObject.getJSONObject("wind");
                        if(windObject!=null)
                            objWeatherDetail.setWind_speed(CommonFunctions.returnCurrSelectedWindSpeedValue(windObject.getString("speed"), context));
                    }
                    // Rain is read only from its 3h field; other keys in the rain object are
                    // ignored.
                    if(responseObject.has("rain")) {
                        JSONObject rainObject = responseObject.getJSONObject("rain");
                            if(rainObject!=null && rainObject.has("3h"))
                            objWeatherDetail.setRain_3h(rainObject.getString("3h"));
                    }

                    if(responseObject.has("sys")) {
                        JSONObject sysObject = responseObject.getJSONObject("sys");
                            if(sysObject!=null) {
                                objWeatherDetail.setSunrise(sysObject.getString("sunrise"));
                                objWeatherDetail.setSunset(sysObject.getString("sunset"));
                            }
                    }
                    // Started only after the current reading is stored, because updateLayout
                    // compares forecast dates against it.
                    new AsyncGetCity5DaysForecastDetail(widget_id).execute();
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads the multi-entry forecast, appends each entry to arrWeatherList, and draws the
     * widget once the list holds anything.
     */
    private class AsyncGetCity5DaysForecastDetail extends AsyncTask<Void, Void, Void> {
        private URL myUrl;
        private URLConnection urlConnection;
        String response;
        int widget_id;

        public AsyncGetCity5DaysForecastDetail(int widgetId) {
            this.widget_id = widgetId;
        }

        @Override
        protected void onPreExecute () {
            try {
                String encodedCityName = URLEncoder.encode(appPrefs.getCity(), "utf-8");

                // Same query as the current-weather request, sent to the forecast base URL
                // resource.
                String url = context.getString(R.string.url_5_day_forecast) + "q=" + encodedCityName + "," + appPrefs.getCountryCode() + "&appid=" + Constants.OPEN_WEATHER_APPID;

                myUrl =new URL(url);

                urlConnection = myUrl.openConnection();


            } catch (Exception e) {
                e.printStackTrace();
            }

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids){

            try {
                response = CommonFunctions.convertStreamToString(urlConnection.getInputStream());
            }catch(Exception e){
                e.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPostExecute (Void result){
            super.onPostExecute(result);

            try {

                if(response!=null && response.length()>0) {
                    JSONObject responseObject    = new JSONObject(response);

                    // A reply without a list throws here and is caught below, so updateLayout is
                    // not reached.
                    JSONArray jArray = responseObject.getJSONArray("list");
                    if(jArray!=null && jArray.length()>0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            WeatherDetail weatherDetail = new WeatherDetail();
                            JSONObject listObject = jArray.getJSONObject(i);

                            weatherDetail.setDt(listObject.getString("dt"));
                            // dt_txt is stored as given; updateLayout compares its prefix with the
                            // current reading's formatted date.
                            weatherDetail.setDt_in_format(listObject.getString("dt_txt"));
                            if(listObject.has("main")) {
                                JSONObject mainObject = listObject.getJSONObject("main");
                                if(mainObject!=null) {
                                    weatherDetail.setTemp(CommonFunctions.returnCurrSelectedTemperatureValue(mainObject.getString("temp"), context));
                                    weatherDetail.setTemp_min(CommonFunctions.returnCurrSelectedTemperatureValue(mainObject.getString("temp_min"), context));
                                    weatherDetail.setTemp_max(CommonFunctions.returnCurrSelectedTemperatureValue(mainObject.getString("temp_max"), context));
                                    weatherDetail.setPressure(CommonFunctions.returnCurrSelectedPressureValue(mainObject.getString("pressure"), context));
                                    weatherDetail.setHumidity(mainObject.getString("humidity"));
                                }
                            }

                            if(listObject.has("weather")) {
                                JSONArray weatherArray = listObject.getJSONArray("weather");

                                    if(weatherArray!=null && weatherArray.length()>0) {
                                        JSONObject weatherObject = weatherArray.getJSONObject(0);
                                        if(weatherObject!=null) {
                                            weatherDetail.setWeather_description(CommonFunctions.getEveryFirstCharCapital(weatherObject.getString("description")));
                                            weatherDetail.setIcon(weatherObject.getString("icon"));

                                        }
                                    }
                            }

                            if(listObject.has("wind")) {
                                JSONObject windObject = listObject.getJSONObject("wind");
                                if(windObject!=null) {
                                    weatherDetail.setWind_speed(CommonFunctions.returnCurrSelectedWindSpeedValue(windObject.getString("speed"), context));

                                }
                            }

                            if(listObject.has("rain")) {
                                JSONObject rainObject = listObject.getJSONObject("rain");
                                if (rainObject != null) {
                                    if (rainObject.has("3h")) {
                                        weatherDetail.setRain_3h(rainObject.getString("3h"));
                                    }
                                }
                            }


                            // Entries that lack main, weather, wind or rain leave those fields
                            // unset. updateLayout parses temp_max and temp_min of today's entries,
                            // so a missing value there throws and drops the update.
                            arrWeatherList.add(weatherDetail);
                        }
                    }
                }

                // Rendering happens only if at least one entry exists, so an empty or failed
                // forecast leaves the widget as it was.
                if(arrWeatherList.size()>0){
                    updateLayout(widget_id);
                }


            } catch (Exception e){
                e.printStackTrace();
            }

        }
    }


}
