package com.luck.picture.lib;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for PictureSelector 2.x's builder (not served here), written from the app's callers.
 * forResult starts the system picker or camera for a result. The options the system screens
 * have no room for (crop, grid, previews, gif, click sound, thumbnail size) are taken and have no
 * effect; enableCrop(true) is not supported (the app never asks for it).
 */
public class PictureSelectionModel {

    private final PictureSelector selector;
    final Context context;
    final int mimeType;
    final boolean camera;
    int selectionMode = PictureConfig.MULTIPLE;
    int maxSelectNum = 9;
    boolean compress;
    List<LocalMedia> selectionMedia;
    int videoQuality = 1;
    int recordVideoSecond;
    /** Where the camera writes its photo or video. */
    Uri cameraUri;

    PictureSelectionModel(PictureSelector selector, int mimeType, boolean camera) {
        this.selector = selector;
        this.context = selector.getActivity().getApplicationContext();
        this.mimeType = mimeType;
        this.camera = camera;
    }

    public PictureSelectionModel selectionMode(int mode) {
        selectionMode = mode;
        return this;
    }

    public PictureSelectionModel maxSelectNum(int max) {
        maxSelectNum = max;
        return this;
    }

    public PictureSelectionModel minSelectNum(int min) {
        return this;
    }

    public PictureSelectionModel imageSpanCount(int count) {
        return this;
    }

    public PictureSelectionModel previewImage(boolean enable) {
        return this;
    }

    public PictureSelectionModel previewVideo(boolean enable) {
        return this;
    }

    public PictureSelectionModel enablePreviewAudio(boolean enable) {
        return this;
    }

    public PictureSelectionModel isCamera(boolean show) {
        return this;
    }

    public PictureSelectionModel enableCrop(boolean enable) {
        return this;
    }

    public PictureSelectionModel compress(boolean enable) {
        compress = enable;
        return this;
    }

    public PictureSelectionModel glideOverride(int width, int height) {
        return this;
    }

    public PictureSelectionModel hideBottomControls(boolean hide) {
        return this;
    }

    public PictureSelectionModel isGif(boolean enable) {
        return this;
    }

    public PictureSelectionModel freeStyleCropEnabled(boolean enable) {
        return this;
    }

    public PictureSelectionModel circleDimmedLayer(boolean enable) {
        return this;
    }

    public PictureSelectionModel showCropFrame(boolean show) {
        return this;
    }

    public PictureSelectionModel showCropGrid(boolean show) {
        return this;
    }

    public PictureSelectionModel openClickSound(boolean enable) {
        return this;
    }

    /** The media already chosen; a gallery result comes back after them. */
    public PictureSelectionModel selectionMedia(List<LocalMedia> medias) {
        selectionMedia = medias == null ? null : new ArrayList<>(medias);
        return this;
    }

    public PictureSelectionModel videoQuality(int quality) {
        videoQuality = quality;
        return this;
    }

    public PictureSelectionModel recordVideoSecond(int seconds) {
        recordVideoSecond = seconds;
        return this;
    }

    /** Starts the picker or camera; the answer reaches onActivityResult with requestCode. */
    public void forResult(int requestCode) {
        boolean video = mimeType == PictureMimeType.ofVideo();
        Intent intent;
        if (camera) {
            intent = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
            Uri collection = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            try {
                cameraUri = context.getContentResolver().insert(collection, new ContentValues());
            } catch (RuntimeException e) {
                cameraUri = null;
            }
            if (cameraUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            if (video) {
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, videoQuality);
                if (recordVideoSecond > 0) {
                    intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, recordVideoSecond);
                }
            }
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType(video ? "video/*" : "image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            if (selectionMode == PictureConfig.MULTIPLE && maxSelectNum > 1) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
        }
        PictureSelector.lastRequest = this;
        selector.getActivity().startActivityForResult(intent, requestCode);
    }
}
