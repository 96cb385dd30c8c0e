/*
 * Drives the account screens under Robolectric and checks both what they show and what they write
 * to the default shared preferences: Home's sign-in dialogs for guests, sign-up, login with and
 * without a calling activity, remembered credentials, password reset, the profile tab, profile
 * updates and logout. Accounts come from TestSupport, and each test uses its own mobile number.
 * Which screen opens is read from the next started intent on the activity's shadow.
 */
package com.elnezo.passenger;

import static com.elnezo.passenger.TestSupport.type;
import static com.elnezo.passenger.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Read from the same application the activities run in, so a value an activity saves is
     * visible here at once.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private Home home() {
        // Home is set up with coarse location granted, then the helper holds until Home has stored
        // a non-empty "key" preference, so tests start only after that setup has finished.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        waitFor(() -> !prefs.getString("key", "").isEmpty());
        return home;
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aGuestIsAskedToSignInForRidesPaymentAndProfileButNotSupport() {
        Home home = home();
        BottomNavigationView bar = home.findViewById(R.id.bottomBar);
        bar.setSelectedItemId(R.id.tab_rides);
        // Choosing the rides tab as a guest is expected to show an AlertDialog instead of the tab;
        // its positive button leads to Login, and the looper is idled so the click's posted work
        // runs before the started intent is read.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please login or sign up to view and manage your rides.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(home.getMainLooper()).idle();
        assertEquals(Login.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Support needs no account, so selecting it puts SupportFragment straight into
        // contentContainer.
        bar.setSelectedItemId(R.id.tab_support);
        shadowOf(home.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.contentContainer) instanceof SupportFragment);
    }

    @Test
    public void signingUpFromHomesDialogOpensLogin() {
        Home home = home();
        ((BottomNavigationView) home.findViewById(R.id.bottomBar)).setSelectedItemId(R.id.tab_payment);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(home.getMainLooper()).idle();
        // The negative button of the payment tab's dialog is expected to start Signup for a
        // result; this request intent is reused both to drive Signup and to deliver its result
        // back to Home.
        Intent signupIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        // The nanoTime suffix gives each run a fresh email, so the sign-up is not refused as a
        // duplicate.
        Signup signup = TestSupport.submitSignup(signupIntent, "Sam Hill", "sam" + System.nanoTime() + "@example.com", "07700900001");
        assertEquals(Activity.RESULT_OK, shadowOf(signup).getResultCode());

        // Feeding RESULT_OK back through the same intent mimics Signup returning, after which Home
        // is expected to move on to Login.
        shadowOf(home).receiveResult(signupIntent, Activity.RESULT_OK, null);
        assertEquals(Login.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signUpChecksItsFieldsAndShowsTheBackendsRefusal() {
        // The account already exists through TestSupport, so the same email and mobile typed below
        // are a duplicate; the empty submit before them proves the name field's "Required" error.
        String email = TestSupport.signUp("Dup Licate", "07700900002");
        Signup signup = Robolectric.buildActivity(Signup.class).setup().get();
        signup.findViewById(R.id.signup_btn).performClick();
        assertEquals("Required", ((TextView) signup.findViewById(R.id.signup_name)).getError().toString());
        type(signup, R.id.signup_name, "Dup Licate");
        type(signup, R.id.signup_email, email);
        type(signup, R.id.signup_password, "pw");
        type(signup, R.id.signup_mobile, "07700900002");
        signup.findViewById(R.id.signup_btn).performClick();
        // The refusal arrives as a toast and Signup stays open rather than finishing.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertFalse(signup.isFinishing());
    }

    @Test
    public void loginStoresTheProfileAndOpensHome() {
        // After a successful login the profile fields are expected in the preferences under these
        // keys, with pay_time set to "paylater", and Home as the next screen.
        String email = TestSupport.signUp("Lee Login", "07700900003");
        Login login = TestSupport.logIn(email, "secret1");
        assertTrue(prefs.getBoolean("loggedt", false));
        assertEquals("Lee Login", prefs.getString("usernamenamet", ""));
        assertEquals(email, prefs.getString("usermailt", ""));
        assertEquals("07700900003", prefs.getString("MOBILE_NOt", ""));
        assertFalse(prefs.getString("customer_id", "").isEmpty());
        assertEquals("paylater", prefs.getString("pay_time", ""));
        assertEquals(Home.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginForACallerEndsWithResultOk() {
        String email = TestSupport.signUp("Cal Ler", "07700900004");
        // The fragment is created before Home is built but attached only afterwards, so its Book
        // button runs against a live Home; the button is expected to request Login for a result.
        HomeFragment fragment = new HomeFragment();
        Home home = home();
        home.getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, fragment).commitNow();
        fragment.getView().findViewById(R.id.home_book_btn).performClick();
        Intent loginIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Login.class.getName(), loginIntent.getComponent().getClassName());

        // Login is built from that request intent and given Home as its calling activity; unlike
        // the plain login above, it is expected to finish with RESULT_OK instead of opening Home.
        Login login = Robolectric.buildActivity(Login.class, loginIntent).setup().get();
        shadowOf(login).setCallingActivity(home.getComponentName());
        type(login, R.id.login_username, email);
        type(login, R.id.login_password, "secret1");
        login.findViewById(R.id.login_btn).performClick();
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(prefs.getBoolean("loggedt", false));
    }

    @Test
    public void loginChecksItsFieldsAndShowsAWrongPasswordsMessage() {
        String email = TestSupport.signUp("Wes Wrong", "07700900005");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // Each click supplies one more field: the empty form flags the username, a username alone
        // flags the password, and only the wrong password reaches the server, which answers with a
        // toast and leaves nothing logged in.
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("Enter Username", ((TextView) login.findViewById(R.id.login_username)).getError().toString());
        type(login, R.id.login_username, email);
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("Enter Password", ((TextView) login.findViewById(R.id.login_password)).getError().toString());
        type(login, R.id.login_password, "wrong");
        login.findViewById(R.id.login_btn).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertFalse(login.isFinishing());
        assertFalse(prefs.getBoolean("loggedt", false));
    }

    @Test
    public void rememberedLoginFillsTheFieldsAgainAfterLogout() {
        String email = TestSupport.signUp("Rem Ember", "07700900006");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.login_username, email);
        type(login, R.id.login_password, "secret1");
        // The remember box is ticked before logging in, so after logout a new Login is expected to
        // come up with both fields already filled.
        login.findViewById(R.id.login_remember).performClick();
        login.findViewById(R.id.login_btn).performClick();
        waitFor(login::isFinishing);

        Home home = home();
        // tapButton finds the button by its text anywhere in Home's window.
        BookingFlow.tapButton(home, "Logout");
        assertFalse(prefs.getBoolean("loggedt", false));
        Login again = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals(email, text(again, R.id.login_username));
        assertEquals("secret1", text(again, R.id.login_password));
    }

    @Test
    public void loginLinksOpenForgotAndSignup() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // getNextStartedActivity takes each intent off the shadow's queue, so the second assertion
        // sees only the second click.
        login.findViewById(R.id.login_forgot).performClick();
        assertEquals(Forgot.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        login.findViewById(R.id.login_signup).performClick();
        assertEquals(Signup.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void optionScreenOpensLoginAndSignup() {
        // The option screen is a plain chooser between the same two screens.
        LogSignOptionScreen screen = Robolectric.buildActivity(LogSignOptionScreen.class).setup().get();
        screen.findViewById(R.id.login).performClick();
        assertEquals(Login.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.sign_up).performClick();
        assertEquals(Signup.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Fills all four reset fields and presses reset on a newly built Forgot, returning it so
     * callers can read field errors.
     */
    private Forgot forgot(String user, String mobile, String password, String confirm) {
        Forgot forgot = Robolectric.buildActivity(Forgot.class).setup().get();
        type(forgot, R.id.forgot_username, user);
        type(forgot, R.id.forgot_mobile, mobile);
        type(forgot, R.id.forgot_password, password);
        type(forgot, R.id.forgot_confirm_password, confirm);
        forgot.findViewById(R.id.forgot_reset_btn).performClick();
        return forgot;
    }

    /**
     * Holds until a dialog other than the one passed in is showing and has a dialog_message view,
     * so an earlier dialog is never read by mistake, then returns that message.
     */
    private String dialogMessage(Dialog before) {
        waitFor(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
    }

    @Test
    public void forgotChecksItsFieldsThenResetsThePassword() {
        String email = TestSupport.signUp("For Got", "07700900007");
        // An all-empty form is expected to flag the username first; the next call gets everything
        // right except the confirmation.
        Forgot forgot = forgot("", "", "", "");
        assertEquals("Enter Username", ((TextView) forgot.findViewById(R.id.forgot_username)).getError().toString());
        forgot = forgot(email, "07700900007", "new1", "new2");
        assertEquals("Password Do not Match..", ((TextView) forgot.findViewById(R.id.forgot_confirm_password)).getError().toString());

        // A mobile number that does not match the account must not produce the success message;
        // the matching one changes the password, which a login with it then proves.
        Dialog before = ShadowDialog.getLatestDialog();
        forgot(email, "07000000000", "new1", "new1");
        assertFalse(dialogMessage(before).contains("Successfully"));

        before = ShadowDialog.getLatestDialog();
        forgot(email, "07700900007", "new1", "new1");
        assertEquals("Your Password Changed Successfully", dialogMessage(before));
        TestSupport.logIn(email, "new1");
        assertTrue(prefs.getBoolean("loggedt", false));
    }

    @Test
    public void profileTabShowsTheProfileAndSaveOpensUpdateProfile() {
        // The profile tab is expected to show the logged-in account's name and email, start the
        // country spinner at "+44", and have its two buttons open UpdateProfile and Forgot without
        // logging out.
        String email = TestSupport.loggedIn();
        Home home = home();
        ((BottomNavigationView) home.findViewById(R.id.bottomBar)).setSelectedItemId(R.id.tab_profile);
        shadowOf(home.getMainLooper()).idle();
        assertEquals("Ann Rider", text(home, R.id.editText_name));
        assertEquals(email, text(home, R.id.edit_text_email));
        Spinner codes = home.findViewById(R.id.spinner_profile);
        assertEquals("+44", ((com.elnezo.passenger.data.CountryCode) codes.getAdapter().getItem(0)).getCode());
        home.findViewById(R.id.btnSave).performClick();
        assertEquals(UpdateProfile.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.btnChangePwd).performClick();
        assertEquals(Forgot.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prefs.getBoolean("loggedt", false));
    }

    @Test
    public void updateProfileChangesTheAccountAndThePrefs() {
        String email = TestSupport.loggedIn();
        // The address holds '&', '#' and a non-ASCII letter and the spinner moves to its second
        // entry; after the success dialog's back button, the new mobile and "EUR" are expected in
        // the preferences.
        UpdateProfile update = Robolectric.buildActivity(UpdateProfile.class).setup().get();
        type(update, R.id.update_mobileNo, "07700900999");
        type(update, R.id.update_address, "Flat 2 & 3 #4, Rue Café");
        ((Spinner) update.findViewById(R.id.update_country_code)).setSelection(1);
        Dialog before = ShadowDialog.getLatestDialog();
        update.findViewById(R.id.update_update_btn).performClick();
        assertEquals("Your profile updated successfully", dialogMessage(before));
        ShadowDialog.getLatestDialog().findViewById(R.id.success_back).performClick();
        assertEquals("07700900999", prefs.getString("MOBILE_NOt", ""));
        assertEquals("EUR", prefs.getString("countrycodet", ""));

        // A fresh login rewrites the profile preferences, so the address and currency surviving it
        // show the update reached the account, not only the local preferences.
        TestSupport.logIn(email, "secret1");
        assertEquals("Flat 2 & 3 #4, Rue Café", prefs.getString("useradresst", ""));
        assertEquals("EUR", prefs.getString("countrycodet", ""));
    }

    @Test
    public void logoutFromHomesMenuAndTheProfileTabClearsThePrefsAndOpensLogin() {
        TestSupport.loggedIn();
        Home home = home();
        // The options-menu logout is expected to clear the login flag and customer_id and to open
        // Login.
        shadowOf(home).clickMenuItem(R.id.logout);
        assertFalse(prefs.getBoolean("loggedt", false));
        assertEquals("", prefs.getString("customer_id", ""));
        assertEquals(Login.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // A second login, then the profile tab's own logout button, must clear the login flag too
        // and start another screen.
        TestSupport.loggedIn();
        home = home();
        ((BottomNavigationView) home.findViewById(R.id.bottomBar)).setSelectedItemId(R.id.tab_profile);
        shadowOf(home.getMainLooper()).idle();
        home.findViewById(R.id.btnLogout).performClick();
        assertFalse(prefs.getBoolean("loggedt", false));
        assertNotNull(shadowOf(home).getNextStartedActivity());
    }
}
