// Stand-in for the IJK player's IMediaPlayer: the player handed to listeners, with its listener interfaces.
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {
    void start();
    void pause();
    void seekTo(int msec);
    boolean isPlaying();
    int getCurrentPosition();
    int getDuration();

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }
}
