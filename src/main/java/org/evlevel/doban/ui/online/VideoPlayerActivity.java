/*
 * Builds one ExoPlayer in onCreate, attaches it to the layout's PlayerView and starts playback
 * once the media is prepared. onDestroy detaches the player and releases it.
 */
package org.evlevel.doban.ui.online;

import android.os.Bundle;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ui.PlayerView;

import org.evlevel.doban.R;
import org.evlevel.doban.ui.base.BaseActivity;

/**
 * Plays the video of the "url" extra in an ExoPlayer PlayerView, titled with the "title" extra.
 */
public class VideoPlayerActivity extends BaseActivity {

    private ExoPlayer player;
    private PlayerView playerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_video_player);
        setTitle(getIntent().getStringExtra("title"));

        playerView = findViewById(R.id.playerView);
        player = new ExoPlayer.Builder(this).build();
        playerView.setPlayer(player);
        player.setMediaItem(MediaItem.fromUri(getIntent().getStringExtra("url")));
        // Set before prepare, so playback begins on its own once enough has been buffered.
        player.setPlayWhenReady(true);
        player.prepare();
    }

    @Override
    protected void onDestroy() {
        // The view lets go of the player before release, so it no longer holds a released player.
        playerView.setPlayer(null);
        player.release();
        super.onDestroy();
    }
}
