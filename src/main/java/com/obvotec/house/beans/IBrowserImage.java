package com.obvotec.house.beans;

import java.io.Serializable;

/**
 * An image shown by UploadBrowserImageActivity. An empty path marks the "add" placeholder.
 */
public interface IBrowserImage extends Serializable {
    /**
     * ImageBean returns null for its add cell, so treat null the same as an empty path.
     */
    String getBrowserPath();

    Object getBrowserData();
}
