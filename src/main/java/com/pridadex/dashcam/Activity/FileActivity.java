/*
 * Lists dashcam files for one mode and uiID pair taken from the launching intent, and opens a
 * tapped entry in a video or image player. register sets the title, binds mList to a FileAdapter,
 * subscribes to the event bus, starts loading and shows a progress dialog. Device lists are
 * requested over HTTP, while local lists are scanned on a worker thread and added to mList on the
 * UI thread. Either way a BUS_NET_FILELIST event reaches onEventMainThread, which filters a device
 * payload into mList, refreshes the adapter and closes the dialog. mList is then handed to the
 * player through TransValueUtils.
 */
package com.pridadex.dashcam.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.pridadex.dashcam.Adapter.FileAdapter;
import com.pridadex.dashcam.Base.BaseActivity;
import com.pridadex.dashcam.Bean.HttpFileInfo;
import com.pridadex.dashcam.Bean.HttpFiles;
import com.pridadex.dashcam.Fragment.PhotoFragment;
import com.pridadex.dashcam.Manager.EventBusManager;
import com.pridadex.dashcam.Manager.FileManager;
import com.pridadex.dashcam.Manager.OkHttpManager;
import com.pridadex.dashcam.R;
import com.pridadex.dashcam.Utils.TransValueUtils;

import java.io.File;
import java.util.ArrayList;

public class FileActivity extends BaseActivity {
	private TextView mTvTitle;
	private ImageButton mIBBack;
	private ProgressDialog mProgressDialog = null;
	private ListView mlvFiles;
	private FileAdapter mAdapter;

	private ArrayList<HttpFileInfo> mList = new ArrayList<HttpFileInfo>();
	private int mMode = 0;
	private int muiID = 0;
	private OkHttpManager mOkHttpManager = new OkHttpManager();


	@Override
	protected void findView() {
		mIBBack = findViewById(R.id.ib_back);
		mTvTitle = findViewById(R.id.tv_titls);
		mlvFiles = findViewById(R.id.lv_files);
	}

	@Override
	protected void setListener() {
		mIBBack.setOnClickListener(mListener);
		mlvFiles.setOnItemClickListener(mItemListener);
	}

	@Override
	protected void unregister() {

	}

	@Override
	protected void onListener(View v, String flag, int position, long id) {

		// The back button unregisters from the event bus before finishing, so no further list
		// events are delivered to this closing screen.
		if (flag == "onClick") {
			if (v.getId() == R.id.ib_back){
				EventBusManager.getInstance().unregister(this);
				finish();
			}
		} else if(flag == "onItemClick") {

			// A position of -1 is dropped before any player starts.
			if(position == -1)
				return;

			// Three pairs open the video player and two open the image player, the same pairs that
			// register gives titles to; any other pair does nothing on a tap.
			if((mMode==PhotoFragment.PHOTO_DEVICE)&&(muiID==PhotoFragment.VIDEO_REMOTE) || (mMode==PhotoFragment.PHOTO_DEVICE)&&(muiID==PhotoFragment.VIDEO_MERGE) || (mMode==PhotoFragment.PHOTO_LOC)&&(muiID == PhotoFragment.VIDEO_LOC)) {
				doEnterVideoPlay(mMode, muiID, position, mList);
			} else if((mMode==PhotoFragment.PHOTO_DEVICE)&&(muiID==PhotoFragment.PHOTO_REMOTE) || (mMode==PhotoFragment.PHOTO_LOC)&&(muiID==PhotoFragment.PHOTO_LOCAL)) {
				doEnterImagePlay(mMode, muiID, position, mList);
			}

			Log.e("myImage", "end click:"+position);
		}
	}


	/**
	 * The whole list goes along through TransValueUtils so the player can step through it from
	 * index.
	 */
	private void doEnterVideoPlay(int mode, int uiID, int index, ArrayList list) {
		Intent i = new Intent(FileActivity.this, VideoActivity.class);
		i.putExtra("mode", mode);
		i.putExtra("uiID", uiID);
		i.putExtra("index", index);
		TransValueUtils.getInstance().setFilesList(list);
		startActivity(i);
	}


	/**
	 * Mirrors doEnterVideoPlay with the same extras keys, so ImageActivity receives mode, uiID and
	 * the tapped index and reads the list from TransValueUtils.
	 */
	private void doEnterImagePlay(int mode, int uiID, int index, ArrayList list) {
		Intent i = new Intent(FileActivity.this, ImageActivity.class);
		i.putExtra("mode", mode);
		i.putExtra("uiID", uiID);
		i.putExtra("index", index);
		TransValueUtils.getInstance().setFilesList(list);
		startActivity(i);
	}



	@Override
	protected void register() {
		// Both default to 0 when the extra is missing; a pair that matches none of the branches
		// below keeps the title from the layout.
		mMode = getIntent().getIntExtra("mode", 0);
		muiID = getIntent().getIntExtra("uiID", 0);

		if ((mMode==PhotoFragment.PHOTO_DEVICE)&&(muiID==PhotoFragment.VIDEO_REMOTE))  {
			mTvTitle.setText(R.string.circle_video);
		} else if ((mMode==PhotoFragment.PHOTO_DEVICE)&&(muiID==PhotoFragment.VIDEO_MERGE)) {
			mTvTitle.setText(R.string.urgent_video);
		} else if((mMode==PhotoFragment.PHOTO_DEVICE)&&(muiID==PhotoFragment.PHOTO_REMOTE)) {
			mTvTitle.setText(R.string.remote_photo);
		} else if((mMode==PhotoFragment.PHOTO_LOC)&&(muiID==PhotoFragment.PHOTO_LOCAL)) {

			mTvTitle.setText(R.string.loc_photo);
		} else if((mMode==PhotoFragment.PHOTO_LOC)&&(muiID==PhotoFragment.VIDEO_LOC)) {
			mTvTitle.setText(R.string.loc_video);
		}

		// The adapter holds mList itself, so later additions show only after notifyDataSetChanged
		// in onEventMainThread.
		mAdapter = new FileAdapter(FileActivity.this,mList);
		mlvFiles.setAdapter(mAdapter);

		// Subscribed before any load starts, so the BUS_NET_FILELIST event is not posted before
		// this activity listens for it.
		EventBusManager.getInstance().register(this);

		// Every mode other than PHOTO_DEVICE is treated as local storage.
		if (mMode == PhotoFragment.PHOTO_DEVICE) {
			Log.d("myThread","PhotoFragment.PHOTO_REMOTE1 ");
			// The reply is handled as event BUS_NET_FILELIST, carrying an HttpFiles payload.
			mOkHttpManager.sendCommand(OkHttpManager.CMD_FILE_LIST, null, null);
		} else {
			//本地SD卡图片地址
			Log.d("myThread","PhotoFragment.PHOTO_LOCAL ");
			new Thread() {
				@Override
				public void run() {
					super.run();

					// The photos folder is the default; only VIDEO_LOC switches to the videos
					// folder, so PHOTO_LOCAL and any other uiID scan photos.
					String strpath = FileManager.getLocalPhotosPath();
					if (muiID == PhotoFragment.VIDEO_LOC) {
						strpath = FileManager.getLocalVideosPath();
					}
					Log.d("myThread",">>>>> >dddd>>>");
					// Scanned into a list of its own; the adapter's mList changes only on the UI
					// thread.
					final ArrayList<HttpFileInfo> list = new ArrayList<HttpFileInfo>();
					FileManager.getFilesInfomation((new File(strpath)), list);
					Log.d("myThread", "search path:"+strpath+" list:"+list.size());
					Log.i("test", "--------------777---------");
					// mList is filled on the UI thread just before event BUS_NET_FILELIST, which only has to
					// refresh the adapter and close the dialog.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mList.addAll(list);
							EventBusManager.getInstance().postMessage(EventBusManager.BUS_NET_FILELIST);
						}
					});
				}
			}.start();
		}
		Log.d("myThread","PhotoFragment.PHOTO_REMOTE11111 ");
		// Shown in both modes. Only event BUS_NET_FILELIST closes it.
		mProgressDialog = ProgressDialog.show(FileActivity.this, getString(R.string.wait), getString(R.string.tip_loading));
	}


	@Override
	public void onBackPressed() {
		// Leaving by the back key unregisters here, matching the back button path in onListener.
		super.onBackPressed();
		EventBusManager.getInstance().unregister(this);
	}

	public void onEventMainThread(EventBusManager.EventMsg event) {

		switch (event.what) {
			case EventBusManager.BUS_NET_FILELIST :
				// Only a device reply carries an HttpFiles object, and mList is rebuilt from it; a
				// null object leaves the locally scanned list as it is.
				if(event.obj != null){
					mList.clear();
					HttpFiles objFiles = (HttpFiles)event.obj;
					// Walks the payload from last to first, so the kept entries appear reversed: a
					// payload of a, b, c gives c, b, a.
					for(int i = objFiles.mList.size() -1;i >= 0;i--){
						HttpFileInfo objFile = objFiles.mList.get(i);

						Log.e("myfile33", "objFile.name:"+ objFile.name);
						Log.e("myfile33", "objFile.path:"+ objFile.path);

						// Matches are case-sensitive substring tests. VIDEO_REMOTE keeps paths
						// with 1_NORMAL and VIDEO_MERGE keeps paths with 2_EVENT, both also
						// needing .MP4 or .avi in the path. PHOTO_REMOTE keeps names containing
						// .JPG, so a file named clip.mp4 matches neither video test.
						if ((mMode==PhotoFragment.PHOTO_DEVICE)&&(muiID==PhotoFragment.VIDEO_REMOTE) && objFile.path.contains("1_NORMAL") && (objFile.path.contains(".MP4") || objFile.path.contains(".avi"))) {
							mList.add(objFile);

						} else if((mMode==PhotoFragment.PHOTO_DEVICE)&&(muiID==PhotoFragment.VIDEO_MERGE) && objFile.path.contains("2_EVENT") && (objFile.path.contains(".MP4") || objFile.path.contains(".avi"))) { //事件录像
							mList.add(objFile);

						} else if((mMode==PhotoFragment.PHOTO_DEVICE)&&(muiID==PhotoFragment.PHOTO_REMOTE) && (objFile.name.contains(".JPG"))) {
							mList.add(objFile);
						}
					}
				}

				// Runs whether or not a payload came, which is what shows the result of a local
				// scan.
				mAdapter.notifyDataSetChanged();

				if (mProgressDialog != null) {
					mProgressDialog.cancel();
				}
				break;



			default:
				break;
		}
	}

	@Override
	protected int getActivityXMLID() {
		return R.layout.activity_file;
	}
}
