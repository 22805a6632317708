/*
 * Lets the user withdraw part of a stored balance. The amount field is reformatted on focus
 * changes, and a Go key or the button runs parseFormAndSubmit, which checks the amount against the
 * withdrawable balance and a minimum. saveTransaction then logs analytics and starts a service
 * with a negated withdrawal. The result returns as a SaveTransactionEvent, which updates and saves
 * the user's balances and closes the screen. withdrawalInProgress blocks a second submission until
 * validation fails, the amount is zero or a result event arrives.
 */
package com.prirato.baseball.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prirato.baseball.R;
import com.prirato.baseball.api.PriratoApiService;
import com.prirato.baseball.app.PriratoApplication;
import com.prirato.baseball.model.PriratoPayPalTransaction;
import com.prirato.baseball.model.Transaction;
import com.prirato.baseball.model.User;
import com.prirato.baseball.otto.PriratoBusProvider;
import com.prirato.baseball.otto.event.SaveTransactionEvent;
import com.prirato.baseball.util.AnalyticsUtils;
import com.squareup.otto.Subscribe;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Withdrawal screen. It reads the user from the datastore in onCreate and sends a withdrawal
 * transaction through PriratoApiService. It then reacts to SaveTransactionEvent on the bus while
 * resumed.
 */
public class WithdrawFragment extends BaseFragment {

  /**
   * Loaded in onCreate and updated in place when a save result arrives. The display, validation
   * and save steps all read it, so it has to be set before onCreateView runs.
   */
  User accountUser;
  /**
   * Grouping pattern with up to two decimals: format(1234.5) gives "1,234.5" and format(10) gives
   * "10". parse accepts grouped input such as "1,234.5" but not a leading dollar sign.
   */
  NumberFormat decimalFormat = new DecimalFormat("#,###.##");

  @BindView(R.id.withdraw_amount) EditText amountView;
  @BindView(R.id.withdraw_balance) TextView balanceView;
  @BindView(R.id.withdraw_btn) FrameLayout btnWithdraw;

  private boolean withdrawalInProgress = false;

  private void parseFormAndSubmit() {
    if (getActivity() == null) {
      return;
    }
    // Repeated Go presses or button taps while a save is outstanding stop here.
    if (withdrawalInProgress) {
      return;
    }
    withdrawalInProgress = true;
    StringBuilder validation = new StringBuilder();
    double amountVal = 0.0d;
    // The text is stripped of "$" before parsing, so "$1,250.50" becomes 1250.5. Empty or
    // unparseable text leaves amountVal at 0.
    if (!TextUtils.isEmpty(amountView.getText().toString())) {
      try {
        String amount = amountView.getText().toString().replace("$", "");
        amountVal = decimalFormat.parse(amount).doubleValue();
      }
      catch (Exception ex) {
        // unparseable amount is treated as 0
      }
    }
    // Each failing check appends its message after a newline, so one dialog can show several
    // problems. With a WithdrawBalance of 50, an entry of 60 fails here.
    if (amountVal > accountUser.WithdrawBalance) {
      if (validation.length() > 0) {
        validation.append("\n");
      }
      validation.append(getString(R.string.err_withdraw_too_large));
    }
    // A zero amount skips the minimum check so that it can reach the close-without-saving path
    // below.
    if (amountVal != 0.0f && amountVal < Transaction.MIN_WITHDRAWAL_AMOUNT) {
      if (validation.length() > 0) {
        validation.append("\n");
      }
      validation.append(getString(R.string.prirato_credit_withdrawal_min_amount, Transaction.MIN_WITHDRAWAL_AMOUNT));
    }
    // Each exit that does not start a save resets the in-progress flag; otherwise only
    // onSaveTransactionEvent would clear it.
    if (validation.length() > 0) {
      withdrawalInProgress = false;
      showErrorDialog(validation.toString());
      // show validation error
    }
    else {
      // A zero amount, which includes blank or unparseable input, closes the activity without
      // sending anything.
      if (amountVal == 0.0f) {
        withdrawalInProgress = false;
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.pop_enter_right, R.anim.pop_exit_right);
      }
      else {
        // With a null key, no PayPal record is cached.
        saveTransaction(Transaction.TRANSACTION_TYPE_WITHDRAWAL, amountVal, null);
      }
    }
  }

  private void populateView() {
    // WithdrawBalance, not Balance, is the figure shown and the limit checked in
    // parseFormAndSubmit; 1234.5 displays as "$1,234.5".
    balanceView.setText(String.format("$%s", decimalFormat.format(accountUser.WithdrawBalance)));
    // The focus listener clears this "$0" to empty when the field gains focus.
    amountView.setText("$0");
  }

  /**
   * Logs the attempt to three analytics sinks, then starts the save service. The amount arrives
   * positive, and withdrawals and entry fees are negated before storing.
   */
  private void saveTransaction(int transactionType, double amount, String transactionKey) {
    if (getActivity() == null) {
      return;
    }
    // Projected balance used for analytics only, computed from Balance and the still positive
    // amount: 100 minus 20 gives 80.
    double balance = accountUser.Balance - amount;
    // log analytics for this attempt
    AnalyticsUtils.logEvent(
        getActivity(),
        R.string.ga_action_touch,
        R.string.ga_category_submit_withdraw,
        Integer.toString(accountUser.UserId),
        Double.toString(amount)
    );
    // log event to Localytics
    AnalyticsUtils.logLocalyticsEvent(
        getActivity(),
        R.string.ga_category_submit_withdraw,
        null,
        null,
        amount,
        balance,
        null,
        null,
        null,
        accountUser.UserId
    );
    // log event to Branch
    AnalyticsUtils.logBranchEvent(
        getActivity(),
        R.string.ga_category_submit_withdraw,
        null,
        null,
        amount,
        balance,
        null,
        null,
        null,
        accountUser.UserId
    );
    Transaction transaction = new Transaction();
    transaction.UserId = accountUser.UserId;
    transaction.TransactionType = transactionType;

    // withdrawals and entry fees are stored as negative amounts
    if ((Transaction.TRANSACTION_TYPE_WITHDRAWAL == transactionType || Transaction.TRANSACTION_TYPE_ENTRY_FEE == transactionType) && (amount > 0d)) {
      amount *= -1d;
    }
    transaction.Amount = amount;
    // only save the txn key if the caller passes one
    if (!TextUtils.isEmpty(transactionKey)) {
      transaction.TransactionKey = transactionKey;
      // The cached record holds the signed amount and is cleared in onSaveTransactionEvent once
      // the server answers.
      PriratoPayPalTransaction cachedTx = new PriratoPayPalTransaction(transactionType, amount, transactionKey);
      datastore.setPayPalTransaction(accountUser.UserId, cachedTx);
    }
    // The service performs the request, and its answer arrives later as a SaveTransactionEvent
    // rather than as a return value here.
    Intent intent = PriratoApiService.saveTransactionIntent(getActivity(), transaction);
    getActivity().startService(intent);
  }

  private void setOnClickListeners() {
    // Gaining focus strips "$" and a lone "0" so the user types a bare number. Losing focus
    // reformats the text, so "1250.5" becomes "$1,250.5", and text that cannot be parsed becomes
    // blank.
    amountView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // strip the $ and strip 0
        if(getActivity() == null) {
          return;
        }
        // Unbinding nulls amountView while this listener stays attached to the view, so the field
        // is checked before use.
        if (amountView == null) {
          return;
        }
        try {
          if (hasFocus) {
            String currentText = amountView.getText().toString().replace("$", "");
            if (currentText.equals("0")) {
              currentText = "";
            }
            amountView.setText(currentText);
          }
          else {
            // on loss of focus, format as currency
            String amount = amountView.getText().toString();
            if (!TextUtils.isEmpty(amount)) {
              try {
                Number num = decimalFormat.parse(amount);
                amountView.setText(String.format("$%s", decimalFormat.format(num)));
              }
              catch (Exception pex) {
                // amount cannot be parsed - reset to blank
                amountView.setText("");
              }
            }
          }

        }
        catch (Exception ex) {
          // Any other failure while rewriting the text is logged rather than thrown out of the
          // focus callback.
          PriratoApplication.logThrowable(ex);
        }
      }
    });

    amountView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Go action submits. Returning false for other actions leaves them to the default
        // handling.
        if (actionId == EditorInfo.IME_ACTION_GO) {
          parseFormAndSubmit();
          return true;
        }
        return false;
      }
    });

    btnWithdraw.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        parseFormAndSubmit();
      }
    });
  }

  private void showPurchaseSuccess() {

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    toggleProgress(false);
    // The user must be loaded here, before onCreateView calls populateView, which reads the user's
    // balances.
    accountUser = datastore.getPriratoUser();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    View rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_withdraw, container, false);
    // Binding must come before setOnClickListeners and populateView because both use the bound
    // views. The Unbinder is kept so the views can be released later.
    unbinder = ButterKnife.bind(this, rootView);
    setOnClickListeners();
    populateView();
    return rootView;
  }

  @Override
  public void onPause() {
    super.onPause();
    // Paired with the registration in onResume, so save results are delivered only while the
    // fragment is resumed.
    PriratoBusProvider.getInstance().unregister(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    PriratoBusProvider.getInstance().register(this);
  }

  @Subscribe
  public void onSaveTransactionEvent(SaveTransactionEvent event) {
    if (getActivity() == null) {
      return;
    }
    // Any result, whether success or failure, re-enables submission.
    withdrawalInProgress = false;
    if (event != null && event.response != null) {
      // When handleErrorRsp reports true, the cached PayPal record and the user's stored balances
      // are left untouched.
      if (handleErrorRsp(event.response)) {
        return;
      }
      // clear the cached txn the moment this is returned from the server
      datastore.clearPayPalTransaction(accountUser.UserId);
      Transaction txReturned = event.response.returnValue;
      // The server's returned balances replace the local ones; the projection computed in
      // saveTransaction is not used here.
      accountUser.Balance = txReturned.Balance;
      accountUser.WithdrawBalance = txReturned.WithdrawBalance;
      // save the user state
      datastore.setPriratoUser(accountUser);

      // A withdrawal waits for the user to confirm the dialog before closing, and other
      // transaction types close at once.
      if (Transaction.TRANSACTION_TYPE_WITHDRAWAL == txReturned.TransactionType) {
        new AlertDialog.Builder(getActivity(), R.style.dialog_prirato)
            .setTitle(R.string.withdraw_confirm_title)
            .setMessage(R.string.withdraw_confirm_msg)
            .setPositiveButton(R.string.btnLabelOK, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The dialog can outlive the activity, so finish only runs while getActivity still
                // returns one.
                if (getActivity() != null) {
                  getActivity().finish();
                  getActivity().overridePendingTransition(R.anim.pop_enter_right, R.anim.pop_exit_right);
                }
              }
            })
            .show();
      }
      else {
        // close the fragment
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.pop_enter_right, R.anim.pop_exit_right);
      }
    }
    else {
      // A missing event or response shows a generic error and leaves the screen open for another
      // attempt.
      showErrorDialog("Error processing withdrawal transaction.");
    }
  }
}
