package com.localytics.android;

import android.support.v4.app.NotificationCompat;

/** Stand-in for Localytics' messaging listener (not served): hooks the app overrides. */
public class MessagingListenerAdapter {

    /** Called before a Localytics push is shown; returns the builder to show. */
    public NotificationCompat.Builder localyticsWillShowPushNotification(NotificationCompat.Builder builder,
                                                                          PushCampaign campaign) {
        return builder;
    }
}
