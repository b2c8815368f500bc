// Stand-in for ExoPlayer 2.9's PlayerMessage (ExoPlayer 2.9 is not served by the registry here): a
// message delivered to its target, on its handler, when playback reaches its position.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

public final class PlayerMessage {
    public interface Target {
        void handleMessage(int messageType, Object payload) throws ExoPlaybackException;
    }

    final Target target;
    private final SimpleExoPlayer player;
    long positionMs;
    Handler handler = new Handler(Looper.getMainLooper());
    final Runnable delivery;

    PlayerMessage(SimpleExoPlayer player, Target target) {
        this.player = player;
        this.target = target;
        this.delivery = () -> player.deliver(this);
    }

    public PlayerMessage setPosition(long positionMs) {
        this.positionMs = positionMs;
        return this;
    }

    public PlayerMessage setHandler(Handler handler) {
        this.handler = handler;
        return this;
    }

    public PlayerMessage send() {
        player.schedule(this);
        return this;
    }
}
