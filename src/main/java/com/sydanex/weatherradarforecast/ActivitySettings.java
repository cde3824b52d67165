/*
 * Shows the settings screen with two panels that share one scroll view: an overlay panel and a
 * general settings panel. The overlay panel lists seven weather overlays in a RecyclerView and has
 * six notification switches. The settings panel has auto-lock switches, an auto-lock delay row,
 * unit buttons for temperature, wind speed and pressure, and links to other screens. Each change
 * is written to AppPreference as soon as it is made. The overlay and the three units are read once
 * at start-up; when the screen pauses or goes back, they are compared again to set a RESULT_OK
 * result and to refresh widget data.
 */
package com.sydanex.weatherradarforecast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sydanex.weatherradarforecast.Objects.Weather_Type;
import com.sydanex.weatherradarforecast.common.AppPreference;
import com.sydanex.weatherradarforecast.common.CommonFunctions;
import com.sydanex.weatherradarforecast.common.Constants;

import java.util.ArrayList;

/**
 * The activity holds all view references as fields so that the listeners and setMeasureLayouts can
 * restyle them later. onCreate must run the find_view_by_id methods before the init methods, or
 * every listener setup fails on null views.
 */
public class ActivitySettings extends AppCompatActivity {
    private RecyclerView recyclerViewOverlay;
    private TextView tv_main_overlay, tv_main_setting;
    private ScrollView scrl;
    private Typeface typefaceRegular, typefaceSemiBold;
    private AppPreference appPrefs;
    private SwitchCompat switch_thunder, switch_drizzle, switch_rain, switch_atmosphere, switch_winter, switch_other, switch_on_battery, switch_plugged_in;
    private LinearLayout ll_overlay, ll_setting, ll_layout2_postpone_for;
    /**
     * Created in initLayout1; it reads weatherTypeArrayList directly, so the list must be filled
     * before the adapter is attached.
     */
    private overlayAdapter overlaysAdapter;
    /**
     * Holds one Weather_Type per overlay, in a fixed order. An entry's index plus one is the
     * overlay number stored in preferences, and isSelect marks the current overlay.
     */
    private ArrayList<Weather_Type> weatherTypeArrayList = new ArrayList<>();
    /**
     * Request code for the auto-lock screen; onActivityResult reacts only to results that carry
     * this code.
     */
    private int INTENT_AUTO_LOCK_CODE = 1001;
    /**
     * Snapshots of the preference values taken in onCreate. onPause and onBackPressed compare them
     * with the current values to detect changes made on this screen.
     */
    private String old_selected_overlay = "", old_selected_temperature = "", old_selected_wind_speed = "", old_selected_pressure = "";

    private TextView tv_layout2_customize, tv_layout2_postpone_for, tv_measure_c, tv_measure_f, tv_measure_mph, tv_measure_kmh, tv_measure_ms, tv_measure_inches, tv_measure_mm, tv_measure_mbar, tv_inflate_premium;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // One try covers the whole setup, so an exception only prints a stack trace. The activity
        // then stays open with whatever steps finished before the failure.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_settings);
            // Every setting on this screen is read from and written through this single
            // AppPreference instance.
            appPrefs = new AppPreference(getContext());
            // Both typefaces must be loaded before the find_view_by_id methods run, because those
            // methods apply them to labels straight away.
            typefaceSemiBold = CommonFunctions.getFontFromAssets(getContext(), Constants.OPENSANS_SEMIBOLD);
            typefaceRegular = CommonFunctions.getFontFromAssets(getActivity(), Constants.OPENSANS_REGULAR);

            // These values are captured before any listener is attached, so they reflect the state
            // on entry and not any later edit.
            old_selected_temperature = appPrefs.getUnitOfTemperature();
            old_selected_pressure = appPrefs.getUnitOfPressure();
            old_selected_wind_speed = appPrefs.getUnitOfWindSpeed();
            old_selected_overlay = appPrefs.getOverlayText();

            setToolbar();
            find_view_by_id_layout1();
            find_view_by_id_layout2();
            // Fills the overlay list before initLayout1 builds the adapter, so the first layout
            // pass already shows the saved selection.
            setDataToListLayout1();

            initLayout1();
            initLayout2();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets up the settings panel: the customize link, the auto-lock switches, the delay label, the
     * unit buttons and the premium link. onActivityResult calls this again after the auto-lock
     * screen returns OK, which refreshes the delay label and replaces the listeners with new ones
     * that behave the same way.
     */
    private void initLayout2() {
        try {
            tv_layout2_customize.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), ActivityCustomizeLayout.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.anim1, R.anim.anim2);
                }
            });

            // The switch is only ever turned on here; when the preference is false it keeps the
            // checked state from the layout. Setting it before the listener is attached avoids
            // writing the same value back on first load.
            if (appPrefs.isAutoLockOnBattery()) {
                switch_on_battery.setChecked(true);
            }
            switch_on_battery.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        appPrefs.setAutoLockOnBattery(true);
                    } else {
                        appPrefs.setAutoLockOnBattery(false);
                    }
                    // Re-applies the keep-screen-on behaviour at once, so the new auto-lock choice
                    // takes effect without waiting for the next user interaction.
                    new CommonFunctions().keepScreenOn(getActivity());

                }
            });

            if (appPrefs.isAutoLockPluggedIn()) {
                switch_plugged_in.setChecked(true);
            }
            switch_plugged_in.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        appPrefs.setAutoLockPluggedIn(true);
                    } else {
                        appPrefs.setAutoLockPluggedIn(false);
                    }
                    // Same re-apply as the battery switch, so switching between the plugged-in and
                    // battery rules takes effect immediately.
                    new CommonFunctions().keepScreenOn(getActivity());

                }
            });

            // Each stored delay constant is matched separately against the four known values. If
            // the stored value matches none of them, the label keeps the text it had before.
            if (appPrefs.getAutoLockTime() == Constants.AUTO_LOCK_10_MINUTES) {
                tv_layout2_postpone_for.setText(getString(R.string.lbl_auto_lock_10_minute));
            }
            if (appPrefs.getAutoLockTime() == Constants.AUTO_LOCK_15_MINUTES) {
                tv_layout2_postpone_for.setText(getString(R.string.lbl_auto_lock_15_minute));
            }
            if (appPrefs.getAutoLockTime() == Constants.AUTO_LOCK_30_MINUTES) {
                tv_layout2_postpone_for.setText(getString(R.string.lbl_auto_lock_30_minute));
            }
            if (appPrefs.getAutoLockTime() == Constants.AUTO_LOCK_1_HOUR) {
                tv_layout2_postpone_for.setText(getString(R.string.lbl_auto_lock_1_hour));
            }

            // Opens the auto-lock delay picker for a result. When it returns OK, onActivityResult
            // rebuilds this panel so the label shows the new delay.
            ll_layout2_postpone_for.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent(getApplicationContext(), ActivityAutoLock.class);
                        startActivityForResult(intent, INTENT_AUTO_LOCK_CODE);
                        overridePendingTransition(R.anim.anim1, R.anim.anim2);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            // Paints the unit buttons from the saved preferences before any click, so the current
            // units are highlighted on entry.
            setMeasureLayouts();

            // Each unit button stores its own string resource as the preference value and then
            // repaints every unit button. setMeasureLayouts compares against these same resources,
            // so the stored text and the comparison text must come from the same resource.
            tv_measure_c.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    appPrefs.setUnitOfTemperature(getString(R.string.measure_c));
                    setMeasureLayouts();
                }
            });
            tv_measure_f.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    appPrefs.setUnitOfTemperature(getString(R.string.measure_f));
                    setMeasureLayouts();
                }
            });
            tv_measure_mph.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stores the measure_mh resource as the mph value; setMeasureLayouts checks
                    // the mph button against this same resource.
                    appPrefs.setUnitOfWindSpeed(getString(R.string.measure_mh));
                    setMeasureLayouts();
                }
            });
            tv_measure_kmh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    appPrefs.setUnitOfWindSpeed(getString(R.string.measure_kmh));
                    setMeasureLayouts();
                }
            });
            tv_measure_ms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    appPrefs.setUnitOfWindSpeed(getString(R.string.measure_ms));
                    setMeasureLayouts();
                }
            });
            tv_measure_inches.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    appPrefs.setUnitOfPressure(getString(R.string.measure_inches));
                    setMeasureLayouts();
                }
            });
            tv_measure_mm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    appPrefs.setUnitOfPressure(getString(R.string.measure_mm));
                    setMeasureLayouts();
                }
            });
            tv_measure_mbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    appPrefs.setUnitOfPressure(getString(R.string.measure_mbar));
                    setMeasureLayouts();
                }
            });
            // Opens the premium screen with the same slide animation pair used by the other
            // screens launched from here.
            tv_inflate_premium.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent(getApplicationContext(), ActivityPremium.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.anim1, R.anim.anim2);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Restyles all eight unit buttons from the current preferences. Each button is tested on its
     * own against its resource string: a match gets the dark fill, white text and semibold font,
     * and anything else gets the white fill, dark text and regular font. For example, a stored
     * pressure of the measure_mbar string highlights mbar and leaves inches and mm plain. If a
     * stored unit matches no button in its group, every button in that group is shown plain.
     */
    private void setMeasureLayouts() {
        try {
            // If a unit getter returned null, equals would throw here. The catch would then stop
            // the restyling, leaving this button and the ones after it in their previous styles.
            if (appPrefs.getUnitOfTemperature().equals(getString(R.string.measure_c))) {
                tv_measure_c.setBackgroundResource(R.drawable.btn_blue_dark_fill1);
                tv_measure_c.setTextColor(getResources().getColor(R.color.white));
                tv_measure_c.setTypeface(typefaceSemiBold);
            } else {
                tv_measure_c.setBackgroundResource(R.drawable.btn_white_storke_white_fill);
                tv_measure_c.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                tv_measure_c.setTypeface(typefaceRegular);
            }
            if (appPrefs.getUnitOfTemperature().equals(getString(R.string.measure_f))) {
                tv_measure_f.setBackgroundResource(R.drawable.btn_blue_dark_fill1);
                tv_measure_f.setTextColor(getResources().getColor(R.color.white));
                tv_measure_f.setTypeface(typefaceSemiBold);
            } else {
                tv_measure_f.setBackgroundResource(R.drawable.btn_white_storke_white_fill);
                tv_measure_f.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                tv_measure_f.setTypeface(typefaceRegular);
            }
            if (appPrefs.getUnitOfWindSpeed().equals(getString(R.string.measure_mh))) {
                tv_measure_mph.setBackgroundResource(R.drawable.btn_blue_dark_fill1);
                tv_measure_mph.setTextColor(getResources().getColor(R.color.white));
                tv_measure_mph.setTypeface(typefaceSemiBold);
            } else {
                tv_measure_mph.setBackgroundResource(R.drawable.btn_white_storke_white_fill);
                tv_measure_mph.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                tv_measure_mph.setTypeface(typefaceRegular);
            }
            if (appPrefs.getUnitOfWindSpeed().equals(getString(R.string.measure_kmh))) {
                tv_measure_kmh.setBackgroundResource(R.drawable.btn_blue_dark_fill1);
                tv_measure_kmh.setTextColor(getResources().getColor(R.color.white));
                tv_measure_kmh.setTypeface(typefaceSemiBold);
            } else {
                tv_measure_kmh.setBackgroundResource(R.drawable.btn_white_storke_white_fill);
                tv_measure_kmh.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                tv_measure_kmh.setTypeface(typefaceRegular);
            }
            if (appPrefs.getUnitOfWindSpeed().equals(getString(R.string.measure_ms))) {
                tv_measure_ms.setBackgroundResource(R.drawable.btn_blue_dark_fill1);
                tv_measure_ms.setTextColor(getResources().getColor(R.color.white));
                tv_measure_ms.setTypeface(typefaceSemiBold);
            } else {
                tv_measure_ms.setBackgroundResource(R.drawable.btn_white_storke_white_fill);
                tv_measure_ms.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                tv_measure_ms.setTypeface(typefaceRegular);
            }
            if (appPrefs.getUnitOfPressure().equals(getString(R.string.measure_inches))) {
                tv_measure_inches.setBackgroundResource(R.drawable.btn_blue_dark_fill1);
                tv_measure_inches.setTextColor(getResources().getColor(R.color.white));
                tv_measure_inches.setTypeface(typefaceSemiBold);
            } else {
                tv_measure_inches.setBackgroundResource(R.drawable.btn_white_storke_white_fill);
                tv_measure_inches.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                tv_measure_inches.setTypeface(typefaceRegular);
            }
            if (appPrefs.getUnitOfPressure().equals(getString(R.string.measure_mm))) {
                tv_measure_mm.setBackgroundResource(R.drawable.btn_blue_dark_fill1);
                tv_measure_mm.setTextColor(getResources().getColor(R.color.white));
                tv_measure_mm.setTypeface(typefaceSemiBold);
            } else {
                tv_measure_mm.setBackgroundResource(R.drawable.btn_white_storke_white_fill);
                tv_measure_mm.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                tv_measure_mm.setTypeface(typefaceRegular);
            }
            if (appPrefs.getUnitOfPressure().equals(getString(R.string.measure_mbar))) {
                tv_measure_mbar.setBackgroundResource(R.drawable.btn_blue_dark_fill1);
                tv_measure_mbar.setTextColor(getResources().getColor(R.color.white));
                tv_measure_mbar.setTypeface(typefaceSemiBold);
            } else {
                tv_measure_mbar.setBackgroundResource(R.drawable.btn_white_storke_white_fill);
                tv_measure_mbar.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                tv_measure_mbar.setTypeface(typefaceRegular);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Binds the settings panel views and applies the regular typeface to its static labels. It
     * must run after the typefaces load and before initLayout2 and setMeasureLayouts use these
     * fields.
     */
    private void find_view_by_id_layout2() {
        try {
            tv_layout2_customize = findViewById(R.id.tv_inflate_customize_layout);
            tv_layout2_customize.setTypeface(typefaceRegular);

            switch_on_battery = findViewById(R.id.switch_on_battery);
            switch_plugged_in = findViewById(R.id.switch_plugged_in);

            tv_layout2_postpone_for = findViewById(R.id.tv_inflate_postpone_for);
            tv_layout2_postpone_for.setTypeface(typefaceRegular);

            tv_measure_f = findViewById(R.id.tv_inflate_measure_f);
            tv_measure_c = findViewById(R.id.tv_inflate_measure_c);
            tv_measure_mph = findViewById(R.id.tv_inflate_measure_mph);
            tv_measure_kmh = findViewById(R.id.tv_inflate_measure_kmh);
            tv_measure_ms = findViewById(R.id.tv_inflate_measure_ms);
            tv_measure_inches = findViewById(R.id.tv_inflate_measure_inches);
            tv_measure_mm = findViewById(R.id.tv_inflate_measure_mm);
            tv_measure_mbar = findViewById(R.id.tv_inflate_measure_mbar);
            tv_inflate_premium = findViewById(R.id.tv_inflate_premium);

            // This row, and not the label inside it, receives the click that opens the auto-lock
            // picker.
            ll_layout2_postpone_for = findViewById(R.id.ll_setting_postpone_for);

            // These labels are only styled here and are not kept as fields, because no later code
            // changes them.
            TextView lbl_setting_premium = findViewById(R.id.tv_lbl_setting_premium);
            lbl_setting_premium.setTypeface(typefaceRegular);
            TextView lbl_setting_measure = findViewById(R.id.tv_lbl_setting_measure);
            lbl_setting_measure.setTypeface(typefaceRegular);
            TextView lbl_setting_temperature = findViewById(R.id.tv_lbl_setting_temperature);
            lbl_setting_temperature.setTypeface(typefaceRegular);
            TextView lbl_setting_wind_speed = findViewById(R.id.tv_lbl_setting_wind_speed);
            lbl_setting_wind_speed.setTypeface(typefaceRegular);
            TextView lbl_setting_pressure = findViewById(R.id.tv_lbl_setting_pressure);
            lbl_setting_pressure.setTypeface(typefaceRegular);
            TextView lbl_weather_display = findViewById(R.id.tv_lbl_setting_weather_display);
            lbl_weather_display.setTypeface(typefaceRegular);
            TextView lbl_setting_auto_lock = findViewById(R.id.tv_lbl_setting_autolock);
            lbl_setting_auto_lock.setTypeface(typefaceRegular);
            TextView lbl_setting_plugged_in = findViewById(R.id.tv_lbl_setting_switch_plugged_in);
            lbl_setting_plugged_in.setTypeface(typefaceRegular);
            TextView lbl_setting_on_battery = findViewById(R.id.tv_lbl_setting_switch_on_battery);
            lbl_setting_on_battery.setTypeface(typefaceRegular);
            TextView lbl_setting_postpone_for = findViewById(R.id.tv_lbl_setting_postpone_for);
            lbl_setting_postpone_for.setTypeface(typefaceRegular);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds the seven overlay entries, marking as selected only the one whose position plus one
     * equals the saved overlay number. For example, a saved number of 3 selects the snow entry. A
     * number outside 1 to 7 leaves every entry unselected. The clear call makes repeated calls
     * rebuild the list instead of adding more entries.
     */
    private void setDataToListLayout1() {
        try {
            weatherTypeArrayList.clear();
            weatherTypeArrayList.add(new Weather_Type(getString(R.string.lbl_wind), (appPrefs.getOverlayNumber() == 1)));
            weatherTypeArrayList.add(new Weather_Type(getString(R.string.lbl_rain), (appPrefs.getOverlayNumber() == 2)));
            weatherTypeArrayList.add(new Weather_Type(getString(R.string.lbl_snow_deep), (appPrefs.getOverlayNumber() == 3)));
            weatherTypeArrayList.add(new Weather_Type(getString(R.string.lbl_temperature), (appPrefs.getOverlayNumber() == 4)));
            weatherTypeArrayList.add(new Weather_Type(getString(R.string.lbl_pressure), (appPrefs.getOverlayNumber() == 5)));
            weatherTypeArrayList.add(new Weather_Type(getString(R.string.lbl_clouds), (appPrefs.getOverlayNumber() == 6)));
            weatherTypeArrayList.add(new Weather_Type(getString(R.string.lbl_waves), (appPrefs.getOverlayNumber() == 7)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Binds the tab buttons, the shared scroll view, the overlay list, the notification switches
     * and the two panel containers, and styles the overlay panel's labels. The overlay tab gets
     * the semibold font here, matching its selected state on first display.
     */
    private void find_view_by_id_layout1() {
        try {
            tv_main_overlay = findViewById(R.id.tv_setting_overlay);
            tv_main_overlay.setTypeface(typefaceSemiBold);

            tv_main_setting = findViewById(R.id.tv_setting);
            tv_main_setting.setTypeface(typefaceRegular);
            // The one scroll view shared by both panels; each tab click scrolls it back to the
            // top.
            scrl = findViewById(R.id.scrl_settings);

            recyclerViewOverlay = findViewById(R.id.recycler_view_overlay);

            switch_thunder = findViewById(R.id.switch_thunder);
            switch_drizzle = findViewById(R.id.switch_drizzle);
            switch_rain = findViewById(R.id.switch_rain);
            switch_atmosphere = findViewById(R.id.switch_atmosphere);
            switch_winter = findViewById(R.id.switch_winter);
            switch_other = findViewById(R.id.switch_other);

            // Exactly one of these two containers is visible at a time; the tab click handlers
            // switch between them.
            ll_overlay = findViewById(R.id.ll_layout_overlay);
            ll_setting = findViewById(R.id.ll_layout_setting);

            TextView lbl_setting_choose_overlay = findViewById(R.id.tv_lbl_setting_choose_overlay);
            lbl_setting_choose_overlay.setTypeface(typefaceRegular);
            TextView lbl_setting_warning_box = findViewById(R.id.tv_lbl_setting_warning_box);
            lbl_setting_warning_box.setTypeface(typefaceRegular);
            TextView lbl_setting_switch_thunder = findViewById(R.id.tv_lbl_setting_switch_thunder);
            lbl_setting_switch_thunder.setTypeface(typefaceRegular);
            TextView lbl_setting_switch_drizzle = findViewById(R.id.tv_lbl_setting_switch_drizzle);
            lbl_setting_switch_drizzle.setTypeface(typefaceRegular);
            TextView lbl_setting_switch_rain = findViewById(R.id.tv_lbl_setting_switch_rain);
            lbl_setting_switch_rain.setTypeface(typefaceRegular);
            TextView lbl_setting_switch_winter = findViewById(R.id.tv_lbl_setting_switch_winter);
            lbl_setting_switch_winter.setTypeface(typefaceRegular);
            TextView lbl_setting_switch_atmosphere = findViewById(R.id.tv_lbl_setting_switch_atmosphere);
            lbl_setting_switch_atmosphere.setTypeface(typefaceRegular);
            TextView lbl_setting_switch_other = findViewById(R.id.tv_lbl_setting_switch_other);
            lbl_setting_switch_other.setTypeface(typefaceRegular);

            TextView lbl_setting_bottom = findViewById(R.id.tv_lbl_setting_bottom);
            lbl_setting_bottom.setTypeface(typefaceRegular);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Wires the two tab buttons, attaches the overlay adapter and binds the six notification
     * switches to their preferences. It relies on find_view_by_id_layout1 and setDataToListLayout1
     * having run first.
     */
    private void initLayout1() {
        try {
            tv_main_overlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Scrolls to the top before swapping panels, so the newly shown panel opens at
                    // its start and not at the old scroll offset.
                    scrl.scrollTo(0, 0);
                    tv_main_overlay.setTypeface(typefaceSemiBold);
                    tv_main_setting.setTypeface(typefaceRegular);

                    tv_main_overlay.setBackgroundResource(R.drawable.btn_blue_dark_fill1);
                    tv_main_overlay.setTextColor(getResources().getColor(R.color.white));
                    tv_main_setting.setBackgroundResource(R.drawable.btn_white_storke_white_fill);
                    tv_main_setting.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

                    ll_overlay.setVisibility(View.VISIBLE);
                    ll_setting.setVisibility(View.GONE);
                }
            });
            // Mirrors the overlay tab: it swaps the fill, text color and font between the two tabs
            // and shows the settings panel in place of the overlay panel.
            tv_main_setting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    scrl.scrollTo(0, 0);
                    tv_main_overlay.setTypeface(typefaceRegular);
                    tv_main_setting.setTypeface(typefaceSemiBold);

                    tv_main_setting.setBackgroundResource(R.drawable.btn_blue_dark_fill1);

                    tv_main_setting.setTextColor(getResources().getColor(R.color.white));
                    tv_main_overlay.setBackgroundResource(R.drawable.btn_white_storke_white_fill);
                    tv_main_overlay.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

                    ll_overlay.setVisibility(View.GONE);
                    ll_setting.setVisibility(View.VISIBLE);
                }
            });
            // A vertical LinearLayoutManager gives one overlay per row, and each row is clickable
            // in onBindViewHolder.
            overlaysAdapter = new overlayAdapter();
            LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            recyclerViewOverlay.setLayoutManager(manager);
            recyclerViewOverlay.setAdapter(overlaysAdapter);

            // Each notification switch follows the same pattern: it is turned on from its
            // preference before a listener is attached, and the listener then writes every toggle
            // straight back. A false preference leaves the switch in its layout state.
            if (appPrefs.isNotifyThunder()) {
                switch_thunder.setChecked(true);
            }
            switch_thunder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        appPrefs.setNotifyThunder(true);
                    } else {
                        appPrefs.setNotifyThunder(false);
                    }
                }
            });

            if (appPrefs.isNotifyDrizzle()) {
                switch_drizzle.setChecked(true);
            }
            switch_drizzle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        appPrefs.setNotifyDrizzle(true);
                    } else {
                        appPrefs.setNotifyDrizzle(false);
                    }
                }
            });

            if (appPrefs.isNotifyRain()) {
                switch_rain.setChecked(true);
            }
            switch_rain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        appPrefs.setNotifyRain(true);
                    } else {
                        appPrefs.setNotifyRain(false);
                    }
                }
            });

            if (appPrefs.isNotifyAtmosphere()) {
                switch_atmosphere.setChecked(true);
            }
            switch_atmosphere.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        appPrefs.setNotifyAtmosphere(true);
                    } else {
                        appPrefs.setNotifyAtmosphere(false);
                    }
                }
            });

            if (appPrefs.isNotifyWinter()) {
                switch_winter.setChecked(true);
            }
            switch_winter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        appPrefs.setNotifyWinter(true);
                    } else {
                        appPrefs.setNotifyWinter(false);
                    }
                }
            });

            if (appPrefs.isNotifyOther()) {
                switch_other.setChecked(true);
            }
            switch_other.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        appPrefs.setNotifyOther(true);
                    } else {
                        appPrefs.setNotifyOther(false);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Configures the toolbar only when the layout contains one. The default title is blanked and
     * the custom title view inside the toolbar is used instead.
     */
    private void setToolbar() {
        try {
            toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.setTitle("");
                // Looks up the custom title view inside the toolbar. If the toolbar lacks it,
                // setText throws and the catch skips the rest of the toolbar setup.
                TextView toolbar_title = (TextView) toolbar.findViewById(R.id.tv_toolbar_title);
                toolbar_title.setText(getString(R.string.btn_overlay));
                toolbar_title.setTypeface(typefaceSemiBold);
                setSupportActionBar(toolbar);
                toolbar.setNavigationIcon(R.drawable.ic_back);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sends the back arrow through onBackPressed, so it sets the same result
                        // as the system back button.
                        ActivitySettings.this.onBackPressed();
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Marks the result RESULT_OK when the overlay or the temperature unit differs from the value
     * on entry. Wind speed and pressure changes do not affect the result here. setResult must run
     * before super.onBackPressed finishes the activity, or the caller would not receive the
     * result.
     */
    @Override
    public void onBackPressed() {

        if (!old_selected_overlay.equals(appPrefs.getOverlayText())) {
            setResult(RESULT_OK, new Intent());

        }
        if (!old_selected_temperature.equals(appPrefs.getUnitOfTemperature())) {
            setResult(RESULT_OK, new Intent());
        }
        super.onBackPressed();
    }

    /**
     * Runs the same result check as onBackPressed, so the result is set even when the screen
     * leaves by some path other than back. It also refreshes widget data once for each of the
     * temperature, wind and pressure units that changed. For example, changing both wind and
     * pressure triggers two refreshes.
     */
    @Override
    protected void onPause() {
        try {
            if (!old_selected_overlay.equals(appPrefs.getOverlayText())) {
                setResult(RESULT_OK, new Intent());

            }
            if (!old_selected_temperature.equals(appPrefs.getUnitOfTemperature())) {
                setResult(RESULT_OK, new Intent());
                CommonFunctions.updateWidgetData(getContext());
            }
            if (!old_selected_wind_speed.equals(appPrefs.getUnitOfWindSpeed())) {
                CommonFunctions.updateWidgetData(getContext());
            }
            if (!old_selected_pressure.equals(appPrefs.getUnitOfPressure())) {
                CommonFunctions.updateWidgetData(getContext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // super.onPause is called after the checks and outside the try, so it runs even when a
        // check throws.
        super.onPause();
    }

    /**
     * Every touch or key event re-applies the keep-screen-on logic, so the auto-lock timing is
     * measured from the latest interaction.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        try {
            new CommonFunctions().keepScreenOn(getActivity());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adapter over weatherTypeArrayList for the overlay list. Its item count and row contents come
     * straight from that list, and a row click changes the saved overlay and the selection flags
     * together.
     */
    public class overlayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with attachToRoot false, because RecyclerView attaches the row view itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_overlay, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            try {
                final MyViewHolder myViewHolder = (MyViewHolder) holder;
                myViewHolder.tv_overlay_text.setText(weatherTypeArrayList.get(position).getText());
                // List positions 0-6 map to overlay numbers 1-7: wind, rain, snow, temperature, pressure, clouds, waves
                if (weatherTypeArrayList.get(position).isSelect()) {
                    myViewHolder.img_select.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE, not GONE, keeps the check mark's space, so rows stay aligned
                    // whether they are selected or not.
                    myViewHolder.img_select.setVisibility(View.INVISIBLE);
                }

                myViewHolder.ll_overlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With no network, the row click only shows a snackbar anchored to the
                        // toolbar and changes nothing. Preferences and the list stay as they were.
                        if (!CommonFunctions.isConnectingToInternet(getContext())) {
                            CommonFunctions.Snackbar(getString(R.string.err_no_internet_connection), toolbar);
                            return;
                        }
                        // The overlay text is stored before the number, and both come from
                        // position plus one. For example, tapping the third row stores number 3
                        // and the text that getOverLayFromSelectedNumber returns for 3. onPause
                        // and onBackPressed compare this text with the value captured on entry.
                        appPrefs.setOverlayText(CommonFunctions.getOverLayFromSelectedNumber(getContext(), (position + 1)));
                        appPrefs.setOverlayNumber(position + 1);
                        // Clears every other entry while setting the tapped one, so at most one
                        // overlay is marked as selected.
                        for (int i = 0; i < weatherTypeArrayList.size(); i++) {
                            if (i == position) {
                                weatherTypeArrayList.get(i).setSelect(true);
                            } else {
                                weatherTypeArrayList.get(i).setSelect(false);
                            }
                        }
                        // Rebinds every row, because both the newly selected row and the
                        // previously selected one need a new check mark state.
                        notifyDataSetChanged();
                    }
                });


            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return weatherTypeArrayList.size();
        }

        /**
         * Holds the three views of an overlay row so that each bind does not have to look them up
         * again.
         */
        private class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_overlay_text;
            private LinearLayout ll_overlay;
            private ImageView img_select;

            /**
             * The regular typeface is applied once, when the row view is created. Recycled rows
             * keep it, so onBindViewHolder does not need to set it again.
             */
            public MyViewHolder(View itemView) {
                super(itemView);
                img_select = itemView.findViewById(R.id.img_inflate_select);

                tv_overlay_text = itemView.findViewById(R.id.tv_inflate_overlay);
                ll_overlay = itemView.findViewById(R.id.ll_inflate_overlay);

                tv_overlay_text.setTypeface(typefaceRegular);
            }
        }
    }

    /**
     * Only an OK result from the auto-lock picker triggers a rebuild. A cancelled picker leaves
     * the settings panel and its delay label unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == INTENT_AUTO_LOCK_CODE) {
            if (resultCode == RESULT_OK) {
                // Re-running initLayout2 re-reads the auto-lock delay into the label and repaints
                // the unit buttons. setChecked(true) on a switch that is already checked does not
                // fire its listener again.
                initLayout2();

            }
        }
    }

    /**
     * Returns this activity as an Activity, for calls such as keepScreenOn that need one,
     * including from inside anonymous listeners.
     */
    private Activity getActivity() {
        return ActivitySettings.this;
    }

    /**
     * Returns this activity as a Context for the preference, font, network and widget helpers.
     */
    private Context getContext() {
        return ActivitySettings.this;
    }
}
