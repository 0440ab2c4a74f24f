// Stand-in for the IJK player's MediaController: play/pause, prev/next, seek bar and time laid over the video, hiding itself after 3 s.
package tv.danmaku.ijk.widget.media;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pridadex.dashcam.R;

import java.util.Locale;

public class MediaController extends FrameLayout {
    public interface cb_click {
        void onClick(View v);
    }

    private static final int TIMEOUT = 3000;

    protected final LinearLayout mTopBar;
    protected cb_click mClickCallback;
    private final ImageButton mPrevButton;
    private final ImageButton mPauseButton;
    private final ImageButton mNextButton;
    private final SeekBar mSeekBar;
    private final TextView mTime;
    private IjkVideoView mPlayer;
    private boolean mDragging;
    private final Runnable mHider = this::hide;
    private final Runnable mProgress = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (isShowing()) {
                postDelayed(this, 500);
            }
        }
    };

    public MediaController(Context context, boolean useFastForward) {
        super(context);
        mTopBar = bar(Gravity.TOP);
        LinearLayout bottomBar = bar(Gravity.BOTTOM);
        mPrevButton = button(bottomBar, android.R.drawable.ic_media_previous, R.id.prev);
        if (useFastForward) {
            button(bottomBar, android.R.drawable.ic_media_rew, View.NO_ID).setOnClickListener(v -> skip(-5000));
        }
        mPauseButton = button(bottomBar, android.R.drawable.ic_media_pause, View.NO_ID);
        if (useFastForward) {
            button(bottomBar, android.R.drawable.ic_media_ff, View.NO_ID).setOnClickListener(v -> skip(15000));
        }
        mNextButton = button(bottomBar, android.R.drawable.ic_media_next, R.id.next);
        mSeekBar = new SeekBar(context);
        mSeekBar.setMax(1000);
        bottomBar.addView(mSeekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mTime = new TextView(context);
        mTime.setTextColor(Color.WHITE);
        bottomBar.addView(mTime);

        mPrevButton.setVisibility(GONE);
        mNextButton.setVisibility(GONE);
        mPauseButton.setOnClickListener(v -> {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            } else {
                mPlayer.start();
            }
            show();
        });
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && mPlayer != null && mPlayer.getDuration() > 0) {
                    mPlayer.seekTo((int) ((long) mPlayer.getDuration() * progress / 1000));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                mDragging = true;
                removeCallbacks(mHider);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                mDragging = false;
                show();
            }
        });
        setVisibility(GONE);
    }

    public void setMediaPlayer(IjkVideoView player) {
        mPlayer = player;
    }

    public void setClickCallback(cb_click callback) {
        mClickCallback = callback;
    }

    public void setPrevNextListeners(View.OnClickListener next, View.OnClickListener prev) {
        mNextButton.setOnClickListener(next);
        mNextButton.setVisibility(next != null ? VISIBLE : GONE);
        mPrevButton.setOnClickListener(prev);
        mPrevButton.setVisibility(prev != null ? VISIBLE : GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
        removeCallbacks(mProgress);
        post(mProgress);
        removeCallbacks(mHider);
        if (!mDragging) {
            postDelayed(mHider, TIMEOUT);
        }
    }

    public void hide() {
        setVisibility(GONE);
        removeCallbacks(mProgress);
        removeCallbacks(mHider);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    protected ImageButton button(LinearLayout bar, int icon, int id) {
        ImageButton button = new ImageButton(getContext());
        button.setImageResource(icon);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setId(id);
        bar.addView(button);
        return button;
    }

    private LinearLayout bar(int gravity) {
        LinearLayout bar = new LinearLayout(getContext());
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0x99000000);
        bar.setClickable(true);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
        return bar;
    }

    private void skip(int msec) {
        mPlayer.seekTo(Math.max(0, mPlayer.getCurrentPosition() + msec));
        show();
    }

    private void updateProgress() {
        if (mPlayer == null || mDragging) {
            return;
        }
        int position = mPlayer.getCurrentPosition();
        int duration = Math.max(0, mPlayer.getDuration());
        mSeekBar.setProgress(duration > 0 ? (int) (1000L * position / duration) : 0);
        mSeekBar.setSecondaryProgress(mPlayer.getBufferPercentage() * 10);
        mTime.setText(time(position) + " / " + time(duration));
        mPauseButton.setImageResource(mPlayer.isPlaying()
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    private static String time(int msec) {
        int seconds = msec / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
