// Stand-in for Google Play services maps (needs the Play services app on a device): a camera move.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng target;
    // NaN keeps the camera's current value.
    private final float zoom;
    private final float tilt;

    CameraUpdate(LatLng target, float zoom, float tilt) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
    }

    CameraPosition applyTo(CameraPosition current) {
        return new CameraPosition.Builder()
                .target(target)
                .zoom(Float.isNaN(zoom) ? current.zoom : zoom)
                .tilt(Float.isNaN(tilt) ? current.tilt : tilt)
                .build();
    }
}
