package com.torvero.liangouhunlian.retrofit;

import com.alibaba.fastjson.JSONArray;
import com.luck.picture.lib.entity.LocalMedia;
import com.torvero.liangouhunlian.common.BaseActivity;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Picture uploads: one file through uploadFile, several through uploadFiles.
 */
public class NetWorkUtils {

    public NetWorkUtils() {
    }

    /**
     * Uploads one picture; the observer gets the server's data (JSON text holding "path").
     */
    public void updatePic(File file, BaseObserver<String> observer, BaseActivity activity) {
        ApiUtil.getApiService()
                .uploadFile(toPart("file", file))
                .compose(activity.compose())
                .subscribe(observer);
    }

    /**
     * Uploads the pictures in their order and emits the server paths in the same order. A status
     * other than 1 ends in onError with the server's message.
     */
    public void updatePics(List<LocalMedia> medias, Observer<List<String>> observer) {
        List<MultipartBody.Part> parts = new ArrayList<>();
        for (LocalMedia media : medias) {
            parts.add(toPart("files[]", new File(getPath(media))));
        }
        ApiUtil.getApiService()
                .uploadFiles(parts)
                .map(new Function<BaseEntity<JSONArray>, List<String>>() {
                    @Override
                    public List<String> apply(BaseEntity<JSONArray> entity) throws Exception {
                        if (entity.getStatus() != 1) {
                            throw new Exception(entity.getMsg());
                        }
                        List<String> paths = new ArrayList<>();
                        JSONArray array = entity.getData();
                        for (int i = 0; i < array.size(); i++) {
                            paths.add(array.getString(i));
                        }
                        return paths;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * The file to send for a picked item: the cropped file, else the compressed one, else the
     * original.
     */
    private String getPath(LocalMedia media) {
        if (media.isCut() && !media.isCompressed()) {
            return media.getCutPath();
        } else if (media.isCompressed()) {
            return media.getCompressPath();
        }
        return media.getPath();
    }

    private MultipartBody.Part toPart(String name, File file) {
        RequestBody body = RequestBody.create(MediaType.parse("image/*"), file);
        return MultipartBody.Part.createFormData(name, file.getName(), body);
    }
}
