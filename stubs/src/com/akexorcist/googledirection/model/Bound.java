// Stand-in for the GoogleDirectionLibrary (not in any registry here): the rectangle around a route.
package com.akexorcist.googledirection.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class Bound {
    private final Coordination southwest;
    private final Coordination northeast;

    Bound(JSONObject json) throws JSONException {
        southwest = new Coordination(json.getJSONObject("southwest"));
        northeast = new Coordination(json.getJSONObject("northeast"));
    }

    public Coordination getSouthwestCoordination() {
        return southwest;
    }

    public Coordination getNortheastCoordination() {
        return northeast;
    }
}
