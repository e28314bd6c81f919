package com.luck.picture.lib.entity;

/**
 * Stand-in for PictureSelector 2.x's LocalMedia (not served here): one picked file, by path, with
 * its cropped and compressed copies when those were asked for.
 */
public class LocalMedia {
    private String path;
    private String cutPath;
    private String compressPath;
    private boolean cut;
    private boolean compressed;
    private String pictureType;

    public LocalMedia() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCutPath() {
        return cutPath;
    }

    public void setCutPath(String cutPath) {
        this.cutPath = cutPath;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    public boolean isCut() {
        return cut;
    }

    public void setCut(boolean cut) {
        this.cut = cut;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    /** The mime type, such as "image/jpeg"; PictureMimeType.pictureToVideo reads its kind. */
    public String getPictureType() {
        return pictureType;
    }

    public void setPictureType(String pictureType) {
        this.pictureType = pictureType;
    }
}
