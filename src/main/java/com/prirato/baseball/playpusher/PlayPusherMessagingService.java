/*
 * Builds one system notification per incoming data message from three entries of the message's
 * data map: the body text, the message id and an optional JSON payload list. A payload list equal
 * to the one stored in default shared preferences ends handling early, before any intent or
 * notification exists. Otherwise the message id drives both the PendingIntent request code and the
 * notification id, so a repeated id updates one notification. The channel is created first, then
 * the notification is posted.
 */
package com.prirato.baseball.playpusher;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.prirato.baseball.R;
import com.prirato.baseball.ui.activity.DeepLinkPushActivity;

import java.util.Map;

/**
 * Receives PlayPusher pushes and shows each as a notification, unless its payload is the one the
 * app has marked as on screen (NoNotificationKeySet). Tapping the notification opens
 * DeepLinkPushActivity with the payload list and the message id, which records the receipt.
 */
public class PlayPusherMessagingService extends FirebaseMessagingService
{
    /**
     * Preference key for the stored payload list that is compared below; it is read here and
     * written elsewhere, so both places must use the same string.
     */
    private static final String APP_ACTIVE_KEY = "PlayPusher:AppActiveKey";

    @Override
    public void onMessageReceived(RemoteMessage message)
    {
        Map<String, String> data = message.getData();
        String body = data.get(PlayPusher.DATA_BODY);
        String messageId = data.get(PlayPusher.DATA_ID);

        // Stays null when the payload entry is missing or empty; the equality check is then
        // skipped and the intent carries a null list.
        PlayPusherPayloadList list = null;
        String payload = data.get(PlayPusher.DATA_PAYLOAD);
        if (!TextUtils.isEmpty(payload))
        {
            list = new Gson().fromJson(payload, PlayPusherPayloadList.class);
        }

        // The stored list is written as JSON by PlayPusherDatastore.persistAppActiveKey.
        String active = PreferenceManager.getDefaultSharedPreferences(this).getString(APP_ACTIVE_KEY, null);
        // Suppression needs a parsed payload and a non-empty stored value, and compares them with
        // areEqual rather than equals.
        if (list != null && !TextUtils.isEmpty(active)
                && list.areEqual(new Gson().fromJson(active, PlayPusherPayloadList.class)))
        {
            return;
        }

        Intent intent = DeepLinkPushActivity.getIntent(this, list);
        intent.putExtra(PlayPusher.DATA_ID, messageId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A message with the same id replaces its earlier notification and reuses its
        // PendingIntent, whose extras FLAG_UPDATE_CURRENT refreshes; messages without an id all
        // share 0 and replace one another.
        int notificationId = (messageId == null) ? 0 : messageId.hashCode();
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String channelId = getString(R.string.push_channel_id);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O (API 26); creating one with an existing id does not
        // add a second channel, so this can run on every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            manager.createNotificationChannel(new NotificationChannel(channelId,
                    getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // The same id is used here as for the PendingIntent, and auto-cancel removes the
        // notification once it is tapped.
        manager.notify(notificationId, builder.build());
    }
}
