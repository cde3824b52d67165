/*
 * Drives ActivityLocations and ActivityAddLocation through Robolectric and checks two stores:
 * AppPreference, which holds the current place, and the locations table reached through
 * SqlLiteDbHelper. The helpers build rows from a city and a country and add three known places.
 * Names are read back either from the on-screen list or from the table, so display order and
 * stored order are checked apart. openLocations marks the user subscribed before opening the list.
 * The add test also starts the local geocoding server through TestSupport.
 */
package com.sydanex.weatherradarforecast;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sydanex.weatherradarforecast.Objects.LocationPlace;
import com.sydanex.weatherradarforecast.common.AppPreference;
import com.sydanex.weatherradarforecast.database.SqlLiteDbHelper;

import github.nisrulz.recyclerviewhelper.RVHAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Saved locations, adding one through the geocoding service, and the locations table. */
@RunWith(RobolectricTestRunner.class)
public class LocationsTest {
    /**
     * Robolectric gives each test a fresh application, so these stores start from what the test
     * itself writes.
     */
    private final AppPreference prefs = new AppPreference(RuntimeEnvironment.getApplication());
    private final SqlLiteDbHelper db = new SqlLiteDbHelper(RuntimeEnvironment.getApplication());

    private static LocationPlace place(String city, String country, String code, String lat, String lng) {
        LocationPlace p = new LocationPlace();
        p.setCity(city);
        p.setCountry_name(country);
        p.setCountry_code(code);
        // The full name "City, Country" is what both the list rows and stored() return.
        p.setFull_place_name(city + ", " + country);
        p.setCity_lat(lat);
        p.setCity_long(lng);
        return p;
    }

    private void addThree() {
        db.addLocation(place("London", "United Kingdom", "gb", "51.5074", "-0.1278"));
        db.addLocation(place("Paris", "France", "fr", "48.8566", "2.3522"));
        db.addLocation(place("Tokyo", "Japan", "jp", "35.6762", "139.6503"));
    }

    private ActivityLocations openLocations() {
        prefs.setSubscribed(true);
        return Robolectric.buildActivity(ActivityLocations.class).setup().get();
    }

    private static View row(Activity activity, int list, int position, int view) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, which
        // would make this call throw; setup() has already laid the list out.
        return ((RecyclerView) activity.findViewById(list)).findViewHolderForAdapterPosition(position).itemView.findViewById(view);
    }

    private static List<String> shown(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view_locations);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            names.add(((TextView) row(activity, R.id.recycler_view_locations, i, R.id.tv_inflate_location)).getText().toString());
        return names;
    }

    private List<String> stored() {
        List<String> names = new ArrayList<>();
        for (LocationPlace p : db.getAllLocations())
            names.add(p.getFull_place_name());
        return names;
    }

    @Test
    public void savedPlacesAreListedAndTappingOneMakesItCurrent() {
        addThree();
        ActivityLocations activity = openLocations();
        // Rows appear in the order they were added.
        assertEquals(Arrays.asList("London, United Kingdom", "Paris, France", "Tokyo, Japan"), shown(activity));
        // Position 1 is Paris; the tap stores its fields as the current place and closes the
        // screen with RESULT_OK.
        row(activity, R.id.recycler_view_locations, 1, R.id.ll_inflate_location).performClick();
        assertEquals("Paris|France|fr|48.8566|2.3522",
                String.join("|", prefs.getCity(), prefs.getCountry(), prefs.getCountryCode(), prefs.getLatitude(), prefs.getLongitude()));
        assertTrue(prefs.isAllowPermission() && prefs.isValidCity());
        assertTrue(activity.isFinishing());
        assertEquals(RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void deleteAndReorderAreKeptInTheTable() {
        addThree();
        ActivityLocations activity = openLocations();
        // Deleting row 0 removes London from the table at once, not only from the list.
        row(activity, R.id.recycler_view_locations, 0, R.id.img_inflate_delete).performClick();
        assertEquals(Arrays.asList("Paris, France", "Tokyo, Japan"), stored());
        ((RVHAdapter) ((RecyclerView) activity.findViewById(R.id.recycler_view_locations)).getAdapter()).onItemMove(0, 1);
        assertEquals(Arrays.asList("Tokyo, Japan", "Paris, France"), shown(openLocations()));
    }

    @Test
    public void addingAPlaceSearchesFromThreeLettersStoresTheTappedMatchAndReturns() throws Exception {
        TestSupport.startServer();
        ActivityLocations locations = openLocations();
        shadowOf(locations).clickMenuItem(R.id.action_add_location);
        Intent started = shadowOf(locations).getNextStartedActivityForResult().intent;
        assertEquals(ActivityAddLocation.class.getName(), started.getComponent().getClassName());
        ActivityAddLocation add = Robolectric.buildActivity(ActivityAddLocation.class, started).setup().get();
        EditText box = add.findViewById(R.id.edt_location);
        RecyclerView list = add.findViewById(R.id.recycler_view_location);
        // Two letters start no search: the progress bar stays hidden and the list stays empty.
        box.setText("Lo");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, add.findViewById(R.id.pb_location).getVisibility());
        assertEquals(0, list.getAdapter().getItemCount());

        box.setText("Lon");
        // The third letter starts the search; the wait also requires row 0 to be laid out before
        // it is read.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0 && list.findViewHolderForAdapterPosition(0) != null);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("London, United Kingdom", ((TextView) row(add, R.id.recycler_view_location, 0, R.id.tv_inflate_location)).getText().toString());
        // The clear button empties the box, and the result row can still be tapped afterwards.
        add.findViewById(R.id.img_location).performClick();
        assertEquals("", box.getText().toString());

        row(add, R.id.recycler_view_location, 0, R.id.ll_inflate_location).performClick();
        assertEquals("London|United Kingdom|gb", String.join("|", prefs.getCity(), prefs.getCountry(), prefs.getCountryCode()));
        // Latitude is compared as a number within 1e-9, not as text.
        assertEquals(51.5074, Double.parseDouble(prefs.getLatitude()), 1e-9);
        assertEquals(Arrays.asList("London, United Kingdom"), stored());
        assertTrue(add.isFinishing());
        assertEquals(RESULT_OK, shadowOf(add).getResultCode());

        // Cleared first, so the true value checked below has to come from the locations screen
        // handling the result.
        prefs.setValidCity(false);
        shadowOf(locations).receiveResult(started, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertTrue(locations.isFinishing());
        assertEquals(RESULT_OK, shadowOf(locations).getResultCode());
        assertTrue(prefs.isValidCity());
    }

    @Test
    public void locationsTableSkipsRepeatsKeepsQuotesAndStoresANewOrder() {
        addThree();
        // A second Paris with other coordinates is not added; the three names stay as they were.
        db.addLocation(place("Paris", "France", "fr", "0", "0"));
        assertEquals(Arrays.asList("London, United Kingdom", "Paris, France", "Tokyo, Japan"), stored());
        db.addLocation(place("Côte d'Ivoire", "X", "ci", "7.5", "-5.5"));
        // The name with an apostrophe is added once, at the end, and read back intact.
        db.addLocation(place("Côte d'Ivoire", "X", "ci", "7.5", "-5.5"));
        assertEquals(4, stored().size());
        assertEquals("Côte d'Ivoire, X", stored().get(3));

        ArrayList<LocationPlace> all = db.getAllLocations();
        List<String> oldIds = new ArrayList<>();
        for (LocationPlace p : all)
            oldIds.add(p.getId());
        // New order: indices 3, 0, 2, 1, that is Côte d'Ivoire, London, Tokyo, Paris.
        ArrayList<LocationPlace> reordered = new ArrayList<>(Arrays.asList(all.get(3), all.get(0), all.get(2), all.get(1)));
        db.changePositionOfTBLLocation(reordered);
        assertEquals(Arrays.asList("Côte d'Ivoire, X", "London, United Kingdom", "Tokyo, Japan", "Paris, France"), stored());
        for (LocationPlace p : db.getAllLocations())
            assertFalse(p.getId(), oldIds.contains(p.getId()));
    }
}
