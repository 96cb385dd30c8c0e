// Stand-in for Google Play services maps (needs the Play services app on a device): a line on a map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
    private final List<Polyline> map;

    // map is the list of lines of the map that shows this one.
    public Polyline(List<Polyline> map) {
        this.map = map;
    }

    public void remove() {
        map.remove(this);
    }
}
