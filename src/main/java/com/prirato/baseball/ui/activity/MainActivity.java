package com.prirato.baseball.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;

import butterknife.ButterKnife;

import com.prirato.baseball.R;
import com.prirato.baseball.app.PriratoApplication;
import com.prirato.baseball.model.NavDrawerItem;
import com.prirato.baseball.ui.fragment.LoginFragment;
import com.prirato.baseball.ui.fragment.NavigationDrawerFragment;

/**
 * The main screen: a navigation drawer beside the content, which shows the fragment named by the
 * chosen drawer item. Opens on the contests, or on the section named by getIntentExtras.
 */
public class MainActivity extends BaseActivity implements NavigationDrawerFragment.INavDrawerItemClickListener {

    private static final String EXTRA_SECTION = "MainActivity:Section";
    private static final String SECTION_NOTIFICATIONS = "notifications";
    private static final String CONTENT_TAG = "MainActivity:Content";

    DrawerLayout drawerLayout;

    NavigationDrawerFragment navigationDrawerFragment;
    ActionBarDrawerToggle drawerToggle;

    /**
     * Extras that open MainActivity on one section instead of the contests, e.g. "notifications".
     */
    public static Bundle getIntentExtras(String section) {
        Bundle rtn = new Bundle();
        rtn.putString(EXTRA_SECTION, section);
        return rtn;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Binds BaseActivity's toolbar title, subtitle and progress views.
        ButterKnife.bind(this);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.nav_drawer_open, R.string.nav_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        FragmentManager fm = getSupportFragmentManager();
        navigationDrawerFragment = (NavigationDrawerFragment) fm.findFragmentById(R.id.nav_drawer_container);
        if (navigationDrawerFragment == null) {
            navigationDrawerFragment = new NavigationDrawerFragment();
            fm.beginTransaction().replace(R.id.nav_drawer_container, navigationDrawerFragment).commit();
        }
        navigationDrawerFragment.setListener(this);
        // A re-created activity gets its content fragment back from the fragment manager.
        if (savedInstanceState == null) {
            if (SECTION_NOTIFICATIONS.equalsIgnoreCase(getIntent().getStringExtra(EXTRA_SECTION))) {
                showContent("NotificationSettingsFragment", "Notifications", true);
            } else {
                showContent("MainFragment", getString(R.string.toolbar_title), true);
            }
        }

        setBranch();
        savePlayPusherDevice();
        checkForUpdates();
    }

    /**
     * A "beta" build looks for a new beta; a "pro" build for a new full version at most once a day.
     */
    private void checkForUpdates() {
        String flavor = getString(R.string.product_flavor);
        if (flavor.equalsIgnoreCase("beta")) {
            checkForBeta();
        } else if (flavor.equalsIgnoreCase("pro")
                && System.currentTimeMillis() - datastore.getCheckForUpdateTimestamp() > DateUtils.DAY_IN_MILLIS) {
            checkForNewFullVersion();
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        NavDrawerItem navDrawerItem = navigationDrawerFragment.getNavDrawerItem(position);
        showContent(navDrawerItem.fragmentClassName, navDrawerItem.actionBarTitle, navDrawerItem.isPortraitOnly);
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Shows the fragment of the ui.fragment package with the given simple class name.
     */
    private void showContent(String fragmentClassName, String title, boolean isPortraitOnly) {
        try {
            Fragment fragment = (Fragment) Class.forName(LoginFragment.class.getPackage().getName() + "." + fragmentClassName).newInstance();
            if (fragment instanceof LoginFragment) {
                // Under this toolbar the form needs no room of its own for it.
                fragment.setArguments(LoginFragment.getExtras(true, LoginFragment.VIEW_TYPE_SIGN_UP));
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_container, fragment, CONTENT_TAG)
                    .commit();
        } catch (Exception ex) {
            PriratoApplication.logThrowable(ex);
            return;
        }
        setToolbarTitle(title);
        setRequestedOrientation(isPortraitOnly ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of activities started from this activity (the Facebook login of the sign-up
        // item) go to the content fragment; the fragment's own requests already reached it.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(CONTENT_TAG);
        if (fragment != null && (requestCode & 0xffff0000) == 0) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        super.onBackPressed();
    }
}
