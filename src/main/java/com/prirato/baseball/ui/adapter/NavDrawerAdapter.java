/*
 * Supplies the drawer's rows from a list of NavDrawerItem, binding each row's icon and title. A
 * holder tagged on each inflated view means the child views are looked up once per view, not on
 * every bind. setDrawerItems replaces the list and redraws the rows; a null list counts as zero
 * rows.
 */
package com.prirato.baseball.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirato.baseball.R;
import com.prirato.baseball.model.NavDrawerItem;

import java.util.ArrayList;

/**
 * Rows of the navigation drawer: icon and title. The row's indicator is shown and hidden by
 * NavigationDrawerFragment.
 */
public class NavDrawerAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<NavDrawerItem> drawerItems;

    public NavDrawerAdapter(Context context, ArrayList<NavDrawerItem> drawerItems) {
        this.inflater = LayoutInflater.from(context);
        this.drawerItems = drawerItems;
    }

    public void setDrawerItems(ArrayList<NavDrawerItem> drawerItems) {
        this.drawerItems = drawerItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getItem is never asked for a position.
        return drawerItems == null ? 0 : drawerItems.size();
    }

    @Override
    public NavDrawerItem getItem(int position) {
        return drawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids hold only as long as the item order stays the same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new view gets its holder stored as its tag; a recycled view already carries one.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_nav_drawer, parent, false);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.nav_drawer_item_icon);
            holder.title = convertView.findViewById(R.id.nav_drawer_item_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        NavDrawerItem item = getItem(position);
        // iconDrawableId must be a drawable resource id.
        holder.icon.setImageResource(item.iconDrawableId);
        holder.title.setText(item.navDrawerTitle);
        return convertView;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView title;
    }
}
