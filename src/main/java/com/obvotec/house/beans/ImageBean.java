package com.obvotec.house.beans;

/**
 * An image to upload. filePath is the local "file://" URI (null for the "add" cell); fileName,
 * data (base64) and fileSize are posted as the upload params; imgId and imgUrl come back from
 * the upload.
 */
public class ImageBean implements IBrowserImage {
    private String filePath;
    private String fileName;
    /**
     * The whole base64 text of the file. Because the bean is Serializable, passing it between
     * screens carries this text along with it.
     */
    private String data;
    private int fileSize;
    private String imgId;
    private String imgUrl;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public String getImgId() {
        return imgId;
    }

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    /**
     * Always the local URI, never imgUrl, so an uploaded image is still shown from the device.
     */
    @Override
    public String getBrowserPath() {
        return filePath;
    }

    @Override
    public Object getBrowserData() {
        // Returns itself, so a reader of getBrowserData can cast the result back to ImageBean.
        return this;
    }
}
