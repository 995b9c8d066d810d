/*
 * The activity checks the url, builds a MediaPlayer with prepared and error listeners, ties the
 * player's display to the surface's lifetime, and starts asynchronous preparation. The activity is
 * itself the control that the MediaController drives. The prepared flag, set only in onPrepared,
 * gates every control call, so the controls do nothing to a player that is not ready. onPause
 * pauses playback, and onDestroy releases the player and sets it to null, which the surface
 * callbacks and isPlaying check.
 */
package com.telbetia.android;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

/**
 * Plays the video at extra "url" (an article's embedded video, opened by MediaWebActivity) in a
 * MediaPlayer drawn on the screen's surface, with the standard playback controls shown on a tap.
 * Playing starts once the video is prepared; a missing address or a playback error shows a toast
 * and closes.
 */
public class VideoPlayer extends Activity implements MediaController.MediaPlayerControl {

	private MediaPlayer player;
	private MediaController controller;
	private View loadingView;
	/**
	 * Stays false until onPrepared runs, and is read by onTouchEvent and the control methods.
	 */
	private boolean prepared = false;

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
		SurfaceView surface = (SurfaceView) findViewById(R.id.video_player_view);

		String url = getIntent().getStringExtra("url");
		// A missing url closes the screen before any player exists, so player stays null; onPause
		// and onDestroy still run safely because isPlaying tests prepared first and onDestroy
		// tests null.
		if (TextUtils.isEmpty(url)) {
			failed();
			return;
		}
		player = new MediaPlayer();
		// The stream type has to be set before the player is prepared to take effect.
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				loadingView.setVisibility(View.GONE);
				mp.start();
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				failed();
				// Handled here, so no completion follows.
				return true;
			}
		});
		// The surface can be created or destroyed apart from the player, so the display is
		// attached on creation and detached on destruction, and the player never draws to a
		// surface that is gone.
		surface.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				if (player != null) {
					player.setDisplay(holder);
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				if (player != null) {
					player.setDisplay(null);
				}
			}
		});
		controller = new MediaController(this);
		// The controller reads position, duration and play state from this activity's
		// MediaPlayerControl methods.
		controller.setMediaPlayer(this);
		controller.setAnchorView(surface);
		try {
			player.setDataSource(url);
			// prepareAsync returns at once, and onPrepared later hides the loading view and starts
			// playback. The catch covers a rejected data source or a player in the wrong state.
			player.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			failed();
		}
	}

	/** A tap shows the playback controls once the video is ready. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN counts, so a tap shows the controls once instead of on every move
		// event.
		if (prepared && event.getAction() == MotionEvent.ACTION_DOWN) {
			controller.show();
		}
		return super.onTouchEvent(event);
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
		if (isPlaying()) {
			player.pause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (player != null) {
			// Release frees the player's native resources; setting it to null makes the surface
			// callbacks and isPlaying skip it afterwards.
			player.release();
			player = null;
		}
	}

	// MediaController.MediaPlayerControl: the controls act on the player once it is prepared.

	public void start() {
		if (prepared) {
			player.start();
		}
	}

	public void pause() {
		if (isPlaying()) {
			player.pause();
		}
	}

	public int getDuration() {
		return prepared ? player.getDuration() : 0;
	}

	public int getCurrentPosition() {
		return prepared ? player.getCurrentPosition() : 0;
	}

	public void seekTo(int pos) {
		if (prepared) {
			player.seekTo(pos);
		}
	}

	public boolean isPlaying() {
		// prepared is tested first, so an unprepared or missing player reports not playing and is
		// never touched.
		return prepared && player != null && player.isPlaying();
	}

	public int getBufferPercentage() {
		// Buffering progress is not tracked, so the controller's secondary bar stays empty.
		return 0;
	}

	public boolean canPause() {
		return true;
	}

	public boolean canSeekBackward() {
		return true;
	}

	public boolean canSeekForward() {
		return true;
	}

	public int getAudioSessionId() {
		// Returns 0 when no player exists, as happens after onDestroy or with a missing url.
		return player == null ? 0 : player.getAudioSessionId();
	}
}
