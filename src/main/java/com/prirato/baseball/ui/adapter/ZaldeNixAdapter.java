/*
 * Feeds chat messages to a ListView. setZaldeNixList copies the given messages, sorts the copy
 * with the messages' own ordering and refreshes the list. getView reuses recycled rows through a
 * ViewHolder kept in the view's tag. For each message, getView compares its personKey with the
 * signed-in user's id string and uses the result to choose alignment, picture visibility and
 * bubble colour.
 */
package com.prirato.baseball.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.prirato.baseball.R;
import com.prirato.baseball.model.User;
import com.prirato.baseball.util.DateUtils;

import io.zaldenix.ZaldeNixMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Chat list view adapter: one row per message, newest first. The signed-in user's own messages
 * are those whose person key is the user's id, and they are drawn on the other side.
 */
public class ZaldeNixAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    /**
     * The user id as a decimal string; UserId 9101 gives "9101".
     */
    private String ownPersonKey;
    /**
     * Never null: the setter always builds a new list.
     */
    private List<ZaldeNixMessage> messages = new ArrayList<>();

    public ZaldeNixAdapter(Context context, User user) {
        this.inflater = LayoutInflater.from(context);
        // Same key as ZaldeNixFragment builds for the room.
        this.ownPersonKey = String.format("%d", user.UserId);
    }

    @Override
    public int getCount()
    {
        return messages.size();
    }

    @Override
    public ZaldeNixMessage getItem(int position)
    {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The message's own id, not the position.
        return messages.get(position).messageId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final ZaldeNixMessage msg = getItem(position);
        final ViewHolder holder;

        // Inflate only when no recycled view is offered; the holder goes into the tag so later
        // binds skip findViewById.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.list_item_zaldenix, parent, false);
            holder = new ViewHolder();

            holder.row = convertView.findViewById(R.id.zaldenix_row);
            holder.bubble = convertView.findViewById(R.id.zaldenix_row_bubble);
            holder.pic = convertView.findViewById(R.id.zaldenix_row_pic);
            holder.person = convertView.findViewById(R.id.zaldenix_row_person);
            holder.body = convertView.findViewById(R.id.zaldenix_row_body);
            holder.date = convertView.findViewById(R.id.zaldenix_row_date);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        // equals on the user's key means a message with a null personKey counts as someone else's.
        final boolean own = ownPersonKey.equals(msg.personKey);

        holder.person.setText(msg.person);
        holder.body.setText(msg.body);
        holder.date.setText(msg.createdDate != null ? DateUtils.dateToNiceTimeString(msg.createdDate) : "");

        // With a URL, Ion loads the picture asynchronously and shows no_pic meanwhile or on error.
        // Without one, the picture is set directly so a recycled row does not keep the previous
        // sender's picture.
        if (!TextUtils.isEmpty(msg.picUrl))
        {
            Ion.with(holder.pic)
                    .placeholder(R.drawable.no_pic)
                    .error(R.drawable.no_pic)
                    .load(msg.picUrl);
        }
        else
        {
            holder.pic.setImageResource(R.drawable.no_pic);
        }

        // Own messages sit on the right without a picture; the others on the left with one.
        holder.row.setGravity(own ? Gravity.END : Gravity.START);
        // Set on every bind, since a recycled row may come from the other side.
        holder.pic.setVisibility(own ? View.GONE : View.VISIBLE);
        holder.bubble.setBackgroundResource(own ? R.color.zaldenix_bubble_own : R.color.zaldenix_bubble_other);

        return convertView;
    }

    /**
     * Replaces the list, sorted newest first as the messages compare. Null becomes empty.
     */
    public void setZaldeNixList(List<ZaldeNixMessage> messages)
    {
        // Copying leaves the caller's list unsorted. Collections.sort needs ZaldeNixMessage to be
        // Comparable and uses its compareTo for the order.
        this.messages = new ArrayList<>();
        if (messages != null)
        {
            this.messages.addAll(messages);
            Collections.sort(this.messages);
        }
        notifyDataSetChanged();
    }

    /**
     * Views of one inflated row, found once and reused on every bind of that row.
     */
    class ViewHolder
    {
        public LinearLayout row;
        public LinearLayout bubble;
        public ImageView pic;
        public TextView person;
        public TextView body;
        public TextView date;
    }
}
