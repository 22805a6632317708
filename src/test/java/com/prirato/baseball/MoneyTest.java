/*
 * Exercises the deposit, withdrawal and transaction history screens, each hosted by
 * FragmentHostActivity through AccountTest's open or host helpers, for the user signed in by
 * setUp. Deposit tests pass location and identity checks, then capture the PayPal PaymentActivity
 * intent and answer it with a cancel or with a confirmation built by reflection. Withdrawal tests
 * type amounts and read the resulting dialog and the stored withdrawable balance. The history test
 * seeds rows into TestHost's transactions table with addTransaction, then reloads by pausing and
 * resuming or by calling the SwipeRefreshLayout listener directly. TestHost.runServices() follows
 * each action that sends a request, before its outcome is asserted.
 */
package com.prirato.baseball;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.paypal.android.sdk.payments.ProofOfPayment;
import com.prirato.baseball.app.Datastore;
import com.prirato.baseball.ui.activity.FragmentHostActivity;
import com.prirato.baseball.ui.fragment.DepositFragment;
import com.prirato.baseball.ui.fragment.TransactionsFragment;
import com.prirato.baseball.ui.fragment.WithdrawFragment;
import com.prirato.stubs.StubServer;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import static com.prirato.baseball.AccountTest.click;
import static com.prirato.baseball.AccountTest.dialogButton;
import static com.prirato.baseball.AccountTest.dialogText;
import static com.prirato.baseball.AccountTest.open;
import static com.prirato.baseball.AccountTest.text;
import static com.prirato.baseball.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Deposit through PayPal, withdrawal and the transaction history, for user 9101 ($40, $25 withdrawable). */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {

    /**
     * Robolectric's application, for resource strings and the shadow that records toasts and
     * started activities.
     */
    private Application app;
    private Datastore datastore;

    /**
     * Every test starts signed in as AccountTest's user with a fresh test host, so the Datastore
     * here sees that user's stored record.
     */
    @Before
    public void setUp() {
        TestHost.start();
        app = RuntimeEnvironment.getApplication();
        datastore = new Datastore(app);
        TestHost.signIn(AccountTest.CASEY, "casey-pass");
    }

    /** Confirms the deposit form: the user is verified and PayPal's payment screen opens. */
    private IntentForResult confirmDeposit(FragmentHostActivity deposit) {
        click(deposit, R.id.btn_confirm_deposit);
        // Verification must finish before PayPal's screen is started, so the services run before
        // the started activity is read.
        TestHost.runServices();
        IntentForResult payPal = shadowOf(deposit).getNextStartedActivityForResult();
        // Only the target class is checked, which ties the returned intent to PayPal's payment
        // screen rather than any other start.
        assertEquals(PaymentActivity.class.getName(), payPal.intent.getComponent().getClassName());
        return payPal;
    }

    @Test
    public void depositThroughPayPalAfterACancelledPayment() throws Exception {
        // A New York location is set up first so the deposit screen can get past its location
        // check before the identity form is filled.
        AccountTest.locateInNewYork();
        FragmentHostActivity deposit = open(DepositFragment.class, DepositFragment.getExtras(null));
        TestHost.runServices();
        AccountTest.fillIdentity(deposit);

        IntentForResult payPal = confirmDeposit(deposit);
        // Returning RESULT_CANCELED should show the cancel toast and leave no pending PayPal
        // transaction stored for user 9101.
        shadowOf(deposit).receiveResult(payPal.intent, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.prirato_paypal_canceled), ShadowToast.getTextOfLatestToast());
        assertNull(datastore.getPayPalTransaction(9101));

        // Again; PayPal's side this time: the payment approved (paid).
        payPal = confirmDeposit(deposit);
        PayPalPayment payment = payPal.intent.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT);
        // The payment handed to PayPal carries 25.0, read back through the SDK's own JSON form
        // with a tolerance of 0.001.
        assertEquals(25.0, payment.toJSONObject().getDouble("amount"), 0.001);
        // The SDK's constructors for these result types are reached by reflection and
        // setAccessible, so the test can build the confirmation PaymentActivity would hand back.
        Constructor<ProofOfPayment> proof = ProofOfPayment.class.getDeclaredConstructor(String.class, String.class, String.class, String.class, String.class);
        Constructor<PaymentConfirmation> confirmation = PaymentConfirmation.class.getDeclaredConstructor(String.class, PayPalPayment.class, ProofOfPayment.class);
        proof.setAccessible(true);
        confirmation.setAccessible(true);
        // The confirmation reuses the same payment object and a proof whose state is "approved",
        // as a completed sale would report.
        PaymentConfirmation paid = confirmation.newInstance("sandbox", payment, proof.newInstance("approved", "PAY-42", "2026-01-01T10:00:00Z", "sale", "TX-42"));
        shadowOf(deposit).receiveResult(payPal.intent, Activity.RESULT_OK, new Intent().putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION, paid));
        // Right after the OK result the confirmation is kept as a pending transaction for the
        // user. It is cleared only once the credit request has run, as the checks after
        // runServices show.
        assertNotNull(datastore.getPayPalTransaction(9101));
        TestHost.runServices();

        assertEquals(app.getString(R.string.prirato_success_credit), dialogText());
        assertNull(datastore.getPayPalTransaction(9101));
        // Worked example: the user's balance of 40 before the deposit plus the 25 paid gives 65,
        // read from the user saved after the credit.
        assertEquals(65.0, datastore.getPriratoUser().Balance, 0.001);
        // Pressing the positive button of the success dialog closes the deposit screen.
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(deposit.isFinishing());
    }

    @Test
    public void depositWithNoLastLocationWaitsForAFix() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);   // the device knows no location yet
        FragmentHostActivity deposit = open(DepositFragment.class, DepositFragment.getExtras(null));
        TestHost.runServices();
        // Permission is granted but no fix exists yet, so the confirm button stays gone.
        assertEquals(View.GONE, deposit.findViewById(R.id.btn_confirm_deposit).getVisibility());

        // Delivering a simulated fix to the location manager's listeners is what reveals the
        // confirm button.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(AccountTest.albany());
        TestHost.idle();
        assertEquals(View.VISIBLE, deposit.findViewById(R.id.btn_confirm_deposit).getVisibility());
    }

    @Test
    public void withdrawWithinTheWithdrawableBalance() {
        FragmentHostActivity withdraw = open(WithdrawFragment.class, null);
        // A withdrawable balance of 25 is shown as "$25", with no cents.
        assertEquals("$25", text(withdraw, R.id.withdraw_balance));

        // Worked example: $30 is above the $25 withdrawable, so the error dialog appears and no
        // request is sent, which is why no runServices follows.
        type(withdraw, R.id.withdraw_amount, "$30");
        click(withdraw, R.id.withdraw_btn);
        assertEquals(app.getString(R.string.err_withdraw_too_large), dialogText());

        // Worked example: $10 is within limits, and after the request the stored withdrawable
        // balance is 25 - 10 = 15.
        type(withdraw, R.id.withdraw_amount, "$10");
        click(withdraw, R.id.withdraw_btn);
        TestHost.runServices();

        assertEquals(app.getString(R.string.withdraw_confirm_msg), dialogText());
        assertEquals(15.0, datastore.getPriratoUser().WithdrawBalance, 0.001);
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(withdraw.isFinishing());
    }

    @Test
    public void withdrawTheWholeBalanceWithCents() {
        // The server-side record for user 9101 gets a withdrawable balance of 25.1. Signing in
        // again makes the Datastore hold the updated user before the screen reads it.
        TestHost.game().user(9101).addProperty("WithdrawBalance", 25.1);
        TestHost.signIn(AccountTest.CASEY, "casey-pass");
        FragmentHostActivity withdraw = open(WithdrawFragment.class, null);
        // "$25.10" parses to the whole 25.1, so withdrawing it leaves exactly 0, which the
        // zero-tolerance assertion below demands.
        type(withdraw, R.id.withdraw_amount, "$25.10");
        click(withdraw, R.id.withdraw_btn);
        TestHost.runServices();

        assertEquals(app.getString(R.string.withdraw_confirm_msg), dialogText());
        assertEquals(0.0, datastore.getPriratoUser().WithdrawBalance, 0.0);
    }

    @Test
    public void transactionHistory() throws Exception {
        // The controller is kept, not just the activity, so the test can pause and resume the
        // screen later to make it reload.
        ActivityController<FragmentHostActivity> screen = AccountTest.host(TransactionsFragment.class, null);
        FragmentHostActivity history = screen.get();
        TestHost.runServices();
        // With no transactions in the table, the empty view is shown.
        assertEquals(View.VISIBLE, history.findViewById(R.id.transactions_empty).getVisibility());

        // Two transactions today: the next visit lists them, newest first, under one date header.
        addTransaction(4, -5.0);
        addTransaction(1, 10.0);
        // Pausing and resuming makes the fragment request the history again, and the services then
        // return the two new rows.
        screen.pause().resume();
        TestHost.runServices();
        RecyclerView list = history.findViewById(R.id.transactions_recyclerview);
        assertEquals(View.GONE, history.findViewById(R.id.transactions_empty).getVisibility());
        // The RecyclerView creates no child views until it is measured and laid out, so it is
        // given a 480 by 800 box before getChildAt is used.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Amounts are shown with a sign, a dollar sign and two decimals, so 10.0 becomes "+$10.00"
        // and -5.0 becomes "-$5.00".
        assertEquals("+$10.00", ((TextView) list.getChildAt(0).findViewById(R.id.transaction_amount)).getText().toString());
        assertEquals("-$5.00", ((TextView) list.getChildAt(1).findViewById(R.id.transaction_amount)).getText().toString());
        // The sticky header decoration is the list's first item decoration. Getting the same
        // header view for positions 0 and 1 is taken as both falling under one date header.
        StickyRecyclerHeadersDecoration headers = (StickyRecyclerHeadersDecoration) list.getItemDecorationAt(0);
        assertSame(headers.getHeaderView(list, 0), headers.getHeaderView(list, 1));

        // Pull to refresh picks up a new one.
        addTransaction(1, 20.0);
        // The refresh listener is held in SwipeRefreshLayout's private mListener field, so
        // reflection fetches it and calls onRefresh as a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(history.findViewById(R.id.transactions_swipe_refresh))).onRefresh();
        TestHost.runServices();
        // The new row joins the two already listed, giving 3 adapter items.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    /**
     * Builds one transaction row for user 9101 with the given type and amount, status 1 and a
     * creation date of now formatted by StubServer.date, and appends it to the game's transactions
     * table.
     */
    private static void addTransaction(int type, double amount) {
        JsonObject t = new JsonObject();
        t.addProperty("UserId", 9101);
        t.addProperty("TransactionType", type);
        t.addProperty("Amount", amount);
        t.addProperty("TransactionStatus", 1);
        t.addProperty("CreatedDate", StubServer.date(System.currentTimeMillis()));
        TestHost.game().table("transactions").add(t);
    }
}
