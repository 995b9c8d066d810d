package com.iflytek.ui;

import java.util.ArrayList;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;

/**
 * Stand-in for the iFlytek speech SDK's RecognizerDialog (voice dictation dialog). No speech is
 * recorded: the dialog holds an EditText, and the words typed there are handed to the listener as
 * the recognition result when the user confirms.
 */
public class RecognizerDialog {
	private final Context mContext;
	private RecognizerDialogListener mListener;

	/** params is the SDK's init string ("appid=..."); nothing needs it here. */
	public RecognizerDialog(Context context, String params) {
		mContext = context;
	}

	public void setListener(RecognizerDialogListener listener) {
		mListener = listener;
	}

	/** Chooses the recognition engine ("sms", "vsearch"); typed text needs none. */
	public void setEngine(String engine, String params, String grammar) {
	}

	/** Sets the recording sample rate; nothing is recorded here. */
	public void setSampleRate(SpeechConfig.RATE rate) {
	}

	/**
	 * Shows the dialog. OK with text gives onResults (one result, last) and then onEnd(null); OK
	 * with no text, Cancel or Back give only onEnd with an error.
	 */
	public void show() {
		final EditText input = new EditText(mContext);
		input.setSingleLine(false);
		AlertDialog dialog = new AlertDialog.Builder(mContext)
				.setTitle("语音输入")
				.setView(input)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						String text = input.getText().toString().trim();
						if (mListener == null) return;
						if (text.length() == 0) {
							mListener.onEnd(new SpeechError("no input"));
							return;
						}
						ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
						results.add(new RecognizerResult(text));
						mListener.onResults(results, true);
						mListener.onEnd(null);
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						d.cancel();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface d) {
						if (mListener != null) mListener.onEnd(new SpeechError("canceled"));
					}
				})
				.create();
		dialog.show();
	}
}
