/*
 * Binds HttpFileInfo entries to list rows showing name, time and size, with an icon chosen from
 * the file name. Rows are recycled through a Holder stored in the view tag.
 */
package com.pridadex.dashcam.Adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridadex.dashcam.Bean.HttpFileInfo;
import com.pridadex.dashcam.R;

import java.util.ArrayList;

public class FileAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList mList;

    public FileAdapter(Activity context, ArrayList list) {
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
        // Views are looked up only when a row is inflated; reused rows take them from the tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.item_file, null);
            holder.tvName = convertView.findViewById(R.id.tv_name);
            holder.tvTime = convertView.findViewById(R.id.tv_day);
            holder.tvSize = convertView.findViewById(R.id.tv_size);
            holder.ivIcon = convertView.findViewById(R.id.iv_icon);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Each list element must be an HttpFileInfo; the raw list accepts anything, so a wrong
        // type fails at this cast.
        HttpFileInfo info = (HttpFileInfo)mList.get(position);
        Log.e("myfile"," file["+position+"]:"+info.name);
        holder.tvName.setText(info.name);
        holder.tvTime.setText(info.time);
        holder.tvSize.setText(info.size);

        // Case-sensitive substring test anywhere in the name: "A.MP4" and "b.avi" get the video
        // icon, while "a.mp4" or "B.AVI" fall through to the photo icon.
        if (info.name.contains(".MP4") || (info.name.contains(".avi"))) {
            holder.ivIcon.setImageResource(R.mipmap.circle_video_r);
        } else {
            holder.ivIcon.setImageResource(R.mipmap.photo_r);
        }
        return convertView;
    }

    public class Holder {
        public TextView  tvName;
        public TextView  tvTime;
        public TextView  tvSize;
        public ImageView ivIcon;
    }
}
