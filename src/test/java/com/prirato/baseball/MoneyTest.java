package com.prirato.baseball;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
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
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import static com.prirato.baseball.AccountTest.CASEY;
import static com.prirato.baseball.AccountTest.click;
import static com.prirato.baseball.AccountTest.dialogButton;
import static com.prirato.baseball.AccountTest.dialogText;
import static com.prirato.baseball.AccountTest.open;
import static com.prirato.baseball.AccountTest.text;
import static com.prirato.baseball.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Deposit through PayPal, withdrawal and the transaction history. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {

    private Application app;
    private Datastore datastore;

    @Before
    public void setUp() {
        TestHost.start();
        app = RuntimeEnvironment.getApplication();
        datastore = new Datastore(app);
        TestHost.signIn(CASEY, "casey-pass");   // balance $40, of which $25 can be withdrawn
    }

    /** Opens the deposit screen, fills it in and confirms: the user is verified and PayPal's payment screen is opened. */
    private FragmentHostActivity depositUpToPayPal(ShadowActivity.IntentForResult[] payPal) {
        AccountTest.locateInNewYork();
        FragmentHostActivity deposit = open(DepositFragment.class, DepositFragment.getExtras(null));
        TestHost.runServices();
        assertEquals(View.VISIBLE, deposit.findViewById(R.id.btn_confirm_deposit).getVisibility());

        AccountTest.fillIdentity(deposit);
        click(deposit, R.id.btn_confirm_deposit);
        TestHost.runServices();
        payPal[0] = shadowOf(deposit).getNextStartedActivityForResult();
        assertEquals(PaymentActivity.class.getName(), payPal[0].intent.getComponent().getClassName());
        return deposit;
    }

    @Test
    public void depositThroughPayPal() throws Exception {
        ShadowActivity.IntentForResult[] payPal = new ShadowActivity.IntentForResult[1];
        FragmentHostActivity deposit = depositUpToPayPal(payPal);
        PayPalPayment payment = payPal[0].intent.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT);
        assertEquals(25.0, payment.toJSONObject().getDouble("amount"), 0.001);

        // PayPal's side: the payment, approved (paid).
        Constructor<ProofOfPayment> newProof = ProofOfPayment.class.getDeclaredConstructor(
                String.class, String.class, String.class, String.class, String.class);
        newProof.setAccessible(true);
        ProofOfPayment proof = newProof.newInstance("approved", "PAY-42", "2026-01-01T10:00:00Z", "sale", "TX-42");
        Constructor<PaymentConfirmation> newConfirmation = PaymentConfirmation.class.getDeclaredConstructor(
                String.class, PayPalPayment.class, ProofOfPayment.class);
        newConfirmation.setAccessible(true);
        Intent result = new Intent().putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION, newConfirmation.newInstance("sandbox", payment, proof));
        shadowOf(deposit).receiveResult(payPal[0].intent, Activity.RESULT_OK, result);
        assertNotNull(datastore.getPayPalTransaction(9101));
        TestHost.runServices();

        assertEquals(app.getString(R.string.prirato_success_credit), dialogText());
        assertNull(datastore.getPayPalTransaction(9101));
        assertEquals(65.0, datastore.getPriratoUser().Balance, 0.001);
        assertEquals(65.0, TestHost.game().user(9101).get("Balance").getAsDouble(), 0.001);
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(deposit.isFinishing());
    }

    @Test
    public void cancelledPayPalPaymentSavesNothing() {
        ShadowActivity.IntentForResult[] payPal = new ShadowActivity.IntentForResult[1];
        FragmentHostActivity deposit = depositUpToPayPal(payPal);

        shadowOf(deposit).receiveResult(payPal[0].intent, Activity.RESULT_CANCELED, null);
        TestHost.idle();

        assertEquals(app.getString(R.string.prirato_paypal_canceled), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).peekNextStartedService());
        assertNull(datastore.getPayPalTransaction(9101));
        assertEquals(40.0, TestHost.game().user(9101).get("Balance").getAsDouble(), 0.001);
    }

    @Test
    public void withdraw() {
        FragmentHostActivity withdraw = open(WithdrawFragment.class, null);
        assertEquals("$25", text(withdraw, R.id.withdraw_balance));

        type(withdraw, R.id.withdraw_amount, "$10");
        click(withdraw, R.id.withdraw_btn);
        TestHost.runServices();

        assertEquals(app.getString(R.string.withdraw_confirm_msg), dialogText());
        assertEquals(15.0, TestHost.game().user(9101).get("WithdrawBalance").getAsDouble(), 0.001);
        assertEquals(15.0, datastore.getPriratoUser().WithdrawBalance, 0.001);
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(withdraw.isFinishing());
    }

    @Test
    public void withdrawalAboveTheBalanceIsRefused() {
        FragmentHostActivity withdraw = open(WithdrawFragment.class, null);

        type(withdraw, R.id.withdraw_amount, "$30");
        click(withdraw, R.id.withdraw_btn);

        assertEquals(app.getString(R.string.err_withdraw_too_large), dialogText());
        assertNull(shadowOf(app).peekNextStartedService());
        assertEquals(25.0, TestHost.game().user(9101).get("WithdrawBalance").getAsDouble(), 0.001);
    }

    @Test
    public void transactionHistory() throws Exception {
        ActivityController<FragmentHostActivity> screen = AccountTest.host(TransactionsFragment.class, null);
        FragmentHostActivity history = screen.get();
        TestHost.runServices();
        assertEquals(View.VISIBLE, history.findViewById(R.id.transactions_empty).getVisibility());

        // Two transactions of today; the next visit lists them under one date header.
        addTransaction(4, -5.0, 35.0);
        addTransaction(1, 10.0, 45.0);
        screen.pause().resume();
        TestHost.runServices();
        RecyclerView list = history.findViewById(R.id.transactions_recyclerview);
        assertEquals(View.GONE, history.findViewById(R.id.transactions_empty).getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(app.getString(R.string.transaction_type_purchase), rowText(list.getChildAt(0), R.id.transaction_title));
        assertEquals("+$10.00", rowText(list.getChildAt(0), R.id.transaction_amount));
        assertEquals("-$5.00", rowText(list.getChildAt(1), R.id.transaction_amount));
        StickyRecyclerHeadersDecoration headers = (StickyRecyclerHeadersDecoration) list.getItemDecorationAt(0);
        assertEquals(headers.getHeaderView(list, 0), headers.getHeaderView(list, 1));

        // Pull to refresh picks up a new one.
        addTransaction(1, 20.0, 65.0);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(history.findViewById(R.id.transactions_swipe_refresh))).onRefresh();
        TestHost.runServices();
        assertEquals(3, list.getAdapter().getItemCount());
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void addTransaction(int type, double amount, double balance) {
        JsonObject t = new JsonObject();
        t.addProperty("TransactionId", 500 + TestHost.game().table("transactions").size());
        t.addProperty("UserId", 9101);
        t.addProperty("TransactionType", type);
        t.addProperty("Amount", amount);
        t.addProperty("Balance", balance);
        t.addProperty("TransactionStatus", 1);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        t.addProperty("CreatedDate", format.format(new Date()));
        TestHost.game().table("transactions").add(t);
    }
}
