// Stand-in for Google's web services (directions, place autocomplete and details, geocoding), written for tests.
package stubserver;

import static stubserver.Json.list;
import static stubserver.Json.obj;
import static stubserver.Servers.value;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Answers in Google's JSON shapes from the places file; a missing or wrong key is denied. */
final class Google {
    /** The set average speed of every route, in km/h. */
    private static final double AVERAGE_KMH = 48;
    private static final String NUMBER = "(-?\\d+(?:\\.\\d+)?(?:[eE]-?\\d+)?)";
    private static final Pattern LAT_LNG = Pattern.compile("^\\s*" + NUMBER + "\\s*,\\s*" + NUMBER + "\\s*$");

    private final Places places;

    Google(Places places) {
        this.places = places;
    }

    Servers.Answer handle(String path, Map<String, String> q) {
        String service = path.startsWith("/maps/api/") ? path.substring("/maps/api/".length()) : path;
        String listName = switch (service) {
            case "directions/json" -> "routes";
            case "place/autocomplete/json" -> "predictions";
            case "place/details/json" -> "html_attributions";
            case "geocode/json" -> "results";
            default -> null;
        };
        if (listName == null) {
            return new Servers.Answer(404, Json.write(obj("status", "NOT_FOUND", "error_message", "No such service: " + path)));
        }
        String key = value(q, "key");
        if (key.isEmpty() || !key.equals(Servers.GOOGLE_KEY)) {
            return answer(obj("status", "REQUEST_DENIED", "error_message", "The provided API key is invalid.", listName, list()));
        }
        return answer(switch (service) {
            case "directions/json" -> directions(q);
            case "place/autocomplete/json" -> autocomplete(q);
            case "place/details/json" -> details(q);
            default -> geocode(q);
        });
    }

    /** The straight line from origin through the via points to destination, one step per segment. */
    private Map<String, Object> directions(Map<String, String> q) {
        if (value(q, "origin").isEmpty() || value(q, "destination").isEmpty()) {
            return obj("status", "INVALID_REQUEST", "routes", list());
        }
        List<String> texts = new ArrayList<>();
        texts.add(value(q, "origin"));
        for (String waypoint : value(q, "waypoints").split("\\|")) {
            String text = waypoint.trim().startsWith("via:") ? waypoint.trim().substring(4) : waypoint.trim();
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        texts.add(value(q, "destination"));
        // Each point is located on its own and the route is the straight chain between them,
        // whereas Google's Directions follows roads and also sends start_address, end_address and
        // html_instructions, which this stub never does.
        List<double[]> points = new ArrayList<>();
        for (String text : texts) {
            double[] point = locate(text);
            // Text that names no place in the file, or a point more than 100 km from all of them,
            // ends the whole route with ZERO_RESULTS, where Google would geocode any address it
            // knows.
            if (point == null) {
                return obj("status", "ZERO_RESULTS", "routes", list());
            }
            points.add(point);
        }

        List<Object> steps = new ArrayList<>();
        double total = 0;
        double[] northeast = points.get(0).clone();
        double[] southwest = points.get(0).clone();
        for (int i = 1; i < points.size(); i++) {
            double[] from = points.get(i - 1);
            double[] to = points.get(i);
            double metres = Places.metres(from[0], from[1], to[0], to[1]);
            total += metres;
            steps.add(obj("distance", distance(metres), "duration", duration(metres),
                    "start_location", location(from), "end_location", location(to),
                    "polyline", obj("points", polyline(List.of(from, to))), "travel_mode", "DRIVING"));
            northeast = new double[] {Math.max(northeast[0], to[0]), Math.max(northeast[1], to[1])};
            southwest = new double[] {Math.min(southwest[0], to[0]), Math.min(southwest[1], to[1])};
        }
        Map<String, Object> leg = obj("distance", distance(total), "duration", duration(total),
                "start_location", location(points.get(0)), "end_location", location(points.get(points.size() - 1)),
                "steps", steps);
        Map<String, Object> route = obj("bounds", obj("northeast", location(northeast), "southwest", location(southwest)),
                "legs", list(leg), "overview_polyline", obj("points", polyline(points)));
        return obj("status", "OK", "routes", list(route));
    }

    private Map<String, Object> autocomplete(Map<String, String> q) {
        if (value(q, "input").isEmpty()) {
            return obj("status", "INVALID_REQUEST", "predictions", list());
        }
        List<Object> predictions = new ArrayList<>();
        for (Places.Place place : places.search(value(q, "input"))) {
            // Predictions carry only description, place_id and structured_formatting; Google's
            // also have terms, types and matched_substrings.
            predictions.add(obj("description", place.description(), "place_id", place.id(),
                    "structured_formatting", obj("main_text", place.name(),
                            "secondary_text", place.formattedAddress())));
        }
        return obj("status", predictions.isEmpty() ? "ZERO_RESULTS" : "OK", "predictions", predictions);
    }

    private Map<String, Object> details(Map<String, String> q) {
        String id = q.containsKey("placeid") ? value(q, "placeid") : value(q, "place_id");
        Places.Place place = places.byId(id);
        if (place == null) {
            return obj("status", id.isEmpty() ? "INVALID_REQUEST" : "NOT_FOUND", "html_attributions", list());
        }
        Map<String, Object> result = obj("place_id", place.id(), "name", place.name());
        result.putAll(geocoded(place));
        return obj("status", "OK", "html_attributions", list(), "result", result);
    }

    /** ?address= is matched in the places file; ?latlng= gives the nearest place. */
    private Map<String, Object> geocode(Map<String, String> q) {
        Places.Place place;
        if (!value(q, "address").isEmpty()) {
            place = places.match(value(q, "address"));
        } else {
            Matcher m = LAT_LNG.matcher(value(q, "latlng"));
            if (!m.matches()) {
                return obj("status", "INVALID_REQUEST", "results", list());
            }
            // Reverse geocoding gives the nearest file place however far away it is, and at most
            // one result, where Google returns several addresses around the point.
            place = places.nearest(Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)));
        }
        if (place == null) {
            return obj("status", "ZERO_RESULTS", "results", list());
        }
        return obj("status", "OK", "results", list(geocoded(place)));
    }

    /** What details and geocode both tell of a place. */
    private static Map<String, Object> geocoded(Places.Place place) {
        // address_components always holds the name, the postcode and a fixed United Kingdom entry,
        // whereas Google's lists street, town and other parts and can be in any country.
        return obj("formatted_address", place.formattedAddress(), "place_id", place.id(),
                "geometry", obj("location", location(new double[] {place.lat(), place.lng()})),
                "address_components", list(
                        obj("long_name", place.name(), "short_name", place.name(), "types", list("point_of_interest", "establishment")),
                        obj("long_name", place.postcode(), "short_name", place.postcode(), "types", list("postal_code")),
                        obj("long_name", "United Kingdom", "short_name", "GB", "types", list("country", "political"))));
    }

    /** "lat,lng", or an address text matched in the places file; null when neither. */
    private double[] locate(String text) {
        Matcher m = LAT_LNG.matcher(text);
        if (m.matches()) {
            // a point more than 100 km from every known place is off the road network (at sea, say)
            double[] point = {Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2))};
            Places.Place near = places.nearest(point[0], point[1]);
            return near == null || Places.metres(point[0], point[1], near.lat(), near.lng()) > 100000 ? null : point;
        }
        Places.Place place = places.match(text);
        return place == null ? null : new double[] {place.lat(), place.lng()};
    }

    private static Map<String, Object> location(double[] point) {
        return obj("lat", point[0], "lng", point[1]);
    }

    /** Always in km, as the app reads it: "12.3 km", from 100 km on "123 km", "1,234 km". */
    private static Map<String, Object> distance(double metres) {
        double km = metres / 1000;
        // Google writes distances under 1 km in metres, such as "400 m"; here 400 m gives "0.4
        // km", and 120,400 m gives "120 km".
        String text = km < 100 ? String.format(Locale.ROOT, "%.1f km", km) : String.format(Locale.UK, "%,d km", Math.round(km));
        return obj("text", text, "value", Math.round(metres));
    }

    /** At the average speed: "1 min", "25 mins", "1 hour", "1 hour 5 mins", "2 hours 10 mins". */
    private static Map<String, Object> duration(double metres) {
        // The speed is fixed, so 12 km takes 12000 / 13.33 = 900 s, "15 mins", while Google's
        // times depend on roads and traffic.
        long seconds = Math.round(metres / (AVERAGE_KMH * 1000 / 3600));
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        long hours = minutes / 60;
        long rest = minutes % 60;
        // Google adds a day part from 24 hours on ("1 day 2 hours"); this stub keeps counting
        // hours, so 1,560 minutes gives "26 hours".
        String text = hours == 0 ? plural(rest, "min")
                : rest == 0 ? plural(hours, "hour") : plural(hours, "hour") + " " + plural(rest, "min");
        return obj("text", text, "value", seconds);
    }

    private static String plural(long n, String unit) {
        return n + " " + unit + (n == 1 ? "" : "s");
    }

    /** Google's encoded polyline format (1e-5 degrees, deltas, zig-zag, 5-bit groups + 63). */
    static String polyline(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5);
            long lng = Math.round(point[1] * 1e5);
            encode(lat - lastLat, out);
            encode(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encode(long value, StringBuilder out) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }

    private static Servers.Answer answer(Map<String, Object> json) {
        return new Servers.Answer(200, Json.write(json));
    }
}
