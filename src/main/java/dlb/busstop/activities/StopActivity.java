/*
 * Shows the bus arrivals for one stop in a list, beside a map of the nearby stops passed in with
 * the launching intent. A background LoadBusListTask fetches the buses for the current stop's
 * location id and writes the result straight into this activity's views. Tapping another stop's
 * marker makes it the current stop and starts a new load. The field mBusListLoader is the shared
 * gate: it is non-null while a load runs, and no second load starts until onPostExecute clears it.
 * The running task and the loaded list are handed over through
 * onRetainCustomNonConfigurationInstance when a configuration change recreates the activity.
 */
package dlb.busstop.activities;

import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import dlb.busstop.R;
import dlb.busstop.data.Bus;
import dlb.busstop.data.BusStop;
import dlb.busstop.json.BusListGrabber;
import dlb.busstop.json.JSONParser;
import dlb.busstop.utils.BusListViewAdapter;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class StopActivity extends BaseBusStopActivity {

    private static final String TAG = "StopActivity";

    /**
     * The stop whose buses are shown; a tap on a marker replaces it.
     */
    private BusStop mStop;
    private double mCurrLat;
    private double mCurrLong;
    private LatLng mCurrentLocation;
    /**
     * Stops to draw on the map; may be null, in which case only the user's position is drawn.
     */
    private List<BusStop> mBusStops;
    private GoogleMap mMap;
    /**
     * Direction passed to the next number sort; flipped after each sort.
     */
    private boolean mNumberAscending;

    private BusListViewAdapter mBusListAdapter;
    private ListView mBusList;
    private ProgressBar mLoading;
    /**
     * Non-null exactly while a load is in progress; startLoadBusListTask checks it to keep loads
     * one at a time.
     */
    private LoadBusListTask mBusListLoader;

    private TextView mDescriptionTv;
    private Button mNumberHeader;
    private Button mTimeHeader;
    private TextView mClock;
    /**
     * Maps a marker id to the stop that marker represents; only stop markers are entered, never
     * the "Me" marker.
     */
    private HashMap<String, BusStop> mMarkerStop;
    /**
     * Kept in a field so setupMap can re-apply it on each resume and onSaveInstanceState can save
     * it.
     */
    private int mMapType;
    private Menu mMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stop);
        Bundle extras = getIntent().getExtras();
        mStop = (BusStop) extras.getSerializable("stop");
        mBusStops = (List<BusStop>) extras.getSerializable("stops");
        mCurrLat = extras.getDouble("current_location_lat", -117);
        mCurrLong = extras.getDouble("current_location_long", -117);
        // A coordinate left at the -117 default means no location was passed, so mCurrentLocation
        // stays null and no "Me" marker is drawn.
        if (mCurrLat != -117 && mCurrLong != -117) {
            mCurrentLocation = new LatLng(mCurrLat, mCurrLong);
        }
        // Views and the adapter must exist before the listeners attach and before a restored list
        // is put into the adapter below.
        initialiseViews();
        setListeners();
        // A fresh start defaults to the satellite map and loads buses. A recreated activity
        // restores the map type and reuses what was retained in
        // onRetainCustomNonConfigurationInstance, or loads again when nothing was retained.
        if (savedInstanceState == null) {
            mMapType = GoogleMap.MAP_TYPE_SATELLITE;
            startLoadBusListTask();
        } else {
            mMapType = savedInstanceState.getInt("map_type");
            NonConfigInstance data = (NonConfigInstance) getLastCustomNonConfigurationInstance();
            if (data != null) {
                if (data.mBuses != null) {
                    mBusListAdapter.setList(data.mBuses);
                }
                if (data.mBusLoader == null) {
                    //start a new load if no task was running before the configuration change
                    startLoadBusListTask();
                } else {
                    // Points the still-running task at this new instance, so its onPostExecute
                    // updates live views and not those of the destroyed activity.
                    data.mBusLoader.setStopActivity(this);
                    mBusListLoader = data.mBusLoader;
                }
            } else {
                startLoadBusListTask();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads when the user comes back; if a load is still running, startLoadBusListTask does
        // nothing.
        startLoadBusListTask();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Looked up on every resume; if the map is not available, setupMap is skipped for this
        // resume.
        mMap = getMap();
        if (mMap != null) {
            setupMap();
        }
    }


    /**
     * Runs on every resume, so the map and the marker-to-stop table are rebuilt from scratch each
     * time.
     */
    private void setupMap() {
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMarkerStop.clear();
        mMap.clear();
        mMap.setMapType(mMapType);
        if (mBusStops != null) {
            for (BusStop stop : mBusStops) {
                MarkerOptions mark = new MarkerOptions().position(getLatLng(stop)).title(stop.getAddress());
                // Relies on BusStop.equals to find the current stop, which gets the selected icon
                // and a camera centred on it at zoom 15.
                if (stop.equals(mStop)) {
                    mark.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_bus_stop_selected)).title(stop.getDescription());
                    Marker mk = mMap.addMarker(mark);
                    mMarkerStop.put(mk.getId(), stop);
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(getLatLng(stop), 15));
                } else {
                    mark.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_bus_stop_other)).title(stop.getDescription());
                    Marker mk = mMap.addMarker(mark);
                    mMarkerStop.put(mk.getId(), stop);

                }
            }
            if (mCurrentLocation != null) {
                mMap.addMarker(new MarkerOptions().position(mCurrentLocation).icon(
                        BitmapDescriptorFactory.fromResource(R.drawable.ic_my_location)).title("Me"));
            }

        } else if (mCurrentLocation != null) {
            mMap.addMarker(new MarkerOptions().position(mCurrentLocation).icon(
                    BitmapDescriptorFactory.fromResource(R.drawable.ic_my_location)).title("Me"));
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mCurrentLocation, 15));
        }

        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Only taps on stop markers switch the stop; the "Me" marker is not in
                // mMarkerStop.
                if (mMarkerStop.get(marker.getId()) != null) {
                    mStop = mMarkerStop.get(marker.getId());
                    // A load still running for the previous stop is cancelled, so its buses never
                    // show under this stop.
                    if (mBusListLoader != null) {
                        mBusListLoader.cancel(true);
                        mBusListLoader = null;
                    }
                    startLoadBusListTask();
                }
                // Returning false keeps the map's default marker handling, which shows the info
                // window and moves the camera to the marker.
                return false;
            }
        });
    }

    private LatLng getLatLng(BusStop stop) {
        return new LatLng(stop.getLatitude(), stop.getLongitude());
    }

    private GoogleMap getMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment);
        return mapFragment.getMap();
    }

    private void initialiseViews() {
        mBusListAdapter = new BusListViewAdapter(this);
        mBusList = (ListView) findViewById(R.id.lvBuses);
        mDescriptionTv = (TextView) findViewById(R.id.tvDetDescription);
        mDescriptionTv.setText(mStop.getDescription());
        mLoading = (ProgressBar) findViewById(R.id.pbStopLoading);
        // Tints the indeterminate spinner by multiplying its drawable with the given colour.
        mLoading.getIndeterminateDrawable().setColorFilter(0xff0099cc, PorterDuff.Mode.MULTIPLY);
        mNumberHeader = (Button) findViewById(R.id.btnNumberHeader);
        mTimeHeader = (Button) findViewById(R.id.btnTimeHeader);
        mClock = (TextView) findViewById(R.id.tvClock);
        mBusList.setAdapter(mBusListAdapter);
        mMarkerStop = new HashMap<String, BusStop>();
    }

    private void setListeners() {
        mNumberHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mNumberAscending starts false, so the first tap sorts with false and the field
                // then becomes true; every tap after that alternates.
                mBusListAdapter.sortByNumber(mNumberAscending);
                mNumberAscending = !mNumberAscending;
            }
        });

        mTimeHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBusListAdapter.sortByTime();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mMenu = menu;
        getSupportMenuInflater().inflate(R.menu.stop_menu, mMenu);
        return super.onCreateOptionsMenu(mMenu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh_stop:
                startLoadBusListTask();
                break;
            case R.id.Hybrid:
                setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
            case R.id.Terrain:
                setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                break;
            case R.id.Satellite:
                setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;
            case R.id.Normal:
                setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    private void setMapType(int type) {
        mMapType = type;
        mMap.setMapType(mMapType);
    }

    private void startLoadBusListTask() {
        // If a load is already running, a second call, for example from the refresh item, is
        // ignored.
        if (mBusListLoader == null) {
            mBusListLoader = new LoadBusListTask(mStop.getLocationId());
            // Must come before execute, because onPreExecute runs on the UI thread during execute
            // and reads mStopActivity.
            mBusListLoader.setStopActivity(this);
            mBusListLoader.execute();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate when the activity is recreated.
        outState.putInt("map_type", mMapType);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        NonConfigInstance instance = new NonConfigInstance();
        // The loaded buses and any running task are handed to the next instance, where onCreate
        // picks them up.
        instance.mBuses = mBusListAdapter.getList();
        instance.mBusLoader = mBusListLoader;
        return instance;
    }

    private void setLoading(boolean loading) {
        if (loading) {
            mLoading.setVisibility(View.VISIBLE);
        } else {
            mLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Static, so it holds no hidden reference to an activity; the activity it updates is set
     * through setStopActivity and replaced after recreation.
     */
    private static class LoadBusListTask extends AsyncTask<Void, Void, List<Bus>> {
        private static final String TAG = "LoadBusListTask";
        private String mLocationId;
        /**
         * Set on the background thread and read in onPostExecute to choose what the description
         * view shows.
         */
        private boolean mIOError;
        private boolean mJsonError;
        private StopActivity mStopActivity;

        public LoadBusListTask(String locationId) {
            mLocationId = locationId;
        }

        private synchronized void setStopActivity(StopActivity activity) {
            this.mStopActivity = activity;
        }

        @Override
        protected void onPreExecute() {
            mStopActivity.setLoading(true);
        }

        @Override
        protected List<Bus> doInBackground(Void... voids) {
            JSONParser parser = JSONParser.getInstance();
            BusListGrabber busGrabber = BusListGrabber.getInstance(parser);
            // Stays null when either exception is caught.
            List<Bus> result = null;
            try {
                result = busGrabber.grabBusList(mLocationId);
            } catch (JSONException e) {
                mJsonError = true;
            } catch (IOException e) {
                mIOError = true;
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<Bus> result) {
            // On an error, the description shows the service error message and the bus list keeps
            // its previous contents.
            if (mIOError) {
                mStopActivity.mDescriptionTv.setText(mStopActivity.getString(R.string.service_error_message));
            } else if (mJsonError) {
                mStopActivity.mDescriptionTv.setText(mStopActivity.getString(R.string.service_error_message));
            } else {
                // A null result with no error shows the current time in the clock view in place of
                // a new list.
                if (result != null) {
                    mStopActivity.mBusListAdapter.setList(result);
                    mStopActivity.mClock.setVisibility(View.GONE);
                } else {
                    mStopActivity.mClock.setText(DateFormat.format("h:mm", new Date()));
                    mStopActivity.mClock.setVisibility(View.VISIBLE);
                }
                // Puts the stop description back, replacing an error message left by an earlier
                // failed load.
                mStopActivity.mDescriptionTv.setText(mStopActivity.mStop.getDescription());
            }
            // Runs after every branch, so the next startLoadBusListTask call can begin a new load.
            mStopActivity.mBusListLoader = null;
            mStopActivity.setLoading(false);
        }
    }

    static class NonConfigInstance {
        LoadBusListTask mBusLoader;
        List<Bus> mBuses;
    }
}
