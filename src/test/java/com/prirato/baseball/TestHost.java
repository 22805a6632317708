package com.prirato.baseball;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.firebase.provider.FirebaseInitProvider;
import com.prirato.baseball.api.PriratoApi;
import com.prirato.baseball.api.PriratoApiService;
import com.prirato.baseball.app.Datastore;
import com.prirato.baseball.app.PriratoApplication;
import com.prirato.baseball.model.AuthInfo;
import com.prirato.baseball.model.User;
import com.prirato.baseball.playpusher.PlayPusher;
import com.prirato.baseball.util.BetaCheckForLatest;
import com.prirato.stubs.ChatServer;
import com.prirato.stubs.GameServer;
import com.prirato.stubs.PlayPusherServer;
import com.prirato.stubs.UpdateServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import androidx.test.platform.app.InstrumentationRegistry;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the Android host for the tests: starts the stand-in servers of stubs/servers on the
 * loopback, points the app's own settings at them, runs started PriratoApiService intents through
 * the service, starts the next started activity and idles the main looper.
 */
public final class TestHost {

    /** The app's setting for the chat endpoint (io.zaldenix.ZaldeNixApi.ENDPOINT_KEY, package-private). */
    public static final String CHAT_ENDPOINT = "ZaldeNix:Endpoint";

    /** JVM-wide slot (a bootstrap class, so shared by every Robolectric sandbox) that stops the running servers. */
    private static final String RUNNING = "com.prirato.stubs.running";

    private static GameServer game;
    private static PlayPusherServer push;
    private static ChatServer chat;
    private static UpdateServer update;
    private static Runnable stopper;
    /** Screens resumed now. The app has one bus, so those a test leaves resumed are paused by the next. */
    private static final List<Activity> resumed = new ArrayList<>();

    static {
        // On a device Retrofit hands enqueue callbacks to the main thread. It does so only on
        // Android's own VM, so it is shown that VM's name while it picks its platform.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, TestHost.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    private TestHost() {
    }

    /**
     * Starts the servers once per JVM (once per sandbox: a sandbox started later takes the ports
     * over), resets their state to the data file and writes the app's settings.
     */
    public static synchronized void start() {
        for (Activity activity : new ArrayList<>(resumed))
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        resumed.clear();
        Object running = System.getProperties().get(RUNNING);
        if (game == null || running != stopper) {
            if (running instanceof Runnable) ((Runnable) running).run();
            game = new GameServer();
            push = new PlayPusherServer();
            chat = new ChatServer();
            update = new UpdateServer();
            final GameServer g = game;
            final PlayPusherServer p = push;
            final ChatServer c = chat;
            final UpdateServer u = update;
            stopper = () -> { g.stop(); p.stop(); c.stop(); u.stop(); };
            System.getProperties().put(RUNNING, stopper);
        }
        game.reset();
        push.reset();
        chat.reset();
        update.reset();

        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt(Datastore.ENVIRONMENT, PriratoApplication.ENVIRONMENT_OTHER)
                .putString(Datastore.ENVIRONMENT_OTHER_URL, game.url())
                .putString(CHAT_ENDPOINT, chat.url())
                .putString(BetaCheckForLatest.UPDATE_BASE_URL, update.url())
                .commit();
        // The application read the environment before this test wrote it: set PlayPusher up again
        // as the app does at start, now with the non-production (DEV) values. Only when another
        // JVM holds the DEV port does PlayPusher get the stand-in's other port.
        try {
            Method init = PriratoApplication.class.getDeclaredMethod("initializePlayPusher");
            init.setAccessible(true);
            init.invoke(app);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // What a new app process and the manifest's providers give at a device's start: Robolectric
        // creates none of the providers.
        PriratoApplication.playPusherDeviceSavedThisSession = false;
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        try {
            Method foregrounded = PriratoApplication.class.getDeclaredMethod("onAppForegrounded");
            foregrounded.setAccessible(true);
            foregrounded.invoke(app);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity activity) { resumed.add(activity); }
            public void onActivityPaused(Activity activity) { resumed.remove(activity); }
            public void onActivityCreated(Activity activity, Bundle state) { }
            public void onActivityStarted(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            public void onActivityDestroyed(Activity activity) { }
        });
        if (!push.url().equals(BuildConfig.PLAYPUSHER_API_URI_DEV))
            PlayPusher.initialize(app, BuildConfig.PLAYPUSHER_API_CLIENT_ID_DEV,
                    BuildConfig.PLAYPUSHER_API_CLIENT_SECRET_DEV, push.url(), false);
    }

    public static GameServer game() {
        return game;
    }

    public static PlayPusherServer push() {
        return push;
    }

    public static ChatServer chat() {
        return chat;
    }

    public static UpdateServer update() {
        return update;
    }

    /**
     * Stores a valid AuthInfo and the user in the app's Datastore, as a saved sign-in leaves them.
     * The user is added to the game server first when it does not know the e-mail.
     */
    public static User signIn(String email, String password) {
        if (game.userId(email) == 0) game.addUser(email, password);
        AuthInfo auth = PriratoApi.getGson().fromJson(game.login(email, password), AuthInfo.class);
        User user = PriratoApi.getGson().fromJson(game.userJson(auth.userId), User.class);
        Datastore datastore = new Datastore(RuntimeEnvironment.getApplication());
        datastore.setAuthInfo(auth);
        datastore.setPriratoUser(user);
        return user;
    }

    /**
     * Runs every started PriratoApiService intent (and those started meanwhile) through a fresh
     * service, as Android does, idling the main looper after each. Other started services are
     * dropped.
     */
    public static void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() == null
                    || !PriratoApiService.class.getName().equals(intent.getComponent().getClassName()))
                continue;
            ServiceController<PriratoApiService> controller =
                    Robolectric.buildService(PriratoApiService.class, intent).create();
            try {
                Method handle = PriratoApiService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(controller.get(), intent);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            } finally {
                controller.destroy();
            }
            idle();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles and lets time pass until the condition holds (at most 10 s), for callbacks from other threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in 10 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // The device's clock runs meanwhile too: frames and posts due by then run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Builds the next started activity (which must be of the given class) through create, start and resume. */
    public static <T extends Activity> T nextActivity(Class<T> type) {
        idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }
}
