/*
 * Builds and runs the app's navigation drawer: a list of items made in onCreate from the stored
 * user, shown through NavDrawerAdapter, and patched in onResume when the user's guest status has
 * changed. A click is either handled here by the item's title (onboarding, a link, an email
 * chooser or sign-out), or it marks the row and passes the row's position to the
 * INavDrawerItemClickListener the host set. The footer shows a build label and an acknowledgements
 * link. Users whose UserType equals USER_TYPE_ADMIN also get a switch that changes the stored
 * environment and signs them out. The item list's order fixes the positions that the listener
 * receives.
 */
package com.prirato.baseball.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prirato.baseball.R;
import com.prirato.baseball.app.PriratoApplication;
import com.prirato.baseball.model.NavDrawerItem;
import com.prirato.baseball.model.User;
import com.prirato.baseball.ui.activity.OnBoardingActivity;
import com.prirato.baseball.ui.activity.StartActivity;
import com.prirato.baseball.ui.adapter.NavDrawerAdapter;
import com.prirato.baseball.util.PriratoUtils;

import java.util.ArrayList;

public class NavigationDrawerFragment extends BaseFragment {

    /**
     * Slot of the sign-up or account item: populateNavDrawerItemList adds it third, after Contests
     * and Leaderboards, and checkNavDrawerItemForUserGuestStatus replaces whatever sits there, so
     * an item inserted before it must move this index too.
     */
    private static final int ACCOUNT_ITEM_INDEX = 2;

    @BindView(R.id.nav_drawer_list)
    ListView listView;
    @BindView(R.id.nav_drawer_acknowledgements)
    TextView ack;
    @BindView(R.id.nav_drawer_build)
    TextView build;
    @BindView(R.id.dev_toggle_container)
    FrameLayout devToggleContainer;

    @BindView(R.id.dev_toggle_switch_container)
    FrameLayout devToggleSwitchContainer;

    /**
     * Built in onCreate, handed to the adapter and changed in place on resume; an item's index
     * here is the position the listener receives.
     */
    private ArrayList<NavDrawerItem> navDrawerItems;

    NavDrawerAdapter navDrawerAdapter;
    User user;

    private INavDrawerItemClickListener listener;
    /**
     * Position of the last clicked row, 0 (the first item) until a click; used at the first layout
     * to draw the indicator.
     */
    private int selectedPosition = 0;

    /**
     * Run from onResume to match the drawer to the current guest status. It swaps slot 2 between
     * LoginFragment and AccountV3Fragment and adds or drops the trailing "Sign Out" item. A null
     * user counts as a guest, as in populateNavDrawerItemList.
     */
    private void checkNavDrawerItemForUserGuestStatus() {
        boolean guest = user == null || user.isGuest();
        String navItemClass = guest ? "LoginFragment" : "AccountV3Fragment";
        NavDrawerItem navDrawerItem = navDrawerItems.get(ACCOUNT_ITEM_INDEX);
        // Nothing changes and the adapter is not refreshed when slot 2 already holds the class
        // that fits the status. Example: a guest who signed in elsewhere comes back with
        // LoginFragment in slot 2, which differs from AccountV3Fragment, so the else branch swaps
        // in Account and appends Sign Out.
        if (navDrawerItem != null && !navDrawerItem.fragmentClassName.equalsIgnoreCase(navItemClass)) {
            if (guest) {
                navDrawerItems.remove(ACCOUNT_ITEM_INDEX);
                navDrawerItems.add(ACCOUNT_ITEM_INDEX, new NavDrawerItem(getString(R.string.signup_title), "LoginFragment",
                        getString(R.string.signup_title), R.drawable.ic_account, true));
                // Only the last item is checked, because Sign Out is only ever added at the end of
                // the list.
                if (navDrawerItems.get(navDrawerItems.size() - 1).navDrawerTitle.equalsIgnoreCase("Sign Out"))
                    navDrawerItems.remove(navDrawerItems.size() - 1);
            } else {
                navDrawerItems.remove(ACCOUNT_ITEM_INDEX);
                navDrawerItems.add(ACCOUNT_ITEM_INDEX, new NavDrawerItem("Account", "AccountV3Fragment", "Account", R.drawable.ic_account, true));
                // Guarded so that a list already ending with Sign Out does not get a second one.
                if (!navDrawerItems.get(navDrawerItems.size() - 1).navDrawerTitle.equalsIgnoreCase("Sign Out"))
                    navDrawerItems.add(new NavDrawerItem("Sign Out", "", "Sign Out", R.drawable.ic_power, true));
            }

            // Hands the patched list back to the adapter so the rows show the swap.
            navDrawerAdapter.setDrawerItems(navDrawerItems);
        }
    }

    private void gotoUri(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

        startActivity(intent);
    }

    private void logoutUser() {
        // Auth info is cleared before StartActivity is launched, and finish() then removes the
        // host activity, so Back does not return to the drawer.
        datastore.clearAuthInfo();
        Intent intent = new Intent(getActivity(), StartActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // overridePendingTransition applies to the launch made just before it, so it must follow
        // startActivity.
        getActivity().overridePendingTransition(R.anim.push_enter_right, R.anim.push_exit_right);
        getActivity().finish();
    }

    /**
     * Item order sets positions: index 2 is the sign-up or account item, and Sign Out is last and
     * only present for a signed-in user. Items that selectItem matches by title (How to Play,
     * Responsible Gaming, Contact Us, Sign Out) never reach the listener, whatever class name they
     * carry.
     */
    private void populateNavDrawerItemList() {
        navDrawerItems = new ArrayList<>();
        navDrawerItems.add(new NavDrawerItem(getString(R.string.toolbar_title), "MainFragment", "Contests", R.drawable.ic_contest,
                true));
        navDrawerItems.add(new NavDrawerItem("Leaderboards", "LeaderboardFragment", "Leaderboards", R.drawable.ic_leaderboard_white,
                false));
        if (user == null || user.isGuest())
            navDrawerItems
                    .add(new NavDrawerItem(getString(R.string.signup_title), "LoginFragment", getString(R.string.signup_title), R.drawable.ic_account,
                            true));
        else
            navDrawerItems
                    .add(new NavDrawerItem("Account", "AccountV3Fragment", "Account", R.drawable.ic_account, true));

        navDrawerItems.add(new NavDrawerItem("Invite Codes", "ReferralFragment", "Invite Codes", R.drawable.ic_promo, true));

        navDrawerItems.add(new NavDrawerItem("Notifications", "NotificationSettingsFragment", "Notifications", R.drawable.ic_action_notification,
                true));

        navDrawerItems.add(new NavDrawerItem("How to Play", "OnBoardingActivity", "How to Play", R.drawable.ic_how_to_play, true));

        navDrawerItems.add(new NavDrawerItem("Responsible Gaming", "Placeholder", "Responsible Gaming", R.drawable.ic_responsible_gaming,
                true));

        navDrawerItems.add(new NavDrawerItem("Contact Us", "", "Contact Us", R.drawable.ic_email, true));

        if (user != null && !user.isGuest())
            navDrawerItems.add(new NavDrawerItem("Sign Out", "", "Sign Out", R.drawable.ic_power, true));
    }

    /**
     * Handles a click on the drawer item at the given position.
     */
    private void selectItem(int position) {
        // A detached fragment has no activity to launch intents from, so the click is dropped.
        if (getActivity() == null) {
            return;
        }
        NavDrawerItem navDrawerItem = getNavDrawerItem(position);

        // Dispatch compares titles case-insensitively, so renaming a title in
        // populateNavDrawerItemList sends that item to the else branch and on to the listener.
        if (navDrawerItem.navDrawerTitle.equalsIgnoreCase("How to Play")) {
            Intent intent = new Intent(getActivity(), OnBoardingActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.push_enter_bottom, R.anim.push_exit_bottom);
        } else if (navDrawerItem.navDrawerTitle.equalsIgnoreCase("Terms of Service")) {
            gotoUri(getString(R.string.linkTOS));
        } else if (navDrawerItem.navDrawerTitle.equalsIgnoreCase("Privacy Policy")) {
            gotoUri(getString(R.string.linkPrivacy));
        } else if (navDrawerItem.navDrawerTitle.equalsIgnoreCase("Contact Us")) {
            // Opens a chooser for apps that handle a mailto to the contact address, with the
            // subject and body filled in.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", getString(R.string.contact_us_email), null));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "InGame Android App");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "[Please enter you comment here]\n\r\n\rAndroid: 5.1.3.1054");
            startActivity(Intent.createChooser(emailIntent, "Send email."));
        } else if (navDrawerItem.navDrawerTitle.equalsIgnoreCase("Responsible Gaming")) {
            gotoUri(getString(R.string.linkResponsibleGaming));
        } else if (navDrawerItem.navDrawerTitle.equalsIgnoreCase("Sign Out")) {
            logoutUser();
        } else {
            // Only items not matched above move the indicator and reach the listener, with their
            // list position.
            setIndicatorInList(position);
            if (listener != null) {
                listener.onNavigationDrawerItemSelected(position);
            }
        }
    }

    /**
     * Shows the indicator on the row at position and hides it on every other row, touching only
     * rows on screen. Example: with first visible position 3 and position 5, child 2 gets the
     * indicator; rows off screen give an out-of-range index, getChildAt returns null and they are
     * skipped.
     */
    private void setIndicatorInList(int position) {
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            // Child views are indexed from the first visible row, not from the adapter's start.
            View convertView = listView.getChildAt(i - listView.getFirstVisiblePosition());
            if (convertView == null)
                continue;
            View view = convertView.findViewById(R.id.nav_drawer_item_indicator);
            if (view == null)
                continue;
            if (i == position)
                view.setVisibility(View.VISIBLE);
            else
                view.setVisibility(View.INVISIBLE);
        }
    }

    private void showAcknowledgements() {
        // The raw acknowledgements resource is read as text and loaded as HTML into a WebView that
        // becomes the dialog body; OK only dismisses the dialog.
        WebView wv = new WebView(getActivity());
        String data = PriratoUtils.readTextFile(getResources().openRawResource(R.raw.acknowledgements));
        wv.loadData(data, "text/html", "utf-8");

        new AlertDialog.Builder(getActivity(), R.style.dialog_prirato)
                .setTitle("Acknowledgements")
                .setView(wv)
                .setPositiveButton(R.string.btnLabelOK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).show();
    }

    public NavDrawerItem getNavDrawerItem(int position) {
        // Reads from the adapter, so position is an adapter position, cast to NavDrawerItem.
        return (NavDrawerItem) listView.getAdapter().getItem(position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The user and the list are set up here, before onCreateView hands the list to a new
        // adapter.
        user = datastore.getPriratoUser();
        populateNavDrawerItemList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // The @BindView fields are filled only from this point on, so every view access below must
        // follow it.
        unbinder = ButterKnife.bind(this, rootView);

        navDrawerAdapter = new NavDrawerAdapter(getActivity(), navDrawerItems);
        listView.setAdapter(navDrawerAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored for every click, including clicks that open other screens, before the
                // item is handled.
                selectedPosition = position;
                selectItem(position);
            }
        });

        // Underline the TextView
        ack.setPaintFlags(ack.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        ack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAcknowledgements();
            }
        });

        // Runs after binding because it writes to the footer views.
        populateView();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on each resume so that a sign-in or sign-out made elsewhere updates slot 2 and
        // the Sign Out item.
        user = datastore.getPriratoUser();
        checkNavDrawerItemForUserGuestStatus();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Before the first layout the ListView has no child rows, so the first indicator is drawn
        // from a global layout listener.
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        setIndicatorInList(selectedPosition);
                        // The listener removes itself after one run so later layouts don't reset
                        // the indicator; the removal method was renamed at API 16, which is why
                        // the version is checked.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            //noinspection deprecation
                            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                });
    }

    public void populateView() {
        // Build label in the form "version (product flavor)".
        build.setText(String.format("%1$s (%2$s)", "5.1.3.1054", getString(R.string.product_flavor)));
        // User type 20 gets the environment toggle; 0 and 2 are the two environments
        if (user != null && user.UserType == User.USER_TYPE_ADMIN) {
            // The switch is built in code with a themed context and added to its container; it
            // starts checked when the stored environment is ENVIRONMENT_DEV.
            devToggleContainer.setVisibility(View.VISIBLE);
            Context context = new ContextThemeWrapper(getActivity(), R.style.colorSwitchStyle);
            final SwitchCompat switchCompat = new SwitchCompat(context);
            switchCompat.setChecked(datastore.getPriratoEnvironment() == PriratoApplication.ENVIRONMENT_DEV);
            devToggleSwitchContainer.addView(switchCompat);
            switchCompat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click stores the environment that matches the switch state, then signs
                    // out, so the user starts again from StartActivity.
                    datastore.setPriratoEnvironment(switchCompat.isChecked() ? PriratoApplication.ENVIRONMENT_DEV : PriratoApplication.ENVIRONMENT_PROD);
                    logoutUser();
                }
            });
        } else {
            // Other users get no switch, and the container takes no space.
            devToggleContainer.setVisibility(View.GONE);
        }
    }

    /**
     * May be left null; selectItem then skips the callback.
     */
    public void setListener(INavDrawerItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the position in navDrawerItems of an item that selectItem did not handle itself.
     */
    public interface INavDrawerItemClickListener {
        void onNavigationDrawerItemSelected(int position);
    }
}
