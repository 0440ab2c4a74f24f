/*
 * Builds each ViewPager page from an ImageActivity.ItemNode, showing the loaded bitmap, a loading
 * spinner or an error icon depending on the node's status. A new view is inflated per page and is
 * itself the page key, which isViewFromObject and destroyItem rely on. getItemPosition always
 * answers POSITION_NONE, so each notifyDataSetChanged rebuilds the live pages and status changes
 * appear.
 */
package com.pridadex.dashcam.Adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.github.chrisbanes.photoview.PhotoView;
import com.pridadex.dashcam.Activity.ImageActivity;
import com.pridadex.dashcam.Interface.IRedownload;
import com.pridadex.dashcam.R;

import java.util.ArrayList;

public class ImagePagerAdaper extends PagerAdapter {
    private IRedownload mReload;
    private ArrayList mList;

    public class Holder {
        public PhotoView photoView;
        public ProgressBar pbLoading;
        public ImageView ivErr;
    }

    public ImagePagerAdaper(ArrayList list, IRedownload cb) {
        this.mList = list;
        this.mReload = cb;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the view that instantiateItem returned.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Holder holder = new Holder();
        ImageActivity.ItemNode node = (ImageActivity.ItemNode) mList.get(position);
        View view = View.inflate(container.getContext(), R.layout.item_image, null);
        //设配控件
        holder.photoView = view.findViewById(R.id.pv_photo);
        holder.pbLoading = view.findViewById(R.id.pb_loading);
        holder.ivErr = view.findViewById(R.id.iv_loading_err);

        if (node.status == ImageActivity.ItemNode.STATUS.SUCCESS) {  //加载图片成功
            holder.pbLoading.setVisibility(View.GONE);
            holder.ivErr.setVisibility(View.GONE);
            holder.photoView.setVisibility(View.VISIBLE);
            holder.photoView.setImageBitmap(node.bitmap);
        } else if (node.status != ImageActivity.ItemNode.STATUS.LOADING && node.status != ImageActivity.ItemNode.STATUS.PREPARE) {
            holder.photoView.setVisibility(View.GONE);
            holder.pbLoading.setVisibility(View.GONE);
            holder.ivErr.setVisibility(View.VISIBLE);
            holder.ivErr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports this page's position so the caller can load it again; the position
                    // is the one captured when the page was built.
                    mReload.callBack(position);
                }
            });
        } else {
            holder.pbLoading.setVisibility(View.VISIBLE);
            holder.ivErr.setVisibility(View.GONE);
            holder.photoView.setVisibility(View.GONE);
        }
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
