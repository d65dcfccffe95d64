/* Stand-in for Google's map (com.google.android.gms.maps), a renderer that is not rebuilt here: only what StopActivity calls. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdateFactory {
    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        // This stub needs no maps setup before use, unlike the real factory, which fails until the
        // maps library has been initialized.
        return new CameraUpdate(target, zoom);
    }
}
