/*
 * Drives MainActivity under Robolectric by tapping navigation drawer rows by title. For each row
 * it checks what happens next: which fragment fills the main container, whether the row's
 * indicator shows and what the toolbar says, or which activity, link or dialog starts instead.
 * setUp gives each test a fresh TestHost and a Datastore on the same application, so tests can
 * check stored sign-in and environment through it after the screen acts. Most tests sign in before
 * open() builds the activity; one opens it with nothing stored. The helpers tap and content are
 * shared, and tap fails the test when no drawer item carries the title.
 */
package com.prirato.baseball;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prirato.baseball.app.Datastore;
import com.prirato.baseball.model.NavDrawerItem;
import com.prirato.baseball.model.User;
import com.prirato.baseball.ui.activity.MainActivity;
import com.prirato.baseball.ui.activity.OnBoardingActivity;
import com.prirato.baseball.ui.activity.StartActivity;
import com.prirato.baseball.ui.fragment.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main screen and every item of its navigation drawer. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Robolectric's application, used to read resource strings and, through its shadow, the
     * activities the screen starts.
     */
    private Application app;
    private Datastore datastore;

    /**
     * TestHost.start() comes first, so the application and Datastore read below belong to the
     * freshly started test host.
     */
    @Before
    public void setUp() throws Exception {
        TestHost.start();
        app = RuntimeEnvironment.getApplication();
        datastore = new Datastore(app);
    }

    /**
     * setup() takes the activity through create, start and resume with the given intent, null for
     * a plain launch. The idle afterwards lets work queued by the launch run before the caller
     * inspects the screen.
     */
    private MainActivity open(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TestHost.idle();
        return main;
    }

    /** Taps the drawer item with that title and returns its row (null when scrolled out of sight). */
    private static View tap(MainActivity main, String title) {
        // The search walks adapter positions, so it finds items whether or not their rows are laid
        // out, and the first item with a matching title wins.
        ListView list = main.findViewById(R.id.nav_drawer_list);
        for (int i = 0; i < list.getCount(); i++) {
            if (title.equals(((NavDrawerItem) list.getItemAtPosition(i)).navDrawerTitle)) {
                // The ListView holds child views only for rows on screen, so the child index is
                // the position minus the first visible position. For example, position 5 with
                // first visible 2 is child 3, and an off-screen item yields null.
                View row = list.getChildAt(i - list.getFirstVisiblePosition());
                // This fires the list's item click listener with the position as both position and
                // id, as a real tap would.
                list.performItemClick(row, i, i);
                TestHost.idle();
                return row;
            }
        }
        // Reaching here means no item in the adapter had this exact title.
        throw new AssertionError("no drawer item " + title);
    }

    /**
     * The fragment currently in the main container is what a drawer tap is expected to swap.
     */
    private static Fragment content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    @Test
    public void drawerItemsShowTheirScreens() {
        TestHost.signIn("casey@prirato.example", "casey-pass");
        MainActivity main = open(null);
        assertTrue(content(main) instanceof MainFragment);
        // Each entry holds the drawer title, the expected fragment class and the expected toolbar
        // text. Contests comes last, so the loop ends back on MainFragment, whose toolbar text
        // comes from a resource string rather than the drawer title.
        Object[][] items = {{"Leaderboards", LeaderboardFragment.class, "Leaderboards"},
                {"Account", AccountV3Fragment.class, "Account"}, {"Invite Codes", ReferralFragment.class, "Invite Codes"},
                {"Notifications", NotificationSettingsFragment.class, "Notifications"},
                {"Contests", MainFragment.class, app.getString(R.string.toolbar_title)}};
        for (Object[] item : items) {
            View row = tap(main, (String) item[0]);
            assertEquals(item[1], content(main).getClass());
            // Only the tapped row's indicator is checked, against the row view returned by tap.
            assertEquals(View.VISIBLE, row.findViewById(R.id.nav_drawer_item_indicator).getVisibility());
            assertEquals(item[2], ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
        }
    }

    @Test
    public void drawerItemsThatLeaveTheScreen() {
        TestHost.signIn("casey@prirato.example", "casey-pass");
        MainActivity main = open(null);
        tap(main, "How to Play");
        OnBoardingActivity howTo = TestHost.nextActivity(OnBoardingActivity.class);
        // Pressing the fifth onboarding button should turn the skip button's label into the Done
        // string, and pressing it then finishes the activity.
        StartTest.click(howTo, R.id.onboard_btn_5);
        assertEquals(app.getString(R.string.btnDone), ((TextView) howTo.findViewById(R.id.onboard_btn_skip)).getText());
        StartTest.click(howTo, R.id.onboard_btn_skip);
        assertTrue(howTo.isFinishing());

        tap(main, "Responsible Gaming");
        // Responsible Gaming starts an activity whose data is the linked address from resources.
        assertEquals(app.getString(R.string.linkResponsibleGaming), shadowOf(app).getNextStartedActivity().getDataString());
        tap(main, "Contact Us");
        // Contact Us starts an activity carrying another intent in EXTRA_INTENT. That inner
        // intent's URI, without its scheme, must be the contact address.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.contact_us_email), mail.getData().getSchemeSpecificPart());

        // Acknowledgements is a separate view in the drawer rather than a list item, so it is
        // clicked directly, and the check looks for a WebView inside the latest dialog.
        StartTest.click(main, R.id.nav_drawer_acknowledgements);
        assertNotNull(StartTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof WebView));

        tap(main, "Sign Out");
        // Signing out clears the stored auth info, finishes the main screen and leads to
        // StartActivity.
        assertNull(datastore.getAuthInfo());
        assertTrue(main.isFinishing());
        TestHost.nextActivity(StartActivity.class);
    }

    @Test
    public void guestGetsSignUpAndNotificationsLink() {
        User guest = TestHost.signIn("casey@prirato.example", "casey-pass");
        // The signed-in user is marked as a guest and saved again, so MainActivity reads a guest
        // from the Datastore when it opens.
        guest.UserStatus = User.USER_STATUS_GUEST;
        datastore.setPriratoUser(guest);
        // The "notifications" extras make the activity open straight on the notification settings
        // fragment instead of the default content.
        MainActivity main = open(new Intent(app, MainActivity.class).putExtras(MainActivity.getIntentExtras("notifications")));
        assertTrue(content(main) instanceof NotificationSettingsFragment);
        tap(main, app.getString(R.string.signup_title));
        assertTrue(content(main) instanceof LoginFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_promocode).getVisibility());
    }

    @Test
    public void noStoredUserGetsTheGuestDrawer() {
        // No sign-in is made here, so the activity starts with no stored user and should still
        // offer the sign-up row.
        MainActivity main = open(null);
        tap(main, app.getString(R.string.signup_title));
        assertTrue(content(main) instanceof LoginFragment);
    }

    @Test
    public void adminSwitchesEnvironment() {
        TestHost.signIn("admin@prirato.example", "admin-pass");
        MainActivity main = open(null);
        FrameLayout toggle = main.findViewById(R.id.dev_toggle_switch_container);
        // The switch is the container's first child. Clicking it sets environment 0, clears the
        // stored auth info and leads to StartActivity.
        toggle.getChildAt(0).performClick();
        assertEquals(0, datastore.getPriratoEnvironment());
        assertNull(datastore.getAuthInfo());
        TestHost.nextActivity(StartActivity.class);
    }
}
