/*
 * Sets up each screen in turn and hands it to save, which renders the window's decor view into a
 * bitmap. Native graphics mode is what makes that drawing produce real pixels. The results screen
 * is opened with an intent built from the signed-in main activity, holding one left and one right
 * link in the same extras format that ResultsOpenerTest uses.
 */
package com.calradex.iczubak.calradex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: the app in the Robolectric host, each screen created and resumed,
 * and a PNG of each saved under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A decor view of zero width or height makes createBitmap throw, so the screen must
        // already be laid out when saved.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if target/
        // does not exist there; the quality of 100 has no effect on PNG output.
        String path = "target/" + name + ".png";
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + new java.io.File(path).getAbsolutePath());
    }

    @Test
    public void start() throws Exception {
        MainActivity main = AppHost.signedIn();
        save(main, "MainActivity");
        Intent links = new Intent(main, ResultsOpener.class)
                .putExtra("a", "{\"L1\":\"https://www.example.com/\",\"R1\":\"https://www.example.org/?q=1\"}")
                .putExtra("s", "LR");
        save(Robolectric.buildActivity(ResultsOpener.class, links).setup().get(), "ResultsOpener");
        save(Robolectric.buildActivity(Settings.class).setup().get(), "Settings");
    }
}
