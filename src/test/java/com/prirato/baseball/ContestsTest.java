/*
 * Walks the contest screens as a user would under Robolectric: signs in, opens MainActivity or a
 * fragment inside FragmentHostActivity, taps views and menu items, and checks lists, texts,
 * dialogs and the next started screen. Server data is seeded through TestHost.game() before a
 * screen opens, because screens request their data when they start. TestHost.runServices is called
 * after each action that sends a request, and TestHost.idle where only the main looper must run.
 * scrollTo lays the window out at a fixed 1080 by 1920 so list rows get bound. next asserts which
 * fragment the next started activity hosts.
 */
package com.prirato.baseball;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prirato.baseball.app.Datastore;
import com.prirato.baseball.model.ChallengeList;
import com.prirato.baseball.model.PriratoPayPalTransaction;
import com.prirato.baseball.model.User;
import com.prirato.baseball.otto.PriratoBusProvider;
import com.prirato.baseball.otto.event.GetChallengeListEvent;
import com.prirato.baseball.otto.response.OttoResponse;
import com.prirato.baseball.ui.activity.FragmentHostActivity;
import com.prirato.baseball.ui.activity.MainActivity;
import com.prirato.baseball.ui.fragment.DepositFragment;
import com.prirato.baseball.ui.fragment.GameStandingsV3Fragment;
import com.prirato.baseball.ui.fragment.GameV3Fragment;
import com.prirato.baseball.ui.fragment.JoinChallengeFragment;
import com.prirato.baseball.ui.fragment.LoginFragment;
import com.prirato.baseball.ui.fragment.OpenChallengesFragment;
import com.prirato.baseball.ui.fragment.ReferralFragment;
import com.prirato.baseball.ui.fragment.VerifyFragment;
import com.prirato.baseball.widget.TopPrizeView;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The contests home, the contest lists, preview and join with its detours, and the standings. */
@RunWith(RobolectricTestRunner.class)
public class ContestsTest {

    /**
     * Signed in with its own password and no addUser call, unlike the accounts made by signInAs.
     */
    private static final String CASEY = "casey@prirato.example";

    private Application app;

    @Before
    public void setUp() {
        TestHost.start();
        app = RuntimeEnvironment.getApplication();
    }

    private static ActivityController<MainActivity> openHome() {
        // setup() takes the activity through create, start and resume, which sends its requests.
        // runServices then answers them before the test looks at the lists.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestHost.runServices();
        return main;
    }

    /** Opens a screen in FragmentHostActivity as the app builds it, running its requests. */
    private FragmentHostActivity open(String title, Class<? extends Fragment> type, Bundle args) {
        Intent intent = FragmentHostActivity.getIntent(app, title, type, args);
        // Same pattern as openHome, but for one fragment: the intent is built by
        // FragmentHostActivity.getIntent, as the app itself builds it.
        FragmentHostActivity activity = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
        TestHost.runServices();
        return activity;
    }

    /** The next started screen, which must host a fragment of that type. */
    private static FragmentHostActivity next(Class<? extends Fragment> type) {
        FragmentHostActivity activity = TestHost.nextActivity(FragmentHostActivity.class);
        // Fails when the container holds another fragment type, so a wrong navigation shows up
        // here rather than in later lookups.
        assertEquals(type, activity.getSupportFragmentManager().findFragmentById(R.id.fragment_host_container).getClass());
        return activity;
    }

    /** Scrolls a list to a card and lays the screen out, as a user's swipe would. */
    private static void scrollTo(RecyclerView list, int position) {
        // scrollToPosition only records the target. Without the exact measure and layout below,
        // the RecyclerView binds no holder there, and findViewHolderForAdapterPosition returns
        // null.
        list.scrollToPosition(position);
        View root = list.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static void tap(RecyclerView list, int position) {
        scrollTo(list, position);
        // Depends on scrollTo having bound the row; an unbound position would throw a
        // NullPointerException here.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static String text(FragmentHostActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Adds entries of the user to a contest on the server, newest last. */
    private static void addEntries(int userId, int contestId, int count, int status) {
        // Rows go straight into the server's challengers table. Ids start at 7000 plus the current
        // table size, so with 3 existing rows the first new entry gets 7003. Rows are appended, so
        // the newest is last.
        List<JsonObject> challengers = TestHost.game().table("challengers");
        for (int i = 0; i < count; i++) {
            JsonObject ch = new JsonObject();
            ch.addProperty("ChallengerId", 7000 + challengers.size());
            ch.addProperty("ChallengeId", contestId);
            ch.addProperty("UserId", userId);
            ch.addProperty("ChallengerStatus", status);
            challengers.add(ch);
        }
    }

    private static AlertDialog dialog() {
        // The cast fails if the latest dialog is not a v7 AlertDialog, and the isShowing check
        // fails if it was already dismissed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static User signInAs(String email, int userStatus, double balance) {
        // Every account made here shares one password, which signIn must match.
        int id = TestHost.game().addUser(email, "pass-word");
        TestHost.game().user(id).addProperty("UserStatus", userStatus);
        TestHost.game().user(id).addProperty("Balance", balance);
        return TestHost.signIn(email, "pass-word");
    }

    @Test
    public void homeShowsTabsRemembersTheLastTabResendsPayPalAndOpensTheAdsTarget() {
        User user = TestHost.signIn(CASEY, "casey-pass");
        // A pending PayPal deposit is stored before home opens. Opening home must resend it, clear
        // the stored record, and leave the signed-in user's Balance at 50.
        new Datastore(app).setPayPalTransaction(user.UserId, new PriratoPayPalTransaction(1, 10.0, "PAY-1"));
        ActivityController<MainActivity> main = openHome();
        // the stored PayPal deposit went through and the balance followed
        assertEquals(null, new Datastore(app).getPayPalTransaction(user.UserId));
        assertEquals(50.0, new Datastore(app).getPriratoUser().Balance, 0.001);

        TabLayout tabs = main.get().findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Practice", tabs.getTabAt(2).getText().toString());
        // Tab 2 is selected before the activity is destroyed. A fresh MainActivity must restore
        // the ViewPager to item 2, which checks that the tab is persisted and not only kept in
        // memory.
        tabs.getTabAt(2).select();
        main.pause().stop().destroy();

        MainActivity again = openHome().get();
        assertEquals(2, ((ViewPager) again.findViewById(R.id.view_pager)).getCurrentItem());
        // the banner shows the first ad (sign up); a tap opens its target
        TextView ad = again.findViewById(R.id.main_ad_view);
        assertEquals("Sign up and play for real", ad.getText().toString());
        ad.performClick();
        next(LoginFragment.class);
    }

    @Test
    public void openContestsOpenTheGameWhenEnteredElseTheJoinScreen() {
        TestHost.signIn(CASEY, "casey-pass");
        MainActivity main = openHome().get();
        RecyclerView list = main.findViewById(R.id.openchallenge_recyclerview);
        // Two open contests. Position 0 is one Casey already entered, so it opens the game.
        // Position 1 is not entered, so it opens the join screen, whose own request must run
        // before its title is filled.
        assertEquals(2, list.getAdapter().getItemCount());

        tap(list, 0);   // Opening Day: Casey plays in it already
        next(GameV3Fragment.class);
        tap(list, 1);   // Big Inning: not entered yet
        FragmentHostActivity join = next(JoinChallengeFragment.class);
        TestHost.runServices();
        assertEquals("Big Inning Cash Game", text(join, R.id.game_details_title));
    }

    @Test
    public void openContestsShowAgainInANewView() {
        TestHost.signIn(CASEY, "casey-pass");
        FragmentHostActivity host = open("", OpenChallengesFragment.class, new Bundle());
        // The fragment's view is taken down and made again, the fragment itself kept.
        Fragment page = host.getSupportFragmentManager().findFragmentById(R.id.fragment_host_container);
        // commitNow detaches and reattaches synchronously, destroying and recreating the view
        // while keeping the fragment. After the requests run, the new view must show the same 2
        // contests.
        host.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        TestHost.runServices();
        assertEquals(2, ((RecyclerView) host.findViewById(R.id.openchallenge_recyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void myContestsArePagedAndOpenTheGameOrTheStandings() {
        User user = TestHost.signIn(CASEY, "casey-pass");
        // 25 finished entries plus the running one make 26, and the first page shows 20. Tapping
        // position 19 reaches the end and loads page 2, giving 26 rows. Position 19 is a finished
        // entry, so it opens the standings; position 25 is the running one, so it opens the game.
        addEntries(user.UserId, 101, 25, 2);   // 25 finished entries come before the running one
        ActivityController<MainActivity> main = openHome();
        ((TabLayout) main.get().findViewById(R.id.tabs)).getTabAt(1).select();
        RecyclerView list = main.get().findViewById(R.id.challengelist_recyclerview);
        assertEquals(20, list.getAdapter().getItemCount());

        tap(list, 19);  // scrolling to the end asks for page 2
        TestHost.runServices();
        assertEquals(26, list.getAdapter().getItemCount());
        next(GameStandingsV3Fragment.class);
        tap(list, 25);
        next(GameV3Fragment.class);

        // coming back starts again from page 1 instead of adding the last page again
        main.pause().resume();
        TestHost.runServices();
        assertEquals(20, list.getAdapter().getItemCount());
    }

    @Test
    public void practiceContestsListTheOpenOnesThenTheUsersPages() {
        User user = TestHost.signIn(CASEY, "casey-pass");
        // Entries with status 1 on contest 103. The practice list counts one row ahead of the
        // user's entries, so the first page shows 1 + 20 and the second 1 + 25.
        addEntries(user.UserId, 103, 25, 1);
        ActivityController<MainActivity> main = openHome();
        ((TabLayout) main.get().findViewById(R.id.tabs)).getTabAt(2).select();
        TestHost.runServices();
        RecyclerView list = main.get().findViewById(R.id.practicelist_recyclerview);
        assertEquals(1 + 20, list.getAdapter().getItemCount());

        scrollTo(list, 20);   // the end of page 1 asks for page 2
        TestHost.runServices();
        assertEquals(1 + 25, list.getAdapter().getItemCount());
        tap(list, 25);
        next(GameV3Fragment.class);

        // A first page answered with no body (a 204) reaches the list as no list at all.
        main.pause().resume();
        TestHost.runServices();
        // An empty OttoResponse, as for a body-less reply, is posted straight to the bus. The list
        // must keep its 1 + 20 rows rather than being cleared or crashing.
        PriratoBusProvider.getInstance().post(new GetChallengeListEvent(new OttoResponse<ChallengeList>(), false));
        TestHost.idle();
        assertEquals(1 + 20, list.getAdapter().getItemCount());
    }

    @Test
    public void previewShowsTheContestAndAFreeJoinOpensTheGame() {
        // A confirmed account with balance 0 can still join, because the contest is free.
        signInAs("rookie@prirato.example", User.USER_STATUS_CONFIRMED, 0);
        FragmentHostActivity join = open("Opening Day Free Play", JoinChallengeFragment.class, JoinChallengeFragment.getExtras(101, 3));
        assertEquals("Free", text(join, R.id.game_details_entry_fee));
        assertEquals("Opening Day Free Play", text(join, R.id.game_details_title));
        assertEquals("3 Innings | 2 Players", text(join, R.id.game_details_detail));
        // The first child of the prize container must be a TopPrizeView whose places label reads
        // "1st Place".
        TopPrizeView prize = (TopPrizeView) ((ViewGroup) join.findViewById(R.id.game_details_prize_list_container)).getChildAt(0);
        assertEquals("1st Place", ((TextView) prize.findViewById(R.id.top_prize_places)).getText().toString());

        // A join the server refuses leaves the button working for the next try.
        JsonObject contest = TestHost.game().table("contests").get(0);
        // Editing the row in the server table changes the contest's state directly. Status 2 makes
        // the join fail with the closed message. Status 1 then lets the same button succeed, open
        // the game and finish the join screen.
        contest.addProperty("Status", 2);
        join.findViewById(R.id.btn_play_game).performClick();
        TestHost.runServices();
        assertEquals("This contest is closed.", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        contest.addProperty("Status", 1);
        join.findViewById(R.id.btn_play_game).performClick();
        TestHost.runServices();
        next(GameV3Fragment.class);
        assertTrue(join.isFinishing());
    }

    @Test
    public void standingsReviewInviteForfeitAndPlayAgain() {
        TestHost.signIn(CASEY, "casey-pass");
        FragmentHostActivity standings = open("", GameStandingsV3Fragment.class, GameStandingsV3Fragment.getExtras(101, 501, 3, false));
        assertEquals("Opening Day Free Play", text(standings, R.id.game_details_title));
        RecyclerView list = standings.findViewById(R.id.standings_recyclerview);
        // the parallax header, Casey's own entry, then the contest's two entries, under two sticky headers
        assertEquals(4, list.getAdapter().getItemCount());
        StickyRecyclerHeadersAdapter<?> headers = (StickyRecyclerHeadersAdapter<?>) list.getAdapter();
        assertEquals(-1, headers.getHeaderId(0));
        assertEquals(0, headers.getHeaderId(1));
        assertEquals(1, headers.getHeaderId(3));

        // Review opens the game, and the invite menu item opens the referral screen. The standings
        // activity stays open for the forfeit that follows.
        standings.findViewById(R.id.btn_review_game).performClick();
        next(GameV3Fragment.class);
        shadowOf(standings).clickMenuItem(R.id.action_invite_friends);
        next(ReferralFragment.class);

        assertTrue(shadowOf(standings).getOptionsMenu().findItem(R.id.action_forfeit).isVisible());
        // Confirming the forfeit must set challenger 501's status to -2 on the server, start
        // MainActivity, and finish the standings screen.
        shadowOf(standings).clickMenuItem(R.id.action_forfeit);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.runServices();
        assertEquals(-2, TestHost.game().challenger(501).get("ChallengerStatus").getAsInt());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(standings.isFinishing());

        // A new standings screen is opened because the first one is finishing. Play again must
        // open the join screen and finish this one.
        FragmentHostActivity again = open("", GameStandingsV3Fragment.class, GameStandingsV3Fragment.getExtras(101, 501, 3, false));
        again.findViewById(R.id.btn_play_again).performClick();
        next(JoinChallengeFragment.class);
        assertTrue(again.isFinishing());
    }

    private FragmentHostActivity tapJoinOnPaidContest() {
        // Contest 102 is the paid one. Only idle runs after the tap, so each caller decides
        // whether a dialog or a new screen follows.
        FragmentHostActivity join = open("Big Inning Cash Game", JoinChallengeFragment.class, JoinChallengeFragment.getExtras(102, 3));
        join.findViewById(R.id.btn_play_game).performClick();
        TestHost.idle();
        return join;
    }

    @Test
    public void guestIsSentToSignUp() {
        signInAs("guest@prirato.example", User.USER_STATUS_GUEST, 0);
        FragmentHostActivity join = tapJoinOnPaidContest();
        // Back on the dialog leaves the play button working.
        dialog().cancel();
        TestHost.idle();
        join.findViewById(R.id.btn_play_game).performClick();
        TestHost.idle();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(LoginFragment.class);
    }

    @Test
    public void unconfirmedEmailGetsTheConfirmDialog() {
        signInAs("unsure@prirato.example", User.USER_STATUS_PENDING, 20);
        FragmentHostActivity join = tapJoinOnPaidContest();
        // Cancel leaves the play button working.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestHost.idle();
        join.findViewById(R.id.btn_play_game).performClick();
        TestHost.idle();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.runServices();
        assertTrue(TestHost.game().mail("unsure@prirato.example").startsWith("confirm:"));
        assertEquals(102, new Datastore(app).getConfirmChallengeId());
        assertTrue(((TextView) dialog().findViewById(android.R.id.message)).getText().toString().contains("email"));
    }

    @Test
    public void lowBalanceGoesToDeposit() {
        // With balance 2.5, the positive button starts a FragmentHostActivity. Its extras key is
        // not fixed here, so the check scans the values for DepositFragment's class name.
        signInAs("broke@prirato.example", User.USER_STATUS_CONFIRMED, 2.5);
        tapJoinOnPaidContest();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        // the deposit screen itself belongs to the account tests: only its intent is checked here
        Intent deposit = shadowOf(app).getNextStartedActivity();
        assertEquals(FragmentHostActivity.class.getName(), deposit.getComponent().getClassName());
        assertTrue(deposit.getExtras().keySet().stream()
                .anyMatch(key -> DepositFragment.class.getName().equals(deposit.getExtras().get(key))));
    }

    @Test
    public void paidContestNeedingVerificationGoesToVerify() {
        // Casey gets no dialog on the paid contest: the tap goes straight to VerifyFragment.
        TestHost.signIn(CASEY, "casey-pass");
        tapJoinOnPaidContest();
        next(VerifyFragment.class);
    }

    @Test
    public void newPlayerSeesAnEmptyMyContestsList() {
        signInAs("fresh@prirato.example", User.USER_STATUS_CONFIRMED, 0);
        MainActivity main = openHome().get();
        // A new account with no entries must show the empty view and keep the swipe-refresh list
        // hidden.
        assertTrue(main.findViewById(R.id.challengelist_empty).getVisibility() == View.VISIBLE);
        assertFalse(main.findViewById(R.id.challengelist_swipe_refresh).getVisibility() == View.VISIBLE);
    }
}
