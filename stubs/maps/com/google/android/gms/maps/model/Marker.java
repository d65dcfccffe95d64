/* Stand-in for Google's map (com.google.android.gms.maps), a renderer that is not rebuilt here: only what StopActivity calls. */
package com.google.android.gms.maps.model;

public final class Marker {
    private final String mId;

    public Marker(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }
}
