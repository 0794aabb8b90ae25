/*
 * Plays an audio URL with one MediaPlayer and reports start, progress, completion and errors to an
 * optional listener. start resets the player and prepares it asynchronously; onPrepared begins
 * playback and schedules progress polling through run. Completion, error, stop and release each
 * end playback. The starting and playing flags mark the preparing and playing phases, and
 * callbacks from any other player instance are ignored.
 */
package com.welvidex.gophar.common;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;

import java.io.IOException;

public class HttpAudioPlayer implements Runnable,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener {
    public interface OnStatusListener {
        public void onCompletion();

        public void onError(int what, int extra);

        public void onPercent(int percent);

        public void onStarted();
    }

    private Handler handler = new Handler();
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private boolean playing;
    private boolean starting;
    /**
     * Last percent reported. It is not reset between tracks, so onPercent fires only when the
     * value differs from the previous one.
     */
    private int percent;
    private OnStatusListener onStatusListener;

    public HttpAudioPlayer() {
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnCompletionListener(this);
    }

    public void release() {
        handler.removeCallbacks(this);
        playing = false;
        starting = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public OnStatusListener getOnStatusListener() {
        return onStatusListener;
    }

    public void setOnStatusListener(OnStatusListener onStatusListener) {
        this.onStatusListener = onStatusListener;
    }

    /**
     * Returns true when the player is already starting or playing, even though the call then does
     * nothing; only an IOException from setDataSource gives false.
     */
    public boolean start(String url) {
        boolean flag = true;
        if (!starting && !playing)
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepareAsync();
                starting = true;
            } catch (IOException e) {
                e.printStackTrace();
                flag = false;
            }
        return flag;
    }

    public void stop() {
        if ((starting || playing) && mediaPlayer != null) {
            mediaPlayer.stop();
            starting = false;
            playing = false;
            handler.removeCallbacks(this);
        }
    }

    @Override
    public void run() {
        if (playing) {
            int duration = mediaPlayer.getDuration();
            // Integer percent of position over duration: 45000 ms of 180000 ms gives 4500000 /
            // 180000 = 25. A duration of zero or less keeps the last value. Position times 100
            // overflows int past about 21.4 million ms.
            int percent = duration > 0 ? mediaPlayer.getCurrentPosition() * 100 / duration : this.percent;
            if (percent != this.percent) {
                this.percent = percent;
                if (onStatusListener != null)
                    onStatusListener.onPercent(this.percent);
            }
            // Polls every 1500 ms while playing; the first poll comes 1000 ms after onPrepared.
            handler.postDelayed(this, 1500);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (mediaPlayer == this.mediaPlayer) {
            playing = false;
            handler.removeCallbacks(this);
            if (onStatusListener != null)
                onStatusListener.onCompletion();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        if (mediaPlayer == this.mediaPlayer) {
            if (onStatusListener != null)
                onStatusListener.onError(what, extra);
            stop();
        }
        // Returning false makes MediaPlayer also call the completion listener, so onCompletion can
        // follow onError.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (mediaPlayer == this.mediaPlayer) {
            this.mediaPlayer.start();
            this.playing = true;
            this.starting = false;
            handler.postDelayed(this, 1000);
            if (onStatusListener != null)
                onStatusListener.onStarted();
        }
    }
}
