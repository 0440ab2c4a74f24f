/*
 * Polls the device for CPU and memory use and shows each as a percentage with one decimal.
 * register subscribes to the event bus, sends one CPU and one memory request at once, then
 * schedules a TimerTask that repeats both. The task runs on the Timer's own thread, while replies
 * come back on the main thread through onEventMainThread, which turns each value from tenths into
 * text. Leaving by the back button, the back key or unregister cancels the timer and drops the
 * subscription.
 */
package com.pridadex.dashcam.Activity;

import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pridadex.dashcam.Base.BaseActivity;
import com.pridadex.dashcam.Bean.HttpCpuState;
import com.pridadex.dashcam.Bean.HttpMemState;
import com.pridadex.dashcam.Manager.EventBusManager;
import com.pridadex.dashcam.Manager.OkHttpManager;
import com.pridadex.dashcam.R;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows device CPU and memory use. It polls commands 3103 and 3104 every 3 s while open, and the
 * replies arrive as events BUS_NET_REPLY_CPU_PERCENT and BUS_NET_REPLY_MEMERY_PERCENT.
 */
public class GetDeviceUserActivity extends BaseActivity {
	private ImageButton mIBBack;
	private TextView mcpu;
	private TextView mmem;
	private OkHttpManager mOkHttpManager = new OkHttpManager();

	@Override
	protected void findView() {
		mIBBack = (ImageButton) findViewById(R.id.ib_back);
		mcpu = (TextView)findViewById(R.id.cpu_user);
		mmem = (TextView)findViewById(R.id.mem_user);
	}

	@Override
	protected void setListener() {
		mIBBack.setOnClickListener(mListener);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// stop polling the device once the screen is left
		if (mCpuUserTimer != null) {
			mCpuUserTimer.cancel();
		}
		if (mCpuUserIconTask != null) {
			mCpuUserIconTask.cancel();
		}
		EventBusManager.getInstance().unregister(this);
	}

	@Override
	protected void unregister() {
		// the screen can also go without the back button or key, as on rotation
		if (mCpuUserTimer != null) {
			mCpuUserTimer.cancel();
		}
		EventBusManager.getInstance().unregister(this);
	}

	@Override
	protected void onListener(View v, String flag, int position, long id) {
		if (flag.equals("onClick")) {
			if (v.getId() == R.id.ib_back) {

				// A cancelled Timer cannot schedule again. Both fields are nulled so the null
				// checks in onBackPressed and in a second tap skip them.
				if (mCpuUserTimer != null) {
					mCpuUserTimer.cancel();
					mCpuUserTimer = null;
					mCpuUserIconTask.cancel();
					mCpuUserIconTask = null;
				}

				EventBusManager.getInstance().unregister(this);
				finish();
			}
		} else if (flag.equals("onItemClick")) {
			if (position == -1)
				return;



		}
	}

	/**
	 * Both are created with the activity, and a Timer cancelled once cannot schedule again.
	 * register may therefore run only once per instance, since schedule throws
	 * IllegalStateException on a cancelled timer or an already scheduled task.
	 */
	private Timer mCpuUserTimer = new Timer();
	private TimerTask mCpuUserIconTask = new TimerTask() {
		@Override
		public void run() {
			mOkHttpManager.sendCommand(OkHttpManager.CMD_CPU_STATUS, null, null);
			mOkHttpManager.sendCommand(OkHttpManager.CMD_MEM_STATUS, null, null);
		}
	};

	@Override
	protected void register() {
		EventBusManager.getInstance().register(this);

		mOkHttpManager.sendCommand(OkHttpManager.CMD_CPU_STATUS, null, null);
		mOkHttpManager.sendCommand(OkHttpManager.CMD_MEM_STATUS, null, null);

		// A delay of 0 runs the first task at once, then once every 3000 ms until cancelled.
		mCpuUserTimer.schedule(mCpuUserIconTask, 0, 3000);
	}

	public void onEventMainThread(EventBusManager.EventMsg event) {
		switch (event.what) {
			case EventBusManager.BUS_NET_REPLY_CPU_PERCENT:
				// A null object means the CPU request failed; a toast reports it and the shown
				// value stays.
				HttpCpuState objhttpCpuState = (HttpCpuState) event.obj;

				if (objhttpCpuState == null) { //数据为null

					Toast.makeText(this, "获取CPU使用率失败", Toast.LENGTH_SHORT).show();
					Log.e("mylog", "ver failed");
				} else
				{
					DecimalFormat fnum  =   new  DecimalFormat("#0.0");
					// The value is in tenths of a percent: 253 becomes 25.3, and pattern #0.0
					// keeps one decimal and a leading zero, so 5 shows as 0.5%.
					float objfnum = (float)(objhttpCpuState.value/10.0);
					String devicefnum = fnum.format(objfnum);
					mcpu.setText(devicefnum + "%");


					Log.e("mylog", "todo: 获取CPU使用率 objhttpCpuState.value ="+ objhttpCpuState.value);
				}
			break;

			case EventBusManager.BUS_NET_REPLY_MEMERY_PERCENT:
				HttpMemState objhttpMemState = (HttpMemState) event.obj;

				if (objhttpMemState == null) { //数据为null

					Toast.makeText(this, "获取内存使用率失败", Toast.LENGTH_SHORT).show();
					Log.e("mylog", "ver failed");
				} else
				{

					DecimalFormat fnum  =   new  DecimalFormat("#0.0");
					// Same tenths scaling as the CPU reply, so 687 shows as 68.7%.
					float objfnum = (float)(objhttpMemState.value/10.0);
					String devicefnum = fnum.format(objfnum);
					mmem.setText(devicefnum + "%");
					Log.e("mylog", "todo: 获取内存使用率 objhttpMemState.value ="+ objhttpMemState.value);
				}


				break;

			default:
				break;
		}
	}




	@Override
	protected int getActivityXMLID() {
		return R.layout.activity_device_user;
	}
}
