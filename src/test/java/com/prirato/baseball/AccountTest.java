package com.prirato.baseball;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.google.gson.JsonObject;
import com.prirato.baseball.api.PriratoApi;
import com.prirato.baseball.app.Datastore;
import com.prirato.baseball.model.Challenge;
import com.prirato.baseball.ui.activity.FragmentHostActivity;
import com.prirato.baseball.ui.fragment.AccountBioEditFragment;
import com.prirato.baseball.ui.fragment.AccountV3Fragment;
import com.prirato.baseball.ui.fragment.GameV3Fragment;
import com.prirato.baseball.ui.fragment.VerifyFragment;
import com.soundcloud.android.crop.Crop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account screens: overview, profile, picture, Facebook, e-mail confirmation and identity verification. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    static final String CASEY = "casey@prirato.example";

    private Application app;

    @Before
    public void setUp() {
        TestHost.start();
        app = RuntimeEnvironment.getApplication();
    }

    // region Helpers (MoneyTest uses them too)

    static ActivityController<FragmentHostActivity> host(Class<? extends Fragment> type, Bundle args) {
        Intent intent = FragmentHostActivity.getIntent(RuntimeEnvironment.getApplication(), "", type, args);
        ActivityController<FragmentHostActivity> controller = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup();
        TestHost.idle();
        return controller;
    }

    static FragmentHostActivity open(Class<? extends Fragment> type, Bundle args) {
        return host(type, args).get();
    }

    static void click(Activity activity, int id) {
        TestHost.idle();
        activity.findViewById(id).performClick();
        TestHost.idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static AlertDialog dialog() {
        TestHost.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return (AlertDialog) dialog;
    }

    static String dialogText() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    static void dialogButton(int which) {
        dialog().getButton(which).performClick();
        TestHost.idle();
    }

    static View find(View view, Predicate<View> test) {
        if (test.test(view)) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), test);
                if (found != null) return found;
            }
        return null;
    }

    /** The device's location (Albany, NY) and the permission to read it. */
    static void locateInNewYork() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(42.65);
        here.setLongitude(-73.75);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** Fills the identity form, New York as the state (the date of birth keeps its default, 25 years ago). */
    static void fillIdentity(Activity activity) {
        type(activity, R.id.verify_first_name, "Casey");
        type(activity, R.id.verify_last_name, "Mudd");
        type(activity, R.id.verify_street_1, "1 Main St");
        type(activity, R.id.verify_city, "Albany");
        type(activity, R.id.verify_zip_code, "12207");
        Spinner states = activity.findViewById(R.id.verify_state_of_residence);
        for (int i = 0; i < states.getCount(); i++)
            if ("NY".equals(states.getItemAtPosition(i))) states.setSelection(i);
        TestHost.idle();
    }

    // endregion

    @Test
    public void accountOverviewShowsBalanceHeaderAndTabs() {
        TestHost.game().user(9101).addProperty("IsTransactions", true);
        TestHost.signIn(CASEY, "casey-pass");
        FragmentHostActivity account = open(AccountV3Fragment.class, null);
        TestHost.runServices();

        assertEquals("$40", text(account, R.id.account_account_balance));
        assertEquals(app.getString(R.string.settings_label_extra_balance, "15"), text(account, R.id.account_balance_explain));
        assertEquals("Mudville Nine", text(account, R.id.account_header_teamname));
        assertEquals("Casey Mudd", text(account, R.id.account_header_fullname));
        assertEquals(View.GONE, account.findViewById(R.id.confirm_email_btn).getVisibility());
        assertTrue(text(account, R.id.account_stats_contests_played).matches("\\d+"));
        assertEquals(CASEY, text(account, R.id.account_bio_email));

        click(account, R.id.account_bio_edit_btn);
        FragmentHostActivity edit = TestHost.nextActivity(FragmentHostActivity.class);
        assertEquals("Mudville Nine", text(edit, R.id.account_team_name));
    }

    @Test
    public void editProfileSaves() {
        TestHost.signIn(CASEY, "casey-pass");
        FragmentHostActivity edit = open(AccountBioEditFragment.class, null);

        type(edit, R.id.account_team_name, "");
        click(edit, R.id.account_btn_save_profile);
        assertEquals(app.getString(R.string.err_no_team_name), dialogText());

        type(edit, R.id.account_team_name, "Casey at the Bat");
        type(edit, R.id.account_first_name, "K.");
        ((Spinner) edit.findViewById(R.id.account_gender)).setSelection(1);
        ((Spinner) edit.findViewById(R.id.account_favorite_team)).setSelection(2);
        click(edit, R.id.account_btn_save_profile);
        TestHost.runServices();

        assertTrue(edit.isFinishing());
        JsonObject saved = TestHost.game().user(9101);
        assertEquals("Casey at the Bat", saved.get("TeamName").getAsString());
        assertEquals("K.", saved.get("FirstName").getAsString());
        assertEquals(2, saved.get("Gender").getAsInt());
        assertEquals("Astros", saved.get("FavTeam").getAsString());
    }

    @Test
    public void changeEmail() {
        TestHost.signIn(CASEY, "casey-pass");
        FragmentHostActivity edit = open(AccountBioEditFragment.class, null);

        click(edit, R.id.account_email);
        ((EditText) find(dialog().getWindow().getDecorView(), v -> v instanceof EditText)).setText("mighty@prirato.example");
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        TestHost.runServices();

        assertEquals("mighty@prirato.example", TestHost.game().user(9101).get("Email").getAsString());
        assertEquals("mighty@prirato.example", text(edit, R.id.account_email));
    }

    @Test
    public void profilePictureFromFileIsCroppedUploadedAndShown() throws Exception {
        TestHost.signIn(CASEY, "casey-pass");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FragmentHostActivity edit = open(AccountBioEditFragment.class, null);

        click(edit, R.id.account_profile_img);
        ListView choices = dialog().getListView();
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);   // "Choose from Library"
        TestHost.idle();

        // The document picker returns a picture...
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        File picked = new File(app.getCacheDir(), "picked.jpg");
        writeJpeg(picked, Color.BLUE);
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // ...and android-crop's activity writes the square crop to the output it was given.
        ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeJpeg(new File(output.getPath()), Color.RED);
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        TestHost.runServices();

        String pic = TestHost.game().user(9101).get("ProfilePic").getAsString();
        assertTrue(pic, pic.contains("pics/9101-"));
        assertEquals(pic, new Datastore(app).getPriratoUser().ProfilePic);
        ImageView shown = edit.findViewById(R.id.account_profile_img);
        TestHost.waitFor(() -> isRed(shown.getDrawable()));
    }

    private static void writeJpeg(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    private static boolean isRed(Drawable drawable) {
        if (!(drawable instanceof BitmapDrawable)) return false;
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60;
    }

    @Test
    public void connectAndDisconnectFacebook() throws Exception {
        TestHost.signIn(CASEY, "casey-pass");
        FragmentHostActivity edit = open(AccountBioEditFragment.class, null);
        assertEquals(app.getString(R.string.account_bio_not_connected), text(edit, R.id.account_facebook_connected));

        click(edit, R.id.account_facebook_icon);
        ShadowActivity.IntentForResult started = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        shadowOf(edit).receiveResult(started.intent, Activity.RESULT_OK, facebookLogin("fb-casey"));
        TestHost.runServices();

        assertEquals(app.getString(R.string.account_bio_connected), text(edit, R.id.account_facebook_connected));
        assertNotNull(new Datastore(app).getPriratoUser().getAccount(1));
        assertTrue(TestHost.game().user(9101).toString().contains("fb-casey-token"));

        click(edit, R.id.account_facebook_icon);
        assertEquals(app.getString(R.string.account_disconnect_msg), dialogText());
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        TestHost.runServices();

        assertEquals(app.getString(R.string.account_bio_not_connected), text(edit, R.id.account_facebook_connected));
        assertNull(new Datastore(app).getPriratoUser().getAccount(1));
    }

    /** What Facebook's login activity returns for the user: its token result. */
    private static Intent facebookLogin(String userId) throws Exception {
        AccessToken token = new AccessToken(userId + "-token", FacebookSdk.getApplicationId(), userId,
                Arrays.asList("public_profile", "email"), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, new Date(), null);
        Class<?> requestClass = Class.forName("com.facebook.login.LoginClient$Request");
        Constructor<?> newRequest = requestClass.getDeclaredConstructor(LoginBehavior.class, Set.class, DefaultAudience.class,
                String.class, String.class, String.class);
        newRequest.setAccessible(true);
        Object request = newRequest.newInstance(LoginBehavior.NATIVE_WITH_FALLBACK, new HashSet<>(token.getPermissions()),
                DefaultAudience.FRIENDS, "rerequest", FacebookSdk.getApplicationId(), "auth-1");
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod("createTokenResult", requestClass, AccessToken.class);
        tokenResult.setAccessible(true);
        return new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token));
    }

    @Test
    public void confirmEmail() {
        int uid = TestHost.game().addUser("rookie@prirato.example", "rookie-pass");
        TestHost.game().user(uid).addProperty("UserStatus", 10);
        TestHost.signIn("rookie@prirato.example", "rookie-pass");
        ActivityController<FragmentHostActivity> screen = host(AccountV3Fragment.class, null);
        FragmentHostActivity account = screen.get();
        TestHost.runServices();
        assertEquals(View.VISIBLE, account.findViewById(R.id.confirm_email_btn).getVisibility());

        click(account, R.id.confirm_email_btn);
        assertEquals("rookie@prirato.example", ((EditText) find(dialog().getWindow().getDecorView(), v -> v instanceof EditText)).getText().toString());
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        TestHost.runServices();
        assertTrue(dialogText().startsWith("You will receive an email"));

        // The user follows the link in the mail; the next visit hides the button.
        assertTrue(TestHost.game().confirmEmail("rookie@prirato.example"));
        screen.pause().resume();
        TestHost.runServices();
        assertEquals(View.GONE, account.findViewById(R.id.confirm_email_btn).getVisibility());
    }

    @Test
    public void verifyFromContestJoinsAndOpensTheGame() {
        TestHost.signIn(CASEY, "casey-pass");
        locateInNewYork();
        JsonObject contest = TestHost.game().table("contests").stream()
                .filter(c -> c.get("ChallengeId").getAsInt() == 102).findFirst().get();
        Challenge challenge = PriratoApi.getGson().fromJson(contest, Challenge.class);
        FragmentHostActivity verify = open(VerifyFragment.class, VerifyFragment.getExtras(challenge));
        TestHost.runServices();
        assertEquals(View.VISIBLE, verify.findViewById(R.id.verify_location_map_container).getVisibility());

        fillIdentity(verify);
        click(verify, R.id.btn_play_game);
        dialogButton(AlertDialog.BUTTON_POSITIVE);   // the entry fee
        TestHost.runServices();

        assertTrue(verify.isFinishing());
        assertTrue(TestHost.game().table("challengers").stream()
                .anyMatch(c -> c.get("UserId").getAsInt() == 9101 && c.get("ChallengeId").getAsInt() == 102));
        assertEquals(40 - challenge.EntryFee, new Datastore(app).getPriratoUser().Balance, 0.001);
        FragmentHostActivity game = TestHost.nextActivity(FragmentHostActivity.class);
        assertTrue(game.getSupportFragmentManager().getFragments().get(0) instanceof GameV3Fragment);
    }

    @Test
    public void verifyFromAccountChecksTheFormThenVerifies() {
        TestHost.signIn(CASEY, "casey-pass");
        FragmentHostActivity edit = open(AccountBioEditFragment.class, null);
        click(edit, R.id.account_id_verification_container);
        FragmentHostActivity verify = TestHost.nextActivity(FragmentHostActivity.class);
        TestHost.runServices();
        assertEquals(View.GONE, verify.findViewById(R.id.verify_current_location_container).getVisibility());

        fillIdentity(verify);
        type(verify, R.id.verify_first_name, "");
        click(verify, R.id.btn_play_game);
        assertEquals(app.getString(R.string.err_no_first_name) + "\n", dialogText());
        assertNull(shadowOf(app).peekNextStartedService());

        type(verify, R.id.verify_first_name, "Casey");
        click(verify, R.id.btn_play_game);
        TestHost.runServices();

        assertTrue(verify.isFinishing());
        assertTrue(TestHost.game().user(9101).get("IsVerified").getAsBoolean());
        assertTrue(new Datastore(app).getPriratoUser().IsVerified);
    }
}
