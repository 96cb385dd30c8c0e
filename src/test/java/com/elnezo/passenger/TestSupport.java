/*
 * Helpers shared by the Robolectric tests. waitFor polls a condition while running the main
 * looper. signUp, submitSignup and logIn fill in the app's own screens and wait for them to
 * finish, and loggedIn chains signUp and logIn. backend sends a query straight to the backend and
 * parses the JSON answer. The static accounts counter is shared by all calls in the JVM and keeps
 * e-mails and mobile numbers apart.
 */
package com.elnezo.passenger;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Drives the app: waits for its requests to the stand-in servers, and makes and logs in an account
 * through its own Signup and Login screens.
 */
public class TestSupport {
    /**
     * Counts sign-ups made through signUp in this JVM; it feeds both the e-mail and the
     * mobile-number suffix.
     */
    private static int accounts;

    public static void waitFor(BooleanSupplier condition) {
        // The deadline is 20 seconds. Each pass first runs pending main-looper tasks, so callbacks
        // posted by background requests can run, then checks the condition, then sleeps 20 ms to
        // give the background threads time.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for the app");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Signs up a new account and returns its e-mail; its password is "secret1".
     */
    public static String signUp(String name, String mobile) {
        // nanoTime plus the counter keeps e-mails distinct even when two sign-ups fall in the same
        // clock tick.
        String email = "rider" + System.nanoTime() + "-" + (++accounts) + "@example.com";
        submitSignup(null, name, email, mobile);
        return email;
    }

    // fills in and sends the Signup screen that the intent opens, and waits for it to end
    public static Signup submitSignup(Intent intent, String name, String email, String mobile) {
        // The intent may be null, as signUp passes it; Robolectric then starts Signup with a
        // default intent.
        final Signup signup = Robolectric.buildActivity(Signup.class, intent).setup().get();
        type(signup, R.id.signup_name, name);
        type(signup, R.id.signup_email, email);
        type(signup, R.id.signup_password, "secret1");
        type(signup, R.id.signup_mobile, mobile);
        signup.findViewById(R.id.signup_btn).performClick();
        // If the sign-up never finishes, for example because the backend refused it, waitFor fails
        // the test after 20 seconds.
        waitFor(signup::isFinishing);
        return signup;
    }

    public static Login logIn(String email, String password) {
        final Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.login_username, email);
        type(login, R.id.login_password, password);
        login.findViewById(R.id.login_btn).performClick();
        waitFor(login::isFinishing);
        return login;
    }

    /**
     * A new account, logged in.
     */
    public static String loggedIn() {
        // The argument is evaluated before signUp increments accounts: the first call gives a
        // mobile ending 100 and the second gives one ending 101.
        String email = signUp("Ann Rider", "07700900" + (100 + accounts));
        logIn(email, "secret1");
        return email;
    }

    /**
     * What the stand-in backend answers to a request, to see what the app left there.
     */
    public static JSONObject backend(String query) throws Exception {
        // Only spaces are percent-encoded, and every other character of the query is sent as it
        // is.
        URL url = new URL("https://taxi.example/taxi_app/WebServices/custapp.php?office_name=elnezo&" + query.replace(" ", "%20"));
        try (InputStream in = url.openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
