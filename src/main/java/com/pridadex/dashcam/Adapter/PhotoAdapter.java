/*
 * Supplies the rows of a photo list from PhotoFragment.ItemNode values, where each row shows a
 * background image, an icon and a name from the node at its position. getView inflates item_photo
 * only when no recycled row is offered. It caches the three child views in a Holder stored as the
 * row's tag, then rebinds all of them on every call, so a reused row never keeps another node's
 * content.
 */
package com.pridadex.dashcam.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridadex.dashcam.Fragment.PhotoFragment;
import com.pridadex.dashcam.R;

import java.util.ArrayList;

public class PhotoAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * The caller's list is kept by reference, not copied. Every element must be a
     * PhotoFragment.ItemNode, or the cast in getView throws.
     */
    private ArrayList mList;

    public PhotoAdapter(Activity activity, ArrayList arrayList) {
        mList = arrayList;
        mInflater = activity.getLayoutInflater(); //获取系统默认的Inflate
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
        // The position doubles as the id, so ids follow rows rather than nodes when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.item_photo, null);
            holder.iv_bg = convertView.findViewById(R.id.iv_bg_icon);
            holder.iv_icon = convertView.findViewById(R.id.iv_icon);
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        PhotoFragment.ItemNode node = (PhotoFragment.ItemNode) mList.get(position);
        holder.iv_bg.setImageResource(node.id_bg);
        holder.iv_icon.setImageResource(node.id_icon);
        holder.tv_name.setText(node.name);

        return convertView;
    }

    /**
     * The fields are filled once per inflated row and then reused through the row's tag.
     */
    public class Holder {
        public ImageView iv_bg;
        public ImageView iv_icon;
        public TextView tv_name;
    }
}
