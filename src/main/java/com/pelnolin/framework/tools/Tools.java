/*
 * Draws rows of indicator dots into bitmaps and formats small numbers and decimal strings.
 */
package com.pelnolin.framework.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

public class Tools {

	/**
	 * 描点显示
	 * @param totalNum
	 * @param current
	 * @param context
	 * @param nor 未选中图片
	 * @param sel 选中图片
	 * @param space 点的间距
	 */
	public static Bitmap drawPoint(int totalNum, int current, Context context, int nor, int sel, int space){
		Bitmap norb = ((BitmapDrawable) context.getResources().getDrawable(nor)).getBitmap();
		Bitmap selb = ((BitmapDrawable) context.getResources().getDrawable(sel)).getBitmap();
		// Each slot is the normal dot's width plus space: 3 dots 10 px wide with space 5 give a 45
		// px bitmap with dots at x 0, 15 and 30.
		Bitmap dot = Bitmap.createBitmap(norb.getWidth() * totalNum + totalNum * space, selb.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(dot);
		int end = 0;
		for(int i = 0; i < totalNum; i++){
			// A current outside 0 to totalNum-1 leaves every dot unselected, and the selected
			// image uses the same slot width.
			if(i == current){
				canvas.drawBitmap(selb, end, 0, null);
			}else{
				canvas.drawBitmap(norb, end, 0, null);
			}
			end += norb.getWidth() + space;
		}
		return dot;
	}

	/**
	 * 描点显示
	 * @param totalNum
	 * @param context
	 * @param nor 点的图片
	 * @param space 点的间距
	 */
	public static Bitmap drawPoint(int totalNum, Context context, int nor, int space){
		Bitmap norb = ((BitmapDrawable) context.getResources().getDrawable(nor)).getBitmap();
		Bitmap dot = Bitmap.createBitmap(norb.getWidth() * totalNum + totalNum * space, norb.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(dot);
		int end = 0;
		for(int i = 0; i < totalNum; i++){
			canvas.drawBitmap(norb, end, 0, null);
			end = end + norb.getWidth() + space;
		}
		return dot;
	}

	public static String addZero(int num){
		// Pads single digits: 5 gives "05", and 12 gives "12".
		if (num > 9) {
			return String.valueOf(num);
		}else{
			return "0" + num;
		}
	}

	public static String trimDecimal(String s){
		if (s != null) {
			// Truncates without rounding, so "12.75" becomes "12"; null and strings without a dot
			// come back unchanged.
			int decimalPosition = s.indexOf(".");
			if (decimalPosition != -1) {
				s = s.substring(0, decimalPosition);
			}
		}
		return s;
	}
}
