/*
 * Streams one answer's recording from answers/<id>/recording under BASE_URL and ties playback to a
 * PlayerView row. downloadAndPlay stops any earlier playback first, so at most one MediaPlayer is
 * held at a time. Playback starts once asynchronous preparation ends, and a once-a-second tick
 * then updates the row. Completion, a setup error and an explicit stop all end in stopPlaying,
 * which restores the play icon and the full duration.
 */
package com.zaldara.adviceapp.common;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.Toast;

import com.zaldara.adviceapp.widgets.PlayerView;

import at.markushi.ui.CircleButton;

/**
 * Plays one answer's recording from the server. While it plays, the row's button shows the pause
 * icon and carries the STOP tag, and the row's time counts the seconds played.
 */
public class CommentPlayer {
    /**
     * Tag value that marks a button as belonging to the playing row; stopPlaying clears it back to
     * null, and isStopPressed compares against it.
     */
    private static final String STOP = "stop";
    private final Context context;
    private final Handler handler = new Handler();
    private MediaPlayer mediaPlayer;
    private PlayerView playerView;
    private int duration;

    /**
     * Reposts itself every 1000 ms and writes the position in whole seconds, so 2,750 ms shows as
     * 2. It runs only between onPrepared and stopPlaying, which removes it before releasing the
     * player.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            playerView.setValue(mediaPlayer.getCurrentPosition() / 1000);
            handler.postDelayed(this, 1000);
        }
    };

    public CommentPlayer(Context context) {
        this.context = context;
    }

    public void downloadAndPlay(long answerId, int duration, PlayerView playerView) {
        // Releases the previous player and resets its row before this row takes over the shared
        // fields.
        stopPlaying();
        this.playerView = playerView;
        this.duration = duration;
        playerView.getBtnPlay().setImageResource(android.R.drawable.ic_media_pause);
        playerView.getBtnPlay().setTag(STOP);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                handler.post(tick);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlaying();
            }
        });
        try {
            mediaPlayer.setDataSource(Constants.BASE_URL + "answers/" + answerId + "/recording");
            // Prepares without blocking the caller; playback begins in onPrepared, not here.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // If setting the source or preparing throws, the new player is released and the row
            // reset before the toast appears.
            stopPlaying();
            Toast.makeText(context, "Could not play the recording", Toast.LENGTH_SHORT).show();
        }
    }

    public boolean isStopPressed(CircleButton button) {
        return STOP.equals(button.getTag());
    }

    public void stopPlaying() {
        if (mediaPlayer == null) {
            return;
        }
        // The tick is removed before release so it never reads a released player.
        handler.removeCallbacks(tick);
        mediaPlayer.release();
        mediaPlayer = null;
        playerView.getBtnPlay().setImageResource(android.R.drawable.ic_media_play);
        playerView.getBtnPlay().setTag(null);
        // Puts the recording's full length back in the row instead of the last second played.
        playerView.setValue(duration);
    }
}
