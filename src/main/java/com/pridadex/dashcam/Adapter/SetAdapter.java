/*
 * Builds the rows of the settings list from SettingActivity.ItemNode values, where a row's
 * position decides which setting it is and how it is drawn. The list must therefore be ordered to
 * match the ITEM_ constants. getView picks one of two layouts by position and caches the child
 * views in a Holder. It then sets visibility per group: navigation rows show an arrow and their
 * info, read-only rows show info with the arrow hidden, and toggle rows show a switch image. Taps
 * on a switch go to the listener given to the constructor, with the row position stored in the
 * button's tag.
 */
package com.pridadex.dashcam.Adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridadex.dashcam.Activity.SettingActivity;
import com.pridadex.dashcam.R;

import java.util.ArrayList;

public class SetAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList mList;
    /**
     * Shared by every toggle row's switch button; the button's tag carries the row position for
     * it.
     */
    private View.OnClickListener mListener;

    public SetAdapter(Activity activity, ArrayList arrayList, View.OnClickListener listener) {
        mList = arrayList;
        mInflater = activity.getLayoutInflater(); //获取系统默认的Inflate
        mListener = listener;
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
    public int getViewTypeCount() {
        // Two types keep the item_sensor and item_set layouts apart, so the list never hands a
        // recycled row of one layout to a row of the other.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: position 5 (ITEM_SENSOR) gives type 1, while positions 0 to 4 and 6 onward give
        // type 0.
        return position == ITEM_SENSOR ? 1 : 0;
    }


    /**
     * Each constant is a row position in the list, not a value held by the node. They run from 0
     * to 20 without gaps.
     */
    public static final int ITEM_WIFI_CONFIG         = 0;
    public static final int ITEM_RECORD_AUDIO_SWITCH = 1;
    public static final int ITEM_ADD_WATERMARK_SWITCH = 2;
    public static final int ITEM_CIRCULAR_RECORD      = 3;
    public static final int ITEM_SHUTDOWN_TIME        = 4;
    public static final int ITEM_SENSOR               = 5;
    public static final int ITEM_RECORD_RATIO         = 6;
    public static final int ITEM_DISK_SPACE           = 7;
    public static final int ITEM_VERSION              = 8;
    public static final int ITEM_UPDATE_VERSION       = 9;
    public static final int ITEM_FORMAT_TFCARD        = 10;
    public static final int ITEM_DEFAULT_FACTORY      = 11;
    public static final int ITEM_OSD_SWITCH           = 12;
    public static final int ITEM_QUALITY              = 13;
    public static final int ITEM_CPU_PERCENT              = 14;
    public static final int ITEM_MEMERY_PERCENT              = 15;
    public static final int ITEM_TFCARD_SPACE_PERCENT              = 16;
    public static final int ITEM_TEMPERATURE              = 17;
    public static final int ITEM_REBOOT                    = 18;
    public static final int ITEM_STOPCAR_SWITCH            = 19;
    public static final int ITEM_DEVICEUSER                = 20;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            // Only the sensor row uses item_sensor, with an extra info field. Every other row uses
            // item_set, which has a switch button. getItemViewType keeps recycled rows apart.
            if (position == ITEM_SENSOR) {
                convertView = mInflater.inflate(R.layout.item_sensor, null);
                holder.tvExtern = convertView.findViewById(R.id.tv_ex_info);
            } else {
                convertView = mInflater.inflate(R.layout.item_set, null);
                holder.ibSwitch = convertView.findViewById(R.id.ib_switch);
            }
            holder.toIcon = convertView.findViewById(R.id.iv_tonext);
            holder.tvInfo = convertView.findViewById(R.id.tv_info);
            holder.tvName = convertView.findViewById(R.id.tv_name);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // The node supplies only text, and the row's kind comes from its position alone.
        SettingActivity.ItemNode node = (SettingActivity.ItemNode) mList.get(position);
        holder.tvName.setText(node.name);
        // Navigation rows: the switch is removed, the arrow is shown and the info text shows the
        // node's current value.
        if (position == ITEM_WIFI_CONFIG
                || position == ITEM_CIRCULAR_RECORD
                || position == ITEM_QUALITY
                || position == ITEM_SHUTDOWN_TIME
                || position == ITEM_RECORD_RATIO
                || position == ITEM_UPDATE_VERSION
                || position == ITEM_FORMAT_TFCARD
                || position == ITEM_DEFAULT_FACTORY
                || position == ITEM_REBOOT) {

            holder.ibSwitch.setVisibility(View.GONE);
            holder.toIcon.setVisibility(View.VISIBLE);

            holder.tvInfo.setVisibility(View.VISIBLE);
            // Null or empty info is written as an empty string, so a recycled row does not keep
            // text from another setting.
            if (TextUtils.isEmpty(node.info)) {
                holder.tvInfo.setText("");
            } else {
                holder.tvInfo.setText(node.info);
            }
        } else if (position == ITEM_VERSION
                || position == ITEM_CPU_PERCENT
                || position == ITEM_MEMERY_PERCENT
                || position == ITEM_TFCARD_SPACE_PERCENT
                || position == ITEM_TEMPERATURE
                || position == ITEM_DISK_SPACE) {

            holder.ibSwitch.setVisibility(View.GONE);
            // INVISIBLE, unlike GONE, hides the arrow but keeps its space in the layout.
            holder.toIcon.setVisibility(View.INVISIBLE);

            holder.tvInfo.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(node.info)) {
                holder.tvInfo.setText("");
            } else {
                holder.tvInfo.setText(node.info);
            }
        } else if (position == ITEM_RECORD_AUDIO_SWITCH || position == ITEM_OSD_SWITCH
                || position == ITEM_ADD_WATERMARK_SWITCH) {
            holder.toIcon.setVisibility(View.GONE);
            holder.tvInfo.setVisibility(View.GONE);

            holder.ibSwitch.setVisibility(View.VISIBLE);
            // Only info equal to "1" draws the kai image. Example: "1" gives kai, while "0",
            // "true", an empty string or null give guan.
            if (!TextUtils.isEmpty(node.info) && node.info.equals("1")) {
                holder.ibSwitch.setImageResource(R.mipmap.kai);
                Log.e("mylog", "setadapter");
            } else {
                holder.ibSwitch.setImageResource(R.mipmap.guan);
                Log.e("mylog", "setadapter");
            }
            // The tag and listener are set on each bind because a recycled button may have served
            // a different toggle row.
            holder.ibSwitch.setTag(position);
            holder.ibSwitch.setOnClickListener(mListener);
        } else if (position == ITEM_SENSOR) {
            // Only the text is updated here, since this row's holder was filled from item_sensor
            // and has no switch button.
            if (TextUtils.isEmpty(node.info)) {
                holder.tvInfo.setText("");
            } else {
                holder.tvInfo.setText(node.info);
            }
        }

        return convertView;
    }

    private class Holder {
        public ImageView toIcon;
        public TextView tvInfo;

        public TextView tvName;
        public ImageButton ibSwitch;
        public TextView tvExtern;
    }
}
