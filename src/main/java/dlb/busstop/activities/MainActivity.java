/*
 * Finds the device's location once, asks the bus-stop service in the background for the QUANTITY
 * nearest stops or for those matching a typed search, shows them in the list, and opens a tapped
 * stop in StopActivity. onCreate takes a last known location from an enabled provider and loads at
 * once. Failing that, it registers mLocationListener on every enabled provider and waits for the
 * first fix, and the listener unregisters itself on that fix. loadStops checks connectivity and
 * then starts LoadStopListTask, which toggles the spinner, calls the grabber off the main thread,
 * and fills the adapter or shows the error message. mLocation is the shared state: it feeds the
 * query and the extras handed to StopActivity.
 */
package dlb.busstop.activities;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import dlb.busstop.R;
import dlb.busstop.data.BusStop;
import dlb.busstop.json.BusStopListGrabber;
import dlb.busstop.json.JSONParser;
import dlb.busstop.utils.NetworkUtils;
import dlb.busstop.utils.StopListViewAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * The launcher: lists the stops nearest the device, or those matching a search, and opens one.
 */
public class MainActivity extends BaseBusStopActivity {

    /**
     * Passed to the grabber on every load, searches included; the test data yields six nearest
     * rows even though ten are asked for.
     */
    private static final int QUANTITY = 10;

    private StopListViewAdapter mStopListAdapter;
    private ProgressBar mLoading;
    private TextView mMessage;
    private EditText mSearch;
    private LocationManager mLocationManager;
    /**
     * Null until a cached location or the first fix arrives; while it is null, a load with no
     * search key starts nothing.
     */
    private Location mLocation;

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // The first fix is enough: the nearest stops are loaded once for it.
            mLocationManager.removeUpdates(this);
            // Set before loadStops, which skips the nearest-stops load while this is still null.
            mLocation = location;
            loadStops(null);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mStopListAdapter = new StopListViewAdapter(this);
        ListView stopList = (ListView) findViewById(R.id.lvStops);
        stopList.setAdapter(mStopListAdapter);
        mLoading = (ProgressBar) findViewById(R.id.pbMainLoading);
        mMessage = (TextView) findViewById(R.id.tvMessage);
        mSearch = (EditText) findViewById(R.id.etSearch);

        stopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openStop(mStopListAdapter.getItem(position));
            }
        });
        findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty search lists the nearest stops again.
                String text = mSearch.getText().toString().trim();
                loadStops(text.length() == 0 ? null : text);
            }
        });

        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only enabled providers are returned; with none enabled, no location is ever requested
        // and the list stays empty until the user searches.
        List<String> providers = mLocationManager.getProviders(true);
        for (String provider : providers) {
            // The first provider in the returned order that has a cached fix wins; once mLocation
            // is set, later providers are not asked.
            if (mLocation == null) {
                mLocation = mLocationManager.getLastKnownLocation(provider);
            }
        }
        if (mLocation != null) {
            loadStops(null);
        } else {
            for (String provider : providers) {
                // A minimum time and distance of 0 ask for every update; the listener removes
                // itself after the first, so a single load follows.
                mLocationManager.requestLocationUpdates(provider, 0, 0, mLocationListener);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The listener is still registered here if no fix came before the screen closed.
        mLocationManager.removeUpdates(mLocationListener);
        super.onDestroy();
    }

    /** Nearest stops for a null searchKey, once the location is known; else the stops matching it. */
    private void loadStops(String searchKey) {
        // Offline, only the message shows and no task is created, so the list keeps whatever it
        // showed before.
        if (!NetworkUtils.internetAvailable(this)) {
            showMessage(getString(R.string.no_internet_message));
        } else if (searchKey != null || mLocation != null) {
            // An earlier task that is still running is not cancelled, and each task's result
            // replaces the list when it arrives.
            new LoadStopListTask(this, mLocation, searchKey).execute();
        }
    }

    private void showMessage(String message) {
        mMessage.setText(message);
        mMessage.setVisibility(View.VISIBLE);
    }

    private void openStop(BusStop stop) {
        Intent intent = new Intent(this, StopActivity.class);
        intent.putExtra("stop", stop);
        // The whole listed set goes along, copied into an ArrayList so that it can travel as a
        // Serializable extra.
        intent.putExtra("stops", new ArrayList<BusStop>(mStopListAdapter.getList()));
        // Without a fix, as after a search made before any location, the coordinates are left out
        // and StopActivity's map shows no "Me" row.
        if (mLocation != null) {
            intent.putExtra("current_location_lat", mLocation.getLatitude());
            intent.putExtra("current_location_long", mLocation.getLongitude());
        }
        startActivity(intent);
    }

    /**
     * Static, so it holds no implicit reference to the activity; it keeps the location and key as
     * they were when the task was created.
     */
    private static class LoadStopListTask extends AsyncTask<Void, Void, List<BusStop>> {
        private MainActivity mActivity;
        private Location mLocation;
        private String mSearchKey;
        /**
         * Written in doInBackground on the worker thread and read in onPostExecute, which
         * AsyncTask runs only after the background work has returned.
         */
        private boolean mError;

        LoadStopListTask(MainActivity activity, Location location, String searchKey) {
            mActivity = activity;
            mLocation = location;
            mSearchKey = searchKey;
        }

        @Override
        protected void onPreExecute() {
            mActivity.mMessage.setVisibility(View.GONE);
            mActivity.mLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<BusStop> doInBackground(Void... voids) {
            BusStopListGrabber grabber = BusStopListGrabber.getInstance(JSONParser.getInstance());
            try {
                return grabber.grabBusStopList(mLocation, QUANTITY, mSearchKey);
            } catch (JSONException e) {
                mError = true;
            } catch (IOException e) {
                mError = true;
            }
            // Null is also what the service gives when nothing matches, so mError, and not the
            // null, is what marks a failure.
            return null;
        }

        @Override
        protected void onPostExecute(List<BusStop> result) {
            // The spinner hides whatever the outcome; the tests wait on exactly this to know that
            // a load is done.
            mActivity.mLoading.setVisibility(View.GONE);
            // On error the list keeps its previous rows and only the message is shown.
            if (mError) {
                mActivity.showMessage(mActivity.getString(R.string.service_error_message));
            } else {
                // The service answers null when no stop matches.
                mActivity.mStopListAdapter.setList(result != null ? result : new ArrayList<BusStop>());
            }
        }
    }
}
