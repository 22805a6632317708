/*
 * Drives PriratoApiService under Robolectric and checks what it posts to the bus. Each service
 * test seeds accounts or properties through TestHost.game(), signs in, and starts an intent
 * through run. It then reads the posted event from the Events subscriber registered in setUp. The
 * order matters: the subscriber has to be on the bus before run, or the event is posted to nobody
 * and its field stays null. The last three tests check PickList, ChallengeJoinCustomComparator and
 * DateTypeJsonAdapter directly, without the service.
 */
package com.prirato.baseball;

import android.app.Application;

import com.prirato.baseball.api.PriratoApi;
import com.prirato.baseball.api.PriratoApiService;
import com.prirato.baseball.app.Datastore;
import com.prirato.baseball.model.Challenge;
import com.prirato.baseball.model.ChallengeJoinCustomComparator;
import com.prirato.baseball.model.Pick;
import com.prirato.baseball.model.PickList;
import com.prirato.baseball.model.Transaction;
import com.prirato.baseball.model.User;
import com.prirato.baseball.otto.PriratoBusProvider;
import com.prirato.baseball.otto.event.GetUserEvent;
import com.prirato.baseball.otto.event.SaveTransactionEvent;
import com.prirato.baseball.otto.event.SaveUserEvent;
import com.prirato.baseball.playpusher.DateTypeJsonAdapter;
import com.prirato.baseball.playpusher.PlayPusherSubscription;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

/**
 * The data layer as the app runs it: an intent into PriratoApiService, a call to the game API
 * stand-in, an event out on the bus.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {

    /**
     * Used both to create the account on the server and to sign in, so the two must stay equal for
     * TestHost.signIn to succeed.
     */
    private static final String EMAIL = "pat@prirato.example";
    private static final String PASSWORD = "pat-pass";

    /** Keeps the last event of each kind the service posts. */
    public static class Events {
        /**
         * Each field stays null until the service posts that kind of event, so a test that reads
         * one the service never posted fails with a NullPointerException rather than an assertion.
         */
        GetUserEvent user;
        SaveTransactionEvent transaction;
        SaveUserEvent saved;

        /**
         * Otto picks the handler by its parameter type, so the three overloads named on each
         * receive only their own event class.
         */
        @Subscribe public void on(GetUserEvent e) { user = e; }
        @Subscribe public void on(SaveTransactionEvent e) { transaction = e; }
        @Subscribe public void on(SaveUserEvent e) { saved = e; }
    }

    /**
     * JUnit builds a new test instance per test, so each test gets a fresh Events with no event
     * left over from an earlier test.
     */
    private final Events events = new Events();
    private Application app;

    @Before
    public void setUp() {
        TestHost.start();
        app = RuntimeEnvironment.getApplication();
        // Registered after TestHost.start and before any run, so every event the test's service
        // calls post is captured.
        PriratoBusProvider.getInstance().register(events);
    }

    @After
    public void tearDown() {
        // The bus is shared through PriratoBusProvider.getInstance(), so without this the
        // subscriber of a finished test would stay registered and keep receiving later tests'
        // events.
        PriratoBusProvider.getInstance().unregister(events);
    }

    private void run(android.content.Intent intent) {
        // Under Robolectric, startService only records the intent. TestHost.runServices is what
        // has to process it, so the event is posted before run returns and the assertions read it.
        app.startService(intent);
        TestHost.runServices();
    }

    private Transaction transaction(int userId, int type, double amount) {
        Transaction t = new Transaction();
        t.UserId = userId;
        t.TransactionType = type;
        t.Amount = amount;
        // The key is built from type and amount. A purchase of 25 gives "PAY-<type>-25.0" and a
        // withdrawal of -10 gives "PAY-<type>--10.0", because a double concatenates with ".0". Two
        // transactions with the same type and amount therefore share a key.
        t.TransactionKey = "PAY-" + type + "-" + amount;
        return t;
    }

    @Test
    public void readsTheSignedInUser() {
        int id = TestHost.game().addUser(EMAIL, PASSWORD);
        TestHost.game().user(id).addProperty("TeamName", "Sandlot Kids");
        TestHost.signIn(EMAIL, PASSWORD);

        run(PriratoApiService.getUserIntent(app));

        // Error 0 is the success case. The user's id and the TeamName property set on the server
        // must come back in returnValue.
        assertEquals(0, events.user.response.error);
        assertEquals(id, events.user.response.returnValue.UserId);
        assertEquals("Sandlot Kids", events.user.response.returnValue.TeamName);
    }

    @Test
    public void aDepositShowsInTheNextRead() {
        User user = TestHost.signIn(EMAIL, PASSWORD);

        run(PriratoApiService.saveTransactionIntent(app, transaction(user.UserId, Transaction.TRANSACTION_TYPE_PURCHASE, 25)));
        assertEquals(0, events.transaction.response.error);
        // On an account with no prior balance, the purchase reply already shows Balance 25.
        assertEquals(25.0, events.transaction.response.returnValue.Balance, 0.001);

        // A second, separate read confirms the deposit was stored on the server and not only
        // echoed in the save reply; both Balance and WithdrawBalance must be 25.
        run(PriratoApiService.getUserIntent(app));
        assertEquals(25.0, events.user.response.returnValue.Balance, 0.001);
        assertEquals(25.0, events.user.response.returnValue.WithdrawBalance, 0.001);
    }

    @Test
    public void aWithdrawalAboveTheBalanceIsRefusedWithStatusAndMessage() {
        User user = TestHost.signIn(EMAIL, PASSWORD);
        // Both balances are set to 5, so a withdrawal of 10 exceeds them.
        TestHost.game().user(user.UserId).addProperty("WithdrawBalance", 5.0);
        TestHost.game().user(user.UserId).addProperty("Balance", 5.0);

        run(PriratoApiService.saveTransactionIntent(app, transaction(user.UserId, Transaction.TRANSACTION_TYPE_WITHDRAWAL, -10)));

        // The refusal must keep error 2, HTTP status 403, and the message with the limit formatted
        // as "$5.00".
        assertEquals(2, events.transaction.response.error);
        assertEquals(403, events.transaction.response.httpStatusCode);
        assertEquals("You can withdraw at most $5.00.", events.transaction.response.errorMessage);
        // The server record is read directly to show nothing was deducted: the balance stays 5.
        assertEquals(5.0, TestHost.game().user(user.UserId).get("Balance").getAsDouble(), 0.001);
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheCallStillSucceeds() {
        User user = TestHost.signIn(EMAIL, PASSWORD);
        Datastore datastore = new Datastore(app);
        // The token is read before expiring, so the later assertion can prove a new token was
        // written back to the Datastore.
        String expired = datastore.getAuthInfo().access_token;
        TestHost.game().expireTokens();

        run(PriratoApiService.getUserIntent(app));

        assertEquals(0, events.user.response.error);
        assertEquals(user.UserId, events.user.response.returnValue.UserId);
        assertNotEquals(expired, datastore.getAuthInfo().access_token);
    }

    @Test
    public void aDateComesBackAsTheSameInstant() {
        TimeZone zone = TimeZone.getDefault();
        // The JVM-wide default zone is moved off UTC, so a date read or written as local time
        // would shift by hours and fail. The finally block restores it so other tests keep their
        // zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            int id = TestHost.game().addUser(EMAIL, PASSWORD);
            TestHost.game().user(id).addProperty("DOB", "1990-03-07T00:00:00Z");
            long dob = java.time.Instant.parse("1990-03-07T00:00:00Z").toEpochMilli();
            TestHost.signIn(EMAIL, PASSWORD);

            run(PriratoApiService.getUserIntent(app));
            User user = events.user.response.returnValue;
            assertEquals(dob, user.dateOfBirth.getTime());
            // A midnight with milliseconds is read as the same instant too.
            assertEquals(dob, PriratoApi.getGson().fromJson("\"1990-03-07T00:00:00.000Z\"", java.util.Date.class).getTime());

            // Out through an intent extra and the request body, back in the reply, and through
            // the Datastore.
            user.FirstName = "Pat";
            // The save carries the user back out, and the server must store DOB as the same string
            // without milliseconds. The reply and a Datastore round trip must both keep the same
            // epoch millis.
            run(PriratoApiService.saveUserIntent(app, user));
            assertEquals("1990-03-07T00:00:00Z", TestHost.game().user(id).get("DOB").getAsString());
            assertEquals(dob, events.saved.response.returnValue.dateOfBirth.getTime());
            Datastore datastore = new Datastore(app);
            datastore.setPriratoUser(events.saved.response.returnValue);
            assertEquals(dob, datastore.getPriratoUser().dateOfBirth.getTime());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** The rules the screens rest on: a pick list's innings, the contests' order, push dates. */
    @Test
    public void picksAfterAThirdOutFollowIntoTheNextInning() {
        // Four picks in inning 1: three completed ones with outs 2, 1, 1, then one at bat with 0
        // outs. After massagePicksForClientView the at-bat pick must sit in inning 2, not be
        // flagged as the inning's first pick, and start with 1 out.
        PickList picks = new PickList();
        int[] outs = {2, 1, 1, 0};
        for (int i = 0; i < outs.length; i++) {
            Pick pick = new Pick();
            pick.VInningNum = 1;
            pick.VAtBatNum = i + 1;
            pick.Outs = outs[i];
            pick.PickStatus = i < 3 ? Pick.STATUS_COMPLETED : Pick.STATUS_AT_BAT;
            picks.add(pick);
        }
        picks.massagePicksForClientView();

        Pick atBat = picks.get(3);
        assertEquals(2, atBat.VInningNum);
        assertFalse(atBat.isFirstPickOfInning);
        assertEquals(1, atBat.getStartOuts());
    }

    @Test
    public void contestsWithoutAnEndDateSortAfterTheDatedOnes() {
        List<Challenge> contests = new ArrayList<>();
        // An end of 0 stands for a missing EndDate. All contests are live, so the order comes from
        // end dates alone: 2000, null, 1000 sorts to 1000, 2000, null.
        for (long end : new long[]{2000, 0, 1000}) {
            Challenge contest = new Challenge();
            contest.IsLive = true;
            contest.EndDate = end == 0 ? null : new Date(end);
            contests.add(contest);
        }
        Collections.sort(contests, new ChallengeJoinCustomComparator());

        assertEquals(1000, contests.get(0).EndDate.getTime());
        assertEquals(2000, contests.get(1).EndDate.getTime());
        assertNull(contests.get(2).EndDate);
    }

    @Test
    public void aPushDateThatIsNoStringIsSkipped() {
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateTypeJsonAdapter()).create();
        // CreatedDate is the number 1, not a string. The adapter must skip it without failing the
        // parse, so Channel still reads as 10.
        assertEquals(10, gson.fromJson("{\"CreatedDate\":1,\"Channel\":10}", PlayPusherSubscription.class).Channel);
    }
}
