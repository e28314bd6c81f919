package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for PictureSelector 2.x (com.luck.picture.lib, not served here), written from the
 * app's callers, not from the library's source.
 *
 * The library's own album and camera screens are replaced by the system's: openGallery and
 * openCamera start the system picker or camera by Intent for a result, and
 * obtainMultipleResult reads the chosen files back from the result Intent as LocalMedia with
 * file paths. The external preview calls open the file in a viewer by ACTION_VIEW.
 */
public final class PictureSelector {

    /** The request last started by forResult; the result Intent alone does not carry it. */
    static PictureSelectionModel lastRequest;
    /** Where a picked file's path came from, so a viewer can be handed a shareable Uri. */
    private static final Map<String, Uri> SOURCES = new HashMap<>();

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    Activity getActivity() {
        return activity;
    }

    /** Opens the system picker for images (PictureMimeType.ofImage) or videos (ofVideo). */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(this, mimeType, false);
    }

    /** Opens the system camera for a photo (PictureMimeType.ofImage) or a video (ofVideo). */
    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(this, mimeType, true);
    }

    /** Shows medias.get(position) in a viewer. */
    public void externalPicturePreview(int position, List<LocalMedia> medias) {
        if (medias == null || position < 0 || position >= medias.size()) {
            return;
        }
        view(medias.get(position).getPath(), "image/*");
    }

    public void externalPictureVideo(String path) {
        view(path, "video/*");
    }

    public void externalPictureAudio(String path) {
        view(path, "audio/*");
    }

    private void view(String path, String type) {
        if (path == null || path.length() == 0) {
            return;
        }
        Uri uri = SOURCES.get(path);
        if (uri == null) {
            uri = path.contains("://") ? Uri.parse(path) : Uri.fromFile(new File(path));
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }

    /**
     * The files chosen in the picker or taken with the camera, as LocalMedia with file paths. A
     * gallery pick comes back after the media passed to selectionMedia (a selection replaces the
     * old one), up to maxSelectNum. With compress(true) each image also gets a smaller JPEG copy
     * as its compress path.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        PictureSelectionModel request = lastRequest;
        if (request == null) {
            return result;
        }
        Context context = request.context;
        List<Uri> uris = new ArrayList<>();
        if (data != null && data.getClipData() != null) {
            ClipData clip = data.getClipData();
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        } else if (request.camera && request.cameraUri != null) {
            uris.add(request.cameraUri);
        }

        if (!request.camera && request.selectionMode != com.luck.picture.lib.config.PictureConfig.SINGLE
                && request.selectionMedia != null) {
            result.addAll(request.selectionMedia);
        }
        for (Uri uri : uris) {
            String path = toFilePath(context, uri);
            if (path == null) {
                continue;
            }
            SOURCES.put(path, uri);
            result.add(toMedia(context, request, path, context.getContentResolver().getType(uri)));
        }
        // A camera that was given no output place answers with a small bitmap in "data".
        if (uris.isEmpty() && request.camera && data != null && data.getExtras() != null
                && data.getExtras().get("data") instanceof Bitmap) {
            File file = newCacheFile(context, ".jpg");
            if (writeJpeg((Bitmap) data.getExtras().get("data"), file, 100)) {
                result.add(toMedia(context, request, file.getAbsolutePath(), "image/jpeg"));
            }
        }

        int max = request.selectionMode == com.luck.picture.lib.config.PictureConfig.SINGLE ? 1 : request.maxSelectNum;
        while (max > 0 && result.size() > max) {
            result.remove(result.size() - 1);
        }
        return result;
    }

    private static LocalMedia toMedia(Context context, PictureSelectionModel request, String path, String type) {
        LocalMedia media = new LocalMedia();
        media.setPath(path);
        if (type == null) {
            type = request.mimeType == com.luck.picture.lib.config.PictureMimeType.ofVideo() ? "video/mp4" : "image/jpeg";
        }
        media.setPictureType(type);
        if (request.compress) {
            media.setCompressed(true);
            media.setCompressPath(type.startsWith("image") ? compress(context, path) : path);
        }
        return media;
    }

    /** A file path for uri: its own for file: and media store Uris, otherwise a copy in the cache. */
    private static String toFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (RuntimeException e) {
            // Not a media store Uri: copied below.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        File file = newCacheFile(context, "");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /** A JPEG copy of the image at path, at most 1280 pixels a side; path itself if it can't be read. */
    private static String compress(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > 1280) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        File file = newCacheFile(context, ".jpg");
        boolean written = writeJpeg(bitmap, file, 80);
        bitmap.recycle();
        return written ? file.getAbsolutePath() : path;
    }

    private static boolean writeJpeg(Bitmap bitmap, File file, int quality) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    private static File newCacheFile(Context context, String suffix) {
        File dir = new File(context.getCacheDir(), "picture_selector");
        dir.mkdirs();
        return new File(dir, System.currentTimeMillis() + "_" + System.nanoTime() + suffix);
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing left to do
            }
        }
    }
}
