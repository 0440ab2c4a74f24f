/*
 * Entry screen that asks for Wi-Fi and location permissions when it registers and opens
 * HomeActivity when the enter button is pressed. It does not finish itself on entering, so it
 * stays under HomeActivity. It closes only when a BUS_EXIT_PROCESS event arrives on the event bus,
 * which it joins in register and leaves in unregister.
 */
package com.pridadex.dashcam.Activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.pridadex.dashcam.Base.BaseActivity;
import com.pridadex.dashcam.Manager.EventBusManager;
import com.pridadex.dashcam.Manager.PermissionManager;
import com.pridadex.dashcam.R;

public class LaunchActivity extends BaseActivity {

    private Button mEnterBtn;

    @Override
    protected int getActivityXMLID() {
        return R.layout.activity_launch;
    }

    @Override
    protected void findView() {
        mEnterBtn = findViewById(R.id.btn_enter);
    }

    @Override
    protected void setListener() {
        mEnterBtn.setOnClickListener(mListener);
    }

    @Override
    protected void onListener(View v, String event, int parm, long obj) {
        if (event.equals(EVENT_ONCLICK)) {
            if (v.getId() == R.id.btn_enter) {
                doEnterHome();
            }
        }
    }

    @Override
    protected void register() {
        EventBusManager.getInstance().register(this);
        PermissionManager.requestWIFIPermission(this);
        PermissionManager.requestLocationPermission(this);
    }

    @Override
    protected void unregister() {
        EventBusManager.getInstance().unregister(this);
    }

    private void doEnterHome() {
        Intent in = new Intent(this, HomeActivity.class);
        startActivity(in);
    }

    /*
    * 关闭当前Activity
    * */
    public void onEventMainThread(EventBusManager.EventMsg msg) {
        if (msg.what == EventBusManager.BUS_EXIT_PROCESS) {
            finish();
        }

    }
}
