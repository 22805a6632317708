/*
 * Drives the sign-up and log-in screen, which works in two modes chosen by the view type in its
 * arguments. Each request starts a PriratoApiService intent, and its reply comes back as an Otto
 * event to one of the @Subscribe handlers, which the bus delivers only between onResume and
 * onPause. Email login that answers 404 registers the account and then logs in again. Facebook
 * login runs the SDK, fetches the profile and calls the other-provider login, registering once on
 * 404. Every successful login stores the auth info, fetches the full user, and leaves via
 * getActivity().finish().
 */
package com.prirato.baseball.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.prirato.baseball.R;
import com.prirato.baseball.api.PriratoApiService;
import com.prirato.baseball.app.PriratoApplication;
import com.prirato.baseball.model.Account;
import com.prirato.baseball.model.User;
import com.prirato.baseball.otto.PriratoBusProvider;
import com.prirato.baseball.otto.event.GetUserEvent;
import com.prirato.baseball.otto.event.LoginOauthEvent;
import com.prirato.baseball.otto.event.LoginUserOtherEvent;
import com.prirato.baseball.otto.event.RegisterUserEvent;
import com.prirato.baseball.otto.event.ResetPasswordEvent;
import com.prirato.baseball.otto.event.SendMagicLinkEvent;
import com.prirato.baseball.otto.response.OttoResponse;
import com.prirato.baseball.ui.activity.BaseActivity;
import com.prirato.baseball.ui.activity.FragmentHostActivity;
import com.prirato.baseball.ui.activity.MainActivity;
import com.prirato.baseball.util.AnalyticsUtils;
import com.squareup.otto.Subscribe;

import java.util.Arrays;

import org.json.JSONObject;

public class LoginFragment extends BaseFragment {
    /**
     * Argument keys read back in onCreate; getExtras is the only place that writes them.
     */
    private static final String EXTRA_ZERO_MARGIN = "LoginFragment:ZeroMargin";
    private static final String EXTRA_JOIN_CONTEST_ID = "LoginFragment:JoinContestId";
    private static final String EXTRA_VIEW_TYPE = "LoginFragment:ViewType";
    /**
     * Values for EXTRA_VIEW_TYPE; populateForViewType switches on exactly these two.
     */
    public static final int VIEW_TYPE_SIGN_UP = 0;
    public static final int VIEW_TYPE_LOGIN = 1;

    /**
     * Convenience overload that leaves the contest id out, so onCreate reads it as 0 and a
     * successful login opens MainActivity.
     */
    public static Bundle getExtras(boolean zeroMargin, int viewType) {
        return getExtras(zeroMargin, viewType, null);
    }
    /**
     * Builds the fragment arguments. For example, getExtras(true, VIEW_TYPE_SIGN_UP, 42) stores
     * true, 0 and 42; with a null contest id the key is left out and onCreate's default of 0
     * applies.
     */
    public static Bundle getExtras(boolean zeroMargin, int viewType, Integer joinContestId) {
        Bundle rtn = new Bundle();
        rtn.putBoolean(EXTRA_ZERO_MARGIN, zeroMargin);
        rtn.putInt(EXTRA_VIEW_TYPE, viewType);
        if(joinContestId != null) {
            rtn.putInt(EXTRA_JOIN_CONTEST_ID, joinContestId);
        }
        return rtn;
    }
    
    /**
     * Overlay that toggleDoubleTapMask shows while a request is in flight, so repeated taps cannot
     * start a second login.
     */
    @BindView(R.id.double_tab_prevent_mask)
    FrameLayout doubleTapMask;

    /**
     * True only when a stored user exists and reports isGuest.
     */
    boolean isGuestUser;

    boolean zeroMargin;
    int viewType;
    /**
     * Above 0 means the screen was opened to join a contest, so onGetUser returns RESULT_OK to the
     * caller instead of starting MainActivity.
     */
    int joinContestId;

    @BindView(R.id.login_email)
    EditText emailView;
    @BindView(R.id.login_password)
    EditText pwdView;
    @BindView(R.id.login_promocode)
    EditText promoCodeView;
    @BindView(R.id.toggle_pwd_icon)
    ImageView togglePwdIcon;
    @BindView(R.id.login_forgot_pwd)
    TextView forgotPwd;
    @BindView(R.id.login_magic_link)
    TextView magicLink;
    @BindView(R.id.login_terms_text)
    TextView termsText;
    @BindView(R.id.login_privacy_policy)
    TextView privacyPolicy;
    @BindView(R.id.login_terms_of_service)
    TextView termsOfService;
    @BindView(R.id.btn_fb_label)
    TextView fbLabel;
    @BindView(R.id.pwd_magic_container)
    LinearLayout pwdMagicContainer;
    @BindView(R.id.login_btn_continue)
    TextView continueLabel;
    @BindView(R.id.login_or_guest_label)
    TextView orGuestLabel;
    @BindView(R.id.login_btn_guest)
    TextView btnGuest;

    /**
     * Created in onViewCreated and fed by onActivityResult; the SDK delivers its login result to
     * getFbCallback's callback only through this manager.
     */
    CallbackManager fbCallbackManager;
    /**
     * Set by the Facebook button and cleared on the first 404 in onLoginOtherOauth, so a not-found
     * reply triggers at most one registration attempt per button press.
     */
    boolean doFbRegister;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The stored user is read twice, so a null user leaves this false without calling isGuest.
        isGuestUser = datastore.getPriratoUser() != null && datastore.getPriratoUser().isGuest();

        // With no arguments, the fields keep their Java defaults, so viewType stays 0, which is
        // VIEW_TYPE_SIGN_UP. With arguments that lack the key, it defaults to VIEW_TYPE_LOGIN
        // instead.
        if(getArguments() != null) {
            zeroMargin = getArguments().getBoolean(EXTRA_ZERO_MARGIN, false);
            viewType = getArguments().getInt(EXTRA_VIEW_TYPE, VIEW_TYPE_LOGIN);
            joinContestId = getArguments().getInt(EXTRA_JOIN_CONTEST_ID, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflating with the container but attachToRoot false gives the root layout params
        // generated by that container, which the zero-margin step below edits.
        View rtn = getActivity().getLayoutInflater().inflate(R.layout.fragment_login, container, false);
        // Only the top margin is cleared, and only when the container produced margin-aware
        // params; otherwise the params are set back unchanged.
        if(zeroMargin) {
            ViewGroup.LayoutParams layoutParams = rtn.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = 0;
            }
            rtn.setLayoutParams(layoutParams);
        }
        unbinder = ButterKnife.bind(this, rtn);
        // The tag holds the Boolean "password shown" state; togglePwdVisibility unboxes it, so it
        // must be set before the icon can be tapped.
        togglePwdIcon.setTag(false);
        toggleProgress(false);
        return rtn;
    }

    /**
     * Set by getUser and cleared by onGetUser, so a GetUserEvent that this fragment did not
     * request is ignored.
     */
    boolean calledGetUser = false;

    /**
     * Runs from onViewCreated after the views are bound. It swaps labels and decides which
     * optional fields appear.
     */
    private void populateForViewType() {
        switch(viewType) {
            case VIEW_TYPE_SIGN_UP:
                fbLabel.setText(R.string.signup_facebook);
                continueLabel.setText(R.string.btnSignUp);
                orGuestLabel.setText(R.string.signup_or_account);
                btnGuest.setText(R.string.signup_login_now);
                promoCodeView.setText(datastore.getTeamName());
                promoCodeView.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE, so the hidden forgot-password and magic-link row
                // still takes its space in sign-up mode.
                pwdMagicContainer.setVisibility(View.INVISIBLE);
                // In sign-up mode the keyboard moves on to the promo code field, whose GO action
                // submits. In login mode the password field's GO submits directly.
                pwdView.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                break;
            case VIEW_TYPE_LOGIN:
                fbLabel.setText(R.string.login_facebook);
                continueLabel.setText(R.string.btnLogin);
                orGuestLabel.setText(R.string.login_or_guest);
                btnGuest.setText(R.string.btnLabelContinueGuest);
                promoCodeView.setVisibility(View.GONE);
                pwdMagicContainer.setVisibility(View.VISIBLE);
                pwdView.setImeOptions(EditorInfo.IME_ACTION_GO);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        populateForViewType();
        // A new manager is made each time the view is created and registered with the shared
        // LoginManager, so the latest view receives the result.
        fbCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(fbCallbackManager, getFbCallback());

        pwdView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean rtn = false;
                // Both listeners submit only on the GO action and return false, so the editor
                // action is not consumed here.
                if(actionId == EditorInfo.IME_ACTION_GO) {
                    parseSignInAndPost();
                }
                return rtn;
            }
        });

        promoCodeView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean rtn = false;
                if(actionId == EditorInfo.IME_ACTION_GO) {
                    parseSignInAndPost();
                }
                return rtn;
            }
        });

        // Turns two phrases in the terms sentence into links, besides the standalone privacy and
        // terms views bound through @OnClick.
        setupTermsOfService();

        forgotPwd.setPaintFlags(forgotPwd.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        magicLink.setPaintFlags(magicLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    private void setupTermsOfService() {
        String fullstring = getString(R.string.signup_terms);
        SpannableString ss = new SpannableString(fullstring);

        // Span ends are start plus phrase length. For example, "Privacy Policy" found at index 10
        // covers 10 to 24, and "Terms of Service" at 30 covers 30 to 46.
        int privStart = fullstring.indexOf("Privacy Policy");
        int privEnd = privStart + "Privacy Policy".length();
        int tosStart = fullstring.indexOf("Terms of Service");
        int tosEnd = tosStart + "Terms of Service".length();

        ClickableSpan privacyClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                onPrivacyPolicyClick();
            }
        };
        ss.setSpan(privacyClick, privStart, privEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The clickable span makes the text tappable and the color span paints it white. The
        // setMovementMethod call below is what makes ClickableSpan receive taps.
        ss.setSpan(new ForegroundColorSpan(Color.WHITE), privStart, privEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        ClickableSpan tosClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                onTermsOfServiceClick();
            }
        };
        ss.setSpan(tosClick, tosStart, tosEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.WHITE), tosStart, tosEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        termsText.setText(ss);
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Hiding uses GONE, so the mask takes no layout space when it is off.
     */
    private void toggleDoubleTapMask(boolean show) {
        doubleTapMask.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void togglePwdVisibility() {
        if(getActivity() == null) {
            return;
        }

        // When the tag says the password is shown, revert to masked input and the "show" icon;
        // otherwise switch to the visible variation and the "hide" icon, flipping the tag each
        // time.
        if((boolean) togglePwdIcon.getTag()) {
            pwdView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            togglePwdIcon.setImageResource(R.drawable.ic_visibility_black_24dp);
            togglePwdIcon.setTag(false);
        } else {
            pwdView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            togglePwdIcon.setImageResource(R.drawable.ic_visibility_off_black_24dp);
            togglePwdIcon.setTag(true);
        }

        // Moves the cursor to the end of the current text after the input type has been changed.
        pwdView.setSelection(pwdView.getText().length());
    }

    /**
     * Second step of every successful login; it runs after datastore.setAuthInfo so the service
     * request is made with the new credentials.
     */
    private void getUser() {
        if(getActivity() == null) {
            return;
        }

        // Set before the service starts, so the reply cannot arrive while the flag is still false.
        calledGetUser = true;
        toggleProgress(true);
        Intent intent = PriratoApiService.getUserIntent(getActivity());
        getActivity().startService(intent);
    }

    /**
     * Final step of the login chain. It stores the fetched user and leaves the screen; on failure
     * it drops the mask and progress so the user can try again.
     */
    @Subscribe
    public void onGetUser(GetUserEvent event) {
        if(getActivity() == null) {
            return;
        }

        // Cleared right away, so a second delivery of the same event is ignored.
        if(!calledGetUser) {
            return;
        }
        calledGetUser = false;

        if(event == null) {
            toggleDoubleTapMask(false);
            toggleProgress(false);
            showErrorDialog();
            return;
        }
        if(handleErrorRsp(event.response)) {
            toggleDoubleTapMask(false);
            toggleProgress(false);
            return;
        }
        // For example, joinContestId 42 sets RESULT_OK with the pop animation, while 0 starts
        // MainActivity; either way the host activity then finishes.
        datastore.setPriratoUser(event.response.returnValue);
        if(joinContestId > 0) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().overridePendingTransition(R.anim.pop_enter_right, R.anim.pop_exit_right);
        } else {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            getActivity().startActivity(intent);
        }
        getActivity().finish();
    }

    /**
     * Shared by the continue button, the keyboard GO action and the post-registration step in
     * onRegisterUser.
     */
    private void loginStandardOauth(String email, String pwd) {
        if(getActivity() == null) {
            return;
        }

        toggleDoubleTapMask(true);
        toggleProgress(true);
        Intent intent = PriratoApiService.loginStandardOauthIntent(getActivity(), email, pwd);
        getActivity().startService(intent);
    }

    /**
     * Handles the email login reply. 400 and other errors show the server message or a generic
     * dialog. 404 turns into registration, and success continues to getUser.
     */
    @Subscribe
    public void onLoginOauth(LoginOauthEvent event) {
        if(getActivity() == null) {
            return;
        }

        if(event == null || event.response == null) {
            toggleDoubleTapMask(false);
            toggleProgress(false);
            showErrorDialog();
            return;
        }

        // Progress is hidden first for every error. On the 404 branch registerUser shows it again,
        // and the mask stays up because that branch never lowers it.
        if(event.response.error != OttoResponse.ERROR_NONE) {
            toggleProgress(false);
            if(event.response.httpStatusCode == 400) {
                toggleDoubleTapMask(false);
                if(!TextUtils.isEmpty(event.response.errorMessage)) {
                    showErrorDialog(event.response.errorMessage);
                } else {
                    showErrorDialog();
                }
            } else if(event.response.httpStatusCode == 404) { //user doesn't exist yet, so create the account and then log in
                User user = new User();
                user.Email = event.email;
                user.Password = event.pwd;
                user.PromoCode = promoCodeView.getText().toString();
                registerUser(user);
            } else {
                toggleDoubleTapMask(false);
                if(!TextUtils.isEmpty(event.response.errorMessage)) {
                    showErrorDialog(event.response.errorMessage);
                } else {
                    showErrorDialog();
                }
            }
            return;
        }

        // A null body or a userId of 0 counts as failure even without an error code.
        if(event.response.returnValue == null || event.response.returnValue.userId == 0) {
            toggleDoubleTapMask(false);
            toggleProgress(false);
            showErrorDialog();
            return;
        }

        // The order matters: auth info is stored before getUser, because onGetUser only runs for
        // requests made after this point.
        datastore.setAuthInfo(event.response.returnValue);
        getUser();
    }

    /**
     * After registration it logs in again with the same kind of credentials. The Facebook path
     * goes through loginOther, the email path through loginStandardOauth, and both end in getUser.
     */
    @Subscribe
    public void onRegisterUser(RegisterUserEvent event) {
        if(getActivity() == null) {
            return;
        }

        if(event == null) {
            toggleDoubleTapMask(false);
            toggleProgress(false);
            showErrorDialog();
            return;
        }
        if(handleErrorRsp(event.response)) {
            toggleDoubleTapMask(false);
            toggleProgress(false);
            return;
        }

        User user = event.response.returnValue;
        // A refused registration comes back as a null user without an error code.
        if(user == null) {
            toggleDoubleTapMask(false);
            toggleProgress(false);
            showErrorDialog();
            return;
        }
        String loginType = "navive";

        // Promo analytics run only when a code was typed. Any exception is logged and swallowed so
        // it cannot stop the login that follows.
        if(!TextUtils.isEmpty(promoCodeView.getText())) {
            try {
                String code = promoCodeView.getText().toString();
                AnalyticsUtils.logEvent(getActivity(), R.string.ga_action_send, R.string.ga_category_submit_promo, code);
                AnalyticsUtils.logLocalyticsEvent(getActivity(), R.string.ga_category_submit_promo, null, null, null, null, null, null, code, user.UserId);
                AnalyticsUtils.logBranchEvent(getActivity(), R.string.ga_category_submit_promo, null, null, null, null, null, null, code, user.UserId);
            } catch(Exception e) {
                PriratoApplication.logThrowable(e);
            }
        }

        // The Facebook path adds the provider account before registering, so a non-empty Accounts
        // list means logging in with its first account.
        if(user.Accounts != null && user.Accounts.size() > 0) {
            loginOther(user.Accounts.get(0), user);
            loginType = "facebook";
        } else {
            loginStandardOauth(user.Email, user.Password);
        }

        AnalyticsUtils.logUserRegistration(getActivity(), user, loginType);
    }

    /**
     * Reached from a 404 in either login handler. Its reply goes to onRegisterUser.
     */
    private void registerUser(User user) {
        if(getActivity() == null) {
            return;
        }

        toggleDoubleTapMask(true);
        toggleProgress(true);
        Intent intent = PriratoApiService.registerUserIntent(getActivity(), user);
        getActivity().startService(intent);
    }

    @OnClick(R.id.login_forgot_pwd)
    void onForgotPwdClick() {
        if(getActivity() == null) {
            return;
        }

        showForgotPasswordDialog();
    }

    @OnClick(R.id.login_magic_link)
    void onMagicLinkClick() {
        if(getActivity() == null) {
            return;
        }

        showMagicLinkDialog();
    }

    @OnClick(R.id.login_privacy_policy)
    void onPrivacyPolicyClick() {
        if(getActivity() == null) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getString(R.string.linkPrivacy)));
        startActivity(intent);
    }

    @OnClick(R.id.login_terms_of_service)
    void onTermsOfServiceClick() {
        if(getActivity() == null) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getString(R.string.linkTOS)));
        startActivity(intent);
    }

    /**
     * Starts the SDK login. Its result comes back through onActivityResult into fbCallbackManager
     * and then to getFbCallback's callback.
     */
    @OnClick(R.id.login_btn_facebook_sign_in)
    void onFbLoginClick() {
        if(getActivity() == null) {
            return;
        }

        // Allows one automatic registration if the backend answers 404 for this Facebook account.
        doFbRegister = true;
        toggleDoubleTapMask(true);
        LoginManager.getInstance().logInWithReadPermissions(getActivity(),
                Arrays.asList("public_profile", "email", "user_friends"));
    }

    @OnClick(R.id.login_btn_continue)
    void onContinueClick() {
        if(getActivity() == null) {
            return;
        }

        parseSignInAndPost();
    }

    /**
     * In sign-up mode this button means "log in now". It reopens this fragment in login mode in a
     * new host activity and finishes the current one. In login mode it asks BaseActivity to
     * register a guest.
     */
    @OnClick(R.id.login_btn_guest)
    void onGuestClick() {
        if(getActivity() == null || !(getActivity() instanceof BaseActivity)) {
            return;
        }

        toggleDoubleTapMask(true);
        // The mask is shown and not lowered here in either branch; the sign-up branch finishes
        // this activity.
        if(viewType == VIEW_TYPE_SIGN_UP) {
            Bundle extras = LoginFragment.getExtras(false, LoginFragment.VIEW_TYPE_LOGIN);
            startActivity(FragmentHostActivity.getIntent(getActivity(),
                    getString(R.string.login_title), null, true, LoginFragment.class, extras));
            getActivity().overridePendingTransition(R.anim.push_enter_right, R.anim.push_exit_right);
            getActivity().finish();
        } else {
            ((BaseActivity) getActivity()).registerGuest();
        }
    }

    @OnClick(R.id.toggle_pwd_icon)
    void onTogglePwdClick() {
        togglePwdVisibility();
    }

    /**
     * The returned callback turns a successful SDK login into a Graph "me" request. Its JSON
     * becomes a User paired with an Account holding the token and user id, which is passed to
     * loginOther.
     */
    FacebookCallback<LoginResult> getFbCallback() {
        return new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Progress is hidden, but the mask stays up until the Graph request completes or
                // fails.
                toggleProgress(false);
                final AccessToken accessToken = loginResult.getAccessToken();
                GraphRequest request = GraphRequest.newMeRequest(accessToken,
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                // No profile object means failure. The dialog shows the Graph
                                // error message when the response carries one, and a generic one
                                // otherwise.
                                if(object == null) {
                                    toggleDoubleTapMask(false);
                                    if(response != null) {
                                        FacebookRequestError error = response.getError();
                                        if (error != null) {
                                            showErrorDialog(error.getErrorMessage());
                                        } else {
                                            showErrorDialog();
                                        }
                                    } else {
                                        showErrorDialog();
                                    }
                                    return;
                                }

                                // Returning skips the generic error below. Any exception while
                                // building the account or user is logged and ends in that dialog
                                // instead.
                                try {
                                    Account account = new Account();
                                    account.Provider = Account.PROVIDER_FACEBOOK;
                                    account.AccessToken = accessToken.getToken();
                                    account.AccountId = accessToken.getUserId();

                                    User user = User.fromFb(object);
                                    loginOther(account, user);
                                    // Returning skips the generic dialog below. Any exception
                                    // while building the account or user is logged and falls
                                    // through to it.
                                    return;
                                } catch (Exception e) {
                                    PriratoApplication.logThrowable(e);
                                }

                                toggleDoubleTapMask(false);
                                toggleProgress(false);
                                showErrorDialog();
                            }
                        });
                // Limits the Graph request to these fields, which User.fromFb reads.
                Bundle parameters = new Bundle();
                parameters.putString("fields", "email,id,name,first_name,gender,last_name,link");
                request.setParameters(parameters);
                request.executeAsync();
            }

            // A cancelled login only clears the busy state and shows no dialog.
            @Override
            public void onCancel() {
                toggleDoubleTapMask(false);
                toggleProgress(false);
            }

            // SDK errors are sent to Crashlytics and then shown, with the exception message if it
            // has one and a generic text if not.
            @Override
            public void onError(FacebookException error) {
                Crashlytics.getInstance().core.logException(error);
                toggleDoubleTapMask(false);
                toggleProgress(false);
                if(!TextUtils.isEmpty(error.getMessage())) {
                    showErrorDialog(error.getMessage());
                } else {
                    showErrorDialog();
                }
            }
        };
    }

    /**
     * Checks that both fields are filled before posting. For example, with both empty the dialog
     * shows the no-email text, a newline, then the no-password text.
     */
    private void parseSignInAndPost() {
        boolean hasError = false;
        StringBuilder sb = new StringBuilder();

        if(TextUtils.isEmpty(emailView.getText())) {
            hasError = true;
            if(sb.length() > 0) {
                sb.append("\n");
            }
            sb.append(getString(R.string.err_no_email));
        }
        if(TextUtils.isEmpty(pwdView.getText())) {
            hasError = true;
            if(sb.length() > 0) {
                sb.append("\n");
            }
            sb.append(getString(R.string.err_no_password));
        }

        // Any error stops here, so no request starts and the mask stays hidden.
        if(hasError) {
            showErrorDialog(sb.toString());
            return;
        }

        hideKeyboard();
        loginStandardOauth(emailView.getText().toString(), pwdView.getText().toString());
    }

    /**
     * A field holding something that matches the email pattern sends the reset at once. Otherwise
     * a dialog, prefilled with the field text, asks for an address.
     */
    private void showForgotPasswordDialog() {
        if(getActivity() == null) {
            return;
        }

        CharSequence initialText = emailView.getText();
        if(!TextUtils.isEmpty(initialText) && Patterns.EMAIL_ADDRESS.matcher(initialText).matches()) {
            resetPassword(initialText.toString());
            return;
        }

        final EditText edittext = (EditText) getActivity().getLayoutInflater().inflate(R.layout.dialog_new_email, (ViewGroup) getActivity().getWindow().getDecorView(), false);
        edittext.setText(emailView.getText());
        edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hideKeyboard();
                dialog.dismiss();
            }
        };
        DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hideKeyboard();
                String newAddress = edittext.getText().toString();
                // A blank dialog entry sends nothing; the dialog closes either way.
                if (!TextUtils.isEmpty(newAddress))
                    resetPassword(newAddress);
                dialog.dismiss();
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.dialog_prirato)
                .setTitle(R.string.reset_password_provide_email)
                .setView(edittext)
                .setNegativeButton(R.string.btnLabelCancel, cancel)
                .setPositiveButton(R.string.btnLabelOK, ok);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Unlike the password reset, any non-empty field text is sent at once with no pattern check;
     * only an empty field opens the dialog.
     */
    private void showMagicLinkDialog() {
        if(getActivity() == null) {
            return;
        }

        CharSequence initialText = emailView.getText();
        if(!TextUtils.isEmpty(initialText)) {
            sendMagicLink(initialText.toString());
            return;
        }

        final EditText edittext = (EditText) getActivity().getLayoutInflater().inflate(R.layout.dialog_new_email, (ViewGroup) getActivity().getWindow().getDecorView(), false);
        edittext.setText(emailView.getText());

        DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hideKeyboard();
                dialog.dismiss();
            }
        };
        DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hideKeyboard();
                String newAddress = edittext.getText().toString();
                if (!TextUtils.isEmpty(newAddress))
                    sendMagicLink(newAddress);
                dialog.dismiss();
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.dialog_prirato)
                .setTitle(R.string.magic_link_provide_email)
                .setView(edittext)
                .setNegativeButton(R.string.btnLabelCancel, cancel)
                .setPositiveButton(R.string.btnLabelOK, ok);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Sends only an email inside a new User, without showing the mask or progress, so
     * onResetPassword has neither to clear.
     */
    private void resetPassword(String newAddress) {
        if(getActivity() == null) {
            return;
        }

        User user = new User();
        user.Email = newAddress;
        Intent intent = PriratoApiService.resetPasswordIntent(getActivity(), user);
        getActivity().startService(intent);
    }

    /**
     * No request flag guards this handler, so every ResetPasswordEvent delivered while registered
     * shows a dialog. Success is also shown through showErrorDialog with a success text.
     */
    @Subscribe
    public void onResetPassword(ResetPasswordEvent event) {
        if(getActivity() == null) {
            return;
        }

        if(event == null) {
            showErrorDialog();
            return;
        }
        // When handleErrorRsp returns true the handler stops at once. Otherwise the reset counts
        // as sent.
        if(handleErrorRsp(event.response)) {
            return;
        }
        showErrorDialog(getString(R.string.login_reset_password_success));
    }

    private void sendMagicLink(String newAddress) {
        if(getActivity() == null) {
            return;
        }

        Intent intent = PriratoApiService.sendMagicLinkIntent(getActivity(), newAddress);
        getActivity().startService(intent);
    }

    /**
     * Mirrors onResetPassword for magic links: no busy state to clear, and success is reported
     * through the same dialog method.
     */
    @Subscribe
    public void onSendMagicLink(SendMagicLinkEvent event) {
        if(getActivity() == null) {
            return;
        }

        if(event == null) {
            showErrorDialog();
            return;
        }
        if(handleErrorRsp(event.response)) {
            return;
        }
        showErrorDialog(getString(R.string.login_send_magic_link_success));
    }

    /**
     * Used by the Facebook callback and by onRegisterUser for users with a linked account. Its
     * reply goes to onLoginOtherOauth.
     */
    private void loginOther(Account account, User user) {
        if(getActivity() == null) {
            return;
        }

        toggleDoubleTapMask(true);
        toggleProgress(true);
        Intent intent = PriratoApiService.loginOtherOauthIntent(getActivity(), account, user);
        getActivity().startService(intent);
    }

    /**
     * Handles the provider login reply in this order: a body means logged in, a 404 on the first
     * try registers, then the server message, then a generic dialog.
     */
    @Subscribe
    public void onLoginOtherOauth(LoginUserOtherEvent event) {
        if(getActivity() == null) {
            return;
        }

        if(event == null || event.response == null) {
            toggleDoubleTapMask(false);
            toggleProgress(false);
            showErrorDialog();
            return;
        }

        // A non-null body counts as success whatever the status code, so it is checked before any
        // error handling.
        if(event.response.returnValue != null) {
            datastore.setAuthInfo(event.response.returnValue);
            getUser();
            return;
        }

        // The account is appended to the event's user so that onRegisterUser sees a non-empty
        // Accounts list and logs in through loginOther again. A second 404 falls through to the
        // error dialogs.
        if(event.response.httpStatusCode == 404 && doFbRegister) {
            doFbRegister = false;

            User user = event.user;
            user.Accounts.add(event.account);
            registerUser(user);
            return;
        }

        if(!TextUtils.isEmpty(event.response.errorMessage)) {
            toggleDoubleTapMask(false);
            toggleProgress(false);
            showErrorDialog(event.response.errorMessage);
            return;
        }

        toggleDoubleTapMask(false);
        toggleProgress(false);
        showErrorDialog();
    }

    /**
     * Forwards every activity result to the Facebook manager, which ignores results that are not
     * its own. It is null only before the view has been created.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (fbCallbackManager != null) {
            fbCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Pairs with onResume: replies that arrive while paused are not delivered to these handlers.
     */
    @Override
    public void onPause() {
        super.onPause();
        PriratoBusProvider.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        PriratoBusProvider.getInstance().register(this);
    }


}
