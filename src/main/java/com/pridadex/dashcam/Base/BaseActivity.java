/*
 * Base for the app's activities: a subclass gives its layout id and fills in hook methods, and
 * onCreate runs them in a fixed order. For activity_video the window is made full screen with no
 * title before the content is set. Other layouts get a white status bar with dark icons after it.
 * onCreate then calls findView, setListener and register, and onDestroy calls unregister. The
 * shared click and item-click listeners route events to onListener with an event name.
 */
package com.pridadex.dashcam.Base;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.pridadex.dashcam.R;
import com.pridadex.dashcam.Utils.UseUtils;
import com.pridadex.dashcam.View.UIStatusBar;

abstract public class BaseActivity extends FragmentActivity {
    protected abstract int getActivityXMLID();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int xmlId = getActivityXMLID();

        if (R.layout.activity_video == xmlId) {
            // requestWindowFeature must run before setContentView, which is why this check comes
            // ahead of setting the layout.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // When a launcher MAIN intent opens this activity while it is not its task's root, it
        // finishes at once. No layout is set and no hook runs.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                && Intent.ACTION_MAIN.equals(action)) {
                finish();
                return;
            }
        }

        setContentView(xmlId);

        if (R.layout.activity_video != xmlId) {
            setStatusBar(R.color.white, true);
        }

        findView();
        setListener();
        register();
    }

    protected void onDestroy() {
        super.onDestroy();
        unregister();
    }

    @Override
    public boolean moveTaskToBack(boolean nonRoot){
        // The argument is ignored and true is always passed, so the task goes to the back even
        // when this activity is not its root.
        return super.moveTaskToBack(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A home key that reaches this activity sends the task to the back instead of using the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected abstract void findView();
    protected abstract void setListener();
    protected abstract void register();
    protected abstract void unregister();

    public static final String EVENT_ONCLICK = "onClick";
    public static final String EVENT_ONITEMCLICK = "onItemClick";
    protected abstract void onListener(View view, String event, int index, long id) ;
    /**
     * Clicks that UseUtils.isFastClick flags are dropped. The others reach onListener with index
     * and id set to 0.
     */
    public View.OnClickListener mListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (!UseUtils.isFastClick())
                onListener(view, EVENT_ONCLICK, 0, 0);
        }
    };
    public AdapterView.OnItemClickListener mItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Item clicks are not filtered and pass the row position and id through.
            onListener(view, EVENT_ONITEMCLICK, position, id);
        }
    };
    public void setStatusBar(int colorId, boolean blackFont) {
        UIStatusBar.setLucencyStatus(this, colorId);
        UIStatusBar.setStatusBarDarkTheme(this, blackFont);
    }
}
