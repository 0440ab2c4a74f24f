/*
 * Feeds a RecyclerView with a mixed list of FileExActivity.ItemNode entries, where each node's
 * type decides whether it draws as a date header or a file row. getItemViewType returns that type,
 * onCreateViewHolder inflates the matching layout, ViewHolder looks up only that layout's views,
 * and onBindViewHolder fills them. File rows report taps through IFileClick: a tap on the row
 * sends the node's index to callback, and a tap on the select icon sends the node to onSelect.
 * mMode and muiID, fixed at construction, choose the placeholder icon for rows with no thumbnail.
 */
package com.pridadex.dashcam.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pridadex.dashcam.Activity.FileExActivity;
import com.pridadex.dashcam.Fragment.PhotoFragment;
import com.pridadex.dashcam.Interface.IFileClick;
import com.pridadex.dashcam.R;

import java.util.ArrayList;

public class FileExAdapter extends RecyclerView.Adapter<FileExAdapter.ViewHolder> {
    /**
     * May be null; taps are then logged but not reported.
     */
    private IFileClick mFileClick = null;
    private Context             mCtx;
    private ArrayList mList;
    /**
     * Compared against PhotoFragment constants in onBindViewHolder; nothing here changes them
     * after construction.
     */
    private int mMode = 0;
    private int muiID = 0;

    public FileExAdapter(Context cxt, int mode, int uiID, ArrayList list, IFileClick fileClick) {
        mCtx = cxt;
        mList = list;
        mMode = mode;
        muiID = uiID;
        mFileClick = fileClick;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        // viewType is the node's type, as returned by getItemViewType.
        if (viewType == FileExActivity.ItemNode.TYPE_DATE) {
            view = LayoutInflater.from(mCtx).inflate(R.layout.item_fileex_date, parent, false);
        } else if (viewType == FileExActivity.ItemNode.TYPE_ICON) {
            view = LayoutInflater.from(mCtx).inflate(R.layout.item_fileex_icon, parent, false);
            // Listeners are attached once per holder; the row is looked up at tap time through
            // getAdapterPosition, so a recycled holder reports the row it now shows.
            final ViewHolder holder = new ViewHolder(view, viewType);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition();
                    // No position while the list is being changed; the tap is dropped then.
                    if (pos == RecyclerView.NO_POSITION)
                        return;
                    Log.e("myclick", "index:" + ((FileExActivity.ItemNode) mList.get(pos)).index + " click time:" + ((FileExActivity.ItemNode) mList.get(pos)).time);
                    if (mFileClick != null)
                        mFileClick.callback(((FileExActivity.ItemNode) mList.get(pos)).index);
                }
            });

            holder.ivSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION)
                        return;
                    Log.e("myclick", "click select:" + ((FileExActivity.ItemNode) mList.get(pos)).time);
                    if (mFileClick != null) {
                        mFileClick.onSelect(((FileExActivity.ItemNode) mList.get(pos)));
                    }
                }
            });

            return holder;
        }
        // Date rows get a holder with no click listeners.
        return new ViewHolder(view, viewType);

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FileExActivity.ItemNode node = (FileExActivity.ItemNode) mList.get(position);
        if (node.type == FileExActivity.ItemNode.TYPE_DATE)//date
        {
            holder.tvDate.setText(node.date);
        } else if (node.type == FileExActivity.ItemNode.TYPE_ICON) //icon&times
        {
            //设置图标
            if (node.bmpIcon == null) {
                // With no thumbnail, the icon comes from mode and uiID. Combinations 0/0, 1/0 and
                // 0/1 show the video icon, and 1/1 and 0/2 show the photo icon. Any other
                // combination leaves the icon untouched.
                if ((mMode == PhotoFragment.PHOTO_DEVICE && muiID == PhotoFragment.VIDEO_REMOTE) ||
                        (mMode == PhotoFragment.PHOTO_LOC && muiID == PhotoFragment.VIDEO_LOC) ||
                        (mMode == PhotoFragment.PHOTO_DEVICE && muiID == PhotoFragment.VIDEO_MERGE)) {
                    holder.ivIcon.setImageResource(R.mipmap.circle_video_r);
                } else if ((mMode == PhotoFragment.PHOTO_LOC && muiID == PhotoFragment.PHOTO_LOCAL) ||
                        (mMode == PhotoFragment.PHOTO_DEVICE && muiID == PhotoFragment.PHOTO_REMOTE))
                {
                    holder.ivIcon.setImageResource(R.mipmap.photo_r);
                }
            } else {
                holder.ivIcon.setImageBitmap(node.bmpIcon);
            }
            holder.tvTime.setText(node.time);
            holder.tvSize.setText(node.size);

            //设置选择状态
            if (node.isSelect) {
                holder.ivSelect.setImageResource(R.drawable.xuanzhong_p);
            } else {
                if (node.ivselectshow == 2) {
                    holder.ivSelect.setImageResource(R.drawable.xuanzhong_p);
                } else {
                    holder.ivSelect.setImageResource(R.drawable.xuanzhong_select);
                }
            }

            // Both branches set colour and bold, so a recycled row never keeps the style of its
            // previous node; color 1 gives red bold text and any other value black regular text.
            switch (node.color) {
                case 1:
                    holder.tvTime.setTextColor(Color.RED);//red
                    holder.tvSize.setTextColor(Color.RED);//red
                    holder.tvTime.getPaint().setFakeBoldText(true);
                    holder.tvSize.getPaint().setFakeBoldText(true);
                    Log.e("mygreen", ">> green");
                    break;
                case 2://black
                default:
                    holder.tvTime.setTextColor(Color.BLACK);
                    holder.tvSize.setTextColor(Color.BLACK);
                    holder.tvTime.getPaint().setFakeBoldText(false);
                    holder.tvSize.getPaint().setFakeBoldText(false);
                    Log.e("mygreen", ">> black");
                    break;
            }

            // Outside select mode the icon is hidden. Inside it, ivselectshow 1 hides it, 2 shows
            // it disabled, and other values show it enabled; INVISIBLE keeps its layout space so
            // the row does not shift.
            if (node.isSelectMode) {
                holder.ivSelect.setVisibility(View.VISIBLE);
                if (node.ivselectshow == 1) {
                    holder.ivSelect.setVisibility(View.INVISIBLE);
                    Log.e("xuan", "HttpFileInfo.IV_SELECT_HIDE");
                } else {
                    holder.ivSelect.setVisibility(View.VISIBLE);
                    if (node.ivselectshow == 2)
                        holder.ivSelect.setEnabled(false);
                    else
                        holder.ivSelect.setEnabled(true);

                    Log.e("xuan", "HttpFileInfo.IV_SELECT_SHOW");
                }
            } else {
                holder.ivSelect.setVisibility(View.INVISIBLE);
            }

            //设置显示百分比
            if (node.percent == -1) {//down finished or not down
                holder.tvPercent.setVisibility(View.GONE);
            } else if (node.percent == 0) {
                holder.tvPercent.setVisibility(View.VISIBLE);
                holder.tvPercent.setText(R.string.wait_for);
            } else {
                holder.tvPercent.setVisibility(View.VISIBLE);
                String str = node.percent + "%";
                holder.tvPercent.setText(str);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return ((FileExActivity.ItemNode) mList.get(position)).type;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView  tvDate;
        public TextView  tvPercent;
        public ImageView ivIcon;
        public TextView  tvTime;
        public TextView  tvSize;
        public ImageView ivSelect;

        /**
         * Only the views of the given type are looked up; the rest stay null, so a date holder has
         * no file-row views.
         */
        public ViewHolder(@NonNull View itemView, int type) {
            super(itemView);
            if (type == FileExActivity.ItemNode.TYPE_DATE) {
                tvDate = itemView.findViewById(R.id.tv_date);
            } else if (type == FileExActivity.ItemNode.TYPE_ICON) {
                ivIcon = itemView.findViewById(R.id.iv_icon);
                tvTime = itemView.findViewById(R.id.tv_time);
                tvSize = itemView.findViewById(R.id.tv_size);
                ivSelect = itemView.findViewById(R.id.iv_select);
                tvPercent = itemView.findViewById(R.id.tv_percent);

            }
        }
    }
}
