// Stand-in for the GoogleDirectionLibrary (not in any registry here): one route of a directions answer.
package com.akexorcist.googledirection.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class Route {
    private final List<Leg> legs = new ArrayList<>();
    private final Bound bound;

    Route(JSONObject json) throws JSONException {
        JSONArray entries = json.getJSONArray("legs");
        for (int i = 0; i < entries.length(); i++) {
            legs.add(new Leg(entries.getJSONObject(i)));
        }
        bound = new Bound(json.getJSONObject("bounds"));
    }

    public List<Leg> getLegList() {
        return legs;
    }

    public Bound getBound() {
        return bound;
    }
}
