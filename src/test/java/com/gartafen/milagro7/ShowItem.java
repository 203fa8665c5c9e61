package com.gartafen.milagro7;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;

/**
 * The start (see README): opens the item screen in Robolectric against a running shop server,
 * as a logged-in member would, then prints its texts and writes it to a PNG file.
 * mvn -B -ntp test -Dtest=ShowItem -Dshop=http://127.0.0.1:8080/ -Ditem=101 [-Dunm=amy -Dpsw=amy123 -Dlang=en -Dpng=target/item.png]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class ShowItem {

    @Test
    public void show() throws Exception {
        ShopScreenTest.login(System.getProperty("unm", "amy"), System.getProperty("psw", "amy123"), System.getProperty("shop", "http://127.0.0.1:8080/"));
        RuntimeEnvironment.getApplication().getSharedPreferences("Login", Context.MODE_PRIVATE).edit()
                .putString("lang", System.getProperty("lang", "en")).commit();
        // view animations drawn as a device draws them, so the side menu starts hidden
        ShadowView.setUseRealViewAnimations(true);
        View screen = ShopScreenTest.launch(System.getProperty("item", "101")).get().getWindow().getDecorView();
        System.out.println("Screen texts: " + ShopScreenTest.texts(screen));
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        String png = System.getProperty("png", "target/item.png");
        try (OutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen drawn to " + png);
    }
}
