/*
 * Shows a single-choice list of option strings passed in the intent; tapping one sends the
 * matching setting command to the device and closes the screen. register marks the entry at
 * "index" as chosen. onListener moves the check mark, turns the tapped position into the value
 * each command expects according to the "type" extra, and calls sendCommand with that value bean
 * plus an HttpItemChoice holding the raw position. The device's reply is not handled in this
 * class.
 */
package com.pridadex.dashcam.Activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridadex.dashcam.Adapter.ItemsAdapter;
import com.pridadex.dashcam.Adapter.SetAdapter;
import com.pridadex.dashcam.Base.BaseActivity;
import com.pridadex.dashcam.Bean.HttpItemChoice;
import com.pridadex.dashcam.Bean.HttpRecordRatio;
import com.pridadex.dashcam.Bean.HttpRecordTime;
import com.pridadex.dashcam.Bean.HttpSensor;
import com.pridadex.dashcam.Bean.HttpShutdownTime;
import com.pridadex.dashcam.Manager.OkHttpManager;
import com.pridadex.dashcam.R;

import java.util.ArrayList;

public class ItemsActivity extends BaseActivity {

    private ItemsAdapter mAdapter;
    private ImageButton mIBback;
    private TextView mTvTitle;
    private ListView mLvItems;
    /**
     * Always overwritten in register; a missing "type" extra gives 0.
     */
    private int mUIType = 3;
    private ArrayList<ItemNode> mList = new ArrayList<>();
    private OkHttpManager mOkHttpManager = new OkHttpManager();
    private HttpRecordTime mobjRecordtime=new HttpRecordTime();//video time
    private HttpShutdownTime httpShutdownTime=new HttpShutdownTime();//auto shutdown
    private HttpSensor httpSensor=new HttpSensor();
    private HttpRecordRatio httpRecordRatio=new HttpRecordRatio();
    private HttpItemChoice mItempParm=new HttpItemChoice();

    @Override
    protected int getActivityXMLID() {
        return R.layout.activity_items;
    }

    @Override
    protected void findView() {
        mIBback = (ImageButton) findViewById(R.id.ib_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mLvItems = (ListView) findViewById(R.id.lv_text);
    }

    @Override
    protected void setListener() {
        mIBback.setOnClickListener(mListener);
        mLvItems.setOnItemClickListener(mItemListener);
    }


    @Override
    protected void unregister() {

    }

    @Override
    protected void register() {
        String title = getIntent().getStringExtra("title");
        mTvTitle.setText(title);
        mUIType = getIntent().getIntExtra("type", 0);
        int index = getIntent().getIntExtra("index", 0);
        // The intent must carry "items"; without it the array is null and the loop throws.
        String[] items = getIntent().getStringArrayExtra("items");
        for (int i = 0; i < items.length; i++) {
            ItemNode item = new ItemNode();
            item.text = items[i];
            // An "index" outside the array leaves no entry marked as chosen.
            if (i == index) {
                item.choose = true;
            } else {
                item.choose = false;
            }
            mList.add(item);
        }
        mAdapter = new ItemsAdapter(this, mList);
        mLvItems.setAdapter(mAdapter);
    }

    protected void onListener(View v, String event, int parm, long obj) {
        if (event.equals("onClick")) {
            if (v.getId() == R.id.ib_back) {
                finish();
            }
        } else if (event.equals("onItemClick")) {
            // parm is the tapped row's position; after this loop exactly that row is chosen.
            for (int i = 0; i < mList.size(); i++) {
                ItemNode item = mList.get(i);
                if (i == parm) {
                    item.choose = true;
                } else {
                    item.choose = false;
                }
            }
            mAdapter.notifyDataSetChanged();
            //录像时长
            if(mUIType==SetAdapter.ITEM_CIRCULAR_RECORD){
                if (parm==0){
                    mobjRecordtime.time= 2;
                }else if(parm==1){
                    mobjRecordtime.time= 1;
                }else if(parm==2){
                    mobjRecordtime.time= 0;
                }
                // The raw row position travels with the command as well as the mapped value.
                mItempParm.parm=parm;

                mOkHttpManager.sendCommand(OkHttpManager.CMD_RECORD_TIME,mobjRecordtime,mItempParm);
            }

            //自动关机时间
            if(mUIType==SetAdapter.ITEM_SHUTDOWN_TIME){
                if (parm==0){
                    httpShutdownTime.time=5;
                }else if(parm==1){
                    httpShutdownTime.time=4;
                }else if(parm==2){
                    httpShutdownTime.time=3;
                }else if(parm==3){
                    httpShutdownTime.time=2;
                }else if(parm==4){
                    httpShutdownTime.time=1;
                }else if(parm==5){
                    httpShutdownTime.time=0;
                }
                mItempParm.parm=parm;
                mOkHttpManager.sendCommand(OkHttpManager.CMD_SHUTDOWN_TIME,httpShutdownTime,mItempParm);
            } else if(mUIType==SetAdapter.ITEM_QUALITY){
                Toast.makeText(ItemsActivity.this,"发送画质选项："+parm,Toast.LENGTH_SHORT).show();

            }else if(mUIType==SetAdapter.ITEM_RECORD_RATIO){
                // The ratio position is sent unchanged, both as the value and as the choice.
                httpRecordRatio.parm=parm;
                mItempParm.parm=httpRecordRatio.parm;
                mOkHttpManager.sendCommand(OkHttpManager.CMD_RECORD_RATIO,httpRecordRatio,mItempParm);
            }else if(mUIType==SetAdapter.ITEM_SENSOR){
                //选项顺序与传感器等级顺序相反

                if (parm==0){
                    httpSensor.parm=3;

                }else if(parm==1){
                    httpSensor.parm=2;

                }else if(parm==2){
                    httpSensor.parm=1;

                }else if(parm==3){
                    httpSensor.parm=0;

                }
                mItempParm.parm=parm;
                mOkHttpManager.sendCommand(OkHttpManager.CMD_SENSOR,httpSensor,mItempParm);
            }

            // Closes after any item click, whatever the type and before any reply arrives.
            finish();
        }
    }


    /**
     * 定义LISTVIEW节点对象
     */
    public class ItemNode {
        public String text;
        public boolean choose;
    }
}
