package com.telbetia.phone.net;

import java.util.ArrayList;
import java.util.List;

/**
 * The named parameters of one request, kept in the order they were added. A GET sends them in the
 * query string, a POST as its form.
 */
public class HollyphoneParameters {

	private final List<String> mKeys = new ArrayList<String>();
	private final List<String> mValues = new ArrayList<String>();

	public HollyphoneParameters() {
	}

	/** Adds a parameter; a second value under a key already present replaces the first. */
	public void add(String key, String value) {
		int i = mKeys.indexOf(key);
		if (i >= 0) {
			mValues.set(i, value);
		} else {
			mKeys.add(key);
			mValues.add(value);
		}
	}

	public int size() {
		return mKeys.size();
	}

	public String getKey(int location) {
		return mKeys.get(location);
	}

	public String getValue(int location) {
		return mValues.get(location);
	}

	/** The value under key, or null. */
	public String getValue(String key) {
		int i = mKeys.indexOf(key);
		return i < 0 ? null : mValues.get(i);
	}
}
