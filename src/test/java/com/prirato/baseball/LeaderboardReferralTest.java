/*
 * Robolectric tests cover the leaderboard and invite drawer items on the main screen, sharing a
 * referral link, a referral link that fills in the promo code at sign-up, and the upgrade flow at
 * start. Each test signs in and builds its screens through show, which records them so that
 * tearDown can pause, stop and destroy each one. Server conditions are set on TestHost.game()
 * before a screen opens, and TestHost.runServices() answers the requests the screen makes.
 */
package com.prirato.baseball;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prirato.baseball.app.Datastore;
import com.prirato.baseball.model.User;
import com.prirato.baseball.ui.activity.FragmentHostActivity;
import com.prirato.baseball.ui.activity.MainActivity;
import com.prirato.baseball.ui.activity.StartActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import io.branch.referral.Branch;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Leaderboard, invite codes, a referral link at sign-up and the update check, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardReferralTest {

    private static final String EMAIL = "casey@prirato.example";

    private Application app;
    private User user;
    /**
     * Per-test list; each test instance starts with an empty one.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        TestHost.start();
        app = RuntimeEnvironment.getApplication();
        user = TestHost.signIn(EMAIL, "casey-pass");
    }

    /** Screens left open are taken down, off the bus, as the system does when the app ends. */
    @After
    public void tearDown() {
        // The chained calls move each screen through pause, stop and destroy in that order.
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
    }

    private <T extends Activity> ActivityController<T> show(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume before it is recorded.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen;
    }

    /** Opens the main screen and taps a drawer item, running the requests on the way. */
    private ActivityController<MainActivity> openDrawerItem(int position) {
        ActivityController<MainActivity> main = show(MainActivity.class, null);
        // The main screen's first requests are answered before the drawer is used, so the chosen
        // item opens on loaded data.
        TestHost.runServices();
        ListView drawer = main.get().findViewById(R.id.nav_drawer_list);
        // Position 1 opens the leaderboard and position 3 the invite screen, as the tests below
        // use them.
        shadowOf(drawer).performItemClick(position);
        TestHost.runServices();
        return main;
    }

    @Test
    public void leaderboardShowsRowsAndTheUsersOwnRowAfterAFailedLoad() {
        // The first load fails: the screen shows its empty state.
        TestHost.game().setMinAppVersion(2000);
        ActivityController<MainActivity> main = openDrawerItem(1);
        MainActivity activity = main.get();
        assertTrue(activity.findViewById(R.id.leaderboard_empty).isShown());

        // The next visit loads the season's rows and fills the user's own panel.
        TestHost.game().setMinAppVersion(0);
        // Pausing and resuming counts as a new visit, which loads the leaderboard again.
        main.pause().resume();
        TestHost.runServices();
        RecyclerView list = activity.findViewById(R.id.leaderboard_recyclerview);
        assertTrue(list.isShown());
        // More than one row shows that the season's rows loaded, not just one entry.
        assertTrue(list.getAdapter().getItemCount() > 1);
        assertTrue(activity.findViewById(R.id.leaderboard_user_container).isShown());
        assertEquals(user.TeamName, ((TextView) activity.findViewById(R.id.leaderboard_team_name)).getText().toString());
    }

    @Test
    public void shareSendsTheReferralLinkToThePickedApp() throws Exception {
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.ShareActivity");
        // A single activity that accepts ACTION_SEND for text/plain is registered, so the share
        // list has exactly one target.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chat);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chat, filter);

        MainActivity activity = openDrawerItem(3).get();
        TextView code = activity.findViewById(R.id.referral_link_key);
        // The invite code shown includes the user's team name.
        assertTrue(code.getText().toString().contains(user.TeamName));

        activity.findViewById(R.id.btn_share).performClick();
        TestHost.idle();
        ListView targets = ShadowDialog.getLatestDialog().findViewById(R.id.share_list);
        assertEquals(1, targets.getAdapter().getCount());
        shadowOf(targets).performItemClick(0);

        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(chat, sent.getComponent());
        // The regex keeps only the quoted value after href=, and the link is parsed from it. Its
        // team name parameter uses the same key that sign-up reads.
        Uri link = Uri.parse(sent.getStringExtra(Intent.EXTRA_TEXT).replaceAll(".*href=\"([^\"]*)\".*", "$1"));
        assertEquals(user.TeamName, link.getQueryParameter(app.getString(R.string.branch_metadata_team_name_key)));
    }

    @Test
    public void referralLinkTeamNameIsThePromoCodeAtSignUp() {
        // Auth info is cleared so the start screen runs signed out.
        new Datastore(app).clearAuthInfo();
        // The link is built on Branch.LINK_BASE with the team name stored under the metadata key,
        // as shared links carry it.
        Uri link = Uri.parse(Branch.LINK_BASE).buildUpon()
                .appendQueryParameter(app.getString(R.string.branch_metadata_team_name_key), "Mudville Nine").build();
        StartActivity start = show(StartActivity.class, new Intent(Intent.ACTION_VIEW, link, app, StartActivity.class)).get();
        TestHost.idle();

        start.findViewById(R.id.start_btn_sign_up).performClick();
        FragmentHostActivity signUp = TestHost.nextActivity(FragmentHostActivity.class);
        assertEquals("Mudville Nine", ((EditText) signUp.findViewById(R.id.login_promocode)).getText().toString());
    }

    @Test
    public void upgradeReplyDownloadsAndInstallsTheNewVersion() {
        // Storage permissions are granted up front so the download can write the package without a
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestHost.game().setMinAppVersion(2000);
        show(StartActivity.class, null);
        TestHost.runServices();

        // "Please upgrade your app to the latest version." becomes the upgrade dialog.
        AlertDialog upgrade = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.err_upgrade_needed), ((TextView) upgrade.findViewById(android.R.id.message)).getText().toString());
        upgrade.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until a newer dialog, the version offer, has replaced the upgrade dialog.
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != upgrade);

        // The version file offers a newer version: OK downloads the package and asks to install it.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] install = new Intent[1];
        TestHost.waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install[0].getAction());
        // Two downloads: the first is the .properties version file and the other is the package.
        assertEquals(2, TestHost.update().downloads().size());
        assertTrue(TestHost.update().downloads().get(0).endsWith(".properties"));
    }
}
