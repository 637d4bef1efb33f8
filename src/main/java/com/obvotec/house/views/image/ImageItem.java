/*
 * Serializable holder for one image file path, so a list of them can travel as an Intent extra.
 */
package com.obvotec.house.views.image;

import java.io.Serializable;

/**
 * An image picked in ImageGridActivity.
 */
public class ImageItem implements Serializable {

	private String imagePath;

	public ImageItem(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getImagePath() {
		return imagePath;
	}
}
