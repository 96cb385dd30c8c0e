// Stand-in for the GoogleDirectionLibrary (not in any registry here): one step of a leg, with its line in
// Google's encoded polyline format.
package com.akexorcist.googledirection.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class Step {
    private final String encodedPolyline;
    private final String travelMode;

    Step(JSONObject json) throws JSONException {
        encodedPolyline = json.getJSONObject("polyline").getString("points");
        travelMode = json.optString("travel_mode");
    }

    public String getEncodedPolyline() {
        return encodedPolyline;
    }

    // DRIVING, WALKING, TRANSIT and so on.
    public String getTravelMode() {
        return travelMode;
    }
}
