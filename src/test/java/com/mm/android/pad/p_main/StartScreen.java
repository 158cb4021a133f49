package com.mm.android.pad.p_main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.mm.android.direct.indonesiaacepadLite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command of the README (mvn -B test -Dtest=StartScreen): starts the program on a tablet
 * screen, prints the page it shows and writes the window to target/start.png with native graphics.
 * Its name is outside the build's test patterns, so a plain "mvn test" leaves it out: the native
 * graphics run in a sandbox of their own, and the device library that the app loads at start can
 * be loaded by one sandbox of a JVM only.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w1024dp-h768dp-land-mdpi")
    public void showTheStartPage() throws Exception {
        ActivityController<CCTVMainActivity> controller = Robolectric.buildActivity(CCTVMainActivity.class).setup();
        CCTVMainActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.left_main_content);
        StringBuilder menu = new StringBuilder();
        for (int i = 0; i < MainScreen.menu(activity).getAdapter().getItemCount(); i++) {
            menu.append(i == 0 ? "" : ", ").append(((TextView) MainScreen.row(activity, i).findViewById(R.id.menu_item_title)).getText());
        }
        System.out.println("CCTVMainActivity shows " + page.getClass().getName());
        System.out.println("menu: " + menu);

        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target", "start.png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
        controller.pause().stop().destroy();
    }
}
