/*
 * Entry screen: it either sends a signed-in user straight on to MainActivity or shows a
 * how-to-play pager with login and sign-up buttons. onResume registers on the Otto bus and, when
 * stored auth info exists, starts the user-fetch service. The reply comes back as a GetUserEvent,
 * and getUserEvent either saves the user and moves on or falls back to the how-to-play view by
 * crossfading from the splash. onStart passes any incoming data URI to Branch and stores the team
 * name from the referring parameters. The pager and dots work as in the onboarding screen, but
 * with no Skip button.
 */
package com.prirato.baseball.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prirato.baseball.R;
import com.prirato.baseball.api.PriratoApiService;
import com.prirato.baseball.app.PriratoApplication;
import com.prirato.baseball.model.User;
import com.prirato.baseball.otto.PriratoBusProvider;
import com.prirato.baseball.otto.event.GetUserEvent;
import com.prirato.baseball.ui.adapter.HowToPlayPagerAdapter;
import com.prirato.baseball.ui.fragment.LoginFragment;
import com.prirato.baseball.util.AnimationUtils;
import com.localytics.android.Localytics;
import com.squareup.otto.Subscribe;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends BaseActivity {

    /**
     * Tag that onActivityResult looks up in the fragment manager to find a LoginFragment to pass
     * the result to.
     */
    private final static String FRAGMENT_TAG = "StartActivity:Fragment";

    HowToPlayPagerAdapter pagerAdapter;
    /**
     * Updated by the pager listener; it is not read anywhere else in this class.
     */
    int currentPosition;

    @BindView(R.id.splash_container)LinearLayout splashContainer;
    @BindView(R.id.start_container)LinearLayout startContainer;
    @BindView(R.id.viewPager) ViewPager viewPager;
    @BindView(R.id.onboard_btn_0) ImageView btn0;
    @BindView(R.id.onboard_btn_1) ImageView btn1;
    @BindView(R.id.onboard_btn_2) ImageView btn2;
    @BindView(R.id.onboard_btn_3) ImageView btn3;
    @BindView(R.id.onboard_btn_4) ImageView btn4;
    @BindView(R.id.onboard_btn_5) ImageView btn5;

    private void getPriratoUser() {
        // The progress indicator is switched on before the foreground check, so it also shows when
        // the service is not started. getUserEvent turns it off only on its error paths.
        toggleProgress(true);
        Intent intent = PriratoApiService.getUserIntent(this);
        if (PriratoApplication.getAppInForeground())
            startService(intent);
    }

    // viewType: LoginFragment's VIEW_TYPE_LOGIN opens login, VIEW_TYPE_SIGN_UP sign-up
    private void gotoLogin(int viewType) {
        // Any viewType other than VIEW_TYPE_LOGIN gets the sign-up title; the same value is also
        // passed on to LoginFragment.getExtras.
        Intent intent = FragmentHostActivity.getIntent(this,
                (LoginFragment.VIEW_TYPE_LOGIN == viewType) ? getString(R.string.login_title) : getString(R.string.signup_title),
                null,
                true,
                LoginFragment.class,
                LoginFragment.getExtras(false, viewType));
        startActivity(intent);
        overridePendingTransition(R.anim.push_enter_right, R.anim.push_exit_right);
    }

    /**
     * Lights exactly one of the six dots for positions 0 to 5. For example, position 0 lights btn0
     * and darkens btn1 to btn5.
     */
    private void setPageIndicators(int position) {
        btn0.setImageResource((0 == position) ? R.drawable.circle_white_on : R.drawable.circle_white_off);
        btn1.setImageResource((1 == position) ? R.drawable.circle_white_on : R.drawable.circle_white_off);
        btn2.setImageResource((2 == position) ? R.drawable.circle_white_on : R.drawable.circle_white_off);
        btn3.setImageResource((3 == position) ? R.drawable.circle_white_on : R.drawable.circle_white_off);
        btn4.setImageResource((4 == position) ? R.drawable.circle_white_on : R.drawable.circle_white_off);
        btn5.setImageResource((5 == position) ? R.drawable.circle_white_on : R.drawable.circle_white_off);
    }

    private void setupViewPager() {
        currentPosition = 0;
        // Same setup as the onboarding screen, except that true is passed as the adapter's third
        // argument.
        pagerAdapter = new HowToPlayPagerAdapter(getSupportFragmentManager(), this, true);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPosition);
        setPageIndicators(currentPosition);

        // Added after the first selection, so page 0's dots are set by the direct call above, not
        // by this listener.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                setPageIndicators(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void showHowToPlay() {
        // Fades from the splash container to the start container; it is reached from onResume when
        // there is no auth info, and from both failure branches of getUserEvent.
        AnimationUtils.crossfadeViews(splashContainer, startContainer, 600);
    }

    /**
     * Called by the Otto bus only while this activity is registered, between onResume and onPause.
     */
    @Subscribe
    public void getUserEvent(GetUserEvent event) {
        if (event != null && event.response != null) {

            // handleErrorRsp returning true means the response carried an error; the user then
            // stays on this screen with the how-to-play view showing.
            if (handleErrorRsp(event.response)) {
                toggleProgress(false);
                showHowToPlay();
                return;
            }

            // On success the user is stored before MainActivity starts, and this activity
            // finishes, so pressing back does not return here.
            User user = event.response.returnValue;
            datastore.setPriratoUser(user);
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
        else {
            toggleProgress(false);
            showErrorDialog();
            showHowToPlay();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Looks up the fragment by FRAGMENT_TAG and forwards the result only when it is a
        // LoginFragment.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment != null && fragment instanceof LoginFragment)
            fragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Dot handlers only change the pager page; onPageSelected then updates currentPosition and the
     * dots.
     */
    @OnClick(R.id.onboard_btn_0) 
    void onBtn0Click() {
        viewPager.setCurrentItem(0);
    }

    @OnClick(R.id.onboard_btn_1)
    void onBtn1Click() {
        viewPager.setCurrentItem(1);
    }

    @OnClick(R.id.onboard_btn_2)
    void onBtn2Click() {
        viewPager.setCurrentItem(2);
    }

    @OnClick(R.id.onboard_btn_3)
    void onBtn3Click() {
        viewPager.setCurrentItem(3);
    }
    @OnClick(R.id.onboard_btn_4)
    void onBtn4Click() {
        viewPager.setCurrentItem(4);
    }

    @OnClick(R.id.onboard_btn_5)
    void onBtn5Click() {
        viewPager.setCurrentItem(5);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start);
        // The layout must exist before binding, and the bound views must exist before
        // setupViewPager.
        ButterKnife.bind(this);
        setupViewPager();
    }

    @OnClick(R.id.start_btn_login)
    void onLoginClick() {
        gotoLogin(LoginFragment.VIEW_TYPE_LOGIN);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent() calls, such as the one in onStart,
        // return this newest intent rather than the one that first launched the activity.
        setIntent(intent);
        Localytics.onNewIntent(this, intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with the register in onResume, so events that arrive while
        // paused are not delivered to this activity.
        PriratoBusProvider.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        PriratoBusProvider.getInstance().register(this);
        // Each resume repeats this check, so coming back to the screen with auth info stored
        // fetches the user again.
        if (datastore.getAuthInfo() != null)
            getPriratoUser();
        else
            showHowToPlay();
    }

    @OnClick(R.id.start_btn_sign_up)
    void onSignUpClick() {
        gotoLogin(LoginFragment.VIEW_TYPE_SIGN_UP);
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // A Branch session is started only when the intent carries a data URI; plain launches
            // skip it.
            Uri intentData = getIntent().getData();
            if (intentData != null)
                Branch.getInstance().initSession(new Branch.BranchReferralInitListener() {
                    @Override
                    public void onInitFinished(JSONObject referringParams, BranchError error) {
                        try {
                            // The team name is stored only when Branch reports no error; a missing
                            // key throws JSONException, which is logged.
                            if (error == null)
                                datastore.setTeamName(referringParams.getString(getString(R.string.branch_metadata_team_name_key)));
                        } catch (JSONException ex) {
                            PriratoApplication.logThrowable(ex);
                        }
                    }
                }, intentData, this);

        } catch (Exception ex) {
            PriratoApplication.logThrowable(ex);
        }
    }
}
