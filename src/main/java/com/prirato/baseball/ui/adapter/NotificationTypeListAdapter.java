/*
 * Shows notification subscriptions as rows, each with a title, an optional description and an
 * on/off switch that is added in code. Flipping a switch sets that subscription's Channel locally
 * and sends the new state through PlayPusher.subscribe. On success the reply's Channel is copied
 * back and the list redraws, and on error a toast shows the message. The adapter keeps the
 * caller's list reference and changes its items in place. For the row whose description is
 * "General Notifications", Localytics' notifications-disabled flag follows the switch.
 */
package com.prirato.baseball.ui.adapter;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prirato.baseball.R;
import com.prirato.baseball.playpusher.PlayPusher;
import com.prirato.baseball.playpusher.PlayPusherCallback;
import com.prirato.baseball.playpusher.PlayPusherError;
import com.prirato.baseball.playpusher.PlayPusherSubscription;
import com.localytics.android.Localytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Notification type list view adapter
 */
public class NotificationTypeListAdapter extends BaseAdapter
{
    private Context context;
    private LayoutInflater inflater;
    private List<PlayPusherSubscription> userNotifications;

    public NotificationTypeListAdapter(Context context, List<PlayPusherSubscription> userNotifications) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // The setter replaces a null list with an empty one, so getCount and getItem never have to
        // handle a null field.
        setUserNotificationList(userNotifications);
    }

    @Override
    public int getCount()
    {
        return userNotifications.size();
    }

    @Override
    public PlayPusherSubscription getItem(int position)
    {
        return userNotifications.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The row id is the subscription's NotificationId rather than its position, so an item
        // keeps the same id if the list order changes.
        return userNotifications.get(position).NotificationId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final PlayPusherSubscription sub = getItem(position);
        final ViewHolder holder;

        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.list_item_notification_type, parent, false);
            holder = new ViewHolder();

            holder.row = convertView.findViewById(R.id.notification_type_row);
            holder.description = convertView.findViewById(R.id.notification_type_description);
            holder.name = convertView.findViewById(R.id.notification_type_name);

            // The switch is created with a themed context so that colorSwitchStyle styles it, then
            // appended as the last child of the row root; that root must be a LinearLayout or the
            // cast throws ClassCastException.
            ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.colorSwitchStyle);
            holder.switchCompat = new SwitchCompat(ctw);
            ((LinearLayout)convertView).addView(holder.switchCompat);

            // Storing the holder as the tag lets a recycled row skip inflation, so the switch is
            // added only once per row view.
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        holder.name.setText(sub.Title);
        // Any Channel above zero shows as on.
        holder.switchCompat.setChecked(sub.Channel > 0);

        if (!TextUtils.isEmpty(sub.Description))
        {
            holder.description.setText(sub.Description);
            holder.description.setVisibility(View.VISIBLE);
        }
        else
        {
            // The text is cleared as well as hidden, because a recycled row may still hold an
            // earlier item's description.
            holder.description.setText("");
            holder.description.setVisibility(View.GONE);
        }

        // A new click listener is set on every bind, so a recycled switch acts on the item it
        // shows now. A click listener is used rather than a checked-change listener, so the
        // setChecked call above does not send a request.
        holder.switchCompat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.switchCompat.isChecked()) {
                    sub.Channel = PlayPusherSubscription.CHANNEL_PUSH;
                }
                else {
                    sub.Channel = PlayPusherSubscription.CHANNEL_NONE;
                }

                PlayPusher.subscribe(sub.NotificationId, sub.Channel > 0, new PlayPusherCallback<PlayPusherSubscription>() {
                    @Override
                    public void error(PlayPusherError err) {
                        Toast.makeText(context, err.message(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void success(PlayPusherSubscription notification) {
                        // The server's reply sets the subscription's final state, and the list
                        // redraws it in whichever row shows it now. On error only a toast is
                        // shown, and the local Channel keeps the new value.
                        sub.Channel = notification.Channel;
                        notifyDataSetChanged();
                    }

                });

                // The Localytics flag is set right after the request is sent, without waiting for
                // the reply; the description is matched ignoring case.
                if (!TextUtils.isEmpty(sub.Description) && sub.Description.equalsIgnoreCase("General Notifications"))
                {
                    Localytics.setNotificationsDisabled(sub.Channel == PlayPusherSubscription.CHANNEL_NONE);
                }
            }
        });

        return convertView;
    }

    public void setUserNotificationList(List<PlayPusherSubscription> userNotifications)
    {
        this.userNotifications = userNotifications;
        if (this.userNotifications == null)
        {
            this.userNotifications = new ArrayList<>();
        }
        // Redraws the attached list after the data has been swapped.
        notifyDataSetChanged();
    }

    /**
     * Caches the looked-up child views of a row, together with the switch created in getView.
     */
    class ViewHolder
    {
        public LinearLayout row;
        public TextView description;
        public TextView name;
        public SwitchCompat switchCompat;
    }
}
