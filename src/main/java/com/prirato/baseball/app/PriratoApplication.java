/*
 * Application class that sets up process-wide services once in onCreate and exposes them through
 * static fields and getters. onCreate builds the Dagger component and injects datastore before
 * anything reads it, since initializePlayPusher picks production or dev PlayPusher credentials
 * from the stored environment. It then sets up fonts, Crashlytics, the security provider, chat,
 * Localytics push styling, Branch and analytics. Failures in the provider and analytics steps are
 * logged and skipped. A process lifecycle observer tracks whether the app is in the foreground.
 */
package com.prirato.baseball.app;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.prirato.baseball.BuildConfig;
import com.prirato.baseball.R;
import com.prirato.baseball.dagger.AppModule;
import com.prirato.baseball.dagger.DaggerAppComponent;
import com.prirato.baseball.dagger.PriratoComponent;
import com.prirato.baseball.model.LocationStateList;
import com.prirato.baseball.playpusher.PlayPusher;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.localytics.android.Localytics;
import com.localytics.android.MessagingListenerAdapter;
import com.localytics.android.PushCampaign;

import io.branch.referral.Branch;
import io.fabric.sdk.android.Fabric;
import io.zaldenix.ZaldeNix;

import javax.inject.Inject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class PriratoApplication extends MultiDexApplication implements LifecycleObserver {
    public static boolean playPusherDeviceSavedThisSession;
    public static LocationStateList stateList;
    public static final String LOG_TAG = "Prirato";
    public static final String ERROR_GENERIC = "An error has occurred.";

    private PriratoComponent appComponent;

    private static PriratoApplication singletonApp = null;
    /**
     * Written by the lifecycle callbacks without a lock; volatile makes each write visible to
     * readers on other threads.
     */
    private static volatile boolean _appInForeground = false;
    synchronized public static boolean getAppInForeground() { return _appInForeground; }

    // region onAppForegrounded() and onAppBackgrounded()
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onAppForegrounded() {
        // Process-level ON_START arrives when the first activity of the app starts.
        _appInForeground = true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onAppBackgrounded() {
        // Process-level ON_STOP comes, after a short delay, once no activity is visible.
        _appInForeground = false;
    }

    @Inject Datastore datastore;

    /**
     * Non-static, so the caller needs an instance already; it returns the one stored in onCreate,
     * or null before that.
     */
    public PriratoApplication getInstance() {
        return singletonApp;
    }


    public static Tracker _tracker;
    /**
     * Null until onCreate's analytics block succeeds; stays null if that block throws.
     */
    synchronized public static Tracker getDefaultTracker() {
        return _tracker;
    }

    public static FirebaseAnalytics _firebaseAnalytics;
    synchronized public static FirebaseAnalytics getFirebaseAnalytics() {
        return _firebaseAnalytics;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate loads classes from secondary dex files.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Registers this object for the process events that set _appInForeground.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        singletonApp = this;

        appComponent = DaggerAppComponent.builder()
                .appModule(new AppModule(this))
                .build();
        // Injection must come before initializePlayPusher, which reads datastore.
        appComponent.injectApplication(this);

        // font
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Avenir-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        // Fabric starts before the provider install below, whose failure is reported to
        // Crashlytics through logThrowable.
        Fabric.with(this, new Crashlytics());

        //For support for older api SSL things like TLS
        try {
            // Updates the security provider through Google Play services so older devices get
            // current TLS; a failure is logged and startup continues.
            ProviderInstaller.installIfNeeded(getApplicationContext());
        } catch (Exception e) {
            logThrowable(e, "Trying to install new provider for SSL");
        }

        initializePlayPusher();

        // Chat reads its endpoint setting through the application context.
        ZaldeNix.init(this);

        // Localytics
        Localytics.autoIntegrate ( this );
        // Every Localytics push gets the app's notification icon and brand color before it is
        // shown.
        Localytics.setMessagingListener( new MessagingListenerAdapter () {

            @NonNull @Override
            public NotificationCompat.Builder localyticsWillShowPushNotification( @NonNull NotificationCompat.Builder builder, @NonNull PushCampaign campaign ) {
                return builder.setSmallIcon(R.drawable.ic_notification)
                        .setColor( ContextCompat.getColor( PriratoApplication.this, R.color.color_prirato) );
            }
        } );

        //Branch Autoconfigure
        initBranch();

        try {
            // Analytics
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            // Queued hits are dispatched every 60 seconds.
            analytics.setLocalDispatchPeriod(60);
            _tracker = analytics.newTracker(getString(R.string.ga_trackingId));

            _firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }
        catch(Exception ex)
        {
            logThrowable(ex);
        }
    }

    private void initBranch() {
        Branch.getAutoInstance(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    //region Log functions
    public static void logDebug(String message) {}

    public static void logThrowable(Throwable e) {
        // Uses LOG_TAG as the tag.
        logThrowable(e, LOG_TAG);
    }

    public static void logThrowable(Throwable e, String tag) {
        // The tag is not used; only the exception reaches Crashlytics.
        CrashlyticsCore.getInstance().logException(e);

    }

    //endregion

    private void initializePlayPusher() {
        String clientId    = BuildConfig.PLAYPUSHER_API_CLIENT_ID_PROD;
        String clientKey   = BuildConfig.PLAYPUSHER_API_CLIENT_SECRET_PROD;
        String destination = BuildConfig.PLAYPUSHER_API_URI_PROD;

        // Any stored environment other than ENVIRONMENT_PROD, including ENVIRONMENT_OTHER (1),
        // selects the dev PlayPusher settings.
        int priratoEnv = datastore.getPriratoEnvironment();

        if (priratoEnv != PriratoApplication.ENVIRONMENT_PROD) {
            clientId    = BuildConfig.PLAYPUSHER_API_CLIENT_ID_DEV;
            clientKey   = BuildConfig.PLAYPUSHER_API_CLIENT_SECRET_DEV;
            destination = BuildConfig.PLAYPUSHER_API_URI_DEV;
        }

        PlayPusher.initialize(this, clientId, clientKey, destination, false);
    }

    public PriratoComponent getAppComponent() {
        return appComponent;
    }

    /**
     * Values stored through Datastore.setPriratoEnvironment; when nothing is stored, Datastore
     * returns ENVIRONMENT_PROD.
     */
    public final static int ENVIRONMENT_DEV = 0;
    public final static int ENVIRONMENT_OTHER = 1;
    public final static int ENVIRONMENT_PROD = 2;
}
