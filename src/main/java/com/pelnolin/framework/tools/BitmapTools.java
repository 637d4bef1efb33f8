/*
 * Encodes a bitmap as PNG bytes in memory; PNG is lossless, so the quality argument 100 is
 * ignored.
 */
package com.pelnolin.framework.tools;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapTools {

	/**
	 * The bitmap encoded as PNG.
	 */
	public static byte[] bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
