package com.telbetia.phone.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Base64 decoding on the alphabet and pad of Shared. Whitespace (line breaks) is skipped. A
 * character outside the alphabet, or a pad anywhere but at the end of the last group, is a
 * CEFormatException; text that ends inside a four-character group is CEStreamExhausted.
 */
public class Base64 {

	/** Decodes data and reads the bytes as text in charsetName (e.g. "utf-8"). */
	public static String decode(String data, String charsetName) throws IOException {
		return new String(decodeBuffer(data), charsetName);
	}

	private static byte[] decodeBuffer(String data) throws IOException {
		StringBuilder clean = new StringBuilder(data.length());
		for (int i = 0; i < data.length(); i++) {
			char c = data.charAt(i);
			if (!Character.isWhitespace(c)) {
				clean.append(c);
			}
		}
		if (clean.length() % 4 != 0) {
			throw new CEStreamExhausted();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(clean.length() / 4 * 3);
		for (int pos = 0; pos < clean.length(); pos += 4) {
			boolean last = pos + 4 == clean.length();
			int[] v = new int[4];
			int pads = 0;
			for (int j = 0; j < 4; j++) {
				char c = clean.charAt(pos + j);
				if (c == Shared.pad) {
					// only "xx==" or "xxx=" closing the text
					if (!last || j < 2) {
						throw new CEFormatException("Base64: misplaced pad at " + (pos + j));
					}
					pads++;
					v[j] = 0;
				} else {
					if (pads > 0) {
						throw new CEFormatException("Base64: data after pad at " + (pos + j));
					}
					int d = Shared.chars.indexOf(c);
					if (d < 0) {
						throw new CEFormatException("Base64: bad character '" + c + "' at " + (pos + j));
					}
					v[j] = d;
				}
			}
			int bits = (v[0] << 18) | (v[1] << 12) | (v[2] << 6) | v[3];
			out.write((bits >> 16) & 0xff);
			if (pads < 2) {
				out.write((bits >> 8) & 0xff);
			}
			if (pads < 1) {
				out.write(bits & 0xff);
			}
		}
		return out.toByteArray();
	}
}
