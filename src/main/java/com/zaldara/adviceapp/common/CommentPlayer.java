package com.zaldara.adviceapp.common;

import android.content.Context;

import com.zaldara.adviceapp.widgets.PlayerView;

import at.markushi.ui.CircleButton;

public class CommentPlayer {
    public CommentPlayer(Context context) {
    }

    public void downloadAndPlay(long answerId, int duration, PlayerView playerView) {
    }

    public boolean isStopPressed(CircleButton button) {
        return false;
    }

    public void stopPlaying() {
    }
}
