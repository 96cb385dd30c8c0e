// Stand-in for the GoogleDirectionLibrary (not in any registry here): the part of a route between two stops.
package com.akexorcist.googledirection.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class Leg {
    private final List<Step> steps = new ArrayList<>();

    Leg(JSONObject json) throws JSONException {
        JSONArray entries = json.getJSONArray("steps");
        for (int i = 0; i < entries.length(); i++) {
            steps.add(new Step(entries.getJSONObject(i)));
        }
    }

    public List<Step> getStepList() {
        return steps;
    }
}
