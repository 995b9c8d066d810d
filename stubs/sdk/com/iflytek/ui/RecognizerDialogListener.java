package com.iflytek.ui;

import java.util.ArrayList;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;

/**
 * Stand-in for the iFlytek speech SDK's RecognizerDialogListener: receives what RecognizerDialog
 * recognised.
 */
public interface RecognizerDialogListener {
	/** Recognised text, possibly in several calls; isLast marks the final one. */
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast);

	/** The recognition ended; error is null when it ended normally. */
	public void onEnd(SpeechError error);
}
