/*
 * Shows the main screen: a tabbed ViewPager of contest and practice lists plus an ad banner, and
 * on each resume it sends any PayPal transaction stored locally for the current user. onCreateView
 * binds the views and builds the pager. onResume registers with the Otto bus, restores the saved
 * tab, and starts the save-transaction and get-ad service requests, whose results arrive through
 * the two @Subscribe handlers. onPause unregisters and stores the tab index. A stored transaction
 * is cleared only on success or an HTTP 403, so any other failure leads to it being sent again on
 * the next resume.
 */
package com.prirato.baseball.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.prirato.baseball.R;
import com.prirato.baseball.api.PriratoApiService;
import com.prirato.baseball.app.PriratoApplication;
import com.prirato.baseball.model.PriratoPayPalTransaction;
import com.prirato.baseball.model.Transaction;
import com.prirato.baseball.model.User;
import com.prirato.baseball.otto.PriratoBusProvider;
import com.prirato.baseball.otto.event.GetAdEvent;
import com.prirato.baseball.otto.event.SaveTransactionEvent;
import com.prirato.baseball.otto.response.OttoResponse;
import com.prirato.baseball.widget.AdView;
import com.squareup.otto.Subscribe;

public class MainFragment extends BaseFragment {

  @BindView(R.id.tabs)
  TabLayout tabs;

  @BindView(R.id.view_pager)
  ViewPager viewPager;

  @BindView(R.id.main_ad_view)
  AdView adView;

  MainPagerAdapter pagerAdapter;

  int currentTab;

  /**
   * Creates pages lazily and caches each live fragment in pageRefMap by position, so getFragment
   * can return the fragment currently shown there; the page count comes from the title array, not
   * from the three known indexes.
   */
  class MainPagerAdapter extends FragmentStatePagerAdapter {

    public static final int JOIN_CONTESTS_INDEX = 0;
    public static final int MY_CONTESTS_INDEX = 1;
    public static final int PRACTICE_INDEX = 2;

    Context context;
    String[] titles;
    SparseArray<Fragment> pageRefMap;

    public MainPagerAdapter(FragmentManager fm, Context context) {
      super(fm);
      this.context = context;
      titles = context.getResources().getStringArray(R.array.main_fragment_tab_titles);
      pageRefMap = new SparseArray<>();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      // Dropping the cache entry makes getItem build a fresh fragment when the page returns,
      // instead of handing back one the state adapter has already destroyed.
      pageRefMap.remove(position);
      super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
      return titles.length;
    }

    /**
     * Returns null for any position whose page is not currently instantiated.
     */
    public Fragment getFragment(int position) {
      return pageRefMap.get(position, null);
    }

    @Override
    public Fragment getItem(int position) {

      // The cache check keeps one instance per position for as long as that page lives.
      if (pageRefMap.get(position, null) == null) {

        switch (position) {

          case JOIN_CONTESTS_INDEX: {
            pageRefMap.put(position, new OpenChallengesFragment());
            break;
          }

          case MY_CONTESTS_INDEX: {
            pageRefMap.put(position, new ChallengeListFragment());
            break;
          }

          case PRACTICE_INDEX: {
            pageRefMap.put(position, new PracticeListFragment());
            break;
          }

          // Any title beyond the third, for example a fourth entry at index 3, gets a
          // PlaceholderFragment.
          default: {
            pageRefMap.put(position, new PlaceholderFragment());
            break;
          }
        }
      }

      return pageRefMap.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return titles[position];
    }
  }

  /**
   * Replays a PayPal transaction left in the datastore for the current user by building a
   * Transaction and starting the save service; the outcome comes back through
   * onSaveTransactionEvent. Does nothing when detached, when no user is signed in, or when nothing
   * is stored.
   */
  private void doOutstandingPayPalTransactions() {

    if (getActivity() == null) {
      return;
    }

    User user = getBaseActivity().getCurrentUser();
    if (user == null) {
      return;
    }

    PriratoPayPalTransaction payPalTransaction = datastore.getPayPalTransaction(user.UserId);
    if (payPalTransaction == null) {
      return;
    }

    Transaction transaction = new Transaction();
    transaction.UserId = getBaseActivity().getCurrentUser().UserId;
    transaction.TransactionType = payPalTransaction.transactionType;

    // Withdrawals and entry fees are sent as negative amounts.
    if ((Transaction.TRANSACTION_TYPE_WITHDRAWAL == payPalTransaction.transactionType ||
        Transaction.TRANSACTION_TYPE_ENTRY_FEE == payPalTransaction.transactionType) &&
        payPalTransaction.amount > 0) {

      // For example, a stored withdrawal of 25 becomes -25; an amount already negative or zero, or
      // any other transaction type, passes through unchanged.
      payPalTransaction.amount *= -1;
    }

    transaction.Amount = payPalTransaction.amount;

    // TransactionKey is left unset when the stored id is null or empty.
    if (!TextUtils.isEmpty(payPalTransaction.id)) {
      transaction.TransactionKey = payPalTransaction.id;
    }

    Intent intent = PriratoApiService.saveTransactionIntent(getActivity(), transaction);
    getActivity().startService(intent);
  }

  /**
   * Requests a new ad, passing the id of the ad now shown, or null when the ad view is not bound;
   * the intent is built but only started while the app is in the foreground.
   */
  private void getAd() {

    if (getActivity() == null) {
      return;
    }

    Integer adId = null;
    if (adView != null) {
      adId = adView.getCurrentAdId();
    }

    Intent intent = PriratoApiService.getAdIntent(getActivity(), null, adId);
    if (PriratoApplication.getAppInForeground()) {
      getActivity().startService(intent);
    }
  }

  /**
   * Must run after Butterknife binding, since it uses viewPager and tabs; returns early when
   * detached.
   */
  private void setupViewPager() {

    if (getActivity() == null) {
      return;
    }

    pagerAdapter = new MainPagerAdapter(getChildFragmentManager(), getActivity());
    viewPager.setAdapter(pagerAdapter);

    // setupWithViewPager creates one tab per page title, which the styling loop below relies on.
    tabs.setupWithViewPager(viewPager);

    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position) {
        // Tracked here and written to the datastore in onPause, so the selected tab is restored in
        // onResume.
        currentTab = position;
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
    });

    Typeface avenirBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Avenir-Bold.ttf");

    // Apply the font and size to every tab's title view.
    ViewGroup tabStrip = (ViewGroup)tabs.getChildAt(0);
    // Assumes the TabLayout's first child is a strip holding one ViewGroup per tab; the size is
    // set in pixels because getDimensionPixelSize has already converted the dimension.
    int tabCount = tabStrip.getChildCount();
    for(int i = 0; i < tabCount; i++) {
      ViewGroup tabView = (ViewGroup) tabStrip.getChildAt(i);
      int tabViewChildCount = tabView.getChildCount();
      for(int j = 0; j < tabViewChildCount; j++) {
        View tabViewChild = tabView.getChildAt(j);
        if(tabViewChild instanceof TextView) {
          TextView textView = (TextView) tabViewChild;
          textView.setTypeface(avenirBold);
          textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_small));
        }
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    // Binding must come before setupViewPager, which reads the bound tabs and viewPager.
    View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_main, container, false);
    unbinder = ButterKnife.bind(this, v);

    setupViewPager();
    return v;
  }

  @Subscribe
  public void onGetAd(GetAdEvent event) {

    if (getActivity() == null) {
      return;
    }

    // An empty or incomplete response leaves the current ad unchanged.
    if (event == null || event.response == null || event.response.returnValue == null) {
      return;
    }

    if (adView == null) {
      return;
    }

    adView.setAd(event.response.returnValue);
  }

  @Override
  public void onPause() {
    super.onPause();

    logScreenEnd();
    // After unregistering, bus events posted while paused are not delivered to this fragment.
    PriratoBusProvider.getInstance().unregister(this);
    datastore.setMainTabIndex(currentTab);
  }

  @Override
  public void onResume() {
    super.onResume();

    // Registering before the service requests below lets their response events reach onGetAd and
    // onSaveTransactionEvent.
    PriratoBusProvider.getInstance().register(this);

    currentTab = datastore.getMainTabIndex();
    viewPager.setCurrentItem(currentTab);

    doOutstandingPayPalTransactions();
    getAd();

    logScreenStart(R.string.ga_screen_home);
  }

  @Subscribe
  public void onSaveTransactionEvent(SaveTransactionEvent event) {

    if (getActivity() == null) {
      return;
    }

    // A missing response is logged and reported with an error dialog, but the stored transaction
    // is kept, so it is sent again on the next resume.
    if (event == null || event.response == null) {
      Crashlytics.log(String.format("Unable to process PayPal transaction UserId [%s]", getBaseActivity().getCurrentUser().UserId));
      showErrorDialog();
      return;
    }

    // Other errors are only logged, with no dialog; the transaction stays stored for a retry
    // unless the server answered 403.
    if (event.response.error != OttoResponse.ERROR_NONE) {

      if (event.response.httpStatusCode == 403) {
        // Clear the local, we won't be able to process it.
        datastore.clearPayPalTransaction(getBaseActivity().getCurrentUser().UserId);
      }

      Crashlytics.log(String.format("Unable to process PayPal transaction UserId [%s]", getBaseActivity().getCurrentUser().UserId));
      return;
    }

    // Remove the local data as transaction is complete.
    datastore.clearPayPalTransaction(getBaseActivity().getCurrentUser().UserId);

    // The returned transaction carries the server's Balance and WithdrawBalance, which are copied
    // into the stored user below.
    Transaction transaction = event.response.returnValue;

    // Update the local balance too.
    User localUser = datastore.getPriratoUser();

    localUser.Balance = transaction.Balance;
    localUser.WithdrawBalance = transaction.WithdrawBalance;
    datastore.setPriratoUser(localUser);

  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

}
