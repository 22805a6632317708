package com.prirato.baseball.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import butterknife.Unbinder;

import com.prirato.baseball.R;
import com.prirato.baseball.app.Datastore;
import com.prirato.baseball.app.PriratoApplication;
import com.prirato.baseball.otto.response.OttoResponse;
import com.prirato.baseball.ui.activity.BaseActivity;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import javax.inject.Inject;

/**
 * Base for the app's fragments: injects the Datastore in onCreate, unbinds views in onDestroyView,
 * and passes toolbar, dialog, progress and error handling to the host when it is a BaseActivity.
 */
public class BaseFragment extends Fragment {

    // Extras that the fragment may use
    public static final String GAME_IS_LIVE = "Game_IsLive";
    public static final String GAME_INNING_COUNT = "Game_InningCount";
    public static final String GAME_CHALLENGE_ID = "Game_ChallengeId";
    public static final String GAME_CHALLENGER_ID = "Game_ChallengerId";
    public static final String GAME_EXTRA_PICK = "GameF_Extra_Pick";

    @Inject
    protected Datastore datastore;
    protected Unbinder unbinder;

    /**
     * @return True if the back press should be allowed to propagate, false otherwise
     */
    public boolean allowBackPress() {
        return false;
    }

    /**
     * Get the activity of this fragment as a {@link BaseActivity}.
     *
     * @return A {@link BaseActivity} instance, or null.
     */
    public BaseActivity getBaseActivity() {
        if (getActivity() == null) return null;
        if (getActivity() instanceof BaseActivity) {
            return (BaseActivity) getActivity();
        }
        return null;
    }

    protected Toolbar getToolbar() {
        if (getBaseActivity() == null) return null;
        return getBaseActivity().getToolbar();
    }

    protected TextView getToolbarTitle() {
        if (getBaseActivity() == null) return null;
        return getBaseActivity().getToolbarTitle();
    }

    /**
     * Check for common error codes from Otto response objects.
     *
     * @param response Otto response object
     *
     * @return True if common error handling was applied, false otherwise
     */
    public boolean handleErrorRsp(OttoResponse<?> response) {
        // A detached or non-BaseActivity host counts as handled, so callers return without showing
        // anything.
        if (getBaseActivity() == null) return true;
        return getBaseActivity().handleErrorRsp(response);
    }

    protected void hideKeyboard() {
        if (getActivity() == null) return;

        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().
                    getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Used to determine minimum SDK (must be called from a fragment).
     *
     * @param sdkVer SDK constant to compare to.
     *
     * @return True if the device supports the specified SDK version, or false otherwise
     */
    public boolean isMinSdk(int sdkVer) {
        if (getActivity() == null) return false;
        // The host must be a BaseActivity. Unlike getBaseActivity, there is no type check, so any
        // other host throws ClassCastException.
        return ((BaseActivity) getActivity()).isMinSdk(sdkVer);
    }

    public void logScreenEnd() {
        // Needs an attached activity.
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }

    public void logScreenStart(int screenNameResId) {
        // Sends a screen view with a readable screen name.
        Tracker tracker = GoogleAnalytics.getInstance(getActivity()).newTracker(getString(R.string.ga_trackingId));
        tracker.setScreenName(getString(screenNameResId));
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs an attached activity whose application is a PriratoApplication. Subclasses that
        // call super first can use datastore in the rest of their onCreate.
        PriratoApplication priratoApp = (PriratoApplication) getActivity().getApplication();
        priratoApp.getAppComponent().injectBaseFragment(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder stays null when a subclass never binds views.
        if (unbinder != null) unbinder.unbind();
    }

    protected void setToolbarTitle(String title) {
        if (getBaseActivity() != null) {
            getBaseActivity().setToolbarTitle(title);
        }
    }


    /**
     * This and the helpers below do nothing when the host is not a BaseActivity.
     */
    protected void showErrorDialog() {
        if (getBaseActivity() == null) return;
        getBaseActivity().showErrorDialog();
    }

    protected void showErrorDialog(String message) {
        if (getBaseActivity() == null) return;
        getBaseActivity().showErrorDialog(message);
    }

    protected void toggleProgress(boolean enabled) {
        if (getBaseActivity() == null) return;
        getBaseActivity().toggleProgress(enabled);
    }

    /**
     * pct is passed on unchanged; AccountV3Fragment uses 0.0 and 1.0.
     */
    protected void updateToolbarTransparency(float pct) {
        if (getBaseActivity() == null) return;
        getBaseActivity().updateToolbarTransparency(pct);
    }
}
