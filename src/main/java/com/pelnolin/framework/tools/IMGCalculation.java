/*
 * Picks display dimensions for an image from its pixel size, scaled to fractions of the screen.
 */
package com.pelnolin.framework.tools;

import android.util.DisplayMetrics;

public class IMGCalculation {

	private int wWidth = 0;
	private int wMaxHeight = 0;
	private int wMinHeight = 0;
	private int hWidth = 0;
	private int hMaxHeight = 0;
	private int hMinHeight = 0;

	public IMGCalculation(DisplayMetrics dm) {
		wWidth =(int)(dm.widthPixels * 0.4);
		hWidth =(int)(dm.widthPixels * 0.3);
		wMaxHeight =(int)(dm.heightPixels * 0.13);
		wMinHeight =(int)(dm.heightPixels * 0.08);
		hMaxHeight =(int)(dm.heightPixels * 0.4);
		hMinHeight =(int)(dm.heightPixels * 0.3);
	}

	public int[] getWH(int w, int h){
		int width,height;
		// On a 1000x2000 screen, getWH(800, 500) gives width min(400, 800) = 400 and height
		// clamped into [160, 260] = 260. Portrait images always get width 300.
		if (w > h) {
			width = Math.min(wWidth, w);
			height = Math.max(wMinHeight, Math.min(wMaxHeight, h));
		}else if(w < h){
			width = hWidth;
			height = Math.max(hMinHeight, Math.min(hMaxHeight, h));
		}else{
			width = wWidth;
			height = wWidth;
		}
		return new int[]{width,height};
	}
}
