/*
 * Lets the user change the device's Wi-Fi password. The old, new and confirm fields are checked
 * locally, a yes/no popup confirms, and CMD_WIFI_PWD_SET sends the new and old passwords. The old
 * password must equal the value stored under "wifiPWD" in the "decivewifiinformation" preferences,
 * which register reads. The device's answer arrives as a BUS_NET_REPLY_SET_WIFI_PWD event: success
 * closes the screen and failure clears all three fields.
 */
package com.pridadex.dashcam.Activity;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.pridadex.dashcam.Adapter.SetAdapter;
import com.pridadex.dashcam.Base.BaseActivity;
import com.pridadex.dashcam.Bean.HttpWifiPwd;
import com.pridadex.dashcam.Manager.EventBusManager;
import com.pridadex.dashcam.Manager.OkHttpManager;
import com.pridadex.dashcam.R;
import com.pridadex.dashcam.View.UIYesNoTipWindow;

public class SettingWifiPwd extends BaseActivity {

    private SetAdapter mAdapter;
    private ImageButton mIBBack;
    private Button mok;
    private View mPopView;
    private EditText old_pwd_edit;
    private EditText first_pwd_edit;
    private EditText second_pwd_edit;
    /**
     * Saved password read in register; when nothing is saved the default is an empty string, which
     * no accepted input can match because empty input is rejected first.
     */
    private String strWifipwd = "";

    private OkHttpManager mOkHttpManager = new OkHttpManager();

    @Override
    protected int getActivityXMLID() {
        return R.layout.activity_wifi_pwd_set;

    }

    @Override
    protected void findView() {
        mIBBack = (ImageButton) findViewById(R.id.ib_back);
        mok = (Button) findViewById(R.id.btn_wifi_ok);
        mPopView = findViewById(R.id.v_popwindow);
        old_pwd_edit = (EditText) findViewById(R.id.old_pwd);
        first_pwd_edit = (EditText) findViewById(R.id.first_pwd);
        second_pwd_edit = (EditText) findViewById(R.id.second_pwd);


    }

    @Override
    protected void setListener() {
        mIBBack.setOnClickListener(mListener);

        mok.setOnClickListener(mListener);
    }


    @Override
    protected void unregister() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        EventBusManager.getInstance().unregister(this);
    }

    protected void onListener(View v, String event, int parm, long obj) {
        if (event.equals("onClick")) {
            switch (v.getId()) {
                case R.id.ib_back: {
                    EventBusManager.getInstance().unregister(this);
                    finish();

                    break;
                }
                case R.id.btn_wifi_ok: {
                    /*判断Wifi密码设置是否规范*/
                    if (true == onInputPwdDecide()) {
                        //弹出PopWindow对话框
                        UIYesNoTipWindow.getInstance().setMessage(getString(R.string.modify_pwd), getString(R.string.tip_modifyt))
                                .setButtonListener(11, mListener).showBottomPop(this, mPopView, true);
                    }
                    break;
                }
                case R.id.btn_yes: {
                    UIYesNoTipWindow.getInstance().dismissBottomPop();
                    HttpWifiPwd wifiPwd = new HttpWifiPwd();
                    // Only the first new-password field is sent; the confirm field was already
                    // required to match it.
                    wifiPwd.pwd = ((EditText) findViewById(R.id.first_pwd)).getText().toString();
                    wifiPwd.oldpwd = old_pwd_edit.getText().toString();
                    // No choice object is passed; the result comes back later as an event handled
                    // in onEventMainThread.
                    mOkHttpManager.sendCommand(OkHttpManager.CMD_WIFI_PWD_SET, wifiPwd,null);
                    break;
                }
                case R.id.btn_no: {
                    UIYesNoTipWindow.getInstance().dismissBottomPop();
                    break;
                }
            }
        } else if (event.equals("onItemClick")) {

        }
    }

    @Override
    protected void register() {

        Log.e("mylog", "进入 SettingActivity  函数register()函数register()函数");

        EventBusManager.getInstance().register(this);
        SharedPreferences mSharedPreferences = getSharedPreferences("decivewifiinformation", MODE_PRIVATE);
        strWifipwd = mSharedPreferences.getString("wifiPWD", "");


    }

    public void onEventMainThread(EventBusManager.EventMsg msg) {
        //WIFI密码设置结果
        if (msg.what == EventBusManager.BUS_NET_REPLY_SET_WIFI_PWD) {
            HttpWifiPwd wifiPwd;
            wifiPwd = (HttpWifiPwd) msg.obj;
            // A missing reply object and any nonzero result both count as failure.
            if ((msg.obj == null) || (wifiPwd.result != 0)) {
                //-23: 旧密码不匹配
                if (wifiPwd != null && wifiPwd.result == -23) {
                    Toast.makeText(this, "WIFI密码设置失败,旧密码输入错误!", Toast.LENGTH_SHORT).show();
                    old_pwd_edit.setText("");
                    first_pwd_edit.setText("");
                    second_pwd_edit.setText("");
                } else {

                    Toast.makeText(this, "WIFI密码设置失败!", Toast.LENGTH_SHORT).show();
                    old_pwd_edit.setText("");
                    first_pwd_edit.setText("");
                    second_pwd_edit.setText("");
                }
                return;
            }
            // Result 0 is success: the screen stops listening for events and closes.
            Toast.makeText(this, "WIFI密码设置成功!", Toast.LENGTH_SHORT).show();
            EventBusManager.getInstance().unregister(this);
            finish();
        }

    }

    /**
     * Runs the checks in a fixed order: empty fields, old equal to new, old matching the saved
     * value, length and characters of each field, then new equal to confirm. The first failing
     * check shows a toast, clears only the fields involved and returns false.
     */
    public boolean onInputPwdDecide() {
        String oldwifipwd = old_pwd_edit.getText().toString();
        String firstwifipwd = first_pwd_edit.getText().toString();
        String secondwifipwd = second_pwd_edit.getText().toString();
		/*判断旧密码是否为空*/
        if (oldwifipwd.isEmpty()) {
            Toast.makeText(this, "旧密码不能为空!", Toast.LENGTH_SHORT).show();
            return false;
        }
		/*判断新密码是否为空*/
        if (firstwifipwd.isEmpty()) {

            Toast.makeText(this, "新密码不能为空!", Toast.LENGTH_SHORT).show();
            return false;
        }
		/*判断确认密码是否为空*/
        if (secondwifipwd.isEmpty()) {

            Toast.makeText(this, "确认密码不能为空!", Toast.LENGTH_SHORT).show();
            return false;
        }
		/*判断新旧密码是否相同*/
        if (oldwifipwd.equals(firstwifipwd)) {
            Toast.makeText(this, "旧密码和新密码一样,不用修改密码!", Toast.LENGTH_SHORT).show();
            return false;
        }
		/*判断旧密码是否匹配*/
        if (!(oldwifipwd.equals(strWifipwd))) {
            Toast.makeText(this, "旧密码不正确,不能修改密码，请重新输入!", Toast.LENGTH_SHORT).show();
            old_pwd_edit.setText("");
            return false;
        } else if (!((oldwifipwd.length() >= 8 && oldwifipwd.length() <= 26)//旧密码8~26
                &&
                (oldwifipwd.matches("^[A-Za-z0-9]+$")))) {  //旧密码A~Z,a~z,0-9
            Toast.makeText(this, "旧密码为8~26位，A~Z,a~z,0~9,请重新输入!", Toast.LENGTH_SHORT).show();
            old_pwd_edit.setText("");
            return false;
        } else if (!((firstwifipwd.length() >= 8 && firstwifipwd.length() <= 26)//新密码8~26
                &&
                (firstwifipwd.matches("^[A-Za-z0-9]+$")))) {  //新密码A~Z,a~z,0-9
            Toast.makeText(this, "新密码为8~26位，A~Z,a~z,0~9，请重新输入!", Toast.LENGTH_SHORT).show();
            first_pwd_edit.setText("");
            return false;
        } else if (!((secondwifipwd.length() >= 8 && secondwifipwd.length() <= 26)//确认密码8~26
                && (secondwifipwd.matches("^[A-Za-z0-9]+$")))) { //确认密码A~Z,a~z,0~9
            Toast.makeText(this, "确认密码为8~26位，A~Z,a~z,0~9，请重新输入!", Toast.LENGTH_SHORT).show();
            second_pwd_edit.setText("");
            return false;
        } else if (!(firstwifipwd.equals(secondwifipwd))) {
            Toast.makeText(this, "两次输入的密码不一致,请重新输入!", Toast.LENGTH_SHORT).show();
            first_pwd_edit.setText("");
            second_pwd_edit.setText("");
            return false;
        }
        return true;

    }

    /**
     * 定义LISTVIEW节点对象
     */
    public class ItemNode {
        public String name;
        public String info;
    }
}
