/*
 * Lists Wi-Fi networks from WifiManagerActivity.WifiNode values, one row per node, showing the
 * SSID and marking nodes whose status is true. getView inflates item_wifi only when no recycled
 * row is given. It caches the icon, SSID and status views in a Holder kept as the row's tag, and
 * sets all three on each call.
 */
package com.pridadex.dashcam.Adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridadex.dashcam.Activity.WifiManagerActivity;
import com.pridadex.dashcam.R;

import java.util.ArrayList;

public class WifiAdapter extends  BaseAdapter{
    private LayoutInflater mInflater;
    /**
     * Kept by reference, not copied. Each element must be a WifiManagerActivity.WifiNode for the
     * cast in getView to succeed.
     */
    private ArrayList mList;

    public WifiAdapter(Activity activity, ArrayList arrayList) {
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
        // The position is used as the id, so ids are not tied to a network when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.item_wifi, null);

            holder.ivIcon = convertView.findViewById(R.id.iv_icon);
            holder.tvSsid = convertView.findViewById(R.id.tv_ssid);
            holder.tvStatus = convertView.findViewById(R.id.tv_cnn);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        WifiManagerActivity.WifiNode node = (WifiManagerActivity.WifiNode) mList.get(position);
        holder.tvSsid.setText(node.ssid);
        // Both branches set the status view, the icon and the text colour. A recycled row from a
        // marked node is therefore fully reset for an unmarked one, and the other way round.
        if (node.status) {
            // A true status shows the tv_cnn label, uses the device_wifi_p icon and colours the
            // SSID #ff4d4d.
            holder.tvStatus.setVisibility(View.VISIBLE);
            holder.ivIcon.setImageResource(R.mipmap.device_wifi_p);
            holder.tvSsid.setTextColor(Color.parseColor("#ff4d4d"));
        } else {
            // INVISIBLE hides the label but keeps its space, so the row's layout does not shift
            // between states.
            holder.tvStatus.setVisibility(View.INVISIBLE);
            holder.ivIcon.setImageResource(R.mipmap.device_wifi);
            holder.tvSsid.setTextColor(Color.BLACK);
        }

        return convertView;
    }

    private class Holder {
        public TextView tvSsid;
        public TextView tvStatus;
        public ImageView ivIcon;
    }
}
