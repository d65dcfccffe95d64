/* Stand-in for Google's map (com.google.android.gms.maps), a renderer that is not rebuilt here: only what StopActivity calls. */
package com.google.android.gms.maps;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/** Draws no map: its view lists the map type, the camera and one clickable row a marker. */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;
    private static final String[] TYPE_NAMES = {"None", "Normal", "Satellite", "Terrain", "Hybrid"};

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final LinearLayout mView;
    private final TextView mState;
    private final UiSettings mUiSettings = new UiSettings();
    private OnMarkerClickListener mListener;
    private int mMapType = MAP_TYPE_NORMAL;
    private CameraUpdate mCamera;
    private int mMarkerCount;

    GoogleMap(LinearLayout view) {
        mView = view;
        mState = new TextView(view.getContext());
        mView.addView(mState);
        showState();
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setMapType(int type) {
        mMapType = type;
        showState();
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = update;
        showState();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker("m" + mMarkerCount++);
        TextView row = new TextView(mView.getContext());
        LatLng at = options.getPosition();
        row.setText(options.getTitle() + " at " + at.latitude + "," + at.longitude);
        row.setCompoundDrawablesWithIntrinsicBounds(options.getIcon().getResourceId(), 0, 0, 0);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The listener's return value is ignored here, unlike the real map, where
                    // false lets the default happen: the camera moves to the marker and its info
                    // window opens.
                    mListener.onMarkerClick(marker);
                }
            }
        });
        mView.addView(row);
        return marker;
    }

    /** Removes every marker row; the state row stays. */
    public void clear() {
        mView.removeViews(1, mView.getChildCount() - 1);
    }

    private void showState() {
        String text = TYPE_NAMES[mMapType] + " map";
        if (mCamera != null) {
            text += ", camera at " + mCamera.target.latitude + "," + mCamera.target.longitude
                    + " zoom " + mCamera.zoom;
        }
        mState.setText(text);
    }
}
