/*
 * Lists share targets from a list of ResolveInfo, each row showing the icon and label that the
 * given PackageManager loads for it. A holder tagged on each inflated view means the icon and
 * label views are looked up once per view. The list is used as it is given, and a null list would
 * fail in getCount.
 */
package com.prirato.baseball.ui.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import com.prirato.baseball.R;

/**
 * Share target list for BaseActivity's share chooser: each row shows an app's icon and label.
 */
public class ShareListAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    private PackageManager packageManager;
    private List<ResolveInfo> resolveInfoList;

    /**
     * The list is kept by reference and must not be null, because getCount calls size on it.
     */
    public ShareListAdapter(Context context, PackageManager packageManager, List<ResolveInfo> resolveInfoList) {
        this.inflater = LayoutInflater.from(context);
        this.packageManager = packageManager;
        this.resolveInfoList = resolveInfoList;
    }

    @Override
    public int getCount()
    {
        return resolveInfoList.size();
    }

    @Override
    public ResolveInfo getItem(int position)
    {
        return resolveInfoList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position is the id, so ids hold only while the list order stays the same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final ViewHolder holder;

        // A new row gets its holder stored as its tag; a recycled row already carries one.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.list_item_share, parent, false);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.share_item_icon);
            holder.label = convertView.findViewById(R.id.share_item_label);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        ResolveInfo info = getItem(position);
        // The icon and label are loaded again on every bind; when the activity has none of its
        // own, loadIcon and loadLabel fall back to the application's.
        holder.icon.setImageDrawable(info.loadIcon(packageManager));
        holder.label.setText(info.loadLabel(packageManager));

        return convertView;
    }

    /**
     * Fields are set once in getView when the row is first inflated.
     */
    class ViewHolder
    {
        public ImageView icon;
        public TextView label;
    }
}
