// Stand-in for the GoogleDirectionLibrary (not in any registry here): a point of a directions answer.
package com.akexorcist.googledirection.model;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

public final class Coordination {
    private final LatLng coordination;

    // json is an object with "lat" and "lng".
    Coordination(JSONObject json) throws JSONException {
        coordination = new LatLng(json.getDouble("lat"), json.getDouble("lng"));
    }

    public LatLng getCoordination() {
        return coordination;
    }
}
