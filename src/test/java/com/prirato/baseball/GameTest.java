/*
 * Robolectric tests drive the game screen, hosted in FragmentHostActivity, for a signed-in user.
 * Each test joins a contest through PriratoApi and may save picks. It then opens the game and
 * checks both the views and the rows held by TestHost.game(). The helpers keep a set order: launch
 * builds and records an activity, next() launches the activity the app started last, and
 * backToGame pauses the on-deck screen and hands its result to the game before resuming it. Time
 * moves only through the main looper (pass, passFrames), so polls, timers and animations run only
 * when a test moves the clock. Every screen opened in a test lands in the shared static OPENED
 * list, which closeScreens empties after pausing the screens still resumed.
 */
package com.prirato.baseball;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.arch.lifecycle.Lifecycle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prirato.baseball.api.PriratoApi;
import com.prirato.baseball.model.Challenge;
import com.prirato.baseball.model.Pick;
import com.prirato.baseball.model.User;
import com.prirato.baseball.model.VerificationRequest;
import com.prirato.baseball.ui.activity.FragmentHostActivity;
import com.prirato.baseball.ui.adapter.GamePicksAdapter;
import com.prirato.baseball.ui.fragment.GameStandingsV3Fragment;
import com.prirato.baseball.ui.fragment.GameV3Fragment;
import com.prirato.baseball.util.ChallengeDisplayUtils;
import com.prirato.stubs.ChatServer;
import com.prirato.stubs.StubServer;

import io.zaldenix.ZaldeNixMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game screen: picks, box score, polling, location, the practice timer and chat, on the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * Step size for passFrames. The practice timer test also sets it as the Choreographer frame
     * delay, so clock steps and frames line up.
     */
    private static final int FRAME_MS = 16;
    /**
     * Static so the static helpers can record screens; closeScreens reads it after each test and
     * then clears it.
     */
    private static final List<ActivityController<FragmentHostActivity>> OPENED = new ArrayList<>();

    private Application app;
    private User user;

    @Before
    public void setUp() {
        // The hosts are started before signing in; user supplies the TeamName and UserId that
        // later assertions and server rows are compared with.
        TestHost.start();
        app = RuntimeEnvironment.getApplication();
        user = TestHost.signIn("slugger@prirato.example", "slugger-pass");
    }

    /** Joins the contest on the stand-in through the app's own API, as the join screen does. */
    private Challenge join(int contestId) throws IOException {
        // execute() runs the request on the test thread and body() gives the entry; its
        // ChallengerId is what savePick and openGame rely on.
        return new PriratoApi(app).joinChallenge(contestId).execute().body();
    }

    /**
     * Ties one at-bat, given by game id and at-bat number, to the entry. Tests use consecutive
     * numbers (22, 23, 24) to fill the strip; the returned Pick carries the PickId used to find or
     * change the row on the server.
     */
    private Pick savePick(Challenge entry, String gameId, int atBatNum) throws IOException {
        Pick p = new Pick();
        p.ChallengerId = entry.ChallengerId;
        p.PickStatus = 1;
        p.RGameId = gameId;
        p.RAtBatNum = atBatNum;
        return new PriratoApi(app).savePick(p).execute().body();
    }

    /** Opens the game of the entry as the contest lists do, and answers its first requests. */
    private static ActivityController<FragmentHostActivity> openGame(Challenge entry) {
        Application app = RuntimeEnvironment.getApplication();
        // Title and subtitle come from ChallengeDisplayUtils, as the contest lists build them; the
        // extras carry only the ChallengerId, with null as the second argument.
        ActivityController<FragmentHostActivity> game = launch(FragmentHostActivity.getIntent(app,
                ChallengeDisplayUtils.getTitleDisplay(entry), ChallengeDisplayUtils.getSubTitleDisplay(app, entry),
                GameV3Fragment.class, GameV3Fragment.getExtras(entry.ChallengerId, null)));
        // Answering the screen's first requests here means callers get a game that already shows
        // its loaded data.
        TestHost.runServices();
        return game;
    }

    /** Builds the activity as Android would; it is paused after the test. */
    private static ActivityController<FragmentHostActivity> launch(Intent intent) {
        // setup() takes the activity through create, start and resume. Recording it lets
        // closeScreens pause it later.
        ActivityController<FragmentHostActivity> screen = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup();
        OPENED.add(screen);
        // Idling runs work the new screen posted to the main looper before the caller looks at it.
        TestHost.idle();
        return screen;
    }

    /** The next activity the app started (always a FragmentHostActivity here). */
    private static ActivityController<FragmentHostActivity> next() {
        TestHost.idle();
        // Idling first lets a click's pending start land, so getNextStartedActivity finds the
        // intent it produced.
        return launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Screens left resumed would keep listening on the app-wide bus in the next test. */
    @After
    public void closeScreens() {
        // Only screens still resumed are paused; those already paused by openOnDeck or backToGame
        // are skipped, so no screen is paused twice.
        for (ActivityController<FragmentHostActivity> screen : OPENED)
            if (screen.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) screen.pause();
        OPENED.clear();
    }

    /** Lets that much time pass on the main looper (the screens' timers and polls). */
    private static void pass(int seconds) {
        // idleFor moves the looper clock on and runs every message due within that span; for
        // example, pass(5) runs anything posted with a delay of up to five seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Lets time pass one frame at a time, as view animations (the practice timer's bar) need. */
    private static void passFrames(int seconds) {
        // Steps of FRAME_MS give each animation frame its own turn. For passFrames(14) that is
        // 14000 / 16 = 875 steps.
        for (int ms = 0; ms < seconds * 1000; ms += FRAME_MS)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
    }

    private static RecyclerView strip(Activity game) {
        // Idling first applies adapter changes still queued on the looper before the view is read.
        TestHost.idle();
        return game.findViewById(R.id.game_pick_recycler_view);
    }

    private static List<Pick> picks(Activity game) {
        // The adapter counts a footer card after the picks. With one pick, getItemCount is 2 while
        // this list has size 1.
        return ((GamePicksAdapter) strip(game).getAdapter()).getPickList();
    }

    private static View card(Activity game, int position) {
        // findViewHolderForAdapterPosition returns null for a position not laid out, so this
        // throws for an off-screen card.
        return strip(game).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity screen, int id) {
        // The decor view covers the whole window, so ids in any fragment of the screen are found.
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String dialogMessage() {
        // Reads the most recently shown dialog; its body sits in android.R.id.message, as in an
        // AlertDialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Opens the on-deck list from the first-pick button; the game is paused under it. */
    private static ActivityController<FragmentHostActivity> openOnDeck(ActivityController<FragmentHostActivity> game) {
        // The click starts the on-deck screen. The game is paused before that screen is built, in
        // the order Android uses when one activity covers another.
        game.get().findViewById(R.id.game_btn_first_pick).performClick();
        game.pause();
        ActivityController<FragmentHostActivity> onDeck = next();
        TestHost.runServices();
        return onDeck;
    }

    private static void tapAtBat(ActivityController<FragmentHostActivity> onDeck, int position) {
        ListView list = onDeck.get().findViewById(R.id.ondeck_listview);
        // getChildAt counts visible rows, which match adapter positions only while the list is
        // scrolled to its top.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        TestHost.runServices();
    }

    /** Hands the closed on-deck screen's result back to the game and resumes it. */
    private static void backToGame(ActivityController<FragmentHostActivity> game, ActivityController<FragmentHostActivity> onDeck) {
        // Tapping an at-bat must have finished the screen; otherwise there is no result to hand
        // back.
        assertTrue(onDeck.get().isFinishing());
        onDeck.pause();
        // The on-deck screen's intent identifies the request, and its result code and data reach
        // the game's onActivityResult before the resume, in the order Android uses.
        shadowOf(game.get()).receiveResult(onDeck.get().getIntent(), shadowOf(onDeck.get()).getResultCode(), shadowOf(onDeck.get()).getResultIntent());
        game.resume();
        TestHost.runServices();
        // One second more lets any delayed refresh posted on the resume run.
        pass(1);
    }

    @Test
    public void openGameShowsPicksBoxScoreAndStandings() throws IOException {
        Challenge entry = join(101);
        savePick(entry, "G-CHC-STL", 22);
        Activity game = openGame(entry).get();
        pass(1);

        // One saved pick plus the footer card makes two items.
        assertEquals(2, strip(game).getAdapter().getItemCount());
        assertEquals("Paul Goldman", text(card(game, 0), R.id.pick_playerName));
        assertEquals(app.getString(R.string.game_make_next_pick), text(card(game, 1), R.id.footer_text));
        assertEquals("Paul Goldman", text(game, R.id.game_batterName));
        assertEquals(user.TeamName, text(game, R.id.boxscore_leader_team_name));
        assertEquals("0", text(game, R.id.boxscore_leader_runs));

        game.findViewById(R.id.game_action_standings).performClick();
        // Standings open in a new FragmentHostActivity whose first fragment is the standings
        // fragment.
        assertTrue(next().get().getSupportFragmentManager().getFragments().get(0) instanceof GameStandingsV3Fragment);
    }

    @Test
    public void makePickFromOnDeckShowsItInStrip() throws IOException {
        Challenge entry = join(101);
        ActivityController<FragmentHostActivity> game = openGame(entry);
        // With no picks yet, the first-pick container is shown instead of the strip.
        assertEquals(View.VISIBLE, game.get().findViewById(R.id.game_make_first_pick_container).getVisibility());

        ActivityController<FragmentHostActivity> onDeck = openOnDeck(game);
        tapAtBat(onDeck, 0);
        backToGame(game, onDeck);

        // The strip and the server's picks table must both hold exactly the one pick made.
        assertEquals(1, picks(game.get()).size());
        assertEquals("P-STL-46", picks(game.get()).get(0).BatterPlayerId);
        assertEquals(1, TestHost.game().table("picks").size());
    }

    @Test
    public void applyPickToAllLiveGames() throws IOException {
        Challenge first = join(101);
        // Two entries in the same contest give the apply-all switch a second game to write to.
        Challenge second = join(101);
        ActivityController<FragmentHostActivity> game = openGame(second);

        ActivityController<FragmentHostActivity> onDeck = openOnDeck(game);
        // The apply-all switch is the container's first child; it has to be on before the at-bat
        // is tapped.
        View applyAll = ((ViewGroup) onDeck.get().findViewById(R.id.on_deck_apply_all_switch_container)).getChildAt(0);
        applyAll.performClick();
        tapAtBat(onDeck, 0);
        // The toast's count of 2 matches the two entries joined above.
        assertEquals(app.getString(R.string.ondeck_multigame_apply_msg, 2), ShadowToast.getTextOfLatestToast());
        backToGame(game, onDeck);

        assertEquals(1, picks(game.get()).size());
        for (JsonObject p : TestHost.game().table("picks")) assertEquals("P-STL-46", p.get("BatterPlayerId").getAsString());
        // The first row belongs to the entry that is not on screen, which shows the pick was
        // applied there too.
        assertEquals(first.ChallengerId, TestHost.game().table("picks").get(0).get("ChallengerId").getAsInt());
    }

    @Test
    public void livePollShowsOutcome() throws IOException {
        Challenge entry = join(101);
        Pick pick = savePick(entry, "G-CHC-STL", 22);
        Activity game = openGame(entry).get();

        // The pick is advanced twice on the server, first with no outcome and then with "D"; the
        // game sees only the final state.
        TestHost.game().advancePick(pick.PickId, null);
        TestHost.game().advancePick(pick.PickId, "D");
        // The clock moves five seconds so the poll comes due, and runServices answers it.
        pass(5);
        TestHost.runServices();

        assertEquals(3, picks(game).get(0).PickStatus);
        assertEquals("D", picks(game).get(0).OutcomeId);
        assertEquals("2", text(game, R.id.boxscore_leader_bases));
    }

    @Test
    public void pollOfAPickGoneFromTheServerReloadsTheContest() throws IOException {
        Challenge entry = join(101);
        Pick gone = savePick(entry, "G-CHC-STL", 22);
        Activity game = openGame(entry).get();

        // The pick is replaced elsewhere: polling the old one gets 410, and the game loads again.
        TestHost.game().table("picks").remove(TestHost.game().pick(gone.PickId));
        // The replacement at-bat, 23, is the only pick the reloaded contest returns.
        Pick kept = savePick(entry, "G-CHC-STL", 23);
        pass(5);
        TestHost.runServices();

        assertEquals(1, picks(game).size());
        assertEquals(kept.PickId, picks(game).get(0).PickId);
    }

    @Test
    public void removePick() throws IOException {
        Challenge entry = join(101);
        Pick pick = savePick(entry, "G-CHC-STL", 22);
        savePick(entry, "G-CHC-STL", 23);
        savePick(entry, "G-CHC-STL", 24);
        Activity game = openGame(entry).get();
        // Three live picks leave no room for the next-pick footer; the strip alone brings it back
        // when one of them goes.
        assertEquals(View.GONE, card(game, 3).getVisibility());
        ((GamePicksAdapter) strip(game).getAdapter()).removePick(picks(game).get(2).PickId);
        assertEquals(View.VISIBLE, card(game, 2).getVisibility());

        // Cancelling goes through the server. Of three picks, one was removed locally and this one
        // cancelled, so the strip is left with one pick, while the server row takes status -2.
        card(game, 0).findViewById(R.id.pick_cancel_img).performClick();
        TestHost.runServices();

        assertEquals(1, picks(game).size());
        assertEquals(-2, TestHost.game().pick(pick.PickId).get("PickStatus").getAsInt());
    }

    @Test
    public void reprocessChallenger() throws IOException {
        Challenge entry = join(101);
        savePick(entry, "G-CHC-STL", 22);
        // The status is set before opening, so the first load shows the reprocessing footer
        // instead of the next-pick one.
        TestHost.game().challenger(entry.ChallengerId).addProperty("ChallengerStatus", -4);
        Activity game = openGame(entry).get();

        View footer = card(game, 1);
        assertEquals(app.getString(R.string.game_reprocess_game), text(footer, R.id.footer_text));
        footer.findViewById(R.id.footer_btn).performClick();
        TestHost.runServices();

        assertEquals(app.getString(R.string.game_reprocess_info_message), dialogMessage());
        // Tapping the footer sends the reprocess request, which moves the server row to status 1.
        assertEquals(1, TestHost.game().challenger(entry.ChallengerId).get("ChallengerStatus").getAsInt());
    }

    /** An entry of the paid contest whose location check (made when joining) has expired since. */
    private Challenge paidEntryWithExpiredCheck() throws IOException {
        // The user is marked verified with a balance, since the paid contest is joined below.
        JsonObject u = TestHost.game().user(user.UserId);
        u.addProperty("IsVerified", true);
        u.addProperty("Balance", 20.0);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.71);
        here.setLongitude(-74.0);
        here.setTime(System.currentTimeMillis());
        // A cached GPS fix lets the location check made at join time succeed without waiting for a
        // new one.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        VerificationRequest check = new VerificationRequest();
        check.Lat = 40.71;
        check.Lon = -74.0;
        check.ChallengeId = 102;
        new PriratoApi(app).verifyChallenge(check);
        Challenge entry = join(102);
        for (JsonObject v : TestHost.game().table("verifications"))
            v.addProperty("CreatedDate", StubServer.date(System.currentTimeMillis() - 5 * 3600_000L));
        return entry;
    }

    @Test
    public void gameVerifiesLocationBeforePicks() throws IOException {
        Challenge entry = paidEntryWithExpiredCheck();
        // The permission is granted before opening, so the game checks the location at once.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<FragmentHostActivity> game = openGame(entry);

        List<JsonObject> checks = TestHost.game().table("verifications");
        // Row 0 is the join-time check and row 1 the one the game made.
        assertEquals(2, checks.size());
        assertTrue(checks.get(1).get("IsValid").getAsBoolean());
        ActivityController<FragmentHostActivity> onDeck = openOnDeck(game);
        // After the check passes, the on-deck list offers five at-bats.
        assertEquals(5, ((ListView) onDeck.get().findViewById(R.id.ondeck_listview)).getAdapter().getCount());
    }

    @Test
    public void gameWaitsForAFixWhenNoneIsCached() throws IOException {
        Challenge entry = paidEntryWithExpiredCheck();
        LocationManager manager = app.getSystemService(LocationManager.class);
        // The fix is kept before the cache is cleared, so it can be delivered later as a live
        // update.
        Location here = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        openGame(entry);
        // Only the join-time check exists; with no cached fix, the game has nothing to send yet.
        assertEquals(1, TestHost.game().table("verifications").size());

        // The device gets its first fix after the game has opened.
        shadowOf(manager).simulateLocation(here);
        TestHost.runServices();
        List<JsonObject> checks = TestHost.game().table("verifications");
        assertEquals(2, checks.size());
        assertTrue(checks.get(1).get("IsValid").getAsBoolean());
    }

    @Test
    public void failedLocationCheckShowsError() throws IOException {
        Challenge entry = paidEntryWithExpiredCheck();
        openGame(entry);
        // Without the location permission, the game asks for it in a dialog.
        assertEquals(app.getString(R.string.permission_location_msg_game_view), dialogMessage());

        // The entry is gone on the server by the time the user allows the location.
        TestHost.game().table("challengers").remove(TestHost.game().challenger(entry.ChallengerId));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.runServices();

        // The failure is shown as the app's general error message.
        assertEquals(app.getString(R.string.prirato_error_msg), dialogMessage());
    }

    @Test
    public void practiceTimerTooSlowThenPickIsProcessed() throws IOException {
        // Animation frames run only as the clock is moved on, so the 15-second bar takes 15 seconds.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(FRAME_MS));
        Challenge entry = join(103);
        ActivityController<FragmentHostActivity> game = openGame(entry);
        ActivityController<FragmentHostActivity> onDeck = openOnDeck(game);

        // Fourteen seconds in, the 15-second bar has not run out, so no dialog is shown yet; two
        // more seconds take it past the limit.
        passFrames(14);
        assertNull(ShadowDialog.getLatestDialog());
        passFrames(2);
        // The 15 passed to the string is the timer's length in seconds.
        assertEquals(app.getString(R.string.ondeck_rapid_fire_too_slow_msg, 15), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.runServices();

        // After the dialog is dismissed, an at-bat can still be picked, and the game shows the
        // pick already processed.
        tapAtBat(onDeck, 0);
        backToGame(game, onDeck);
        TestHost.runServices();

        assertEquals(3, picks(game.get()).get(0).PickStatus);
        assertEquals("S", picks(game.get()).get(0).OutcomeId);
    }

    @Test
    public void chatMarkThenReadAndPost() throws IOException {
        String roomKey = "challenge-101";
        ChatServer chat = TestHost.chat();
        Activity game = openGame(join(101)).get();
        // The game's first room check, which remembers the last message seen, is answered first.
        TestHost.waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).contains("ZaldeNix:Last:Msg:" + roomKey));
        assertEquals(View.GONE, game.findViewById(R.id.chat_indicator).getVisibility());

        chat.post(roomKey, "9102", "Bleacher Creatures", "Nice pick, rookie");
        pass(53);
        // The room check's callback is only held by the pending request, and survives a collection.
        System.gc();
        TestHost.waitFor(() -> game.findViewById(R.id.chat_indicator).getVisibility() == View.VISIBLE);

        game.findViewById(R.id.game_action_chat).performClick();
        // Tapping chat hides the indicator at once, before the room opens.
        assertEquals(View.GONE, game.findViewById(R.id.chat_indicator).getVisibility());
        ActivityController<FragmentHostActivity> room = next();
        ListView list = room.get().findViewById(R.id.zaldenix_list_view);
        TestHost.waitFor(() -> list.getAdapter().getCount() == 1);

        ((EditText) room.get().findViewById(R.id.zaldenix_new_msg)).setText("Watch this inning");
        room.get().findViewById(R.id.zaldenix_btn_send).performClick();
        TestHost.waitFor(() -> list.getAdapter().getCount() == 2);
        // The room lists the newest message first, so the one just sent is at position 0.
        assertEquals("Watch this inning", ((ZaldeNixMessage) list.getAdapter().getItem(0)).body);
        // Row 1 of the server's messages is the one just posted; its id is where the read mark
        // must end up.
        int last = chat.messages(roomKey).get(1).get("MessageId").getAsInt();

        // Leaving the chat marks the room read up to its last message.
        room.pause();
        TestHost.waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).getInt("ZaldeNix:Last:Msg:" + roomKey, 0) == last);
    }
}
