/*
 * Robolectric tests drive the launcher screen through onboarding, saved sign-in, debug settings,
 * e-mail sign-up and log-in, guest play, password reset, magic link and Facebook log-in. setUp
 * calls TestHost.start, which resets the servers and writes the app's settings, so every test
 * begins from the same data. The click and type helpers act on the UI and idle the main looper.
 * TestHost.runServices then runs the queued PriratoApiService intents, and TestHost.nextActivity
 * builds the screen that was started. Assertions read back the Datastore, the latest dialog or the
 * game server. For Facebook, reflection builds the SDK's login results, and serveGraph answers the
 * SDK's https calls inside the JVM.
 */
package com.prirato.baseball;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.prirato.baseball.api.PriratoApiService;
import com.prirato.baseball.app.Datastore;
import com.prirato.baseball.ui.activity.DebugSettingsActivity;
import com.prirato.baseball.ui.activity.FragmentHostActivity;
import com.prirato.baseball.ui.activity.MainActivity;
import com.prirato.baseball.ui.activity.StartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.*;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.*;
import java.time.Duration;
import java.util.*;
import java.util.function.Predicate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Start, sign-up and sign-in, from the launcher screen against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The test application, and a Datastore on it through which the tests check what the screens
     * stored.
     */
    private Application app;
    private Datastore datastore;

    @Before
    public void setUp() throws Exception {
        // This must run first: it pauses screens an earlier test left resumed, resets the server
        // data and points the app's preferences at the servers.
        TestHost.start();
        app = RuntimeEnvironment.getApplication();
        datastore = new Datastore(app);
    }

    /**
     * Idling before lets pending posts run so the view is ready; idling after runs what the click
     * posted, so callers can assert straight away.
     */
    static void click(Activity activity, int id) {
        TestHost.idle();
        activity.findViewById(id).performClick();
        TestHost.idle();
    }

    /**
     * Only sets the text, without idling; the click that follows does the idling.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Idles first so that a dialog shown from a posted callback exists, then reads the message
     * view of the most recent dialog.
     */
    static String dialogText() {
        TestHost.idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Depth-first, parent before children: returns the first match, which may be the root itself,
     * or null. A view that is not a ViewGroup ends the loop at once because of the instanceof
     * test.
     */
    static View find(View view, Predicate<View> test) {
        if (test.test(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) return found;
        }
        return null;
    }

    /** Launches the app with no saved sign-in and opens the form behind one of its buttons. */
    private FragmentHostActivity openForm(int buttonId) {
        // setup takes StartActivity through create, start and resume before the button is clicked.
        // nextActivity fails unless the click started a FragmentHostActivity.
        click(Robolectric.buildActivity(StartActivity.class).setup().get(), buttonId);
        return TestHost.nextActivity(FragmentHostActivity.class);
    }

    @Test
    public void launchShowsSplashThenHowToPlay() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Advances the main looper's clock by 1.5 s so the delayed switch to start_container has
        // run before the visibility check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.VISIBLE, start.findViewById(R.id.start_container).getVisibility());
        ViewPager pager = start.findViewById(R.id.viewPager);
        // Six pages, so zero-based indices run 0 to 5. onboard_btn_4 selects index 4, the fifth
        // page, whose text is how_to_play_5.
        assertEquals(6, pager.getAdapter().getCount());
        click(start, R.id.onboard_btn_4);
        assertEquals(4, pager.getCurrentItem());
        String text = app.getString(R.string.how_to_play_5);
        // find walks every page view the pager holds, so this shows the text is among the loaded
        // pages, not which page is on screen.
        assertNotNull(find(pager, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString())));
    }

    @Test
    public void howToPlayPageRecreatedKeepsItsText() {
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        click(start.get(), R.id.onboard_btn_4);
        // The activity is destroyed and rebuilt from its saved state, and idling lets the restored
        // pages lay out.
        start.recreate();   // as after a rotation
        TestHost.idle();
        String text = app.getString(R.string.how_to_play_5);
        // start.get() is called again because recreate gives a new activity instance.
        assertNotNull(find(start.get().findViewById(R.id.viewPager), v -> v instanceof TextView && text.equals(((TextView) v).getText().toString())));
    }

    @Test
    public void savedSignInOpensMainScreen() {
        TestHost.signIn("casey@prirato.example", "casey-pass");
        // Only the AuthInfo is left, so reaching the main screen needs the app to fetch the user
        // again; the last assertion checks it was refetched.
        datastore.setPriratoUser(null);
        Robolectric.buildActivity(StartActivity.class).setup();
        TestHost.runServices();
        TestHost.nextActivity(MainActivity.class);
        assertEquals("casey@prirato.example", datastore.getPriratoUser().Email);
    }

    @Test
    public void debugSettingsSaveReturnsToStart() {
        TestHost.signIn("casey@prirato.example", "casey-pass");
        DebugSettingsActivity settings = Robolectric.buildActivity(DebugSettingsActivity.class).setup().get();
        // The address is typed with any trailing slash removed, and the assertion below expects it
        // stored with one slash added back.
        String url = TestHost.game().url().replaceAll("/$", "");
        type(settings, R.id.other_url, url);
        click(settings, R.id.btn_save);
        assertEquals(1, datastore.getPriratoEnvironment());
        assertEquals(url + "/", datastore.getEnvironmentOtherUrl());
        // Saving drops the stored AuthInfo, finishes the settings screen and starts StartActivity.
        assertNull(datastore.getAuthInfo());
        assertTrue(settings.isFinishing());
        TestHost.nextActivity(StartActivity.class);
    }

    @Test
    public void signUpRegistersNewUser() {
        FragmentHostActivity form = openForm(R.id.start_btn_sign_up);
        assertEquals(app.getString(R.string.signup_title), ((TextView) form.findViewById(R.id.toolbar_title)).getText());
        // Only the sign-up form is expected to show the promo code field.
        assertEquals(View.VISIBLE, form.findViewById(R.id.login_promocode).getVisibility());
        click(form, R.id.login_btn_continue);
        // With both fields empty, one dialog lists both errors, e-mail first, joined by a newline.
        assertEquals(app.getString(R.string.err_no_email) + "\n" + app.getString(R.string.err_no_password), dialogText());

        type(form, R.id.login_email, "rookie@prirato.example");
        type(form, R.id.login_password, "rookie-pass");
        click(form, R.id.login_btn_continue);
        TestHost.runServices();   // token 404 -> register -> token -> user
        TestHost.nextActivity(MainActivity.class);
        assertTrue(form.isFinishing());
        // The user id must equal the one the game server gave the new address, which shows the
        // registration reached the server.
        assertEquals(TestHost.game().userId("rookie@prirato.example"), datastore.getPriratoUser().UserId);
    }

    @Test
    public void logInAfterWrongPassword() {
        // The account exists before the form opens, so only the password decides the outcome.
        TestHost.game().addUser("pat@prirato.example", "pat-pass");
        FragmentHostActivity form = openForm(R.id.start_btn_login);
        type(form, R.id.login_email, "pat@prirato.example");
        type(form, R.id.login_password, "wrong");
        click(form, R.id.login_btn_continue);
        TestHost.runServices();
        // The server's message text is shown as it is, not a string resource.
        assertEquals("The user name or password is incorrect.", dialogText());
        // A failed log-in leaves no AuthInfo stored.
        assertNull(datastore.getAuthInfo());

        // Only the password is retyped; the e-mail stays in the same form from the first attempt.
        type(form, R.id.login_password, "pat-pass");
        click(form, R.id.login_btn_continue);
        TestHost.runServices();
        TestHost.nextActivity(MainActivity.class);
        assertEquals("pat@prirato.example", datastore.getPriratoUser().Email);
    }

    @Test
    public void playAsGuest() {
        click(openForm(R.id.start_btn_login), R.id.login_btn_guest);
        // The guest path starts MainActivity from a callback that runServices does not run, so the
        // test polls. peek leaves the intent queued for nextActivity.
        TestHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        TestHost.nextActivity(MainActivity.class);
        assertTrue(datastore.getPriratoUser().isGuest());
    }

    @Test
    public void forgotPasswordAsksForTheAddress() {
        TestHost.game().addUser("pat@prirato.example", "pat-pass");
        click(openForm(R.id.start_btn_login), R.id.login_forgot_pwd);
        // The forgot-password link opens this dialog; its address field is found as the first
        // EditText under its decor view.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(ask.getWindow().getDecorView(), v -> v instanceof EditText)).setText("pat@prirato.example");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.runServices();
        assertEquals(app.getString(R.string.login_reset_password_success), dialogText());
        // The game server records the mail sent to the address, and a reset mail begins with
        // "reset:".
        assertTrue(TestHost.game().mail("pat@prirato.example").startsWith("reset:"));
    }

    @Test
    public void magicLinkRequest() {
        TestHost.game().addUser("pat@prirato.example", "pat-pass");
        FragmentHostActivity form = openForm(R.id.start_btn_login);
        type(form, R.id.login_email, "pat@prirato.example");
        // The magic link needs only the e-mail; no password is typed.
        click(form, R.id.login_magic_link);
        TestHost.runServices();
        assertEquals(app.getString(R.string.login_send_magic_link_success), dialogText());
        assertNotNull(TestHost.game().magicKey("pat@prirato.example"));
    }

    @Test
    public void facebookSignUpThenLogIn() throws Exception {
        // Must come before the log-in so the SDK's "me" request gets this profile, with id fb-77.
        serveGraph("{\"id\":\"fb-77\",\"email\":\"fan@prirato.example\",\"first_name\":\"Fan\"}");
        FragmentHostActivity form = openForm(R.id.start_btn_login);
        click(form, R.id.login_btn_facebook_sign_in);
        ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        // Takes the next intent off the application's started-activity queue, so the later
        // nextActivity check finds MainActivity rather than an earlier start.
        shadowOf(app).getNextStartedActivity();

        // Facebook's side: its login activity returns a token of the user fb-77.
        AccessToken token = new AccessToken("fb-token", FacebookSdk.getApplicationId(), "fb-77",
                Arrays.asList("public_profile", "email"), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, new Date(), null);
        // LoginClient's Request and Result are not public, so reflection builds a Request with the
        // token's permissions and then a token Result from it. getDeclaredConstructor throws if
        // the SDK's six-argument signature differs.
        Class<?> requestClass = Class.forName("com.facebook.login.LoginClient$Request");
        Constructor<?> newRequest = requestClass.getDeclaredConstructor(LoginBehavior.class, Set.class,
                DefaultAudience.class, String.class, String.class, String.class);
        newRequest.setAccessible(true);
        Object request = newRequest.newInstance(LoginBehavior.NATIVE_WITH_FALLBACK, new HashSet<>(token.getPermissions()),
                DefaultAudience.FRIENDS, "rerequest", FacebookSdk.getApplicationId(), "auth-1");
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", requestClass, AccessToken.class);
        tokenResult.setAccessible(true);
        Parcelable result = (Parcelable) tokenResult.invoke(null, request, token);
        // RESULT_OK with the Result under the key the SDK's login fragment reads, as Facebook's
        // own activity would return it.
        shadowOf(form).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("com.facebook.LoginFragment:Result", result));

        TestHost.waitFor(() -> shadowOf(app).getAllStartedServices().stream()   // after the Graph "me" reply
                .anyMatch(i -> PriratoApiService.class.getName().equals(i.getComponent().getClassName())));
        TestHost.runServices();   // no user has fb-77: 404 -> register with the account -> log in -> user
        TestHost.nextActivity(MainActivity.class);
        assertEquals(TestHost.game().userId("fan@prirato.example"), datastore.getPriratoUser().UserId);
        // The stored account id is the Facebook user id, not the e-mail.
        assertEquals("fb-77", datastore.getAuthInfo().account.AccountId);
    }

    @Test
    public void facebookCancelErrorOrNoProfileLeaveTheFormUsable() throws Exception {
        serveGraph("{\"error\":{\"message\":\"Please try again later.\",\"type\":\"GraphMethodException\",\"code\":2}}");   // "me" fails
        FragmentHostActivity form = openForm(R.id.start_btn_login);
        // facebookReturns asserts the mask is shown while Facebook is pending, and every outcome
        // must hide it again.
        View mask = form.findViewById(R.id.double_tab_prevent_mask);
        facebookReturns(form, null, null);   // the user cancels Facebook's dialog
        assertEquals(View.GONE, mask.getVisibility());

        // An error result shows its text as the dialog message.
        facebookReturns(form, null, "The network is down.");
        assertEquals("The network is down.", dialogText());
        assertEquals(View.GONE, mask.getVisibility());

        // Kept so the wait below can tell a new dialog from the earlier error dialog, which
        // dialogText would otherwise read.
        Object before = ShadowDialog.getLatestDialog();
        // A token gets past Facebook's step; the app's "me" call then receives the Graph error
        // served above, and its message must be shown.
        facebookReturns(form, new AccessToken("fb-token", FacebookSdk.getApplicationId(), "fb-77", Arrays.asList("public_profile", "email"),
                null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, new Date(), null), null);
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != before);
        assertEquals("Please try again later.", dialogText());
        assertEquals(View.GONE, mask.getVisibility());
    }

    /** Taps the Facebook button; Facebook's login activity returns the token, the error, or (neither) a cancel. */
    private static void facebookReturns(Activity form, AccessToken token, String error) throws Exception {
        // Each call reads the Request from the intent the button started, so every Result is built
        // for the current attempt.
        click(form, R.id.login_btn_facebook_sign_in);
        assertEquals(View.VISIBLE, form.findViewById(R.id.double_tab_prevent_mask).getVisibility());
        ShadowActivity.IntentForResult login = shadowOf(form).getNextStartedActivityForResult();
        Parcelable request = login.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        Class<?> results = Class.forName("com.facebook.login.LoginClient$Result");
        // With no token an error result is built, even for a cancel. The result code alone then
        // marks it as canceled: RESULT_CANCELED when both token and error are null.
        Method make = token != null ? results.getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class)
                : results.getDeclaredMethod("createErrorResult", request.getClass(), String.class, String.class);
        make.setAccessible(true);
        Object result = token != null ? make.invoke(null, request, token) : make.invoke(null, request, null, error);
        shadowOf(form).receiveResult(login.intent, token == null && error == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) result));
        // Runs what receiving the result posted, so callers can check the mask and dialogs.
        TestHost.idle();
    }

    /** Facebook's Graph API in the JVM: the SDK's https calls get "me" answered with the profile, others with {}. */
    private static void serveGraph(String me) {
        // Set on every call, so a later test changes the "me" answer even after the factory is
        // installed.
        System.setProperty("graph.stub.me", me);
        // URL.setURLStreamHandlerFactory throws an Error on a second call in the same JVM.
        // Properties.put returns the earlier value, so a non-null value means the factory is
        // already installed.
        if (System.getProperties().put("graph.stub", "set") != null) return;
        // Returning null leaves other protocols to the default handlers. Every https request is
        // intercepted, not only Graph calls.
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) {
                return new HttpURLConnection(u) {
                    @Override public void connect() { }
                    @Override public void disconnect() { }
                    @Override public boolean usingProxy() { return false; }
                    // Every request succeeds with status 200, and whatever is written to it is
                    // discarded.
                    @Override public int getResponseCode() { return 200; }
                    @Override public OutputStream getOutputStream() { return new ByteArrayOutputStream(); }
                    @Override public InputStream getInputStream() {
                        // The profile is read at each request: a path ending in /me gets it, any
                        // other path gets {}.
                        return new ByteArrayInputStream((u.getPath().endsWith("/me") ? System.getProperty("graph.stub.me") : "{}").getBytes());
                    }
                };
            }
        });
    }
}
