// Stand-in for the IJK player's AndroidMediaController: the player controller plus a title bar with back, lock/unlock and delete buttons.
package tv.danmaku.ijk.widget.media;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridadex.dashcam.R;

public class AndroidMediaController extends MediaController {
    private static final int UI_CAMERA_LOOP = 8;     // a camera loop video: can be locked
    private static final int UI_CAMERA_EVENT = 7;    // a camera event video: can be unlocked

    private final TextView mTitle;
    private final ImageButton mLockButton;

    public AndroidMediaController(Context context, boolean useFastForward) {
        super(context, useFastForward);
        ImageButton back = button(mTopBar, android.R.drawable.ic_menu_revert, R.id.btn_pb_back);
        mTitle = new TextView(context);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setSingleLine(true);
        mTopBar.addView(mTitle, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mLockButton = button(mTopBar, android.R.drawable.ic_lock_lock, R.id.btn_pb_lock_unlock);
        ImageButton delete = button(mTopBar, android.R.drawable.ic_menu_delete, R.id.btn_pb_delete);

        View.OnClickListener forward = v -> {
            if (mClickCallback != null) {
                mClickCallback.onClick(v);
            }
        };
        back.setOnClickListener(forward);
        mLockButton.setOnClickListener(forward);
        delete.setOnClickListener(forward);
        mLockButton.setVisibility(GONE);
    }

    public void setTitleText(String title) {
        mTitle.setText(title);
    }

    public void setUIType(int type) {
        mLockButton.setVisibility(type == UI_CAMERA_LOOP || type == UI_CAMERA_EVENT ? VISIBLE : GONE);
        mLockButton.setContentDescription(getResources().getString(
                type == UI_CAMERA_LOOP ? R.string.lock_video : R.string.unlock_video));
    }
}
