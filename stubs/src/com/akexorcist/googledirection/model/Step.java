// Stand-in for the GoogleDirectionLibrary (not in any registry here): one step of a leg, with its line in
// Google's encoded polyline format.
package com.akexorcist.googledirection.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class Step {
    private final Coordination startLocation;
    private final Coordination endLocation;
    private final String encodedPolyline;
    private final String travelMode;

    Step(JSONObject json) throws JSONException {
        startLocation = new Coordination(json.getJSONObject("start_location"));
        endLocation = new Coordination(json.getJSONObject("end_location"));
        encodedPolyline = json.getJSONObject("polyline").getString("points");
        travelMode = json.optString("travel_mode");
    }

    public Coordination getStartLocation() {
        return startLocation;
    }

    public Coordination getEndLocation() {
        return endLocation;
    }

    public String getEncodedPolyline() {
        return encodedPolyline;
    }

    // DRIVING, WALKING, TRANSIT and so on.
    public String getTravelMode() {
        return travelMode;
    }
}
