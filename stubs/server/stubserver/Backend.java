// Stand-in for the taxi backend (custapp.php, mkpresitgecustapp.php), written for tests.
package stubserver;

import static stubserver.Json.obj;
import static stubserver.Servers.value;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Every request type the app sends to the backend, on accounts, cards and jobs kept in memory. One lock guards them all. */
final class Backend {
    private record Vehicle(String id, String type, int seats, String description, int luggage, int smallLuggage,
                           double base, double perMile, double perHour) {
    }

    private static final List<Vehicle> VEHICLES = List.of(
            new Vehicle("1", "Saloon", 4, "Comfortable saloon car for up to 4 passengers", 2, 2, 3.50, 2.00, 30.00),
            new Vehicle("2", "Estate", 4, "Estate car with extra boot space for up to 4 passengers", 4, 2, 4.00, 2.30, 35.00),
            new Vehicle("3", "MPV", 6, "People carrier for up to 6 passengers", 6, 4, 5.00, 2.80, 40.00),
            new Vehicle("4", "Executive", 3, "Executive car for up to 3 passengers", 3, 2, 8.00, 3.50, 55.00));

    /** Pounds to the currency asked. */
    private static final Map<String, Double> RATES = Map.of("GBP", 1.0, "EUR", 1.17, "USD", 1.27);
    private static final double KM_PER_MILE = 1.609344;
    private static final Pattern LEADING_NUMBER = Pattern.compile("^\\s*(\\d[\\d,]*(?:\\.\\d+)?)");
    private static final DateTimeFormatter BOOKED_DATE = DateTimeFormatter.ofPattern("d-M-uuuu");
    private static final DateTimeFormatter SHOWN_DATE = DateTimeFormatter.ofPattern("dd MMM uuuu", Locale.ENGLISH);

    private final Places places;
    private final Map<String, Map<String, String>> accounts = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> cards = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> jobs = new LinkedHashMap<>();
    private int nextCustomer = 1;
    private int nextCard = 1;
    private int nextJob = 1001;

    Backend(Places places) {
        this.places = places;
    }

    synchronized Servers.Answer handle(String path, Map<String, String> q) {
        if (!path.equals("/taxi_app/WebServices/custapp.php") && !path.equals("/taxi_app/WebServices/mkpresitgecustapp.php")) {
            return new Servers.Answer(404, fail("No such page: " + path));
        }
        String type = value(q, "type");
        String body = switch (type) {
            case "get_google_key" -> Servers.GOOGLE_KEY.isEmpty()
                    ? Json.write(obj("msg", "No Google key is set for this office", "link", ""))
                    : Json.write(obj("msg", "Google key found", "link", Servers.GOOGLE_KEY));
            case "customer_register" -> register(q);
            case "customer_login" -> login(q);
            case "customer_forgotpassword" -> forgotPassword(q);
            case "customer_profile_updated" -> updateProfile(q);
            case "card_list" -> cardList(q);
            case "card_add" -> Json.write(obj("message", addCard(q)));
            case "card_delete" -> Json.write(obj("message", deleteCard(q)));
            case "payment_type_check" -> Json.write(obj("public_key", Servers.STRIPE_KEY));
            case "generate_token" -> Json.write(obj("token", Servers.BRAINTREE_TOKEN));
            case "all_vehicle_prices_miles" -> prices(q);
            case "customer_makebooking" -> makeBooking(q);
            case "pay_later" -> payLater(q);
            case "stripe_payment" -> stripePayment(q);
            case "delete_job" -> deleteJobs(q);
            case "customer_mybooking" -> myBookings(q);
            case "track_driver" -> trackDriver(q);
            case "driver_rating" -> rateDriver(q);
            default -> fail("Unknown type: " + type);
        };
        return new Servers.Answer(200, body);
    }

    // Accounts

    private String register(Map<String, String> q) {
        for (String field : List.of("name", "username", "password", "mobile")) {
            if (value(q, field).isEmpty()) {
                return fail("Please fill in the " + field);
            }
        }
        if (account(value(q, "username")) != null) {
            return fail("This e-mail is already registered");
        }
        String id = String.valueOf(nextCustomer++);
        accounts.put(id, strings("customer_id", id, "name", value(q, "name"), "email", value(q, "username"),
                "mobile", value(q, "mobile"), "address", "", "title", "",
                "countrycode", value(q, "countrycode").isEmpty() ? "GBP" : value(q, "countrycode"),
                "countryprefix", value(q, "countryprefix"), "city", "", "postcode", "", "password", q.get("password")));
        return ok(obj("msg", "Registered successfully", "customer_id", id));
    }

    private String login(Map<String, String> q) {
        Map<String, String> account = account(value(q, "username"));
        if (account == null || !account.get("password").equals(q.getOrDefault("password", ""))) {
            return fail("Wrong e-mail or password");
        }
        Map<String, Object> profile = new LinkedHashMap<>(account);
        profile.remove("password");
        profile.put("pay_time", Servers.PAY_TIME);
        return ok(profile);
    }

    private String forgotPassword(Map<String, String> q) {
        Map<String, String> account = account(value(q, "username"));
        if (account == null || !account.get("mobile").equals(value(q, "mobile"))) {
            return ok("No account has this e-mail and mobile number");
        }
        if (q.getOrDefault("newpassword", "").isEmpty()) {
            return ok("Please enter a new password");
        }
        account.put("password", q.get("newpassword"));
        return ok("Your password changed successfully");
    }

    /** The account is found by its e-mail (username); each field sent with a value replaces the stored one. */
    private String updateProfile(Map<String, String> q) {
        Map<String, String> account = account(value(q, "username"));
        if (account == null) {
            return ok(obj("msg", "No account has this e-mail"));
        }
        for (String field : List.of("name", "mobile", "address", "title", "countrycode", "countryprefix")) {
            if (!value(q, field).isEmpty()) {
                account.put(field, value(q, field));
            }
        }
        return ok(obj("msg", "Your profile updated successfully"));
    }

    private Map<String, String> account(String email) {
        for (Map<String, String> account : accounts.values()) {
            if (!email.isEmpty() && account.get("email").equalsIgnoreCase(email)) {
                return account;
            }
        }
        return null;
    }

    // Cards

    private String cardList(Map<String, String> q) {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> card : cards.values()) {
            if (card.get("customer_id").equals(value(q, "customer_id"))) {
                Map<String, String> shown = new LinkedHashMap<>(card);
                shown.remove("customer_id");
                list.add(shown);
            }
        }
        return ok(list);
    }

    /** "success" or why not. */
    private String addCard(Map<String, String> q) {
        if (!accounts.containsKey(value(q, "customer_id"))) {
            return "Unknown customer";
        }
        String number = value(q, "cardnumber").replaceAll("[ -]", "");
        if (!number.matches("\\d{12,19}") || !luhn(number)) {
            return "The card number is not valid";
        }
        int month;
        int year;
        try {
            month = Integer.parseInt(value(q, "exp_month"));
            year = Integer.parseInt(value(q, "exp_year"));
        } catch (NumberFormatException e) {
            return "The expiry date is not valid";
        }
        year = year < 100 ? 2000 + year : year;
        if (month < 1 || month > 12) {
            return "The expiry date is not valid";
        }
        if (YearMonth.of(year, month).isBefore(YearMonth.now())) {
            return "The card has expired";
        }
        if (!value(q, "cvc").matches("\\d{3,4}")) {
            return "The CVC is not valid";
        }
        String id = String.valueOf(nextCard++);
        cards.put(id, strings("card_id", id, "customer_id", value(q, "customer_id"), "cardnumber", number,
                "exp_month", String.valueOf(month), "exp_year", String.valueOf(year), "cvc", value(q, "cvc"),
                "cardtype", cardType(number)));
        return "success";
    }

    private String deleteCard(Map<String, String> q) {
        Map<String, String> card = cards.get(value(q, "card_id"));
        String number = value(q, "cardnumber").replaceAll("[ -]", "");
        if (card == null || !number.isEmpty() && !card.get("cardnumber").equals(number)) {
            return "No such card";
        }
        cards.remove(card.get("card_id"));
        return "success";
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    private static String cardType(String number) {
        int two = Integer.parseInt(number.substring(0, 2));
        int four = Integer.parseInt(number.substring(0, 4));
        if (number.startsWith("4")) {
            return "Visa";
        } else if (two >= 51 && two <= 55 || four >= 2221 && four <= 2720) {
            return "MasterCard";
        } else if (two == 34 || two == 37) {
            return "American Express";
        }
        return "Unknown";
    }

    // Fares

    /**
     * miles is Google's distance text ("12.3 km" is converted to miles) or a plain number of miles; without miles,
     * duration is a number of hours at the hourly rate.
     */
    private String prices(Map<String, String> q) {
        String currency = value(q, "currencyCode").isEmpty() ? "GBP" : value(q, "currencyCode").toUpperCase(Locale.ROOT);
        Double rate = RATES.get(currency);
        if (rate == null) {
            return fail("Unknown currency: " + currency);
        }
        boolean hourly = !q.containsKey("miles") && !value(q, "duration").isEmpty();
        Double amount = leadingNumber(hourly ? value(q, "duration") : value(q, "miles"));
        if (amount == null) {
            return fail(hourly ? "The duration is not a number of hours" : "The distance is not a number");
        }
        if (!hourly && value(q, "miles").toLowerCase(Locale.ROOT).contains("km")) {
            amount = amount / KM_PER_MILE;
        }
        List<Object> list = new ArrayList<>();
        for (Vehicle v : VEHICLES) {
            double pounds = hourly ? v.perHour() * amount : v.base() + v.perMile() * amount;
            list.add(obj("id", v.id(), "type", v.type(), "seats", String.valueOf(v.seats()),
                    "price", String.format(Locale.ROOT, "%.2f", pounds * rate), "description", v.description(),
                    "luggage", String.valueOf(v.luggage()), "small_luggage", String.valueOf(v.smallLuggage())));
        }
        return ok(list);
    }

    private static Double leadingNumber(String text) {
        Matcher m = LEADING_NUMBER.matcher(text);
        return m.find() ? Double.valueOf(m.group(1).replace(",", "")) : null;
    }

    // Jobs

    /** Keeps every parameter sent, with a new job_id and status "Booked". */
    private String makeBooking(Map<String, String> q) {
        if (value(q, "pickup").isEmpty() || value(q, "destination").isEmpty()) {
            return fail(obj("msg", "A booking needs a pickup and a destination"));
        }
        String id = String.valueOf(nextJob++);
        Map<String, String> job = new LinkedHashMap<>(q);
        job.put("job_id", id);
        job.put("status", "Booked");
        job.put("payment_type", value(q, "job_type"));
        jobs.put(id, job);
        return ok(obj("msg", "Booking Successfully.", "job_id", id));
    }

    private String payLater(Map<String, String> q) {
        Map<String, String> job = jobs.get(value(q, "job_id"));
        if (job == null) {
            return fail(obj("msg", "No job has this id"));
        }
        job.put("payment_type", "cash");
        return Json.write(obj("RESULT", "OK"));
    }

    /** job_id is one id or "a,b"; the token is not checked with anyone. */
    private String stripePayment(Map<String, String> q) {
        if (value(q, "stripeToken").isEmpty()) {
            return fail(obj("msg", "No payment token"));
        }
        List<Map<String, String>> paid = new ArrayList<>();
        for (String id : value(q, "job_id").split(",")) {
            Map<String, String> job = jobs.get(id.trim());
            if (job == null) {
                return fail(obj("msg", "No job has the id " + id.trim()));
            }
            paid.add(job);
        }
        for (Map<String, String> job : paid) {
            job.put("payment_type", "card");
            job.put("paymentstatus", "paid");
        }
        return Json.write(obj("RESULT", "OK"));
    }

    private String deleteJobs(Map<String, String> q) {
        int deleted = 0;
        for (String id : value(q, "job_id").split(",")) {
            deleted += jobs.remove(id.trim()) != null ? 1 : 0;
        }
        if (deleted == 0) {
            return fail(obj("msg", "No job has this id"));
        }
        return Json.write(obj("RESULT", "OK", "DATA", obj("msg", deleted + " job(s) deleted")));
    }

    /** DATA[0] is {"total": n}, then the jobs booked with this name and mobile_no, in booking order. */
    private String myBookings(Map<String, String> q) {
        List<Object> trips = new ArrayList<>();
        for (Map<String, String> job : jobs.values()) {
            if (value(job, "name").equals(value(q, "name")) && value(job, "mobile_no").equals(value(q, "mobile_no"))) {
                List<String> vias = new ArrayList<>();
                for (String via : List.of("VIA1", "VIA2", "VIA3")) {
                    if (!value(job, via).isEmpty() && !value(job, via).equals("null")) {
                        vias.add(value(job, via));
                    }
                }
                trips.add(obj("job_id", job.get("job_id"), "photo", "", "pickup", value(job, "pickup"),
                        "via_address", String.join(", ", vias), "destination", value(job, "destination"),
                        "job_date", shownDate(value(job, "job_date")), "job_time", value(job, "job_time"),
                        "vehicle_type", value(job, "vehicle_type"), "fare", value(job, "fare"), "flight_no", value(job, "flight_no"),
                        "notes", value(job, "note"), "payment_type", value(job, "payment_type"), "status", value(job, "status")));
            }
        }
        List<Object> data = Json.list(obj("total", trips.size()));
        data.addAll(trips);
        return ok(data);
    }

    /** "dd-MM-yyyy" as booked becomes "dd MMM yyyy"; any other text is passed on as it is. */
    private static String shownDate(String booked) {
        try {
            return LocalDate.parse(booked, BOOKED_DATE).format(SHOWN_DATE);
        } catch (DateTimeParseException e) {
            return booked;
        }
    }

    /** The driver waits at the job's pickup, found in the places file. */
    private String trackDriver(Map<String, String> q) {
        Map<String, String> job = jobs.get(value(q, "job_id"));
        if (job == null) {
            return ok(obj("msg", "No job has this id"));
        }
        Places.Place place = places.match(value(job, "pickup"));
        if (place == null) {
            return ok(obj("msg", "The pickup is not a place the driver can be found at"));
        }
        return ok(obj("latitude", place.lat(), "longitude", place.lng()));
    }

    private String rateDriver(Map<String, String> q) {
        Map<String, String> job = jobs.get(value(q, "job_id"));
        if (job == null) {
            return fail(obj("msg", "No job has this id"));
        }
        for (String field : List.of("driver_rating", "vehicle_rating", "service_rating", "overall_rating", "comments")) {
            job.put(field, value(q, field));
        }
        return ok(obj("job_id", job.get("job_id"), "msg", "Thank you for your feedback"));
    }

    // Helpers

    /** A text map from key, value, key, value, ... in that order. */
    private static Map<String, String> strings(String... keysAndValues) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String ok(Object data) {
        return Json.write(obj("RESULT", "OK", "DATA", data));
    }

    private static String fail(Object data) {
        return Json.write(obj("RESULT", "FAIL", "DATA", data));
    }
}
