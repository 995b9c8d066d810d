/*
 * Settings screen that keeps three on/off switches (sound, vibrate, IVR pop-up) in a private
 * preferences file named "settings", and offers two confirmation dialogs that wipe an image cache
 * folder on external storage or the chatmsg table. onCreate binds the views, makes this activity
 * both the click and the checked-change listener, then loads the saved values into the switches,
 * and each checked change is committed at once. Tapping the IVR row marks it changed, and onPause
 * then posts the IVR switch state to the server on a background thread, never starting one while
 * the last is alive. Deletions run in AsyncTasks that report by toast.
 */
package com.telbetia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.telbetia.phone.common.DBAdapter;
import com.telbetia.phone.net.Hollyphone;
import com.telbetia.phone.net.HollyphoneException;
import com.telbetia.phone.net.HollyphoneParameters;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Implements both listener interfaces so a single onClick and a single onCheckedChanged handle
 * every view, dispatching by view id.
 */
public class SettingSystem extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private static final String TAG = "SettingSystem";

	/**
	 * Keys inside the SHARE_SETTING_FILE_NAME preferences file; changing any of these strings
	 * makes previously saved values unreadable, so they fall back to the default true.
	 */
	private static final String SHARE_SOUND_SETTING = "sound_settings";
	private static final String SHARE_VIBRATE_SETTING = "vibrate_settings";
	private static final String SHARE_POP_VIR_NAME = "pop_vir_settings";
	private static final String SHARE_SETTING_FILE_NAME = "settings";
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog; they must stay distinct from
	 * DIALOG_CLEANCHATMSG.
	 */
	private static final int DIALOG_CLEANCACHE = 1;
	private CompoundButton mToggleSound;
	private CompoundButton mToggleVibrate;
	private CompoundButton mTogglePopIvr;

	private View mSoundContainer;
	private View mVibrateContainer;
	private View mPopIvrContainer;

	private SharedPreferences mSharedPreferences;
	private Button mBtClearPictureCache;
	private static final int DIALOG_CLEANCHATMSG = 2;
	private Button mBtClearChatRecord;

	/**
	 * Holds the last upload thread so onPause does not start a second one while it runs, and
	 * onDestroy can wait for it.
	 */
	private Thread mThread;
	/**
	 * Set when the IVR row is tapped or an upload fails, and cleared by onPause when it starts an
	 * upload. Because the row click flips it, tapping the row twice before leaving sets it back to
	 * false and nothing is posted.
	 */
	private boolean mIsIvrStateChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_system);
		((TextView) findViewById(R.id.title)).setText(R.string.setting_system);

		// Views must exist before listeners are attached. Listeners are attached before loading,
		// so a setChecked that changes a switch fires onCheckedChanged, which only writes back the
		// value just read.
		initViews();
		initListeners();
		loadFromSharedPreferences();
	}

	private void initViews() {
		mToggleSound = (CompoundButton) findViewById(R.id.sound_settings);
		mToggleVibrate = (CompoundButton) findViewById(R.id.vibrate_settings);
		mTogglePopIvr = (CompoundButton) findViewById(R.id.pop_ivr_settings);

		mSoundContainer = findViewById(R.id.rlSoundContainer);
		mVibrateContainer = findViewById(R.id.rlVibrateContainer);
		mPopIvrContainer = findViewById(R.id.rlPopIvrContainer);

		mBtClearPictureCache = (Button) findViewById(R.id.btClearPictureCache);
		mBtClearChatRecord = (Button) findViewById(R.id.btClearChatRecord);
	}

	private void initListeners() {
		mToggleSound.setOnCheckedChangeListener(this);
		mToggleVibrate.setOnCheckedChangeListener(this);
		mTogglePopIvr.setOnCheckedChangeListener(this);

		mSoundContainer.setOnClickListener(this);
		mVibrateContainer.setOnClickListener(this);
		mPopIvrContainer.setOnClickListener(this);
		mBtClearPictureCache.setOnClickListener(this);
		mBtClearChatRecord.setOnClickListener(this);
	}

	/**
	 * Missing keys default to true, so on first launch all three switches show as on.
	 */
	private void loadFromSharedPreferences() {
		boolean isSoundEnabled = getSettingsSharedPreferences().getBoolean(
				SHARE_SOUND_SETTING, true);

		mToggleSound.setChecked(isSoundEnabled);
		boolean isVirbateEnabled = getSettingsSharedPreferences().getBoolean(
				SHARE_VIBRATE_SETTING, true);
		mToggleVibrate.setChecked(isVirbateEnabled);

		boolean isPopVirEnabled = getSettingsSharedPreferences().getBoolean(
				SHARE_POP_VIR_NAME, true);
		mTogglePopIvr.setChecked(isPopVirEnabled);
	}

	/**
	 * Executed by the thread that onPause starts; any failure, network or otherwise, is caught
	 * here and re-arms the flag.
	 */
	private Runnable PostUserSettingsTask = new Runnable() {
		public void run() {
			try {
				postUserSettings(SettingSystem.this);
			} catch (Exception e) {
				e.printStackTrace();
				// The setting did not reach the server, so the next pause posts it again.
				mIsIvrStateChanged = true;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

		// Uploads only when the IVR state was marked changed and no earlier upload is still alive.
		// The flag is cleared before the thread starts so that a failure inside the task can set
		// it again for the next pause.
		if (mIsIvrStateChanged && (mThread == null || !mThread.isAlive())) {
			mIsIvrStateChanged = false;
			mThread = new Thread(PostUserSettingsTask);
			mThread.start();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Waits at most one second for a pending upload; if it is still running after that,
		// destruction proceeds and the thread keeps running on its own.
		if (mThread != null) {
			try {
				mThread.join(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens the preferences file on first use and caches it for every later read and write.
	 */
	private SharedPreferences getSettingsSharedPreferences() {
		if (mSharedPreferences == null) {
			mSharedPreferences = getSharedPreferences(SHARE_SETTING_FILE_NAME,
					Context.MODE_PRIVATE);
		}
		return mSharedPreferences;
	}

	@Override
	public void onClick(View view) {

		// Tapping a row flips its switch, and that change goes through onCheckedChanged, which
		// saves the value.
		switch (view.getId()) {
		case R.id.rlSoundContainer:
			mToggleSound.setChecked(!mToggleSound.isChecked());
			break;
		case R.id.rlVibrateContainer:
			mToggleVibrate.setChecked(!mToggleVibrate.isChecked());
			break;
		case R.id.rlPopIvrContainer:
			mTogglePopIvr.setChecked(!mTogglePopIvr.isChecked());
			mIsIvrStateChanged = !mIsIvrStateChanged;
			break;
		case R.id.btClearPictureCache:
			showDialog(DIALOG_CLEANCACHE);
			break;
		case R.id.btClearChatRecord:
			showDialog(DIALOG_CLEANCHATMSG);
			break;

		default:
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_CLEANCACHE:
			dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle("清空图片缓存")
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									new ClearPictureCacheTask().execute();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		case DIALOG_CLEANCHATMSG:
			dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle("清空聊天记录")
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									new ClearChattingRecordTask().execute();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		default:
			break;
		}
		return dialog;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.sound_settings:
			Log.i("SettingSystem", "onCheckedChanged sound_settings"
					+ buttonView);
			getSettingsSharedPreferences().edit()
					.putBoolean(SHARE_SOUND_SETTING, isChecked).commit();
			break;
		case R.id.vibrate_settings:
			getSettingsSharedPreferences().edit()
					.putBoolean(SHARE_VIBRATE_SETTING, isChecked).commit();
			break;
		case R.id.pop_ivr_settings:
			getSettingsSharedPreferences().edit()
					.putBoolean(SHARE_POP_VIR_NAME, isChecked).commit();
			break;
		}
	}

	/**
	 * Builds a GET to security/recordUserMsg with the login phone number, the app version name,
	 * and the IVR switch as "true" or "false" in defaultMenu. A stored literal "null" user number
	 * is sent as empty. The switch is read at the moment the thread runs, so that state, not the
	 * state at pause, is what gets sent.
	 */
	private String postUserSettings(Context context)
			throws MalformedURLException, IOException, HollyphoneException {
		String url = new StringBuilder(String.valueOf(Hollyphone.getSERVER()))
				.append("security/recordUserMsg").toString();

		HollyphoneParameters bundle = new HollyphoneParameters();

		SharedPreferences userInfo = context.getSharedPreferences(
				Login.LOGIN_INFO, 0);

		String userNo = userInfo.getString("UserNo", "");
		if (userNo.equals("null"))
			userNo = "";

		bundle.add("contactPhone", userNo);
		bundle.add("systemType", "1");
		bundle.add("versionNo", context.getResources().getString(
				R.string.versionname));
		bundle.add("defaultMenu", String.valueOf(mTogglePopIvr.isChecked()));
		bundle.add("deviceNo", "");
		bundle.add("customerBrand", userInfo.getString("CustomerBrand", "OTHER"));

		String rlt = Hollyphone.getInstance().request(context, url, bundle,
				"GET", null);

		return rlt;
	}

	private class ClearPictureCacheTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			// No mounted external storage means there is no cache folder, which counts as success.
			String cacheFolderPath = pictureAndImageCachePath();
			if (cacheFolderPath == null) {
				return true;
			}

			boolean sucess = true;
			File cacheFolder = new File(cacheFolderPath);
			if (cacheFolder.exists()) {
				File[] childrenFile = cacheFolder.listFiles();
				if (childrenFile != null) {
					for (File file : childrenFile) {
						// The &= keeps the loop going after a failure so every file is attempted,
						// while one failed delete makes the result false. Only direct children are
						// deleted, so a subfolder that is not empty fails.
						sucess &= file.delete();
					}
				}
			}
			return sucess;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			toast(result ? "删除成功" : "删除失败");
		}
	}

	/**
	 * Returns <external storage>/hb10010/imgcache, or null when storage is not mounted; the folder
	 * is neither created nor checked here.
	 */
	private String pictureAndImageCachePath() {
		String imageCachePath = null;

		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (!sdCardExist) {
			return null;
		}

		String cachePath = new StringBuilder(Environment
				.getExternalStorageDirectory().getAbsolutePath()).append(
				File.separator).append("hb10010").toString();
		imageCachePath = new StringBuilder(cachePath).append(File.separator)
				.append("imgcache").toString();

		return imageCachePath;
	}

	private class ClearChattingRecordTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Opens a DBAdapter, clears the chatmsg table and closes it on the worker thread;
			// nothing is returned, so the toast always reports success.
			DBAdapter dbAdapter = new DBAdapter(SettingSystem.this);
			dbAdapter.open();
			dbAdapter.deleteAllData("chatmsg");
			dbAdapter.close();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			toast("删除成功");
		}

	}

	/**
	 * Shows a short toast; called from onPostExecute, which runs on the main thread.
	 */
	private void toast(CharSequence hint) {
		Toast.makeText(SettingSystem.this, hint, Toast.LENGTH_SHORT).show();
	}

}
