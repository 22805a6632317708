/*
 * Checks push registration, notifications, notification settings and deep links. It runs
 * MainActivity, DeepLinkPushActivity and PlayPusherMessagingService under Robolectric and reads
 * TestHost's push and game state. Deep links go through open(): it builds DeepLinkPushActivity
 * with the intent, runs its requests, tears it down and returns one started intent. hostedFragment
 * then reads which fragment that intent asks FragmentHostActivity to show. Activities from show()
 * are collected in screens so tearDown can destroy them after each test, and push() hands a
 * RemoteMessage straight to a freshly set-up messaging service.
 */
package com.prirato.baseball;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.QueuedWork;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.prirato.baseball.api.PriratoApiService;
import com.prirato.baseball.app.Datastore;
import com.prirato.baseball.playpusher.PlayPusher;
import com.prirato.baseball.playpusher.PlayPusherMessagingService;
import com.prirato.baseball.ui.activity.DeepLinkPushActivity;
import com.prirato.baseball.ui.activity.FragmentHostActivity;
import com.prirato.baseball.ui.activity.MainActivity;
import com.prirato.baseball.ui.activity.StartActivity;
import com.prirato.baseball.ui.fragment.GameV3Fragment;
import com.prirato.baseball.ui.fragment.JoinChallengeFragment;
import com.prirato.baseball.ui.fragment.LoginFragment;
import com.prirato.baseball.ui.fragment.NotificationSettingsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notification settings, push and deep links, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PushDeepLinkTest {

    private static final String EMAIL = "casey@prirato.example";
    /** Casey's entry (status 1) in contest 101; Casey has none in contest 102. */
    private static final int CHALLENGER_ID = 501;

    private Application app;
    private Datastore datastore;
    /**
     * Controllers from show(), taken down in opening order after each test.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        TestHost.start();
        app = RuntimeEnvironment.getApplication();
        datastore = new Datastore(app);
        TestHost.signIn(EMAIL, "casey-pass");
    }

    /** Screens left open are taken down, off the bus, as the system does when the app ends. */
    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
    }

    private <T extends Activity> T show(Class<T> type, Intent intent) {
        // setup() runs create, start and resume. The controller is recorded so tearDown destroys
        // the activity even if the test fails midway.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    private Intent openLink(String link) {
        // A VIEW intent carrying the parsed link matches how the system delivers a link to the
        // app.
        return open(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    /** Opens DeepLinkPushActivity as the system does, runs its requests and returns the next started intent. */
    private Intent open(Intent intent) {
        ActivityController<DeepLinkPushActivity> controller = Robolectric.buildActivity(DeepLinkPushActivity.class, intent).setup();
        TestHost.runServices();
        // It has finished: the system takes it down, off the bus.
        controller.pause().stop().destroy();
        // Robolectric hands back one recorded start per call, so a later call in the test sees
        // another start or null.
        return shadowOf(app).getNextStartedActivity();
    }

    private static String hostedFragment(Intent intent) {
        // Links that open a screen go through FragmentHostActivity, and the extra
        // "FragmentHost:FragmentClass" names the fragment it will host.
        assertEquals(FragmentHostActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("FragmentHost:FragmentClass");
    }

    /**
     * The data map uses PlayPusher's own keys: a fixed body text, the message id that receipts are
     * matched on, and the given payload.
     */
    private static void push(String id, String payload) {
        Map<String, String> data = new HashMap<>();
        data.put(PlayPusher.DATA_BODY, "Your pick is in");
        data.put(PlayPusher.DATA_ID, id);
        data.put(PlayPusher.DATA_PAYLOAD, payload);
        // setupService creates the service, and onMessageReceived is called directly in place of
        // Firebase delivery.
        Robolectric.setupService(PlayPusherMessagingService.class).onMessageReceived(new RemoteMessage(data));
    }

    @Test
    public void notificationSettingsListAndToggleSavedOnPlayPusher() {
        Intent intent = new Intent(app, MainActivity.class).putExtras(MainActivity.getIntentExtras("notifications"));
        MainActivity activity = show(MainActivity.class, intent);
        ListView list = activity.findViewById(R.id.notification_type_list);
        // Four notification types must load from the push side before any row is touched.
        TestHost.waitFor(() -> list.getAdapter().getCount() == 4);

        // getView with no recycled view builds a fresh row for the first type, whose switch is the
        // row's last child.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
        SwitchCompat toggle = (SwitchCompat) row.getChildAt(row.getChildCount() - 1);
        toggle.performClick();
        String device = PlayPusher.getDeviceUuid(app);
        // The click must reach the push side: the wait ends once TestHost.push() reports value 10
        // for channel 1 of this device.
        TestHost.waitFor(() -> TestHost.push().channel(device, 1) == 10);
        // The switch must end up checked once the save has been answered.
        TestHost.waitFor(toggle::isChecked);
    }

    /** The prompt that asks to enable push notifications, once shown. */
    private AlertDialog pushPrompt() {
        // Shown dialogs are scanned for one whose positive button reads the Enable string, so
        // other dialogs shown earlier are skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Button enable = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
            if (enable != null && app.getString(R.string.btnEnable).contentEquals(enable.getText())) return (AlertDialog) dialog;
        }
        return null;
    }

    @Test
    public void thePushPromptsAnswerReachesTheDiskBesideAnEarlierOne() throws Exception {
        // An earlier answer is put in the default preferences under PLAYPUSHER_ASK with commit(),
        // which writes synchronously before the activity starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putStringSet(Datastore.PLAYPUSHER_ASK, Collections.singleton("1")).commit();
        // The challenge-joined flag is set before MainActivity opens, ahead of waiting for the
        // prompt.
        datastore.setChallengeJoined(true);
        show(MainActivity.class, null);
        // The device save's callback is only held by the pending request, and survives a collection.
        System.gc();
        TestHost.waitFor(() -> pushPrompt() != null);
        // Pressing Enable answers the prompt, and the idle lets the resulting work run.
        pushPrompt().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.idle();

        // QueuedWork.waitToFinish blocks until pending apply() writes are on disk, so the file
        // read next is complete.
        QueuedWork.waitToFinish();
        // The XML file is read directly rather than through SharedPreferences, so the check covers
        // what reached disk, not an in-memory copy.
        String saved = new String(Files.readAllBytes(new File(app.getDataDir(),
                "shared_prefs/" + app.getPackageName() + "_preferences.xml").toPath()), StandardCharsets.UTF_8);
        // The current user's id must appear as a string in the saved file, next to the earlier "1"
        // entry.
        assertTrue(saved.contains("<string>" + datastore.getPriratoUser().UserId + "</string>"));
    }

    @Test
    public void subscriptionsFailingAfterTheScreenIsLeft() throws Exception {
        // Port 0 picks a free loopback port, and the backlog of 5 lets the connection be accepted
        // by the system while nothing reads or replies.
        try (ServerSocket push = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {   // takes the request, never answers
            // PlayPusher is pointed at that socket with the dev client id and secret, so the
            // settings screen's load hangs there.
            PlayPusher.initialize(app, BuildConfig.PLAYPUSHER_API_CLIENT_ID_DEV, BuildConfig.PLAYPUSHER_API_CLIENT_SECRET_DEV,
                    "http://127.0.0.1:" + push.getLocalPort() + "/", false);
            // Leaving the try closes the socket, which makes the pending request fail after the
            // screen is destroyed.
            AccountTest.host(NotificationSettingsFragment.class, null).pause().stop().destroy();   // the user leaves
        }   // then the load fails
        // The test waits a full second after the failure, then requires that no toast was shown
        // for it.
        long end = System.currentTimeMillis() + 1000;
        TestHost.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void pushRegistersTheDeviceNotifiesAndOpensTheGameUnlessItIsOnScreen() {
        show(MainActivity.class, null);
        String device = PlayPusher.getDeviceUuid(app);
        // Opening MainActivity registers this device with the push side, and the token stored
        // there must be Firebase's current token.
        TestHost.waitFor(() -> TestHost.push().devices().containsKey(device));
        assertEquals(FirebaseInstanceId.getInstance().getToken(),
                TestHost.push().devices().get(device).get("DeviceToken").getAsString());

        String payload = "[{\"n\":\"r\",\"v\":\"" + CHALLENGER_ID + "\"}]";
        push("msg-1", payload);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // One notification is posted for the first message.
        assertEquals(1, shown.size());

        // Tapping opens the game and records the receipt.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        // Starts recorded earlier are cleared so open() returns what the tapped intent starts.
        shadowOf(app).clearNextStartedActivities();
        Intent game = open(tap);
        assertEquals(GameV3Fragment.class.getName(), hostedFragment(game));
        // Opening from the tap reports msg-1 as received on the push side.
        TestHost.waitFor(() -> TestHost.push().received().contains("msg-1"));

        // While that game is on screen its pushes show no notification.
        show(FragmentHostActivity.class, game);
        TestHost.runServices();
        push("msg-2", payload);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void challengeLinkOpensTheJoinScreen() {
        assertEquals(JoinChallengeFragment.class.getName(), hostedFragment(openLink("prirato://challenge/c/102")));
        // Only the join screen is started and nothing else follows it.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void challengerLinkOpensTheGame() {
        assertEquals(GameV3Fragment.class.getName(), hostedFragment(openLink("prirato://challenger/r/" + CHALLENGER_ID)));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void confirmLinkOpensTheContestWaitingForTheConfirmation() {
        // A pending confirmation id of 101 is stored, the confirm link opens that contest, and the
        // id is reset to 0.
        datastore.setConfirmChallengeId(101);
        assertEquals(GameV3Fragment.class.getName(), hostedFragment(openLink("prirato://confirm")));
        assertEquals(0, datastore.getConfirmChallengeId());
    }

    @Test
    public void loginLinkSignsOutAndOpensLogin() {
        // The stack is recorded top first: login over start.
        assertEquals(LoginFragment.class.getName(), hostedFragment(openLink("prirato://login")));
        // After the login screen, the next recorded start is StartActivity, and the stored sign-in
        // is gone.
        assertEquals(StartActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(datastore.getAuthInfo());
    }

    @Test
    public void magicLinkKeySignsIn() {
        // Requesting a magic link creates a key on the game side for the email. Stored auth is
        // then cleared so any sign-in must come from the link.
        app.startService(PriratoApiService.sendMagicLinkIntent(app, EMAIL));
        TestHost.runServices();
        datastore.clearAuthInfo();

        // show() is used instead of open() because the sign-in is awaited with waitFor before the
        // following screen is checked.
        show(DeepLinkPushActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("prirato://magic/k/" + TestHost.game().magicKey(EMAIL))));
        TestHost.waitFor(() -> datastore.getAuthInfo() != null);
        TestHost.runServices();
        assertEquals(EMAIL, datastore.getPriratoUser().Email);
        // Once signed in through the key, the stored user has the email and the app moves to
        // StartActivity.
        assertEquals(StartActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownHostGoesToStart() {
        // A host the app does not know leads straight to StartActivity and starts nothing further.
        assertEquals(StartActivity.class.getName(), openLink("prirato://nowhere/x/1").getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
