/*
 * Writes bitmaps to JPEG files and shrinks image files until their encoded size is within about
 * 1000 KB. The result is saved into the app cache directory through saveBitmap2file.
 */
package com.torvero.liangouhunlian.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.torvero.liangouhunlian.common.MyApplication;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

public class FileUtils {
    
    /**
     * Replaces any existing file at filename and writes the bitmap as JPEG at quality 70; returns
     * null if an IOException occurs.
     */
    public static File saveBitmap2file(Bitmap bmp, String filename) {
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        int quality = 70;
        OutputStream stream = null;
        File file = null;
        try {
            File file1 = new File(filename);
            if (file1.exists()) {
                file1.delete();
            }
            stream = new FileOutputStream(filename);
            BufferedOutputStream bos = new BufferedOutputStream(stream);
            bmp.compress(format, quality, bos);
            bos.flush();
            bos.close();
            file = new File(filename);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    public static File compressImage(File file) {
        //decode bitmap from the path
        Bitmap image = BitmapFactory.decodeFile(file.getAbsolutePath());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int q=70;
        image.compress(Bitmap.CompressFormat.JPEG, q, baos);
        // Integer KB division means sizes up to 1000 KB are accepted. For example, 1500 KB at
        // quality 70 triggers a retry at 60, then at 50, until the output fits.
        while (baos.toByteArray().length / 1024 > 1000) {
            baos.reset();
            q-=10;
            image.compress(Bitmap.CompressFormat.JPEG,q , baos);
        }
        Log.e("-------", baos.toByteArray().length / 1024 + "kb");
        ByteArrayInputStream isBm=new ByteArrayInputStream(baos.toByteArray());
        Bitmap bitmap= BitmapFactory.decodeStream(isBm,null,null);
        Context context = MyApplication.getApp();
        // Names the file by the current milliseconds, so calls made at different milliseconds get
        // distinct names; saveBitmap2file still writes the data as JPEG.
        File file_new = new File(context.getCacheDir()+String.format(Locale.US, "/%s.png", System.currentTimeMillis()));
        return saveBitmap2file(bitmap,file_new.getAbsolutePath());
    }

}
