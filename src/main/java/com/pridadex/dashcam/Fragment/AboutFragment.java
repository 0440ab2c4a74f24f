/*
 * Shows a fixed four-row About list and reacts to taps on it. register builds the rows in the
 * order user description, check update, app version and clear cache, then binds them to an
 * AboutAdapter. onListener compares the tapped position with the adapter's ITEM_ constants, so the
 * row order must match those constants. The clear-cache row changes only its displayed text and
 * refreshes the list.
 */
package com.pridadex.dashcam.Fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.pridadex.dashcam.Adapter.AboutAdapter;
import com.pridadex.dashcam.Base.BaseFragment;
import com.pridadex.dashcam.R;
import com.pridadex.dashcam.Utils.OSUtils;

import java.util.ArrayList;

public class AboutFragment extends BaseFragment{
    private ListView mLvItems;
    private AboutAdapter mAdapter;
    /**
     * Backing list handed to the adapter in register; onListener edits its entries in place by
     * position.
     */
    private ArrayList<ItemNode> mItemsList = new ArrayList<ItemNode>();

    //关于Item节点
    public class ItemNode{
        public String name;             //名称
        public String info;             //内容
    }

    protected void findView(View v) {
        mLvItems = v.findViewById(R.id.lv_about);
    }

    protected void setListener() {
        mLvItems.setOnItemClickListener(mItemListener);
    }

    protected void onListener(View v, String eventName, int pos, long id) {
        if(eventName.equals(EVENT_ONITEMCLICK)){
            if(pos == AboutAdapter.ITEM_USER_DISCRIPTION){
                Toast.makeText(getContext(),"用户说明",Toast.LENGTH_SHORT).show();
            }else if(pos == AboutAdapter.ITEM_CHECK_UPDATES){
                Toast.makeText(getContext(),getString(R.string.last_version),Toast.LENGTH_SHORT).show();
            }else if(pos == AboutAdapter.ITEM_CLEAR_CACHE){
                // The tapped position is used directly as the list index, so ITEM_CLEAR_CACHE must
                // equal the clear-cache row's index in mItemsList; the text goes from 0.00M to 0M.
                mItemsList.get(pos).info = "0M";
                mAdapter.notifyDataSetChanged();
                Toast.makeText(getContext(),"清理缓存完成",Toast.LENGTH_SHORT).show();
            }
        }
    }

    protected void register() {
        ItemNode item = new ItemNode();
        item.name = getString(R.string.user_discription);
        mItemsList.add(item);

        item = new ItemNode();
        item.name = getString(R.string.check_update);
        mItemsList.add(item);

        item = new ItemNode();
        item.name = getString(R.string.app_version);
        item.info = "V" + OSUtils.getAppVersionName(getContext());
        mItemsList.add(item);

        item = new ItemNode();
        item.name = getString(R.string.clear_buffer);
        item.info = "0.00M";
        mItemsList.add(item);

        mAdapter = new AboutAdapter(getActivity(),mItemsList);
        mLvItems.setAdapter(mAdapter);
    }

    protected void unregister() {

    }

    protected int getFragmentXMLID() {
        return R.layout.fragment_about;
    }
}
