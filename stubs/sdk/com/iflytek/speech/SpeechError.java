package com.iflytek.speech;

/**
 * Stand-in for the iFlytek speech SDK's SpeechError: why a recognition ended without a result.
 */
public class SpeechError extends Exception {
	private static final long serialVersionUID = 1L;

	public SpeechError(String message) {
		super(message);
	}
}
