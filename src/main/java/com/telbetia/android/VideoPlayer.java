package com.telbetia.android;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.umeng.analytics.MobclickAgent;

/**
 * Plays the video at extra "url" (an article's embedded video, opened by MediaWebActivity) with
 * the standard playback controls. A missing address or a playback error shows a toast and closes.
 */
public class VideoPlayer extends Activity {

	private VideoView videoView;
	private View loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.video_player);

		((TextView) findViewById(R.id.title)).setText(R.string.video_player_title);
		Button backButton = (Button) findViewById(R.id.title_btn1);
		backButton.setText(R.string.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		loadingView = findViewById(R.id.video_player_loading);
		videoView = (VideoView) findViewById(R.id.video_player_view);

		String url = getIntent().getStringExtra("url");
		if (TextUtils.isEmpty(url)) {
			failed();
			return;
		}
		videoView.setMediaController(new MediaController(this));
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				loadingView.setVisibility(View.GONE);
				videoView.start();
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				failed();
				// Handled here, so the default error dialog is not shown.
				return true;
			}
		});
		videoView.setVideoURI(Uri.parse(url));
	}

	private void failed() {
		Toast.makeText(this, R.string.video_player_failed, Toast.LENGTH_LONG).show();
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if (videoView != null && videoView.isPlaying()) {
			videoView.pause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (videoView != null) {
			videoView.stopPlayback();
		}
	}
}
