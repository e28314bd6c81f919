package com.torvero.liangouhunlian;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.torvero.liangouhunlian.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: runs the app in Robolectric from its launcher against the server
 * replacement, prints the texts of the first screen and writes its screenshot to target/start.png.
 * Not part of the test suite (its name matches no test pattern): run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void run() throws Exception {
        if (System.getProperty("api.base_url") == null) {
            AppRule.server();
        }
        MainActivity main = AppRule.start().get();
        Thread.sleep(1500);
        AppRule.idle();
        View root = main.getWindow().getDecorView();
        for (String text : AppRule.texts(root)) {
            System.out.println("screen: " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
