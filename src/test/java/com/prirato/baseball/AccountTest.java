/*
 * Robolectric tests that drive the account, profile-edit and verification screens inside
 * FragmentHostActivity. setUp starts TestHost and signs in the user with the CASEY address. The
 * tests seed and read the game server's JSON user records and contest table through
 * TestHost.game(). TestHost.idle and runServices let the looper and the app's requests finish
 * between steps. The static helpers open screens, click views, type into fields and work the
 * latest dialog, and they are shared with other tests.
 */
package com.prirato.baseball;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.prirato.baseball.api.PriratoApi;
import com.prirato.baseball.app.Datastore;
import com.prirato.baseball.model.Challenge;
import com.prirato.baseball.model.User;
import com.prirato.baseball.ui.activity.FragmentHostActivity;
import com.prirato.baseball.ui.fragment.AccountBioEditFragment;
import com.prirato.baseball.ui.fragment.AccountV3Fragment;
import com.prirato.baseball.ui.fragment.GameV3Fragment;
import com.prirato.baseball.ui.fragment.VerifyFragment;
import com.soundcloud.android.crop.Crop;
import com.prirato.stubs.StubServer;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account screens against the stand-in servers (MoneyTest shares the helpers). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * accountOverview relies on these figures: balance "$40" and an extra balance of 40 - 25 = 15.
     */
    static final String CASEY = "casey@prirato.example";   // user 9101: $40, $25 of it withdrawable

    private Application app;

    @Before
    public void setUp() {
        // The server must be up before signIn can reach it.
        TestHost.start();
        app = RuntimeEnvironment.getApplication();
        TestHost.signIn(CASEY, "casey-pass");
    }

    /**
     * setup() takes the activity through create, start and resume, and idle lets posted work
     * finish. The controller is returned so that a test can pause and resume the screen.
     */
    static ActivityController<FragmentHostActivity> host(Class<? extends Fragment> type, Bundle args) {
        ActivityController<FragmentHostActivity> controller = Robolectric.buildActivity(FragmentHostActivity.class,
                FragmentHostActivity.getIntent(RuntimeEnvironment.getApplication(), "", type, args)).setup();
        TestHost.idle();
        return controller;
    }

    static FragmentHostActivity open(Class<? extends Fragment> type, Bundle args) {
        return host(type, args).get();
    }

    /**
     * Idling before the click settles layout and pending work; idling after runs what the click
     * posted.
     */
    static void click(Activity activity, int id) {
        TestHost.idle();
        activity.findViewById(id).performClick();
        TestHost.idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Only sets the text; nothing runs until the next idle or click.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The most recent dialog shown anywhere; the test fails if there is none.
     */
    static AlertDialog dialog() {
        TestHost.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    static String dialogText() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The edit field of the latest dialog (the e-mail dialogs hold one). */
    static EditText dialogField() {
        // DialogUtils.showEmailDialog sets the EditText as the dialog's view, and appcompat places
        // such a view inside its custom frame as child 0.
        return (EditText) ((android.view.ViewGroup) dialog().findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
    }

    /**
     * which is an AlertDialog button constant such as BUTTON_POSITIVE.
     */
    static void dialogButton(int which) {
        dialog().getButton(which).performClick();
        TestHost.idle();
    }

    /** The device is in Albany, NY, and the app may read its location. */
    static void locateInNewYork() {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted first so that the app may read the last known GPS location set
        // next.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, albany());
    }

    static Location albany() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(42.65);
        here.setLongitude(-73.75);
        return here;
    }

    /** Fills the identity form for New York; the date of birth keeps its default, 25 years ago. */
    static void fillIdentity(Activity activity) {
        type(activity, R.id.verify_first_name, "Casey");
        type(activity, R.id.verify_last_name, "Mudd");
        type(activity, R.id.verify_street_1, "1 Main St");
        type(activity, R.id.verify_city, "Albany");
        type(activity, R.id.verify_zip_code, "12207");
        Spinner states = activity.findViewById(R.id.verify_state_of_residence);
        // Selects the entry whose item equals "NY"; when none matches, the spinner keeps its
        // selection.
        for (int i = 0; i < states.getCount(); i++)
            if ("NY".equals(states.getItemAtPosition(i))) states.setSelection(i);
    }

    @Test
    public void accountOverview() {
        // Set on the server's record before the screen opens and loads the user.
        TestHost.game().user(9101).addProperty("IsTransactions", true);
        FragmentHostActivity account = open(AccountV3Fragment.class, null);
        // The screen's requests must complete before its labels hold server data.
        TestHost.runServices();

        assertEquals("$40", text(account, R.id.account_account_balance));
        assertEquals(app.getString(R.string.settings_label_extra_balance, "15"), text(account, R.id.account_balance_explain));
        assertEquals("Mudville Nine", text(account, R.id.account_header_teamname));
        assertEquals("Casey Mudd", text(account, R.id.account_header_fullname));
        // Only the shape is checked, since the count depends on the seeded data.
        assertTrue(text(account, R.id.account_stats_contests_played).matches("\\d+"));
        assertEquals(CASEY, text(account, R.id.account_bio_email));

        click(account, R.id.account_bio_edit_btn);
        // The edit button opens another host activity whose team name field is prefilled.
        assertEquals("Mudville Nine", text(TestHost.nextActivity(FragmentHostActivity.class), R.id.account_team_name));
    }

    @Test
    public void editProfileAndEmail() {
        FragmentHostActivity edit = open(AccountBioEditFragment.class, null);
        // Clicking the address opens the e-mail dialog; OK hands the edited text to the screen,
        // which saves it and shows it.
        click(edit, R.id.account_email);
        dialogField().setText("mighty@prirato.example");
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        TestHost.runServices();
        assertEquals("mighty@prirato.example", text(edit, R.id.account_email));

        type(edit, R.id.account_team_name, "Casey at the Bat");
        ((Spinner) edit.findViewById(R.id.account_gender)).setSelection(1);
        ((Spinner) edit.findViewById(R.id.account_favorite_team)).setSelection(2);
        // The spinner positions map to saved values: gender position 1 is stored as 2, and team
        // position 2 as "Astros".
        click(edit, R.id.account_btn_save_profile);
        TestHost.runServices();

        assertTrue(edit.isFinishing());
        JsonObject saved = TestHost.game().user(9101);
        assertEquals("mighty@prirato.example", saved.get("Email").getAsString());
        assertEquals("Casey at the Bat", saved.get("TeamName").getAsString());
        assertEquals(2, saved.get("Gender").getAsInt());
        assertEquals("Astros", saved.get("FavTeam").getAsString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void profilePictureFromFileCroppedUploadedAndShown() throws Exception {
        // Granted up front so that no runtime permission request interrupts the flow.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FragmentHostActivity edit = open(AccountBioEditFragment.class, null);
        click(edit, R.id.account_profile_img);
        ListView choices = dialog().getListView();
        // performItemClick needs a row view, so the adapter builds one for item 0.
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);   // "Choose from Library"
        TestHost.idle();

        IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        // Answers the picker with a content URI, which starts the crop request.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/7")));

        // android-crop's activity writes the square crop to the output it was given.
        IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 64x64 red JPEG stands in for the cropped picture and is written to the output the
        // screen asked for.
        writeJpeg(new File(output.getPath()), Color.RED);
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        TestHost.runServices();

        // The picture URL the server stored must match the signed-in user's cached ProfilePic.
        assertEquals(TestHost.game().user(9101).get("ProfilePic").getAsString(), new Datastore(app).getPriratoUser().ProfilePic);
        View shown = edit.findViewById(R.id.account_profile_img);
        // The centre pixel is checked against loose thresholds (red above 200, green and blue
        // below 60) because JPEG compression shifts the pure red.
        TestHost.waitFor(() -> {   // Ion loads on the first draw
            Bitmap screen = Bitmap.createBitmap(shown.getWidth(), shown.getHeight(), Bitmap.Config.ARGB_8888);
            shown.draw(new Canvas(screen));
            int pixel = screen.getPixel(screen.getWidth() / 2, screen.getHeight() / 2);
            return Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60;
        });
    }

    private static void writeJpeg(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // try-with-resources closes the file even if compress fails.
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    @Test
    public void connectAndDisconnectFacebook() throws Exception {
        FragmentHostActivity edit = open(AccountBioEditFragment.class, null);
        click(edit, R.id.account_facebook_icon);

        // Facebook's login activity answers the request it was given with a token.
        IntentForResult login = shadowOf(edit).getNextStartedActivityForResult();
        // The login request is read back from the started intent, and a token result is built for
        // it.
        Parcelable request = login.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken token = new AccessToken("fb-casey-token", FacebookSdk.getApplicationId(), "fb-casey",
                Arrays.asList("public_profile", "email"), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, new Date(), null);
        // createTokenResult is not public, so reflection calls it to build the result parcel that
        // the login fragment reads.
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        shadowOf(edit).receiveResult(login.intent, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token)));
        TestHost.runServices();

        assertEquals(app.getString(R.string.account_bio_connected), text(edit, R.id.account_facebook_connected));

        click(edit, R.id.account_facebook_icon);
        // A second click on a connected account asks to disconnect instead of logging in.
        assertEquals(app.getString(R.string.account_disconnect_msg), dialogText());
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        TestHost.runServices();

        assertEquals(app.getString(R.string.account_bio_not_connected), text(edit, R.id.account_facebook_connected));
        // After disconnecting, the stored user no longer holds account 1.
        assertNull(new Datastore(app).getPriratoUser().getAccount(1));
    }

    @Test
    public void confirmEmail() {
        int uid = TestHost.game().addUser("rookie@prirato.example", "rookie-pass");
        // The status is set before sign-in so that the signed-in copy carries it.
        TestHost.game().user(uid).addProperty("UserStatus", 10);
        TestHost.signIn("rookie@prirato.example", "rookie-pass");
        ActivityController<FragmentHostActivity> screen = host(AccountV3Fragment.class, null);
        TestHost.runServices();

        click(screen.get(), R.id.confirm_email_btn);
        // The dialog starts with the user's current address.
        assertEquals("rookie@prirato.example", dialogField().getText().toString());
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        TestHost.runServices();
        assertTrue(dialogText().startsWith("You will receive an email"));

        // The user follows the mailed link; the next visit hides the button.
        assertTrue(TestHost.game().confirmEmail("rookie@prirato.example"));
        // Pause and resume make the screen reload the user, now confirmed.
        screen.pause().resume();
        TestHost.runServices();
        assertEquals(View.GONE, screen.get().findViewById(R.id.confirm_email_btn).getVisibility());
    }

    @Test
    public void verifyFromContestJoinsAndOpensTheGame() {
        locateInNewYork();
        JsonObject contest = TestHost.game().table("contests").stream().filter(c -> c.get("ChallengeId").getAsInt() == 102).findFirst().get();
        // Converted with the app's own Gson, so the Challenge is built the same way the API builds
        // it.
        Challenge challenge = PriratoApi.getGson().fromJson(contest, Challenge.class);
        FragmentHostActivity verify = open(VerifyFragment.class, VerifyFragment.getExtras(challenge));
        TestHost.runServices();
        // The map appears because a last known location exists.
        assertEquals(View.VISIBLE, verify.findViewById(R.id.verify_location_map_container).getVisibility());

        fillIdentity(verify);
        click(verify, R.id.btn_play_game);
        // The positive button accepts the entry-fee dialog.
        dialogButton(AlertDialog.BUTTON_POSITIVE);   // pay the entry fee
        TestHost.runServices();

        assertTrue(verify.isFinishing());
        // The balance drops by the entry fee from 40; the 0.001 delta absorbs double rounding.
        assertEquals(40 - challenge.EntryFee, new Datastore(app).getPriratoUser().Balance, 0.001);
        FragmentHostActivity game = TestHost.nextActivity(FragmentHostActivity.class);
        assertTrue(game.getSupportFragmentManager().getFragments().get(0) instanceof GameV3Fragment);
    }

    @Test
    public void verifyWithNoLastLocationWaitsForAFix() {
        // Permission without a last known location, so the play button stays hidden until a fix
        // arrives.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);   // the device knows no location yet
        JsonObject contest = TestHost.game().table("contests").stream().filter(c -> c.get("ChallengeId").getAsInt() == 102).findFirst().get();
        FragmentHostActivity verify = open(VerifyFragment.class, VerifyFragment.getExtras(PriratoApi.getGson().fromJson(contest, Challenge.class)));
        TestHost.runServices();
        assertEquals(View.GONE, verify.findViewById(R.id.btn_play_game).getVisibility());

        // simulateLocation delivers the fix to registered listeners, which reveals the map and the
        // button.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(albany());
        TestHost.idle();
        assertEquals(View.VISIBLE, verify.findViewById(R.id.verify_location_map_container).getVisibility());
        assertEquals(View.VISIBLE, verify.findViewById(R.id.btn_play_game).getVisibility());
    }

    @Test
    public void verifyFromAccountChecksTheFormThenVerifies() {
        // Opened from the account rather than from a contest, so VerifyFragment has no challenge
        // and only verifies.
        click(open(AccountBioEditFragment.class, null), R.id.account_id_verification_container);
        FragmentHostActivity verify = TestHost.nextActivity(FragmentHostActivity.class);
        TestHost.runServices();
        fillIdentity(verify);
        type(verify, R.id.verify_first_name, "");
        click(verify, R.id.btn_play_game);
        // A missing first name fails the form check before any request; each error message ends in
        // a newline.
        assertEquals(app.getString(R.string.err_no_first_name) + "\n", dialogText());

        type(verify, R.id.verify_first_name, "Casey");
        click(verify, R.id.btn_play_game);
        TestHost.runServices();

        assertTrue(verify.isFinishing());
        // The server's record now marks the user verified.
        assertTrue(TestHost.game().user(9101).get("IsVerified").getAsBoolean());
    }

    @Test
    public void verifiedUserSeesTheVerificationDateNotTheBirthday() {
        JsonObject casey = TestHost.game().user(9101);
        casey.addProperty("IsVerified", true);
        casey.addProperty("VerificationDate", StubServer.date(1772625600000L));   // 2026-03-04
        casey.addProperty("DOB", StubServer.date(641952000000L));                 // 1990-05-06
        // Signing in again after editing the record makes the cached user carry the new fields.
        User user = TestHost.signIn(CASEY, "casey-pass");

        FragmentHostActivity verify = open(VerifyFragment.class, null);
        // The expected text formats the signed-in user's VerificationDate with the default
        // DateFormat, as the screen does.
        assertEquals(app.getString(R.string.account_bio_id_verified_msg, DateFormat.getDateInstance().format(user.VerificationDate)),
                text(verify, R.id.verify_id_already_verified_msg));
    }
}
