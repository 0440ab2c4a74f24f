/*
 * Base for the app's fragments: a subclass gives its layout id and hook methods. onCreateView
 * inflates the layout once and keeps it, then calls findView, setListener and register each time
 * the view is created, while onDestroyView calls unregister. Clicks, seek bar changes and item
 * clicks all go through shared listeners to onListener, tagged with an event name. Because the
 * root view is kept, the hooks run again on the same views each time the fragment's view is
 * rebuilt.
 */
package com.pridadex.dashcam.Base;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.pridadex.dashcam.Utils.UseUtils;

abstract public class BaseFragment extends Fragment {
    private View mRootView;

    protected abstract void findView(View view);
    protected abstract void setListener();
    protected abstract void register();
    protected abstract void unregister();

    protected abstract  int getFragmentXMLID();

    /**
     * Id of the last view whose click was passed on. A click that isFastClick flags still passes
     * when it lands on a different view.
     */
    private int mClickViewID = 0;
    public static final String EVENT_ONCLICK = "onClick";
    public static final String EVENT_ONITEMCLICK = "onItemClick";
    public static final String EVENT_SEEKBAR_CHANGE = "onSeekbarChange";
    protected abstract void onListener(View view, String event, int index, long id) ;
    public View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Example: a flagged fast tap on the view clicked last is dropped, while a flagged
            // fast tap on another view is passed on and becomes the new last id.
            if(!UseUtils.isFastClick() || (mClickViewID != v.getId())){
                mClickViewID = v.getId();
                onListener(v, EVENT_ONCLICK, 0, 0);
            }
        }
    };
    public SeekBar.OnSeekBarChangeListener mSeekbarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int index, boolean fromUser) {
            Log.e("mylog", ">>> onProgressChanged");
            // Each progress change, from the user or from code, is passed on with the new progress
            // as index.
            onListener(seekBar, EVENT_SEEKBAR_CHANGE, index, 0);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
    public AdapterView.OnItemClickListener mItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onListener(view, EVENT_ONITEMCLICK, position, id);
        }
    };

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // On later calls the kept root is removed from its parent before being returned again.
        if(mRootView !=null){
            ViewGroup rootview = (ViewGroup) mRootView.getParent();
            if (rootview != null) {
                rootview.removeView(mRootView);
            }
        }else{
            // With attachToRoot false, the container only supplies layout params, and the fragment
            // manager attaches the view.
            mRootView = inflater.inflate(getFragmentXMLID(), container, false);
        }
            // These calls run for both a fresh and a kept root, so the hooks must cope with being
            // called again on views they have already set up.
            findView(mRootView);
            setListener();
            register();

            return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with register in onCreateView, so each view creation is matched by one
        // unregister.
        unregister();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
