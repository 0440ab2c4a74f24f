/*
 * Shows ItemsActivity.ItemNode entries as rows of text with a choice mark visible only on nodes
 * whose choose flag is set, reusing row views through a Holder kept in the view tag.
 */
package com.pridadex.dashcam.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridadex.dashcam.Activity.ItemsActivity;
import com.pridadex.dashcam.R;

import java.util.ArrayList;

public class ItemsAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList mList;

    public ItemsAdapter(Activity context, ArrayList list) {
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
        if (convertView == null) {
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.item_choice, null);
            holder.ivChoice = convertView.findViewById(R.id.iv_choice);
            holder.tvText = convertView.findViewById(R.id.tv_text);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // The list must hold ItemsActivity.ItemNode elements; the cast fails otherwise.
        ItemsActivity.ItemNode node = (ItemsActivity.ItemNode) mList.get(position);
        holder.tvText.setText(node.text);
        // Both branches set visibility so a recycled row is reset; INVISIBLE rather than GONE
        // keeps the mark's space, so the row layout stays the same whether or not it is chosen.
        if (node.choose) {
            holder.ivChoice.setVisibility(View.VISIBLE);
        } else {
            holder.ivChoice.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    private class Holder {
        public TextView tvText;
        public ImageView ivChoice;
    }
}
