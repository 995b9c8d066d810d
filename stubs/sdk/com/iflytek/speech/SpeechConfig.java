package com.iflytek.speech;

/**
 * Stand-in for the iFlytek speech SDK's SpeechConfig: recognition settings.
 */
public class SpeechConfig {
	/** Audio sample rate of the recording. */
	public enum RATE {
		rate16k
	}
}
