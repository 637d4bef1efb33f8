package com.pelnolin.framework.local;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamConverts {

	/**
	 * Reads the whole stream as UTF-8 text; the caller closes the stream.
	 */
	public static String readIt(InputStream stream) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = stream.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		// Bytes are decoded once at the end, so a multi-byte character split across reads stays
		// whole.
		return out.toString("UTF-8");
	}
}
