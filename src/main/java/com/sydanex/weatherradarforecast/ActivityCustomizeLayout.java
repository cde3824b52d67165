/*
 * Lets the user reorder eight weather fields (wind speed, feels like, precipitation, dew point,
 * humidity, pressure, sunset, sunrise) by dragging rows of a list, and previews the first six in
 * fixed label, value and icon slots. The order is saved in AppPreference as comma-separated codes
 * 1 to 8. callSetDataFun reads that string and, through setData, rebuilds the shared data list and
 * fills the preview slots. After each drag, swap exchanges two entries in data, setToBeDisplayData
 * turns the labels back into codes and saves them, and callSetDataFun rebuilds from the saved
 * string. onPause requests a widget update only when the saved order differs from the one read at
 * creation, and banner ads load only for users who are not subscribed.
 */
package com.sydanex.weatherradarforecast;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.sydanex.weatherradarforecast.common.AppPreference;
import com.sydanex.weatherradarforecast.common.CommonFunctions;
import com.sydanex.weatherradarforecast.common.Constants;

import github.nisrulz.recyclerviewhelper.RVHAdapter;
import github.nisrulz.recyclerviewhelper.RVHItemClickListener;
import github.nisrulz.recyclerviewhelper.RVHItemTouchHelperCallback;

import java.util.ArrayList;
import java.util.Collections;

public class ActivityCustomizeLayout extends AppCompatActivity {

    private RecyclerView recyclerView;
    /**
     * Preview slots; slot n shows the field whose code is at index n-1 of the saved order, and its
     * value view shows the slot number n as text.
     */
    private TextView tv_lbl1,tv_lbl2,tv_lbl3,tv_lbl4,tv_lbl5,tv_lbl6;
    private TextView tv_value1,tv_value2,tv_value3,tv_value4,tv_value5,tv_value6;

    /**
     * Field labels in display order, shared by the activity and MyAdapter, which reads this same
     * list without a copy. callSetDataFun clears and refills it, adding one entry for each code
     * from 1 to 8 in the saved string.
     */
    private ArrayList<String> data = new ArrayList<String>();
    private Toolbar toolbar;
    private AppPreference appPrefs;
    /**
     * Saved order as read in onCreate, before any edit; onPause compares the current saved order
     * against it.
     */
    private String old_selected_positions = "";
    private AdView adView;
    private AdRequest adRequest;
    /**
     * Set by cacheAds so that onResume, which runs right after onCreate, does not start a second
     * ad request.
     */
    private boolean is_already_cache_ads = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_customize_layout);

            // appPrefs is created first because the snapshot, callSetDataFun and the menu handler
            // all read from it.
            appPrefs = new AppPreference(getActivity());
            old_selected_positions = appPrefs.getDataPositions();
            setToolbar();
            // Views must be found before callSetDataFun, since setData writes into the tv_lbl and
            // tv_value fields; if they are still null, setData only adds labels to data.
            find_view_by_id();
            callSetDataFun();


            // The adapter is built after data is filled, so the list's first layout already shows
            // the saved order.
            adapter = new MyAdapter();
            recyclerView.setHasFixedSize(true);
            final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setAdapter(adapter);

            // Create an instance of ItemTouchHelper and RVHItemTouchHelperCallback (customised ItemTouchHelper.Callback)

            ItemTouchHelper.Callback callback =
                    new RVHItemTouchHelperCallback(adapter, true, false, false);
            // The helper passes drag and swipe gestures to the adapter's RVHAdapter methods,
            // onItemMove and onItemDismiss.
            ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
            touchHelper.attachToRecyclerView(recyclerView);

            // Add a divider between the list items
            recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

            // Add an onClick listener to the list

            recyclerView.addOnItemTouchListener(
                    new RVHItemClickListener(this, new RVHItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View v, int position) {
                            // A click only logs the label; the order changes only through
                            // dragging.
                            Log.e("TAG", "Clicked Item " + data.get(position) + " at " + position);
                        }
                    }));

            // Subscribers get no ad request here; onResume hides the ad view for them.
            if (!appPrefs.isSubscribed())
            cacheAds();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag is set before anything that can throw, so a failed request is not retried by
     * onResume. The listener reveals the banner with a 400 ms animation once an ad arrives, and
     * only if the banner is not already visible.
     */
    private void cacheAds() {
        try {
            is_already_cache_ads = true;
            adRequest = CommonFunctions.getAdRequest();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (adView.getVisibility() != View.VISIBLE)
                        CommonFunctions.openViewWithAnimation(adView, 400);
                    super.onAdLoaded();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // appPrefs is null only if onCreate failed before creating it, and then the ad logic is
        // skipped.
        if (appPrefs != null) {
            if (!appPrefs.isSubscribed()) {
                if (!is_already_cache_ads) {
                    cacheAds();
                }
            } else {
                // For a subscriber, for example one who subscribed on another screen and came
                // back, the banner is closed with the same 400 ms animation.
                CommonFunctions.closeViewWithAnimation(adView, 400);
            }
        }
        super.onResume();
    }

    /**
     * All lookups share one try block, so the first failure leaves every later view, adView
     * included, unassigned. The six section headings only get fonts, while the label and value
     * views are kept for callSetDataFun.
     */
    private void find_view_by_id() {
            try {
                recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
                ((TextView) findViewById(R.id.tv_lbl_customize_top)).setTypeface(CommonFunctions.getFontFromAssets(getActivity(), Constants.OPENSANS_REGULAR));
                ((TextView) findViewById(R.id.tv_lbl_customize_1)).setTypeface(CommonFunctions.getFontFromAssets(getActivity(), Constants.OPENSANS_SEMIBOLD));
                ((TextView) findViewById(R.id.tv_lbl_customize_2)).setTypeface(CommonFunctions.getFontFromAssets(getActivity(), Constants.OPENSANS_SEMIBOLD));
                ((TextView) findViewById(R.id.tv_lbl_customize_3)).setTypeface(CommonFunctions.getFontFromAssets(getActivity(), Constants.OPENSANS_SEMIBOLD));
                ((TextView) findViewById(R.id.tv_lbl_customize_4)).setTypeface(CommonFunctions.getFontFromAssets(getActivity(), Constants.OPENSANS_SEMIBOLD));
                ((TextView) findViewById(R.id.tv_lbl_customize_5)).setTypeface(CommonFunctions.getFontFromAssets(getActivity(), Constants.OPENSANS_SEMIBOLD));
                ((TextView) findViewById(R.id.tv_lbl_customize_6)).setTypeface(CommonFunctions.getFontFromAssets(getActivity(), Constants.OPENSANS_SEMIBOLD));

                tv_lbl1 = (TextView) findViewById(R.id.tv_city_weather_lbl1);
                tv_lbl1.setTypeface(CommonFunctions.getFontFromAssets(getActivity(), Constants.OPENSANS_REGULAR));

                tv_lbl2 = (TextView) findViewById(R.id.tv_city_weather_lbl2);
                tv_lbl2.setTypeface(CommonFunctions.getFontFromAssets(getActivity(), Constants.OPENSANS_REGULAR));

                tv_lbl3 = (TextView) findViewById(R.id.tv_city_weather_lbl3);
                tv_lbl3.setTypeface(CommonFunctions.getFontFromAssets(getActivity(), Constants.OPENSANS_REGULAR));

                tv_lbl4 = (TextView) findViewById(R.id.tv_city_weather_lbl4);
                tv_lbl4.setTypeface(CommonFunctions.getFontFromAssets(getActivity(), Constants.OPENSANS_REGULAR));

                tv_lbl5 = (TextView) findViewById(R.id.tv_city_weather_lbl5);
                tv_lbl5.setTypeface(CommonFunctions.getFontFromAssets(getActivity(), Constants.OPENSANS_REGULAR));

                tv_lbl6 = (TextView) findViewById(R.id.tv_city_weather_lbl6);
                tv_lbl6.setTypeface(CommonFunctions.getFontFromAssets(getActivity(), Constants.OPENSANS_REGULAR));


                tv_value1 = (TextView) findViewById(R.id.tv_city_weather_value1);
                tv_value1.setTypeface(CommonFunctions.getFontFromAssets(getActivity(), Constants.OPENSANS_REGULAR));

                tv_value2 = (TextView) findViewById(R.id.tv_city_weather_value2);
                tv_value2.setTypeface(CommonFunctions.getFontFromAssets(getActivity(), Constants.OPENSANS_REGULAR));

                tv_value3 = (TextView) findViewById(R.id.tv_city_weather_value3);
                tv_value3.setTypeface(CommonFunctions.getFontFromAssets(getActivity(), Constants.OPENSANS_REGULAR));

                tv_value4 = (TextView) findViewById(R.id.tv_city_weather_value4);
                tv_value4.setTypeface(CommonFunctions.getFontFromAssets(getActivity(), Constants.OPENSANS_REGULAR));

                tv_value5 = (TextView) findViewById(R.id.tv_city_weather_value5);
                tv_value5.setTypeface(CommonFunctions.getFontFromAssets(getActivity(), Constants.OPENSANS_REGULAR));

                tv_value6 = (TextView) findViewById(R.id.tv_city_weather_value6);
                tv_value6.setTypeface(CommonFunctions.getFontFromAssets(getActivity(), Constants.OPENSANS_REGULAR));

                adView = (AdView)findViewById(R.id.adView);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * The framework title is blanked and the text goes into the toolbar's own title TextView
     * instead; the back icon closes the screen.
     */
    private void setToolbar() {
            try {
                toolbar = (Toolbar) findViewById(R.id.toolbar);
                if (toolbar != null) {
                    toolbar.setTitle("");
                    TextView tv_toolbar_title = (TextView) toolbar.findViewById(R.id.tv_toolbar_title);
                    tv_toolbar_title.setText(getString(R.string.toolbar_customize));
                    tv_toolbar_title.setTypeface(CommonFunctions.getFontFromAssets(getActivity(), Constants.OPENSANS_SEMIBOLD));
                    setSupportActionBar(toolbar);
                    toolbar.setNavigationIcon(R.drawable.ic_back);

                    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_customize_layout, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Resets to the default order 1 to 8 and rebuilds data. The whole list is redrawn because
        // every row may have changed, the list scrolls back to the top, and a snackbar confirms.
        // onPause still compares against the snapshot from onCreate, so the widget refreshes only
        // if the default differs from it.
        if (id == R.id.action_refresh) {
            appPrefs.setDataPositions("1,2,3,4,5,6,7,8");
            callSetDataFun();
            adapter.notifyDataSetChanged();
            recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView,new RecyclerView.State(),0);
            CommonFunctions.Snackbar(getString(R.string.msg_customize_default_set),toolbar);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Data from the saved string fills the preview and the list in one pass. Each of the first six
     * codes goes to a preview slot with its icon. The last two pass null views, so they only add a
     * label to data. A string with fewer than eight parts or a non-numeric part throws midway, and
     * data is left holding only the entries added before that point.
     */
    private void callSetDataFun() {
        try {
            String[] positions = appPrefs.getDataPositions().split(",");
            data.clear();
            // Example: saved "2,1,3,4,5,6,7,8" puts Feels like in slot 1 and Wind speed in slot 2,
            // and data starts [Feels like, Wind speed, Precipitation, ...].
            ImageView img_icon;
            img_icon = (ImageView) findViewById(R.id.img_city_weather_1);
            setData(Integer.parseInt(positions[0]),tv_lbl1,tv_value1,img_icon,"1");
            img_icon = (ImageView) findViewById(R.id.img_city_weather_2);
            setData(Integer.parseInt(positions[1]),tv_lbl2,tv_value2,img_icon,"2");
            img_icon = (ImageView) findViewById(R.id.img_city_weather_3);
            setData(Integer.parseInt(positions[2]),tv_lbl3,tv_value3,img_icon,"3");
            img_icon = (ImageView) findViewById(R.id.img_city_weather_4);
            setData(Integer.parseInt(positions[3]),tv_lbl4,tv_value4,img_icon,"4");
            img_icon = (ImageView) findViewById(R.id.img_city_weather_5);
            setData(Integer.parseInt(positions[4]),tv_lbl5,tv_value5,img_icon,"5");
            img_icon = (ImageView) findViewById(R.id.img_city_weather_6);
            setData(Integer.parseInt(positions[5]),tv_lbl6,tv_value6,img_icon,"6");

            setData(Integer.parseInt(positions[6]),null,null,null,"7");
            setData(Integer.parseInt(positions[7]),null,null,null,"8");
    } catch (Exception e) {
        e.printStackTrace();
    }
    }

    /**
     * Turns the order of labels in data back into the saved code string. Each label is matched
     * against the eight string resources and its code is appended. For example, data [Humidity,
     * Wind speed, Feels like, Precipitation, Dew point, Pressure, Sunset, Sunrise] gives
     * "5,1,2,3,4,6,7,8". A label that matches none is skipped.
     */
    private void setToBeDisplayData() {
            try {
                String selected_position = "";
                // The loop reads indices 0 to 7, so data must hold at least eight entries. With
                // fewer, get throws, the catch below takes it, and nothing is saved.
                for (int i = 0; i < 8; i++) {

                    if (data.get(i).equals(getString(R.string.lbl_wind_speed))) {
                        // Only the first code is written without a leading comma; every later code
                        // is appended after one.
                        if (selected_position.length() == 0) {
                            selected_position = "1";
                        } else {
                            selected_position += (",1");
                        }
                    }

                    if (data.get(i).equals(getString(R.string.lbl_feels_like))) {
                        if (selected_position.length() == 0) {
                            selected_position = "2";
                        } else {
                            selected_position += (",2");
                        }
                    }

                    if (data.get(i).equals(getString(R.string.lbl_precipitation))) {
                        if (selected_position.length() == 0) {
                            selected_position = "3";
                        } else {
                            selected_position += (",3");
                        }
                    }

                    if (data.get(i).equals(getString(R.string.lbl_dew_point))) {
                        if (selected_position.length() == 0) {
                            selected_position = "4";
                        } else {
                            selected_position += (",4");
                        }
                    }

                    if (data.get(i).equals(getString(R.string.lbl_humidity))) {
                        if (selected_position.length() == 0) {
                            selected_position = "5";
                        } else {
                            selected_position += (",5");
                        }
                    }

                    if (data.get(i).equals(getString(R.string.lbl_pressure))) {
                        if (selected_position.length() == 0) {
                            selected_position = "6";
                        } else {
                            selected_position += (",6");
                        }
                    }

                    if (data.get(i).equals(getString(R.string.lbl_sunset))) {
                        if (selected_position.length() == 0) {
                            selected_position = "7";
                        } else {
                            selected_position += (",7");
                        }
                    }

                    if (data.get(i).equals(getString(R.string.lbl_sunrise))) {
                        if (selected_position.length() == 0) {
                            selected_position = "8";
                        } else {
                            selected_position += (",8");
                        }
                    }
                }

                // Saved here, and callSetDataFun reads this string right after; onPause compares
                // it with the original.
                appPrefs.setDataPositions(selected_position);
                Log.e("TAG", "Count 2 : " + appPrefs.getDataPositions());
            } catch (Exception e) {
                e.printStackTrace();
            }
    }


    /**
     * Maps a code (1 to 8) to a label and an icon. The label is always appended to data for a
     * known code, and it is shown only when a preview label view is passed. value is the slot
     * number written into the value view. A code outside 1 to 8 adds nothing to data. Whenever
     * tv_lbl is non-null, img_icon and tv_value must be non-null too.
     */
    private void setData(int position, TextView tv_lbl, TextView tv_value, ImageView img_icon, String value) {
        try {
            switch (position) {
                case 1:
                    if (tv_lbl != null) {
                        tv_lbl.setText(getString(R.string.lbl_wind_speed));
                        img_icon.setImageResource(R.drawable.wind);
                    }
                    data.add(getString(R.string.lbl_wind_speed));
                    break;

                case 2:
                    if (tv_lbl != null) {
                        tv_lbl.setText(getString(R.string.lbl_feels_like));
                        img_icon.setImageResource(R.drawable.feels_like);
                    }
                    data.add(getString(R.string.lbl_feels_like));
                    break;

                case 3:
                    if (tv_lbl != null) {
                        tv_lbl.setText(getString(R.string.lbl_precipitation));
                        img_icon.setImageResource(R.drawable.precipitation);
                    }
                    data.add(getString(R.string.lbl_precipitation));
                    break;

                case 4:
                    if (tv_lbl != null) {
                        tv_lbl.setText(getString(R.string.lbl_dew_point));
                        img_icon.setImageResource(R.drawable.dew_point);
                    }
                    data.add(getString(R.string.lbl_dew_point));
                    break;

                case 5:
                    if (tv_lbl != null) {
                        tv_lbl.setText(getString(R.string.lbl_humidity));
                        img_icon.setImageResource(R.drawable.humidity);
                    }
                    data.add(getString(R.string.lbl_humidity));
                    break;

                case 6:
                    if (tv_lbl != null) {
                        tv_lbl.setText(getString(R.string.lbl_pressure));
                        img_icon.setImageResource(R.drawable.pressure);
                    }
                    data.add(getString(R.string.lbl_pressure));
                    break;


                case 7:
                    if (tv_lbl != null) {
                        tv_lbl.setText(getString(R.string.lbl_sunset));
                        img_icon.setImageResource(R.drawable.sunset);
                    }
                    data.add(getString(R.string.lbl_sunset));
                    break;

                case 8:
                    if (tv_lbl != null) {
                        tv_lbl.setText(getString(R.string.lbl_sunrise));
                        img_icon.setImageResource(R.drawable.sunrise);
                    }
                    data.add(getString(R.string.lbl_sunrise));
                    break;


            }

            // The value text is written only for preview slots, meaning calls that pass a label
            // view.
            if (tv_lbl != null)
                tv_value.setText(value);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    protected void onPause() {
        // The widget is refreshed only when the order changed since onCreate, so leaving the
        // screen unchanged costs no update.
        if (!old_selected_positions.equals(appPrefs.getDataPositions())) {
            CommonFunctions.updateWidgetData(getContext());
        }
        super.onPause();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        try {
            // Any touch or key on this screen keeps the screen on again.
            new CommonFunctions().keepScreenOn(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives anonymous listeners and the inner adapter the activity, where a bare this would be the
     * inner object.
     */
    private Activity getActivity() {

        return ActivityCustomizeLayout.this;
    }

    private Context getContext() {
        return ActivityCustomizeLayout.this;
    }

    private MyAdapter adapter;

    /**
     * Adapter over the outer data list; the list's length is the item count, and list edits happen
     * through remove and swap.
     */
    public class MyAdapter
            extends RecyclerView.Adapter<MyAdapter.ItemViewHolder>
            implements RVHAdapter {

        @Override
        public ItemViewHolder onCreateViewHolder(
                @NonNull ViewGroup parent,
                int viewType
        ) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.inflate_customize_layout, parent, false);
            return new ItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder,
                                     int position) {
            try {
                // A position past the end of data throws, and the catch leaves that row's text
                // unchanged.
                holder.tv_text.setText(data.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        @Override
        public void onItemDismiss(int position, int direction) {
            // Only data and the list view change here; the saved order is not written on dismiss.
            remove(position);

        }

        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            swap(fromPosition, toPosition);
            return false;
        }

        /**
         * Holds each row's label text and the drag-handle image from the row layout.
         */
        public class ItemViewHolder
                extends RecyclerView.ViewHolder {
            public TextView tv_text;
            public ImageView img_drag;

            public ItemViewHolder(View v) {
                super(v);
                tv_text = (TextView) v.findViewById(R.id.tv_inflate_drag_text);
                tv_text.setTypeface(CommonFunctions.getFontFromAssets(getActivity(), Constants.OPENSANS_REGULAR));
                img_drag = (ImageView) v.findViewById(R.id.img_inflate_drag);

            }
        }

        private void remove(int position) {
                // Removing from data first keeps getItemCount in step when the removal animation
                // runs.
                data.remove(position);
                notifyItemRemoved(position);
        }

        /**
         * The order of steps matters. Swapping data and announcing the move lets the row animate.
         * Saving then derives the code string from the swapped list, and rebuilding refills data
         * from that string and updates the preview. Example: with the default order, dragging row
         * 0 to row 1 makes data [Feels like, Wind speed, ...] and saves "2,1,3,4,5,6,7,8". Preview
         * slot 1 then shows Feels like. The rebuild adds the same labels in the same order, so the
         * adapter needs no further notification.
         */
        private void swap(int firstPosition, int secondPosition) {
            try {
                Collections.swap(ActivityCustomizeLayout.this.data, firstPosition, secondPosition);
                notifyItemMoved(firstPosition, secondPosition);
                setToBeDisplayData();
                callSetDataFun();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
