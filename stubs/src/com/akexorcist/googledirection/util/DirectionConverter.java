// Stand-in for the GoogleDirectionLibrary (not in any registry here): turns the steps of a route into lines to
// draw, decoding Google's encoded polyline format.
package com.akexorcist.googledirection.util;

import android.content.Context;

import com.akexorcist.googledirection.model.Step;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class DirectionConverter {
    private DirectionConverter() {
    }

    // One line a step: walking steps get the walking width and colour, all others the transit ones.
    public static ArrayList<PolylineOptions> createTransitPolyline(Context context, List<Step> steps,
            int transitWidth, int transitColor, int walkingWidth, int walkingColor) {
        ArrayList<PolylineOptions> lines = new ArrayList<>();
        for (Step step : steps) {
            boolean walking = step.getTravelMode().equals("WALKING");
            lines.add(new PolylineOptions()
                    .addAll(decode(step.getEncodedPolyline()))
                    .width(walking ? walkingWidth : transitWidth)
                    .color(walking ? walkingColor : transitColor));
        }
        return lines;
    }

    // Each point is two numbers (latitude, then longitude, each in 1e-5 degrees and as the change from the point
    // before), written as 5-bit groups from the lowest, every group but the last flagged with 0x20, plus 63.
    // A number's lowest bit tells it is negative, the rest is the number, inverted when negative.
    private static List<LatLng> decode(String encoded) {
        List<LatLng> points = new ArrayList<>();
        int[] value = new int[2];
        int index = 0;
        while (index < encoded.length()) {
            for (int k = 0; k < 2; k++) {
                int bits = 0;
                int shift = 0;
                int group;
                do {
                    group = encoded.charAt(index++) - 63;
                    bits |= (group & 0x1f) << shift;
                    shift += 5;
                } while (group >= 0x20);
                value[k] += (bits & 1) != 0 ? ~(bits >> 1) : bits >> 1;
            }
            points.add(new LatLng(value[0] / 1e5, value[1] / 1e5));
        }
        return points;
    }
}
