/*
 * Shows the user's transactions in a pull-to-refresh list, or an empty-state text when there are
 * none. On each resume the fragment registers on the Otto bus and starts the API service to fetch
 * transactions. A pull-to-refresh starts the same fetch. The reply arrives as a
 * GetTransactionsEvent in onGetTransactions, which stops both spinners, sends errors to the base
 * class's dialogs, and otherwise passes the list to the adapter. The fragment unregisters on
 * pause, so replies posted while it is paused are not delivered to it.
 */
package com.prirato.baseball.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prirato.baseball.R;
import com.prirato.baseball.api.PriratoApiService;
import com.prirato.baseball.model.Transaction;
import com.prirato.baseball.otto.PriratoBusProvider;
import com.prirato.baseball.otto.event.GetTransactionsEvent;
import com.prirato.baseball.ui.adapter.TransactionsRecyclerAdapter;
import com.prirato.baseball.widget.StickyRecyclerHeadersDecoration;
import com.squareup.otto.Subscribe;

import java.util.List;

public class TransactionsFragment extends BaseFragment {

  @BindView(R.id.transactions_swipe_refresh)
  SwipeRefreshLayout swipeRefresh;
  @BindView(R.id.transactions_recyclerview)
  RecyclerView recyclerView;
  @BindView(R.id.transactions_empty)
  TextView emptyView;

  LinearLayoutManager layoutManager;
  TransactionsRecyclerAdapter recyclerAdapter;

  // region Private Methods

  private void getTransactions() {

    // getActivity is null once the fragment is detached, and the service needs that Context, so
    // the fetch is skipped.
    if (this.getActivity() == null) {
      return;
    }

    Intent getTransactionsIntent = PriratoApiService.getTransactionsIntent(this.getActivity());
    this.getActivity().startService(getTransactionsIntent);
  }

  private void populateList(List<Transaction> transactionList) {

    // Both null and empty lists show only the empty text. The adapter is not touched in that case
    // and keeps whatever list it last held.
    if (transactionList == null || transactionList.isEmpty()) { // Empty list

      emptyView.setVisibility(View.VISIBLE);
      swipeRefresh.setVisibility(View.GONE);
      return;
    }

    // Both visibilities are reset here because an earlier empty result may have hidden the list.
    emptyView.setVisibility(View.GONE);
    swipeRefresh.setVisibility(View.VISIBLE);

    recyclerAdapter.setTransactionList(transactionList);
  }

  // endregion

  // region Overridden Methods: android.support.v4.app.Fragment

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    super.onCreateView(inflater, container, savedInstanceState);

    // Create the view
    View fragmentView = this.getActivity().getLayoutInflater().inflate(R.layout.fragment_transactions, container, false);
    unbinder = ButterKnife.bind(this, fragmentView);

    swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

      @Override
      public void onRefresh() {
        getTransactions();
      }
    });
    swipeRefresh.setColorSchemeResources(R.color.swipe_color_one, R.color.swipe_color_two, R.color.swipe_color_three, R.color.swipe_color_four);

    layoutManager = new LinearLayoutManager(this.getActivity());

    recyclerAdapter = new TransactionsRecyclerAdapter();
    // Tells RecyclerView that adapter changes never resize the RecyclerView itself, which lets it
    // skip a relayout of its own size.
    recyclerView.setHasFixedSize(true);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(recyclerAdapter);
    // The decoration draws sticky headers from data that the same adapter instance supplies.
    recyclerView.addItemDecoration(new StickyRecyclerHeadersDecoration(recyclerAdapter));

    return fragmentView;
  }

  // endregion

  @Subscribe
  public void onGetTransactions(GetTransactionsEvent event) {

    // The reply can arrive after the fragment has lost its activity, and then no view is updated.
    if (this.getActivity() == null) {
      return;
    }

    // Both spinners are stopped before any outcome is checked, so success, a null event and an
    // error response all clear them.
    swipeRefresh.setRefreshing(false);
    toggleProgress(false);

    // A null event shows the generic error dialog. Otherwise handleErrorRsp returns true when it
    // has dealt with an error response, and the list is then left unchanged.
    if (event == null) {

      showErrorDialog();
      return;
    }
    else if (super.handleErrorRsp(event.response)) {

      return;
    }

    populateList(event.response.returnValue);
  }

  // region Overridden Methods: com.prirato.baseball.ui.fragment.BaseFragment

  @Override
  public void onPause() {

    super.onPause();

    // Unregister the Otto event bus
    PriratoBusProvider.getInstance().unregister(this);
  }

  @Override
  public void onResume() {

    super.onResume();

    // Setup the Otto event bus
    PriratoBusProvider.getInstance().register(this);

    // Registering comes first so the reply to this fetch is received. Fetching on every resume
    // refreshes the list whenever the fragment returns to the foreground.
    getTransactions();
  }

  // endregion
}
