/*
 * Streams an audio file for one ring code, plays it with a MediaPlayer and drives a SeekBar taken
 * from PlayerActivity. It reports its state as "xuanling.view" broadcasts whose "view" extra is a
 * numeric code. onBind reads the url and ringcode extras and starts a background thread: if
 * ringcode.dat is already in the cache dir, that file is played at once; otherwise the audio is
 * downloaded into downloadingMedia.dat, and the partial file is copied to a numbered playingMedia
 * file after every read. When the download ends without interruption, fireDataFullyLoaded posts to
 * the main thread, sets completed, builds the player from a final copy and saves the data as
 * ringcode.dat. Play/pause toggles arrive through a receiver on "xuanling.musicservice".
 */
package com.telbetia.android;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.widget.SeekBar;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class MusicService extends Service {
	/**
	 * Static application context set in onCreate; the download and buffer code use it for the
	 * cache dir, so they depend on onCreate having run first.
	 */
	public static Context context;
	private File mediaFile;
	private File downloadingMediaFile;

	/**
	 * Volatile because interrupt() and onDestroy set it on one thread while the download loop
	 * reads it on playerThread.
	 */
	private volatile boolean isInterrupted;
	private Thread playerThread;
	/**
	 * Static, so getMediaPlayer callers see the current player; it is replaced with each new
	 * player and set to null by stopPlayer.
	 */
	private static MediaPlayer mediaPlayer;
	private SeekBar progressBar;
	private int mediaDuration;

	private Runnable streamTask ;

	/**
	 * Counts units of 1000 bytes, not 1024: 32768 bytes read gives 32.
	 */
	private int totalKbRead = 0;

	// Create Handler to call View updates on the main UI thread.
	private final Handler handler = new Handler();

	private MediaPlayer player;

	/**
	 * Numbers the playingMedia copies: each transfer writes file counter+1 and then deletes file
	 * counter.
	 */
	private int counter = 0;

	private InputStream stream;

	private LocalBinder localBinder = new LocalBinder();

	/**
	 * True after a user pause or after playback finishes; the control receiver uses it to choose
	 * between start and pause.
	 */
	private boolean userPause = false;

	private String ringcode;

	/**
	 * Set in onUnbind; it stops further buffer copies and ends the progress-update loop.
	 */
	private boolean destroyed = false;

	/**
	 * Set on the main thread in fireDataFullyLoaded; only after that does a buffer copy build a
	 * MediaPlayer.
	 */
	private boolean completed = false;

	public class LocalBinder extends Binder {
		public MusicService getService() {
			return MusicService.this;
		}
	}


	/**
	 * The method only creates and starts the thread; IOExceptions raised inside run are caught
	 * there and sent as view code 16.
	 */
	public void startStreaming(final String mediaUrl) throws IOException {
		streamTask = new Runnable() {
			@Override
			public void run() {
				try {
					downloadAudioIncrement(mediaUrl);
				} catch (IOException e) {
					// error while downloading
					Intent it = new Intent("xuanling.view");
					it.putExtra("view", 16);
					// Only receivers holding the named permission get this broadcast.
					MusicService.this.sendBroadcast(it,"android.permission.HOLLY_10010_HB");
				}
			}
		};

		playerThread = new Thread(streamTask);
		playerThread.start();

	}

	/*
	 * 初始化播放器，用来播放下载中或已下载完毕的音频文件
	 */
	public void downloadAudioIncrement(String mediaUrl) throws IOException {

		downloadingMediaFile = new File(MusicService.context.getCacheDir(),
				"downloadingMedia.dat");

		// Cache file named after the ring code; whether it exists decides between downloading and
		// playing the cached copy.
		mediaFile = new File(MusicService.context.getCacheDir(), ringcode
				+ ".dat");
		if (!mediaFile.exists()) {
			URL url = new URL(mediaUrl);
			URLConnection cn = url.openConnection();
			// 添加HTTP请求的HEADER
			cn.addRequestProperty("hunter", "YOUR_CLIENT_TOKEN");

			cn.connect();
			// A partial file left from an earlier run is removed before the new download writes.
			if (downloadingMediaFile.exists()) {
				downloadingMediaFile.delete();
			}

			stream = cn.getInputStream();
			FileOutputStream out = new FileOutputStream(downloadingMediaFile);
			try {
			// Reads may return fewer than 16384 bytes, so only numread bytes are written.
			byte buf[] = new byte[16384];
			int totalBytesRead = 0;
			do {
				int numread = stream.read(buf);
				// read returns -1 at end of stream; the <= 0 test also stops on a 0-byte read.
				if (numread <= 0)
					break;

				out.write(buf, 0, numread);
				totalBytesRead += numread;
				totalKbRead = totalBytesRead / 1000;

				// The whole partial file is copied after every read, so a 1,048,576-byte download
				// needs at least 64 reads and at least 64 copies.
				transferBufferToMediaPlayer();
			} while (validateNotInterrupted());
			} finally {
				out.close();
				stream.close();
			}

			// Only a download that was not interrupted is marked complete and cached as
			// ringcode.dat.
			if (validateNotInterrupted()) {
				fireDataFullyLoaded();
			}
		} else {
			FileInputStream fis = new FileInputStream(mediaFile);
			mediaPlayer = new MediaPlayer();
			try {
				mediaPlayer.setDataSource(fis.getFD());
			} finally {
				// The player keeps its own reference to the data, and closing the stream is
				// allowed once setDataSource returns.
				fis.close();
			}
			mediaPlayer.prepare();
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {

							Intent itIntent = new Intent(
									"xuanling.view");
							itIntent.putExtra("view",
									15);
							sendBroadcast(itIntent,
									"android.permission.HOLLY_10010_HB");
							// Finishing playback sets userPause, so the next control broadcast
							// restarts playback instead of pausing it.
							userPause = true;
						}
					});
			startPlayer();
			startPlayProgressUpdater();
			mediaDuration = mediaPlayer.getDuration();
			// Seek bar units are milliseconds, matching getDuration and seekTo.
			progressBar.setMax(mediaDuration);
			progressBar
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							// Playback resumes when the drag ends, because it was paused when the
							// drag started.
							mediaPlayer.start();

						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {

							mediaPlayer.pause();
						}

						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							// Only user drags seek; programmatic updates from
							// startPlayProgressUpdater pass fromUser false.
							if (fromUser) {
								mediaPlayer.seekTo(progress);
							}

						}
					});
			Intent itIntent = new Intent("xuanling.view");
			itIntent.putExtra("view", 14);
			sendBroadcast(itIntent, "android.permission.HOLLY_10010_HB");

		}

	}

	/**
	 * When interrupted it also pauses any player, so the loop's stop check doubles as a pause.
	 */
	private boolean validateNotInterrupted() {
		if (isInterrupted) {
			if (mediaPlayer != null) {
				mediaPlayer.pause();
			}
			return false;
		} else {
			return true;
		}
	}

	public void pausePlayer() {
		try {
			// If no player exists yet, the exception is caught and printed and userPause stays
			// unchanged.
			getMediaPlayer().pause();
			userPause = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startPlayer() {
		// Does nothing before a player exists, leaving userPause unchanged.
		if (getMediaPlayer() == null) {
			return;
		}
		getMediaPlayer().start();
		userPause = false;
	}

	public void stopPlayer() {
		getMediaPlayer().stop();
		getMediaPlayer().release();
		mediaPlayer = null;
	}

	private MediaPlayer createMediaPlayer(File mediaFile) throws IOException {
		MediaPlayer mPlayer = new MediaPlayer();
		mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning false makes MediaPlayer call its OnCompletionListener after an error.
				return false;
			}
		});
		FileInputStream fis = new FileInputStream(mediaFile);
		try {
			mPlayer.setDataSource(fis.getFD());
		} finally {
			fis.close();
		}
		mPlayer.prepare();

		return mPlayer;
	}

	/*
	 * transfers currently available data from the downloading buffer file to
	 * the playing buffer file. Once the download is completed, creates a
	 * MediaPlayer pointing to this playing buffer file.
	 */
	private void transferBufferToMediaPlayer() {
		try {
			if (!destroyed) {
				// Uses the counter before it is incremented: with counter 3, the old file is
				// playingMedia3 and the new one is playingMedia4.
				File oldBufferedFile = new File(context.getCacheDir(),
						"playingMedia" + (counter) + ".dat");
				File bufferedFile = new File(context.getCacheDir(),
						"playingMedia" + (++counter) + ".dat");
				// deleteOnExit acts only on a normal VM exit.
				bufferedFile.deleteOnExit();
				// moveFile copies and leaves the source in place, so the download keeps appending
				// to it.
				moveFile(downloadingMediaFile, bufferedFile);

				// While the download runs, each copy is only written and later deleted; a player
				// is built only on the pass made after completed is set.
				if (completed) {
					mediaPlayer = createMediaPlayer(bufferedFile);
					mediaPlayer
							.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									Intent it = new Intent(
											"xuanling.view");
									it.putExtra("view",
											15);
									sendBroadcast(it,
											"android.permission.HOLLY_10010_HB");
									userPause = true;
								}
							});
					startPlayer();
					startPlayProgressUpdater();
					mediaDuration = mediaPlayer.getDuration();
					progressBar.setMax(mediaDuration);
					progressBar
							.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

								@Override
								public void onStopTrackingTouch(SeekBar seekBar) {
									mediaPlayer.start();

								}

								@Override
								public void onStartTrackingTouch(SeekBar seekBar) {

									mediaPlayer.pause();
								}

								@Override
								public void onProgressChanged(SeekBar seekBar,
										int progress, boolean fromUser) {
									if (fromUser) {
										mediaPlayer.seekTo(progress);
									}

								}
							});
				}
				// Deleting the previous copy leaves just the newest one on disk.
				oldBufferedFile.delete();

			}

		} catch (Exception e) {
			e.printStackTrace();
			// Only a failure on the final, completed pass is reported to the UI; failures in
			// mid-download copies are only printed.
			if (completed) {
				Intent it = new Intent("xuanling.view");
				it.putExtra("view", 16);
				sendBroadcast(it, "android.permission.HOLLY_10010_HB");
			}
		}

	}

	/**
	 * Runs on the main thread through the handler, after the download loop has exited on
	 * playerThread.
	 */
	private void fireDataFullyLoaded() {
		Runnable updater = new Runnable() {
			public void run() {
				completed = true;
				Intent itIntent = new Intent("xuanling.view");
				itIntent.putExtra("view", 14);
				MusicService.this.sendBroadcast(itIntent,
						"android.permission.HOLLY_10010_HB");
				transferBufferToMediaPlayer();
				try {
					// Saves the data as the ring code's cache file, so the next bind with the same
					// ring code skips the download.
					moveFile(downloadingMediaFile, mediaFile);
				} catch (IOException e) {
					e.printStackTrace();
				}
				downloadingMediaFile.delete();
			}
		};
		handler.post(updater);
	}

	public static MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	/*
	 * method to update a progress bar as track is playing.
	 */
	public void startPlayProgressUpdater() {
		// Reschedules itself every 1000 ms until onUnbind sets destroyed.
		if (!destroyed) {
			progressBar.setProgress(mediaPlayer.getCurrentPosition());
			Runnable notification = new Runnable() {
				public void run() {
					startPlayProgressUpdater();
				}
			};
			handler.postDelayed(notification, 1000);
		}
	}

	/**
	 * Besides stopping the download loop at its next check, this pauses the current player at
	 * once.
	 */
	public void interrupt() {
		isInterrupted = true;
		validateNotInterrupted();
	}

	/**
	 * Copies without deleting the source and overwrites the destination, since append is false.
	 */
	public void moveFile(File oldLocation, File newLocation) throws IOException {

		if (oldLocation.exists()) {
			BufferedInputStream reader = new BufferedInputStream(
					new FileInputStream(oldLocation));
			BufferedOutputStream writer = new BufferedOutputStream(
					new FileOutputStream(newLocation, false));
			try {
				byte[] buff = new byte[8192];
				int numChars;
				while ((numChars = reader.read(buff, 0, buff.length)) != -1) {
					writer.write(buff, 0, numChars);
				}
			} catch (IOException ex) {
				// The original exception is replaced by one naming both paths.
				throw new IOException("IOException when transferring "
						+ oldLocation.getPath() + " to "
						+ newLocation.getPath());
			} finally {
				if (reader != null) {
					try {
						writer.close();
						reader.close();
					} catch (IOException ex) {
					}
				}

			}
		} else {
			throw new IOException("Old location does not exist when transferring "
					+ oldLocation.getPath() + " to " + newLocation.getPath());
		}
	}

	public MediaPlayer getPlayer() {
		return player;
	}

	/**
	 * Sums file lengths recursively, so files in nested directories count toward the total.
	 */
	public long getFileSize(File f) throws Exception {
		long size = 0;
		File flist[] = f.listFiles();
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getFileSize(flist[i]);
			} else {
				size = size + flist[i].length();
			}
		}
		return size;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();

		try {

			long dirSize = getFileSize(MusicService.context.getCacheDir());
			// Above 5,000,000 bytes, a background thread deletes the oldest fifth of the cache
			// entries.
			if (dirSize > 5000000L) {
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						File[] temps = MusicService.context.getCacheDir()
								.listFiles();
						// 选择排序，找出时间早的文件优先删除
						for (int i = 0; i < temps.length - 1; i++) {

							// Selection sort by lastModified, ascending, so temps[0] ends up as
							// the oldest entry.
							int k = i;
							for (int j = i; j < temps.length; j++) {
								Long tempk = temps[k].lastModified();
								Long tempj = temps[j].lastModified();

								if (tempk > tempj) {
									k = j;
								}
							}

							if (k != i) {
								File temp = temps[i];
								temps[i] = temps[k];
								temps[k] = temp;
							}
						}
						// Integer division: with 12 entries, 12 / 5 = 2 are deleted; with fewer
						// than 5, none are.
						for (int i = 0; i < temps.length / 5; i++) {
							temps[i].delete();
						}
					}

				});
				thread.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The SeekBar comes from PlayerActivity; the playback code later calls setMax and
		// setProgress on it.
		progressBar = PlayerActivity.getProgressBar();

		// listener for music play control (play/pause)
		registerReceiver(controler, new IntentFilter("xuanling.musicservice"),
				"android.permission.HOLLY_10010_HB", null);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The download loop stops at its next check of this flag.
		isInterrupted = true;
		unregisterReceiver(controler);
	}

	@Override
	public boolean onUnbind(Intent intent) {

		if (mediaPlayer != null) {
			stopPlayer();
		}

		// Set after stopping the player, so the progress updater and any later buffer copy do
		// nothing.
		destroyed = true;
		return super.onUnbind(intent);
	}

	
	@Override
	public IBinder onBind(Intent intent) {

		// ringcode is set here, before the thread that builds the cache file name from it starts.
		String url = intent.getStringExtra("url");
		ringcode = intent.getStringExtra("ringcode");

		try {
			startStreaming(url);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Clients reach this instance through LocalBinder.getService.
		return localBinder;
	}

	
	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	private BroadcastReceiver controler = new BroadcastReceiver() {
		@Override
		public void onReceive(Context receiverContext, Intent intent) {
			// Each broadcast toggles playback; the control extra is read but does not choose the
			// action.
			intent.getExtras().getString("control");
			// When paused, it sends view code 12 and starts playback; otherwise it sends 11 and
			// pauses.
			if (userPause) {
				Intent it = new Intent("xuanling.view");
				it.putExtra("view", 12);
				MusicService.this.sendBroadcast(it,
						"android.permission.HOLLY_10010_HB");
				startPlayer();
				userPause = false;
			} else if (!userPause) {
				Intent it = new Intent("xuanling.view");
				it.putExtra("view", 11);
				MusicService.this.sendBroadcast(it,
						"android.permission.HOLLY_10010_HB");
				pausePlayer();
				userPause = true;
			}
		}
	};

	// receive phone call broadcast
	private BroadcastReceiver phonelistener = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String ation = intent.getAction();
			// Ringing pauses playback, off-hook starts it, and idle leaves it as is.
			if (ation.equals("android.intent.action.ANSWER")) {
				TelephonyManager tel = (TelephonyManager) context
						.getSystemService(Service.TELEPHONY_SERVICE);
				switch (tel.getCallState()) {

				// incoming call
				case TelephonyManager.CALL_STATE_RINGING:
					pausePlayer();
					break;
				// off hook
				case TelephonyManager.CALL_STATE_OFFHOOK:
					startPlayer();
					break;
				// idle
				case TelephonyManager.CALL_STATE_IDLE:
					break;
				}
			}

		}

	};

	
	@Override
	public int onStartCommand(android.content.Intent intent, int flags,
			int startId) {

		return super.onStartCommand(intent, flags, startId);
	}

}
