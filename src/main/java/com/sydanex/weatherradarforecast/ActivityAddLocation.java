/*
 * Lets the user search for a place by typing and pick one suggestion to save as the current
 * location. Each text change or search key press calls performSearch, which starts an
 * AsyncGetSuggestions task once the trimmed text has at least three characters and no lookup is
 * running. That task fetches suggestions over HTTP, parses the JSON features into placeArrayList
 * and refreshes LocationAdapter. old_query holds the text the running lookup was sent with and
 * curr_query the latest text; when they differ at the end, another lookup starts. Tapping a
 * suggestion writes its fields to AppPreference, adds it to the database through SqlLiteDbHelper
 * and finishes with RESULT_OK.
 */
package com.sydanex.weatherradarforecast;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydanex.weatherradarforecast.Objects.LocationPlace;
import com.sydanex.weatherradarforecast.common.AppPreference;
import com.sydanex.weatherradarforecast.common.CommonFunctions;
import com.sydanex.weatherradarforecast.common.Constants;
import com.sydanex.weatherradarforecast.database.SqlLiteDbHelper;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityAddLocation extends AppCompatActivity {
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private ImageView img_clear;
    private Toolbar toolbar;
    private AppPreference appPrefs;
    private SqlLiteDbHelper sq;

    private LocationAdapter objLocationAdapter;
    /**
     * Shared by the lookup task, which refills it, and the adapter, which reads it by position; it
     * is replaced only when a response has a non-empty features array.
     */
    private ArrayList<LocationPlace> placeArrayList = new ArrayList<>();
    private EditText edt_location;
    /**
     * old_query is set in onPreExecute from the text actually sent; curr_query is set on every
     * performSearch call, even below three characters, so the two can be compared when a lookup
     * ends.
     */
    private String old_query = "",curr_query = "";
    private boolean is_first_time = true;
    /**
     * Non-null exactly while a lookup is in flight; onPostExecute clears it before anything else
     * so a new task can be started.
     */
    private AsyncGetSuggestions objAsyncGetSuggestions;
    /**
     * Held in a field so the clear button can detach and reattach the same instance.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                performSearch();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        @Override
        public void afterTextChanged(Editable s) {}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_add_location);
            appPrefs = new AppPreference(getContext());
            sq = new SqlLiteDbHelper(getContext());
            setToolbar();
            find_view_by_id();
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void find_view_by_id() {
        try {
            recyclerView = (RecyclerView)findViewById(R.id.recycler_view_location);
            progressBar = (ProgressBar)findViewById(R.id.pb_location);
            img_clear = (ImageView)findViewById(R.id.img_location);
            edt_location = (EditText)findViewById(R.id.edt_location);
            edt_location.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The keyboard's search action goes through the same path as typing; returning
                    // true consumes the event, other actions fall through to default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        performSearch();
                        return true;
                    }
                    return false;
                }
            });
            edt_location.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void performSearch() {
        try {
            // Updated before the length check so a finishing lookup compares against the newest
            // text: typing "Par" then deleting to "Pa" gives curr_query "Pa" ≠ old_query "Par",
            // but the length test in onPostExecute stops a new search.
            curr_query = edt_location.getText().toString().trim();
            // Three characters is the minimum: "Pa" starts nothing, "Par" can start a lookup.
            if(edt_location.getText().toString().trim().length()>=3) {
                if(is_first_time) {
                    is_first_time = false;
                    curr_query = edt_location.getText().toString().trim();
                }
                // Only one lookup runs at a time; a changed query is picked up when it finishes
                if(objAsyncGetSuggestions == null) {
                    objAsyncGetSuggestions = new AsyncGetSuggestions();
                    objAsyncGetSuggestions.execute();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init(){
        try {
            progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

            objLocationAdapter = new LocationAdapter();
            LinearLayoutManager lManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(lManager);
            recyclerView.setAdapter(objLocationAdapter);

            edt_location.addTextChangedListener(textWatcher);
            img_clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    img_clear.setVisibility(View.INVISIBLE);
                    // Detaching first keeps setText("") from calling performSearch; resetting both
                    // queries to empty makes them equal, so a lookup still running when cleared
                    // does not start another when it finishes.
                    edt_location.removeTextChangedListener(textWatcher);
                    edt_location.setText("");
                    old_query = "";
                    curr_query = "";
                    edt_location.addTextChangedListener(textWatcher);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // The toolbar serves as the view passed for hiding the soft keyboard when the screen
        // leaves the foreground.
        CommonFunctions.HideKeyboard(getContext(), toolbar);
        super.onPause();
    }

    private void setToolbar() {
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.setTitle("");
                TextView txt_header = (TextView) toolbar.findViewById(R.id.tv_toolbar_title);
                txt_header.setText(getString(R.string.toolbar_add_location));
                txt_header.setTypeface(CommonFunctions.getFontFromAssets(getActivity(), Constants.OPENSANS_SEMIBOLD));
                setSupportActionBar(toolbar);
                toolbar.setNavigationIcon(R.drawable.ic_back);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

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
     * Rows are bound directly from placeArrayList, so the item count follows its size and
     * notifyDataSetChanged must be called after the list is refilled.
     */
    public class LocationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_add_location, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int positon) {
            try {
                final MyViewHolder myHolder = (MyViewHolder)holder;
                myHolder.tv_location.setText(placeArrayList.get(positon).getFull_place_name());
                myHolder.ll_location.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The handler reads placeArrayList at click time using the position
                        // captured at bind; the chosen place is stored in preferences and the
                        // database before the caller receives RESULT_OK.
                        appPrefs.setAllowPermission(true);
                        appPrefs.setCity(placeArrayList.get(positon).getCity());
                        appPrefs.setCountry(placeArrayList.get(positon).getCountry_name());
                        appPrefs.setCountryCode(placeArrayList.get(positon).getCountry_code());
                        appPrefs.setLatitude(placeArrayList.get(positon).getCity_lat());
                        appPrefs.setLongitude(placeArrayList.get(positon).getCity_long());
                        sq.addLocation(placeArrayList.get(positon));
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            return placeArrayList.size();
        }

        private class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_location;
            private LinearLayout ll_location;

            public MyViewHolder(View view) {
                super(view);
                tv_location = (TextView)view.findViewById(R.id.tv_inflate_location);
                ll_location = (LinearLayout) view.findViewById(R.id.ll_inflate_location);
            }
        }
    }

    /**
     * onPreExecute runs on the UI thread to read the text and build the request, doInBackground
     * reads the body off the UI thread, and onPostExecute parses it back on the UI thread and
     * decides whether to search again.
     */
    private class AsyncGetSuggestions extends AsyncTask<Void, Void, Void> {
        private URLConnection urlConnection;
        private URL myUrl;
        String response;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // While a lookup runs, the clear button is hidden and the spinner shown; the
                // button returns only when no follow-up lookup starts.
                img_clear.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                try {
                    // URLEncoder turns spaces into "+" and escapes other unsafe characters, so
                    // "New York" is sent as "New+York".
                    String encodedQuery = URLEncoder.encode(edt_location.getText().toString().trim(), "utf-8");
                    old_query = edt_location.getText().toString().trim();
                    // The query sits between two string resources, followed by the key resource
                    // and "&limit=10", which asks for at most ten results.
                    String url = getString(R.string.mapbox_url1) + encodedQuery + getString(R.string.mapbox_url2) + getString(R.string.mapbox_key)+"&limit=10";
                    Log.e("TAG","URL : "+getString(R.string.mapbox_url1) + encodedQuery);
                    myUrl = new URL(url);
                    // Opening the connection does not contact the server; the request is made when
                    // getInputStream is called in doInBackground.
                    urlConnection = myUrl.openConnection();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // If building the URL or reading fails, response stays null and onPostExecute
                // leaves the previous suggestions in place.
                response = CommonFunctions.convertStreamToString(urlConnection.getInputStream());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                objAsyncGetSuggestions = null;
                progressBar.setVisibility(View.GONE);
                // A null or empty body skips parsing but still refreshes the adapter and runs the
                // follow-up check below.
                if (response != null && response.length()>0) {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray features = jsonObject.getJSONArray("features");
                    // The list is cleared only when there is at least one new feature, so an empty
                    // result keeps the last suggestions visible.
                    if(features != null && features.length()>0) {
                        placeArrayList.clear();
                        for(int i=0;i<features.length();i++) {
                            JSONObject obj = features.getJSONObject(i);
                            LocationPlace objPlace = new LocationPlace();
                            objPlace.setCity(obj.getString("text"));
                            objPlace.setFull_place_name(obj.getString("place_name"));
                            JSONObject geometry = obj.getJSONObject("geometry");
                            JSONArray coordinates = geometry.getJSONArray("coordinates");
                            // Coordinates come as [longitude, latitude]: for [2.35, 48.85] the
                            // latitude is "48.85" (index 1) and the longitude "2.35" (index 0).
                            objPlace.setCity_lat(coordinates.get(1).toString());
                            objPlace.setCity_long(coordinates.get(0).toString());
                            // Features without a context array leave country code and name unset
                            // on the place.
                            if(obj.has("context")) {
                                JSONArray context = obj.getJSONArray("context");
                                if(context!=null && context.length()>0) {
                                    // The last context entry holds the country
                                    JSONObject country = context.getJSONObject(context.length()-1);
                                    objPlace.setCountry_code(country.getString("short_code"));
                                    objPlace.setCountry_name(country.getString("text"));
                                }
                            }
                            placeArrayList.add(objPlace);
                        }
                    }
                }
                objLocationAdapter.notifyDataSetChanged();
                // Query changed while this lookup ran: search again with the latest text
                if(!curr_query.equals(old_query) && edt_location.getText().toString().trim().length()>=3) {
                    if(objAsyncGetSuggestions == null) {
                        objAsyncGetSuggestions = new AsyncGetSuggestions();
                        objAsyncGetSuggestions.execute();
                    }
                }else {
                    img_clear.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private Activity getActivity() {
        return this;
    }

    private Context getContext() {
        return this;
    }
}
