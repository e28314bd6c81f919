package com.torvero.liangouhunlian.utils;

import android.app.Activity;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

/**
 * Thin wrappers around PictureSelector. Every result comes back to onActivityResult with
 * PictureConfig.CHOOSE_REQUEST, so callers must match on that code.
 */
public class MediaUtil {
    public static void openCamera(Activity activity) {
        // Takes one photo with the camera, without cropping, compressed, and with 160×160 list
        // thumbnails.
        PictureSelector
                .create(activity)
                .openCamera(PictureMimeType.ofImage())
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true)
                .enableCrop(false)
                .compress(true)
                .glideOverride(160, 160)
                .hideBottomControls(false)
                .isGif(false)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * maxSelectNum is the maximum number of images, and at least one must be chosen. selectionMode is
     * a PictureConfig mode such as SINGLE. mSelectList arrives pre-selected. crop turns cropping
     * on or off, and the crop frame and grid stay hidden.
     */
    public static void openGallery(Activity activity, int maxSelectNum, int selectionMode, List<LocalMedia> mSelectList, boolean crop) {
        PictureSelector
                .create(activity)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(maxSelectNum)
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(selectionMode)
                .previewImage(true)// 是否可预览图片
                .previewVideo(true)// 是否可预览视频
                .enablePreviewAudio(true) // 是否可播放音频
                .isCamera(true)
                .enableCrop(crop)// 是否裁剪
                .compress(true)// 是否压缩
                .glideOverride(160, 160)// int glide加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .hideBottomControls(false)// 是否显示uCrop工具栏
                .isGif(false)// 是否显示gif图片
                .freeStyleCropEnabled(false)// 裁剪框是否可拖拽
                .circleDimmedLayer(false)// 是否圆形裁剪
                .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .openClickSound(false)// 是否开启点击声音
                .selectionMedia(mSelectList)// 是否传入已选图片
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }


    /**
     * 打开视频选择
     *
     */
    public static void openVideo(Activity activity,List<LocalMedia> mVideoSelectList) {
        // Picks one video from the gallery, or records one with the camera at quality 0 for at
        // most 10 seconds. mVideoSelectList arrives pre-selected, and the result uses the same
        // request code as the image pickers.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofVideo())
                .imageSpanCount(4)
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(false)
                .previewVideo(true)
                .enablePreviewAudio(true)
                .isCamera(true)
                .enableCrop(false)
                .compress(true)
                .glideOverride(160, 160)
                .hideBottomControls(false)
                .isGif(false)
                .freeStyleCropEnabled(false)// 裁剪框是否可拖拽
                .circleDimmedLayer(false)// 是否圆形裁剪
                .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .openClickSound(false)// 是否开启点击声音
                .selectionMedia(mVideoSelectList)// 是否传入已选视频
                .videoQuality(0)// 视频录制质量 0 or 1
                .recordVideoSecond(10)// 视频录制秒数
                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
    }
}
