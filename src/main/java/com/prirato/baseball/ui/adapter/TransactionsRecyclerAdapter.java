/*
 * Binds a list of transactions to RecyclerView rows and groups them under sticky day headers.
 * setTransactionList swaps the list in and redraws everything. onBindViewHolder builds each row's
 * title, time, signed amount, balance and optional status from one Transaction. The sticky-headers
 * decoration calls getHeaderId for each position and onBindHeaderViewHolder for a header. Both
 * read the same list, so a header shows the date of the row it is drawn for.
 */
package com.prirato.baseball.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirato.baseball.R;
import com.prirato.baseball.model.Transaction;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Shows the user's transactions in the order given, under a sticky header for each day.
 */
public class TransactionsRecyclerAdapter extends RecyclerView.Adapter<TransactionsRecyclerAdapter.ItemViewHolder>
        implements StickyRecyclerHeadersAdapter<TransactionsRecyclerAdapter.HeaderViewHolder> {

    /**
     * Looks up the row's five text views once per inflated row, so that rebinding a recycled row
     * does no view searches.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView time;
        TextView amount;
        TextView balance;
        TextView status;

        public ItemViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.transaction_title);
            time = (TextView) itemView.findViewById(R.id.transaction_time);
            amount = (TextView) itemView.findViewById(R.id.transaction_amount);
            balance = (TextView) itemView.findViewById(R.id.transaction_balance);
            status = (TextView) itemView.findViewById(R.id.transaction_status);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView date;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.transaction_header_date);
        }
    }

    /**
     * Shared by every bind. Row amounts pass through Math.abs first and get their sign added by
     * hand, so -12.5 becomes "$12.50" and then "-$12.50"; 1234.5 gives "$1,234.50".
     */
    private static final DecimalFormat MONEY_FORMAT = new DecimalFormat("$#,##0.00");

    /**
     * Never null: it starts empty and the setter swaps null for an empty list. The caller's list
     * is kept by reference.
     */
    List<Transaction> transactionList = new ArrayList<>();

    public void setTransactionList(List<Transaction> transactionList) {
        this.transactionList = transactionList != null ? transactionList : new ArrayList<Transaction>();
        // Redraws every row and header, since any position may have changed.
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return transactionList.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_transaction, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // Position is below size() because getItemCount reports the same list.
        Transaction transaction = transactionList.get(position);

        // Types the switch does not know fall back to the credits label; a non-empty challenge
        // name is appended as "<label>: <challenge>".
        String title = holder.itemView.getContext().getString(getTypeLabel(transaction.TransactionType));
        if (transaction.Challenge != null && !transaction.Challenge.isEmpty()) {
            title = title + ": " + transaction.Challenge;
        }
        holder.title.setText(title);

        // A new formatter for each bind, in the device's locale; a missing date leaves the time
        // blank.
        holder.time.setText(transaction.CreatedDate != null ?
                new SimpleDateFormat("h:mm a", Locale.getDefault()).format(transaction.CreatedDate) : "");

        String amount = MONEY_FORMAT.format(Math.abs(transaction.Amount));
        // Zero is not below zero, so 0 shows as "+$0.00" in the credit colour.
        holder.amount.setText(transaction.Amount < 0 ? "-" + amount : "+" + amount);
        holder.amount.setTextColor(holder.itemView.getContext().getResources().getColor(
                transaction.Amount < 0 ? R.color.transaction_debit : R.color.transaction_credit));

        // The balance keeps its own sign: a negative value gets DecimalFormat's minus prefix, e.g.
        // "-$3.00", inside the transaction_balance string.
        holder.balance.setText(holder.itemView.getContext().getString(R.string.transaction_balance,
                MONEY_FORMAT.format(transaction.Balance)));

        int status = getStatusLabel(transaction.TransactionStatus);
        // 0 is never a real resource id, so it can mean "no status" (approved or unknown).
        if (status == 0) {
            // Rows are recycled, so a row that showed a status before must hide it again here; the
            // VISIBLE branch likewise undoes an earlier GONE.
            holder.status.setVisibility(View.GONE);
        } else {
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setText(status);
        }
    }

    // region StickyRecyclerHeadersAdapter

    /**
     * Transactions of the same day share a header; one without a date has none (a negative id).
     */
    @Override
    public long getHeaderId(int position) {
        Transaction transaction = transactionList.get(position);
        if (transaction.CreatedDate == null) {
            // A negative id tells the decoration to draw no header for this row.
            return -1;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(transaction.CreatedDate);
        // Day of year is at most 366, so year * 1000 + day is unique for each local day: day 45 of
        // year Y gives Y*1000 + 45. The Calendar uses the device's zone, so the grouping follows
        // local days.
        return calendar.get(Calendar.YEAR) * 1000L + calendar.get(Calendar.DAY_OF_YEAR);
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // The view is not attached to the parent; the decoration draws it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_transaction_header, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder holder, int position) {
        // Any row with this header id has the same local day, so the row at this position gives
        // the header's date.
        Transaction transaction = transactionList.get(position);
        holder.date.setText(transaction.CreatedDate != null ?
                new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.getDefault()).format(transaction.CreatedDate) : "");
    }

    // endregion

    private static int getTypeLabel(int transactionType) {
        // Any value without its own case, including new or unknown types, shows as credits.
        switch (transactionType) {
            case Transaction.TRANSACTION_TYPE_PURCHASE:
                return R.string.transaction_type_purchase;
            case Transaction.TRANSACTION_TYPE_WINNINGS:
                return R.string.transaction_type_winnings;
            case Transaction.TRANSACTION_TYPE_ENTRY_FEE:
                return R.string.transaction_type_entry_fee;
            case Transaction.TRANSACTION_TYPE_WITHDRAWAL:
                return R.string.transaction_type_withdrawal;
            default:
                return R.string.transaction_type_credits;
        }
    }

    /**
     * Approved transactions show no status; 0 means none.
     */
    private static int getStatusLabel(int transactionStatus) {
        switch (transactionStatus) {
            case Transaction.TRANS_STATUS_PENDING:
                return R.string.transaction_status_pending;
            case Transaction.TRANS_STATUS_FLAGGED:
                return R.string.transaction_status_flagged;
            case Transaction.TRANS_STATUS_VOID:
                return R.string.transaction_status_void;
            case Transaction.TRANS_STATUS_DUPLICATE:
                return R.string.transaction_status_duplicate;
            default:
                return 0;
        }
    }
}
