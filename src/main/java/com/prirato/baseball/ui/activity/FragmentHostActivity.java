package com.prirato.baseball.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.prirato.baseball.R;
import com.prirato.baseball.app.PriratoApplication;
import com.prirato.baseball.ui.fragment.BaseFragment;

/**
 * Hosts one fragment, named in the intent with its arguments, under a toolbar with title,
 * subtitle and an up button. Results of activities started from this activity (Facebook login,
 * crop, PayPal) are handed to the hosted fragment.
 */
public class FragmentHostActivity extends BaseActivity {

    private static final String EXTRA_TITLE = "FragmentHost:Title";
    private static final String EXTRA_SUBTITLE = "FragmentHost:Subtitle";
    private static final String EXTRA_OVERLAY_TOOLBAR = "FragmentHost:OverlayToolbar";
    private static final String EXTRA_FRAGMENT_CLASS = "FragmentHost:FragmentClass";
    private static final String EXTRA_FRAGMENT_ARGS = "FragmentHost:FragmentArgs";
    private static final String FRAGMENT_TAG = "FragmentHost:Fragment";

    public static Intent getIntent(Context context, String title, Class<? extends Fragment> fragmentClass, Bundle args) {
        return getIntent(context, title, null, false, fragmentClass, args);
    }

    public static Intent getIntent(Context context, String title, String subtitle, Class<? extends Fragment> fragmentClass, Bundle args) {
        return getIntent(context, title, subtitle, false, fragmentClass, args);
    }

    /**
     * overlayToolbar: the toolbar is transparent and lies over the content, which fills the whole
     * screen (the fragment keeps room for the toolbar itself, as LoginFragment does with its top
     * margin).
     */
    public static Intent getIntent(Context context, String title, String subtitle, boolean overlayToolbar,
                                   Class<? extends Fragment> fragmentClass, Bundle args) {
        Intent intent = new Intent(context, FragmentHostActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_SUBTITLE, subtitle);
        intent.putExtra(EXTRA_OVERLAY_TOOLBAR, overlayToolbar);
        intent.putExtra(EXTRA_FRAGMENT_CLASS, fragmentClass.getName());
        if (args != null) {
            intent.putExtra(EXTRA_FRAGMENT_ARGS, args);
        }
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        // Binds BaseActivity's toolbar title, subtitle and progress views.
        ButterKnife.bind(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        setToolbarTitle(intent.getStringExtra(EXTRA_TITLE));
        setToolbarSubtitle(intent.getStringExtra(EXTRA_SUBTITLE));

        if (intent.getBooleanExtra(EXTRA_OVERLAY_TOOLBAR, false)) {
            // The content starts at the top of the screen, under the see-through toolbar.
            ((FrameLayout.LayoutParams) findViewById(R.id.fragment_host_container).getLayoutParams()).topMargin = 0;
            toolbar.setBackgroundColor(Color.TRANSPARENT);
            findViewById(R.id.toolbar_bottom_line).setVisibility(View.GONE);
        }

        // After a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            try {
                Fragment fragment = (Fragment) Class.forName(intent.getStringExtra(EXTRA_FRAGMENT_CLASS)).newInstance();
                fragment.setArguments(intent.getBundleExtra(EXTRA_FRAGMENT_ARGS));
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_host_container, fragment, FRAGMENT_TAG)
                        .commit();
            } catch (Exception ex) {
                PriratoApplication.logThrowable(ex);
                finish();
            }
        }
    }

    private Fragment getHostedFragment() {
        return getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of activities the fragment started itself already reached it through super.
        // Those started from the activity (request codes without the fragment's index bits) are
        // forwarded here.
        Fragment fragment = getHostedFragment();
        if (fragment != null && (requestCode & 0xffff0000) == 0) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getHostedFragment();
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).allowBackPress()) {
            return;
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.pop_enter_right, R.anim.pop_exit_right);
    }
}
