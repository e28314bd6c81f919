package com.luck.picture.lib.config;

/**
 * Stand-in for PictureSelector 2.x's PictureMimeType (not served here): the kinds of media a
 * picker opens, and the kind of a picked file from its mime type.
 */
public final class PictureMimeType {

    private PictureMimeType() {
    }

    public static int ofImage() {
        return 1;
    }

    public static int ofVideo() {
        return 2;
    }

    /** 1 for an image, 2 for a video, 3 for audio, from a mime type such as "image/jpeg". */
    public static int pictureToVideo(String pictureType) {
        if (pictureType != null) {
            if (pictureType.startsWith("video")) {
                return 2;
            }
            if (pictureType.startsWith("audio")) {
                return 3;
            }
        }
        return 1;
    }
}
