/*
 * Adapts a fixed About menu of AboutFragment.ItemNode rows to a ListView, reusing row views
 * through a Holder kept in the view tag. What a row shows is chosen by its position, not by data
 * in the node: the first two rows show a forward arrow and the next two show the node's info text.
 */
package com.pridadex.dashcam.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridadex.dashcam.Fragment.AboutFragment;
import com.pridadex.dashcam.R;

import java.util.ArrayList;

public class AboutAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList      mList;

    /**
     * Row positions, compared with position in getView to pick the row style.
     */
    public static final int ITEM_USER_DISCRIPTION = 0;
    public static final int ITEM_CHECK_UPDATES    = 1;
    public static final int ITEM_VERSION          = 2;
    public static final int ITEM_CLEAR_CACHE      = 3;

    public AboutAdapter(Activity context, ArrayList list) {
        this.mList = list;
        this.mInflater = context.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A row is inflated only when there is no view to reuse; its child views are cached in the
        // tag so reused rows skip findViewById.
        if (convertView == null) {
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.item_about, null);
            holder.toIcon = convertView.findViewById(R.id.iv_tonext);
            holder.tvInfo = convertView.findViewById(R.id.tv_info);
            holder.tvName = convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // The raw list must hold AboutFragment.ItemNode elements or this cast throws
        // ClassCastException.
        AboutFragment.ItemNode node = (AboutFragment.ItemNode) mList.get(position);
        holder.tvName.setText(node.name);
        // Positions 0 and 1 hide the info text and show the arrow; 2 and 3 show the info text. Any
        // position above 3 changes neither view, so it keeps what the reused view last had.
        if (ITEM_USER_DISCRIPTION == position || ITEM_CHECK_UPDATES == position) {
            holder.tvInfo.setVisibility(View.GONE);
            holder.toIcon.setVisibility(View.VISIBLE);
        } else if (ITEM_VERSION == position || ITEM_CLEAR_CACHE == position) {
            holder.toIcon.setVisibility(View.GONE);
            holder.tvInfo.setVisibility(View.VISIBLE);
            holder.tvInfo.setText(node.info);
        }
        return convertView;
    }

    private class Holder {
        public TextView  tvName;
        public TextView  tvInfo;
        public ImageView toIcon;
    }
}
