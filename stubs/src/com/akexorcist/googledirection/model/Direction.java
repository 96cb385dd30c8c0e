// Stand-in for the GoogleDirectionLibrary (not in any registry here): an answer of Google's directions web
// service.
package com.akexorcist.googledirection.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class Direction {
    private final String status;
    private final List<String> geocodedWaypoints = new ArrayList<>();
    private final List<Route> routes = new ArrayList<>();

    public Direction(JSONObject json) throws JSONException {
        status = json.getString("status");
        JSONArray waypoints = json.optJSONArray("geocoded_waypoints");
        for (int i = 0; waypoints != null && i < waypoints.length(); i++) {
            geocodedWaypoints.add(waypoints.getJSONObject(i).optString("place_id"));
        }
        JSONArray entries = json.optJSONArray("routes");
        for (int i = 0; entries != null && i < entries.length(); i++) {
            routes.add(new Route(entries.getJSONObject(i)));
        }
    }

    public boolean isOK() {
        return status.equals("OK");
    }

    // The place ids of the origin, the waypoints and the destination.
    public List<String> getGeocodedWaypointList() {
        return geocodedWaypoints;
    }

    public List<Route> getRouteList() {
        return routes;
    }
}
