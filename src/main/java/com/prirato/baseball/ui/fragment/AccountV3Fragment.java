/*
 * Shows the user's account screen: balance, profile header, a stats/bio tab pager and buttons that
 * open deposit, withdrawal, transaction history, the policy links and an email-confirmation
 * dialog. The user starts as the cached copy from datastore in onCreate. Each onResume registers
 * on the event bus and asks the API service for a fresh user, and onGetUser stores the result and
 * repaints the balance and header. Sending a confirmation email follows the same route: a service
 * intent goes out and a SendConfirmEmailEvent comes back. Views are bound and the pager is built
 * in onCreateView, with the selected tab kept in currentTab across view rebuilds.
 */
package com.prirato.baseball.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prirato.baseball.R;
import com.prirato.baseball.api.PriratoApiService;
import com.prirato.baseball.model.User;
import com.prirato.baseball.otto.PriratoBusProvider;
import com.prirato.baseball.otto.event.GetUserEvent;
import com.prirato.baseball.otto.event.SendConfirmEmailEvent;
import com.prirato.baseball.otto.response.OttoResponse;
import com.prirato.baseball.ui.activity.FragmentHostActivity;
import com.prirato.baseball.util.AnalyticsUtils;
import com.prirato.baseball.util.DialogUtils;
import com.prirato.baseball.widget.CircleImageView;
import com.koushikdutta.ion.Ion;
import com.squareup.otto.Subscribe;

import java.text.DecimalFormat;

public class AccountV3Fragment extends BaseFragment {
    @BindView(R.id.account_account_balance_container)
    LinearLayout accountBalanceContainer;
    @BindView(R.id.account_account_balance)
    TextView accountBalance;
    @BindView(R.id.account_balance_explain)
    TextView accountBalanceExplain;

    @BindView(R.id.account_header)
    FrameLayout header;
    @BindView(R.id.account_header_bg)
    ImageView headerBg;
    @BindView(R.id.account_header_player_icon)
    CircleImageView headerPlayerIcon;
    @BindView(R.id.account_header_teamname)
    TextView headerTeamName;
    @BindView(R.id.account_header_fullname)
    TextView headerFullName;

    @BindView(R.id.tabs)
    TabLayout tabs;
    @BindView(R.id.view_pager)
    ViewPager viewPager;

    @BindView(R.id.confirm_email_btn)
    TextView btnConfirmEmail;

    @BindView(R.id.account_privacy_policy)
    TextView privacyView;
    @BindView(R.id.account_terms_of_service)
    TextView termsView;

    /**
     * Looked up in the host activity, not in this fragment's layout.
     */
    Toolbar toolbar;

    AccountPagerAdapter pagerAdapter;
    /**
     * Index of the selected pager page. It is set in onCreate and by onPageSelected, and
     * setupViewPager reapplies it so a rebuilt view opens on the same tab.
     */
    int currentTab;
    /**
     * Last known user; onGetUser replaces it only on a successful response, so otherwise the
     * datastore copy from onCreate stays.
     */
    User accountUser;

    /**
     * The result comes back as a GetUserEvent on the bus, and onGetUser receives it only while the
     * fragment is registered, between onResume and onPause.
     */
    private void getUser() {
        if (getActivity() == null) return;
        Intent service = PriratoApiService.getUserIntent(getActivity());
        getActivity().startService(service);
    }

    /**
     * Opens the given string as a URI in whichever app handles ACTION_VIEW for it.
     */
    private void gotoUri(String endpoint) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(endpoint));
        startActivity(intent);
    }
    
    private void populateAccountBalances() {
        // Without the transactions flag the whole balance block is hidden.
        if (accountUser.IsTransactions) {
            // The pattern groups thousands and shows at most two decimals with no trailing zeros:
            // 1234.5 gives "$1,234.5" and 1000 gives "$1,000".
            DecimalFormat formatter = new DecimalFormat("#,###.##");
            accountBalanceContainer.setVisibility(View.VISIBLE);
            accountBalance.setText(String.format("$%s", formatter.format(accountUser.Balance)));

            // The explanation appears only when the two balances differ; for example, Balance 150
            // and WithdrawBalance 100 give an extra amount of "50".
            if (accountUser.WithdrawBalance != accountUser.Balance) {
                accountBalanceExplain.setVisibility(View.VISIBLE);

                double extraBalance = accountUser.Balance - accountUser.WithdrawBalance;
                accountBalanceExplain.setText(getString(R.string.settings_label_extra_balance, formatter.format(extraBalance)));
            }
            else {
                // Hidden explicitly so that a later refresh with matching balances clears an
                // explanation shown earlier.
                accountBalanceExplain.setVisibility(View.GONE);
            }

        } else {
            accountBalanceContainer.setVisibility(View.GONE);
        }

    }

    private void populateAccountHeader() {
        // The "[0]" token in the picture URL is replaced with the img140 string resource before
        // loading.
        String playerIcon = accountUser.ProfilePic
                .replace("[0]", getString(R.string.img140));

        // Ion loads into the circular view asynchronously and shows no_pic both while loading and
        // when the load fails.
        Ion.with(headerPlayerIcon)
                .placeholder(R.drawable.no_pic)
                .error(R.drawable.no_pic)
                .load(playerIcon);

        headerTeamName.setText(accountUser.TeamName);
        headerFullName.setText(accountUser.getFullName() != null ? accountUser.getFullName() : "");

        // The confirm-email button shows only for the pending status and is hidden for every other
        // status.
        if (accountUser.UserStatus == User.USER_STATUS_PENDING) {
            btnConfirmEmail.setVisibility(View.VISIBLE);

        } else btnConfirmEmail.setVisibility(View.GONE);
    }

    /**
     * The address comes from the email dialog callback, and the outcome arrives later as a
     * SendConfirmEmailEvent.
     */
    private void sendConfirmEmail(String email) {
        if (getActivity() == null) return;
        Intent service = PriratoApiService.sendConfirmEmailIntent(getActivity(), email);
        getActivity().startService(service);
    }

    private void setupViewPager() {
        if (getActivity() == null) return;

        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        pagerAdapter = new AccountPagerAdapter(getChildFragmentManager(), getActivity());
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager builds the tabs from the adapter's page titles, so it must come after
        // setAdapter.
        tabs.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentTab = position;
                // Only the two known tabs are logged to analytics; other positions record nothing.
                switch (position) {
                    case AccountPagerAdapter.STATS_INDEX:
                        AnalyticsUtils.logEvent(getActivity(), R.string.ga_action_touch, R.string.ga_category_show_stats);
                        break;
                    case AccountPagerAdapter.BIO_INDEX:
                        AnalyticsUtils.logEvent(getActivity(), R.string.ga_action_touch, R.string.ga_category_show_bio);
                        break;
                    default:
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Restores the remembered tab after the tabs are linked to the pager.
        viewPager.setCurrentItem(currentTab);

        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Avenir-Bold.ttf");
        // Tab views are reached through the TabLayout's first child, which is cast as holding one
        // ViewGroup per tab; each TextView inside gets the bold asset font.
        ViewGroup vg = (ViewGroup)tabs.getChildAt(0);
        for (int i = 0; i < vg.getChildCount(); i++) {
            ViewGroup vgTab = (ViewGroup)vg.getChildAt(i);
            int tabChildCount = vgTab.getChildCount();
            for (int j = 0; j < tabChildCount; j++) {
                View tabViewChild = vgTab.getChildAt(j);
                if (tabViewChild instanceof TextView) {
                    TextView tv = (TextView) tabViewChild;
                    tv.setTypeface(typeface);
                    // getDimensionPixelSize already returns pixels, so the PX unit keeps the size
                    // from being scaled a second time.
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_small));
                }
            }
        }

    }

    /**
     * Adding credit needs a confirmed email. Any other status gets an error dialog and opens nothing.
     */
    @OnClick(R.id.account_add_btn)
    void onAddCreditClicked() {
        if (getActivity() == null) return;

        if (accountUser.UserStatus != User.USER_STATUS_CONFIRMED) {
            showErrorDialog(getString(R.string.err_not_confirmed_to_add));
            return;
        }

        AnalyticsUtils.logEvent(getActivity(), R.string.ga_action_touch, R.string.ga_category_open_deposit);
        Bundle extras = DepositFragment.getExtras(null);
        startActivity(FragmentHostActivity.getIntent(getActivity(),
                getString(R.string.deposit_title),
                DepositFragment.class,
                extras
        ));
        // Called right after startActivity so that it replaces the default transition for that
        // launch.
        getActivity().overridePendingTransition(R.anim.push_enter_right, R.anim.push_exit_right);
    }

    @OnClick(R.id.confirm_email_btn)
    void onConfirmEmailClicked() {
        if (getActivity() == null) return;

        // The dialog opens with the account email, and whatever address the user confirms is sent
        // to the service.
        DialogUtils.showEmailDialog(getActivity(), accountUser.Email, new DialogUtils.IEmailConfirm() {
            @Override
            public void onEmailConfirm(String email) {
                sendConfirmEmail(email);
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate injects datastore, so this read has to come after it.
        accountUser = datastore.getPriratoUser();
        currentTab = AccountPagerAdapter.STATS_INDEX;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with the activity's inflater and not attached. The bound fields stay valid
        // until BaseFragment.onDestroyView calls unbinder.unbind().
        View root = getActivity().getLayoutInflater().inflate(R.layout.fragment_account, container, false);
        unbinder = ButterKnife.bind(this, root);
        toolbar = getActivity().findViewById(R.id.toolbar);

        // Shown by default until populateAccountBalances decides from the user's transaction flag.
        accountBalanceContainer.setVisibility(View.VISIBLE);
        toggleProgress(false);

        // Needs the bound tabs and viewPager, so it runs after ButterKnife.bind.
        setupViewPager();

        // OR-ing keeps the view's existing paint flags and adds underlining.
        privacyView.setPaintFlags(privacyView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        termsView.setPaintFlags(termsView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        return root;
    }

    @Subscribe
    public void onGetUser(GetUserEvent event) {
        if (getActivity() == null) return;

        // On a failed or empty response the cached accountUser is kept, and the screen is still
        // repainted from it below.
        if (event == null || event.response == null ||
                event.response.error != OttoResponse.ERROR_NONE || event.response.returnValue == null) {
            // failed
        }
        else {
            // Also saved to datastore, so the next onCreate starts from this copy.
            datastore.setPriratoUser(event.response.returnValue);
            accountUser = event.response.returnValue;
        }

        populateAccountBalances();
        populateAccountHeader();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the register call in onResume; bus events posted while paused are not
        // delivered to this fragment.
        PriratoBusProvider.getInstance().unregister(this);
        // Undoes the 0.0 value set in onResume and leaves the toolbar at 1.0 for the next screen.
        updateToolbarTransparency(1.0f);
    }

    @OnClick(R.id.account_privacy_policy)
    void onPrivacyClicked() {
        if (getActivity() == null) return;
        gotoUri(getString(R.string.linkPrivacy));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers before getUser so that this fragment is already a subscriber when the
        // GetUserEvent is posted.
        PriratoBusProvider.getInstance().register(this);

        updateToolbarTransparency(0.0f);

        getUser();
    }

    @Subscribe
    public void onSendConfirmEmail(SendConfirmEmailEvent event) {
        if (getActivity() == null) return;

        // A null event gets the generic error dialog.
        if (event == null) {
            showErrorDialog();
            return;
        }

        // handleErrorRsp returns true when it handled an error or when there is no BaseActivity,
        // and in that case nothing more is shown.
        if (handleErrorRsp(event.response)) return;

        // The success notice reuses the error dialog to display its message.
        showErrorDialog("You will receive an email from InGame soon.  Please follow the instructions to confirm your email address.");
    }

    @OnClick(R.id.account_terms_of_service)
    void onTermsOfServiceClicked() {
        if (getActivity() == null) return;
        gotoUri(getString(R.string.linkTOS));
    }

    @OnClick(R.id.account_btn_trans_history)
    void onTransactionHistoryClicked() {
        if (getActivity() == null) return;

        AnalyticsUtils.logEvent(getActivity(), R.string.ga_action_touch, R.string.ga_category_open_transactions);
        // Transactions open with no extras; the host activity shows TransactionsFragment under the
        // transactions title.
        startActivity(FragmentHostActivity.getIntent(getActivity(),
                getString(R.string.transactions_title),
                TransactionsFragment.class,
                null
        ));
        getActivity().overridePendingTransition(R.anim.push_enter_right, R.anim.push_exit_right);
    }

    /**
     * Same confirmed-status rule as adding credit.
     */
    @OnClick(R.id.account_withdrawal_btn)
    void onWithdrawalClicked() {
        if (getActivity() == null) return;

        if (accountUser.UserStatus != User.USER_STATUS_CONFIRMED) {
            showErrorDialog(getString(R.string.err_not_confirmed_to_withdraw));
            return;
        }

        AnalyticsUtils.logEvent(getActivity(), R.string.ga_action_touch, R.string.ga_category_open_withdrawal);
        startActivity(FragmentHostActivity.getIntent(getActivity(),
                getString(R.string.withdraw_title),
                WithdrawFragment.class,
                null
        ));
        getActivity().overridePendingTransition(R.anim.push_enter_right, R.anim.push_exit_right);
    }

    /**
     * Creates the page fragments by position and keeps a map of the live ones, so getFragment can
     * return a page while it exists.
     */
    class AccountPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Positions follow the order of the account_fragment_tab_title array, whose length also
         * sets the page count.
         */
        public static final int STATS_INDEX = 0;
        public static final int BIO_INDEX = 1;

        Context context;
        String[] titles;
        /**
         * Holds only the pages that currently exist; destroyItem removes entries.
         */
        SparseArray<Fragment> pageRefMap;

        public AccountPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
            titles = context.getResources().getStringArray(R.array.account_fragment_tab_title);
            pageRefMap = new SparseArray<>();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Dropping the entry makes the next getItem for this position build a new fragment
            // instead of returning a destroyed one.
            pageRefMap.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        public Fragment getFragment(int position) {
            // Returns null when the page at that position does not currently exist.
            return pageRefMap.get(position, null);
        }

        @Override
        public Fragment getItem(int position) {
            // Reuses an existing page. Positions past BIO_INDEX get a PlaceholderFragment.
            if (pageRefMap.get(position, null) == null) {
                switch (position) {
                    case STATS_INDEX:
                        pageRefMap.put(position, new AccountStatsFragment());
                        break;
                    case BIO_INDEX:
                        pageRefMap.put(position, new AccountBioShowFragment());
                        break;
                    default:
                        pageRefMap.put(position, new PlaceholderFragment());
                }
            }

            return pageRefMap.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
