package com.prirato.baseball;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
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
import com.prirato.baseball.app.PriratoApplication;
import com.prirato.baseball.ui.activity.DebugSettingsActivity;
import com.prirato.baseball.ui.activity.FragmentHostActivity;
import com.prirato.baseball.ui.activity.MainActivity;
import com.prirato.baseball.ui.activity.StartActivity;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, sign-in and sign-up, from the launcher screen against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Application app;
    private Datastore datastore;

    @Before
    public void setUp() throws Exception {
        TestHost.start();
        app = RuntimeEnvironment.getApplication();
        datastore = new Datastore(app);
        foreground();
    }

    /**
     * The app is in the foreground while its screens show. Lifecycle's ProcessLifecycleOwner tells
     * it so on a device, from a manifest provider that Robolectric never creates.
     */
    static void foreground() throws Exception {
        Method foregrounded = PriratoApplication.class.getDeclaredMethod("onAppForegrounded");
        foregrounded.setAccessible(true);
        foregrounded.invoke(RuntimeEnvironment.getApplication());
    }

    static void click(Activity activity, int id) {
        TestHost.idle();
        activity.findViewById(id).performClick();
        TestHost.idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String dialogText() {
        TestHost.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Launches the app with no saved sign-in and opens the log-in or sign-up form from its buttons. */
    private FragmentHostActivity openForm(int buttonId) {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        click(start, buttonId);
        return TestHost.nextActivity(FragmentHostActivity.class);
    }

    @Test
    public void launchShowsSplashThenHowToPlay() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.GONE, start.findViewById(R.id.splash_container).getVisibility());
        assertEquals(View.VISIBLE, start.findViewById(R.id.start_container).getVisibility());

        ViewPager pager = start.findViewById(R.id.viewPager);
        assertEquals(6, pager.getAdapter().getCount());
        click(start, R.id.onboard_btn_4);
        assertEquals(4, pager.getCurrentItem());
        assertTrue(hasText(pager, app.getString(R.string.how_to_play_5)));

        click(start, R.id.start_btn_login);
        FragmentHostActivity login = TestHost.nextActivity(FragmentHostActivity.class);
        assertEquals(app.getString(R.string.login_title), ((TextView) login.findViewById(R.id.toolbar_title)).getText().toString());
    }

    private static boolean hasText(View view, String text) {
        return find(view, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString())) != null;
    }

    static View find(View view, java.util.function.Predicate<View> test) {
        if (test.test(view)) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), test);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void savedSignInOpensMainScreen() {
        TestHost.signIn("casey@prirato.example", "casey-pass");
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
        String url = TestHost.game().url().replaceAll("/$", "");
        assertTrue(settings.findViewById(R.id.other_url).isEnabled());
        type(settings, R.id.other_url, url);
        click(settings, R.id.btn_save);

        assertEquals(1, datastore.getPriratoEnvironment());
        assertEquals(url + "/", datastore.getEnvironmentOtherUrl());
        assertNull(datastore.getAuthInfo());
        assertTrue(settings.isFinishing());
        StartActivity start = TestHost.nextActivity(StartActivity.class);
        assertNotNull(start);
    }

    @Test
    public void signUpRegistersNewUserAndOpensMainScreen() {
        FragmentHostActivity form = openForm(R.id.start_btn_sign_up);
        assertEquals(View.VISIBLE, form.findViewById(R.id.login_promocode).getVisibility());

        click(form, R.id.login_btn_continue);
        assertEquals(app.getString(R.string.err_no_email) + "\n" + app.getString(R.string.err_no_password), dialogText());

        type(form, R.id.login_email, "rookie@prirato.example");
        type(form, R.id.login_password, "rookie-pass");
        click(form, R.id.login_btn_continue);
        TestHost.runServices();   // token 404 -> register -> token -> user
        TestHost.nextActivity(MainActivity.class);
        assertTrue(form.isFinishing());
        assertNotEquals(0, TestHost.game().userId("rookie@prirato.example"));
        assertEquals("rookie@prirato.example", datastore.getPriratoUser().Email);
    }

    @Test
    public void logInAndWrongPassword() {
        TestHost.game().addUser("pat@prirato.example", "pat-pass");
        FragmentHostActivity form = openForm(R.id.start_btn_login);
        assertEquals(View.GONE, form.findViewById(R.id.login_promocode).getVisibility());

        type(form, R.id.login_email, "pat@prirato.example");
        type(form, R.id.login_password, "wrong");
        click(form, R.id.login_btn_continue);
        TestHost.runServices();
        assertEquals("The user name or password is incorrect.", dialogText());
        assertNull(datastore.getAuthInfo());

        type(form, R.id.login_password, "pat-pass");
        click(form, R.id.login_btn_continue);
        TestHost.runServices();
        TestHost.nextActivity(MainActivity.class);
        assertEquals("pat@prirato.example", datastore.getPriratoUser().Email);
    }

    @Test
    public void playAsGuest() {
        FragmentHostActivity form = openForm(R.id.start_btn_login);
        click(form, R.id.login_btn_guest);
        TestHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        TestHost.nextActivity(MainActivity.class);
        assertTrue(datastore.getPriratoUser().isGuest());
        assertNotNull(datastore.getAuthInfo());
    }

    @Test
    public void forgotPasswordAsksForAddressWhenFieldIsEmpty() {
        TestHost.game().addUser("pat@prirato.example", "pat-pass");
        FragmentHostActivity form = openForm(R.id.start_btn_login);
        click(form, R.id.login_forgot_pwd);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(ask.getWindow().getDecorView(), v -> v instanceof EditText)).setText("pat@prirato.example");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.runServices();
        assertEquals(app.getString(R.string.login_reset_password_success), dialogText());
        assertTrue(TestHost.game().mail("pat@prirato.example").startsWith("reset:"));
    }

    @Test
    public void magicLinkRequest() {
        TestHost.game().addUser("pat@prirato.example", "pat-pass");
        FragmentHostActivity form = openForm(R.id.start_btn_login);
        type(form, R.id.login_email, "pat@prirato.example");
        click(form, R.id.login_magic_link);
        TestHost.runServices();
        assertEquals(app.getString(R.string.login_send_magic_link_success), dialogText());
        assertNotNull(TestHost.game().magicKey("pat@prirato.example"));
    }

    @Test
    public void facebookLogIn() throws Exception {
        int uid = TestHost.game().addUser("fan@prirato.example", "fan-pass");
        JsonObject linked = new JsonObject();
        linked.addProperty("Provider", 1);
        linked.addProperty("AccountId", "fb-77");
        linked.addProperty("UserId", uid);
        TestHost.game().user(uid).getAsJsonArray("Accounts").add(linked);
        serveGraph("{\"id\":\"fb-77\",\"email\":\"fan@prirato.example\",\"first_name\":\"Fan\",\"last_name\":\"Base\"}");

        FragmentHostActivity form = openForm(R.id.start_btn_login);
        click(form, R.id.login_btn_facebook_sign_in);
        ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        shadowOf(app).getNextStartedActivity();

        // Facebook's side: its login activity returns a token for the user fb-77.
        AccessToken token = new AccessToken("fb-token", FacebookSdk.getApplicationId(), "fb-77",
                Arrays.asList("public_profile", "email"), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, new Date(), null);
        Class<?> requestClass = Class.forName("com.facebook.login.LoginClient$Request");
        Constructor<?> newRequest = requestClass.getDeclaredConstructor(LoginBehavior.class, Set.class, DefaultAudience.class,
                String.class, String.class, String.class);
        newRequest.setAccessible(true);
        Object request = newRequest.newInstance(LoginBehavior.NATIVE_WITH_FALLBACK, new HashSet<>(token.getPermissions()),
                DefaultAudience.FRIENDS, "rerequest", FacebookSdk.getApplicationId(), "auth-1");
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod("createTokenResult", requestClass, AccessToken.class);
        tokenResult.setAccessible(true);
        Intent data = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token));
        shadowOf(form).receiveResult(started.intent, Activity.RESULT_OK, data);
        System.out.println("DBG token " + AccessToken.getCurrentAccessToken() + " mask " + form.findViewById(R.id.double_tab_prevent_mask).getVisibility());
        try { Thread.sleep(3000); } catch (Exception e) {}
        TestHost.idle();
        System.out.println("DBG dialog " + (ShadowDialog.getLatestDialog() == null ? "none" : dialogText()));

        TestHost.waitFor(() -> shadowOf(app).getAllStartedServices().stream()   // after the Graph "me" reply
                .anyMatch(i -> i.getComponent() != null && i.getComponent().getClassName().equals(PriratoApiService.class.getName())));
        TestHost.runServices();
        TestHost.nextActivity(MainActivity.class);
        assertEquals(uid, datastore.getPriratoUser().UserId);
    }

    /**
     * Facebook's Graph API, played on the loopback: the SDK's https requests go to a small server
     * that answers "me" with the given profile and anything else with an empty object.
     */
    private static void serveGraph(String me) throws IOException {
        HttpServer graph = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        graph.createContext("/", ex -> {
            System.out.println("DBG graph " + ex.getRequestURI());
            byte[] body = (ex.getRequestURI().getPath().endsWith("/me") ? me : "{}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        graph.start();
        System.setProperty("graph.stub.port", String.valueOf(graph.getAddress().getPort()));
        if (System.getProperties().put("graph.stub.factory", "set") == null) {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    return new URL("http", "127.0.0.1", Integer.getInteger("graph.stub.port"), u.getFile()).openConnection();
                }
            });
        }
    }
}
