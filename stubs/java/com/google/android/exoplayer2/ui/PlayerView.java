// Stand-in for ExoPlayer 2.9's PlayerView (ExoPlayer 2.9 is not served by the registry here): a
// FrameLayout holding the player. As with the library, an app layout named
// exo_playback_control_view, if there is one, is inflated into it as the playback controls.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class PlayerView extends FrameLayout {
    private Player player;
    private boolean useArtwork = true;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int controls = getResources().getIdentifier("exo_playback_control_view", "layout", context.getPackageName());
        if (controls != 0) inflate(context, controls, this);
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public void setUseArtwork(boolean useArtwork) {
        this.useArtwork = useArtwork;
    }
}
