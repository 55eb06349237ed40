package org.evlevel.doban.ui.online;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSource;

import org.evlevel.doban.R;

/**
 * Plays the video of the given url in an ExoPlayer PlayerView.
 */
public class VideoPlayerFragment extends Fragment {

    private static String PARAM_URL = "P_URL";

    private ExoPlayer player;
    private PlayerView playerView;

    public static VideoPlayerFragment newInstance(String url) {
        VideoPlayerFragment fragment = new VideoPlayerFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.online_video_player, container, false);
        playerView = view.findViewById(R.id.playerView);
        player = new ExoPlayer.Builder(getActivity()).build();
        playerView.setPlayer(player);
        // Only exoplayer-core is in the build (no HLS module), so the stream goes to a progressive
        // source instead of one chosen from the url's extension.
        player.setMediaSource(new ProgressiveMediaSource.Factory(new DefaultDataSource.Factory(getActivity()))
                .createMediaSource(MediaItem.fromUri(getArguments().getString(PARAM_URL))));
        player.setPlayWhenReady(true);
        player.prepare();
        return view;
    }

    @Override
    public void onDestroyView() {
        playerView.setPlayer(null);
        player.release();
        super.onDestroyView();
    }
}
