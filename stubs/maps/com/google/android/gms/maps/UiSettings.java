/* Stand-in for Google's map (com.google.android.gms.maps), a renderer that is not rebuilt here: only what StopActivity calls. */
package com.google.android.gms.maps;

/** The stand-in draws no controls, so these settings change nothing. */
public class UiSettings {
    /**
     * Google's UiSettings shows or hides the my-location button; here the flag is dropped.
     */
    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
