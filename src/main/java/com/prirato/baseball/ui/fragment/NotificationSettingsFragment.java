/*
 * Shows the user's notification subscriptions in a multiple-choice list. Once the view exists, an
 * empty adapter is set and PlayPusher.subscriptionsGet is called; success hands the returned list
 * to the adapter. Each failure while the screen is attached shows a toast with the attempt count,
 * and a new request is made until the count reaches three. Between onResume and onPause the
 * fragment is registered on the event bus and its screen time is logged.
 */
package com.prirato.baseball.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prirato.baseball.R;
import com.prirato.baseball.otto.PriratoBusProvider;
import com.prirato.baseball.playpusher.PlayPusher;
import com.prirato.baseball.playpusher.PlayPusherCallback;
import com.prirato.baseball.playpusher.PlayPusherError;
import com.prirato.baseball.playpusher.PlayPusherSubscription;
import com.prirato.baseball.ui.adapter.NotificationTypeListAdapter;

import java.util.List;

public class NotificationSettingsFragment extends BaseFragment {
    private NotificationTypeListAdapter notificationAdapter;

    @BindView(R.id.notification_type_list)
    ListView notificationTypeList;

    /**
     * Failures counted so far; reset only in onCreate, not when the view is rebuilt.
     */
    private int playPusherAttemptCount;

    private void loadPlayPusherSubs() {
        PlayPusher.subscriptionsGet(new PlayPusherCallback<List<PlayPusherSubscription>>() {
            @Override
            public void success(List<PlayPusherSubscription> playPusherNotifications) {
                notificationAdapter.setUserNotificationList(playPusherNotifications);
            }

            @Override
            public void error(PlayPusherError playPusherError) {
                // A screen left meanwhile neither shows the failure nor retries.
                if (getActivity() == null) return;
                reinitPlayPusher();
            }
        });
    }

    private void reinitPlayPusher() {
        // Example: after onCreate, failures 1 and 2 each start another request, and the third
        // failure sets the count to 3 and stops.
        playPusherAttemptCount++;
        Toast.makeText(getActivity(), "PlayPusherInit Failure " + Integer.toString(playPusherAttemptCount), Toast.LENGTH_SHORT).show();
        if (playPusherAttemptCount < 3)
            loadPlayPusherSubs();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playPusherAttemptCount = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_notification_settings, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume, so the fragment is on the bus and timed only while resumed.
        PriratoBusProvider.getInstance().unregister(this);
        logScreenEnd();
    }

    @Override
    public void onResume() {
        super.onResume();
        PriratoBusProvider.getInstance().register(this);
        logScreenStart(R.string.ga_screen_notification_settings);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter starts with a null list and is filled when subscriptionsGet succeeds.
        notificationAdapter = new NotificationTypeListAdapter(getActivity(), null);
        notificationTypeList.setAdapter(notificationAdapter);
        notificationTypeList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // Requested only after the adapter is set, because the success callback writes to it.
        loadPlayPusherSubs();
    }
}
