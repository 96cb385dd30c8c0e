// Stand-in for the taxi backend and Google's web services, written for tests: the places file and its look-ups.
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The places of stubs/places.tsv: after "#" comment lines a header line, then one place a line, tab-separated:
 * place_id, name, address, postcode, lat, lng.
 */
final class Places {
    record Place(String id, String name, String address, String postcode, double lat, double lng) {
        /**
         * As in a prediction: "name, address, postcode, UK". It ends with the country as Google's do, because
         * PlacesListActivity takes the text after the last comma for the country and adds the postcode before it
         * unless the part before already has it.
         */
        String description() {
            return name + ", " + formattedAddress();
        }

        String formattedAddress() {
            return address + ", " + postcode + ", UK";
        }
    }

    private final List<Place> all;

    private Places(List<Place> all) {
        this.all = all;
    }

    static Places load(Path file) throws IOException {
        List<Place> places = new ArrayList<>();
        boolean header = true;
        int number = 0;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            number++;
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            if (header) {
                header = false;
                continue;
            }
            String[] f = line.split("\t");
            if (f.length != 6) {
                throw new IOException(file + ":" + number + ": expected 6 tab-separated fields");
            }
            places.add(new Place(f[0].trim(), f[1].trim(), f[2].trim(), f[3].trim(),
                    Double.parseDouble(f[4].trim()), Double.parseDouble(f[5].trim())));
        }
        return new Places(places);
    }

    Place byId(String id) {
        for (Place place : all) {
            if (place.id().equals(id)) {
                return place;
            }
        }
        return null;
    }

    /**
     * The place an address text names: the text contains the place's name or its address, ignoring case. When
     * several match, the longest matching name or address wins (the first in the file on a tie); none gives null.
     */
    Place match(String text) {
        String lower = text.toLowerCase(Locale.ROOT);
        Place best = null;
        int bestLength = 0;
        for (Place place : all) {
            for (String part : new String[] {place.name(), place.address()}) {
                if (part.length() > bestLength && lower.contains(part.toLowerCase(Locale.ROOT))) {
                    best = place;
                    bestLength = part.length();
                }
            }
        }
        return best;
    }

    /** The places whose name or address contains the input, ignoring case, in file order. */
    List<Place> search(String input) {
        // A plain substring test with no ranking or cap, so a one-letter input can return every
        // place, while Google's autocomplete ranks its predictions and returns at most five.
        String lower = input.toLowerCase(Locale.ROOT);
        List<Place> found = new ArrayList<>();
        for (Place place : all) {
            if (place.name().toLowerCase(Locale.ROOT).contains(lower)
                    || place.address().toLowerCase(Locale.ROOT).contains(lower)) {
                found.add(place);
            }
        }
        return found;
    }

    /** The place nearest to a point, or null when the file has none. */
    Place nearest(double lat, double lng) {
        Place best = null;
        for (Place place : all) {
            if (best == null || metres(lat, lng, place.lat(), place.lng()) < metres(lat, lng, best.lat(), best.lng())) {
                best = place;
            }
        }
        return best;
    }

    /** Great-circle distance (haversine). */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
