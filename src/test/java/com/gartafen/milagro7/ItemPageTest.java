package com.gartafen.milagro7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ItemPageTest extends ShopScreenTest {

    static int photoColour(marketItemDetail screen) {
        return ((BitmapDrawable) screen.homeImage1.getDrawable()).getBitmap().getPixel(1, 1);
    }

    @Test
    public void opensItemWithDiscountVariantsPhotosAndBadge() {
        shop.addCart(Map.of("memberName", "amy", "loginPW", "amy123", "itemID", "201"));
        marketItemDetail screen = open("101");
        assertEquals("Flower tea", screen.homeText1.getText().toString());
        assertEquals("$120", screen.homeText2.getText().toString());
        assertTrue((screen.homeText2.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("$90", screen.homeText4.getText().toString());
        assertEquals("25% off", screen.homeText5.getText().toString());
        assertEquals(View.VISIBLE, screen.homeText5.getVisibility());
        assertEquals("Jasmine and rose, brewed fresh", screen.homeText6.getText().toString());
        assertEquals("Serve hot or cold", screen.homeText3.getText().toString());
        assertEquals("Ready in 5 minutes", screen.homeText7.getText().toString());
        assertEquals(3, screen.pageIndicatorView.getCount());
        assertEquals(0xFFE53935, photoColour(screen));
        assertEquals(2, screen.recyclerView.getAdapter().getItemCount());
        assertEquals("Large cup", ((MyRecyclerViewAdapter) screen.recyclerView.getAdapter()).getItem(1));
        assertEquals("", screen.selectedItemToBuyID);
        assertEquals("1", screen.textCartItemCount.getText().toString());
        assertEquals("2", screen.getSharedPreferences("Login", Context.MODE_PRIVATE).getString("shopSubType", null));
    }

    @Test
    public void itemWithoutDiscountHidesStruckPriceAndIsChosenAtOnce() {
        marketItemDetail screen = open("201");
        assertEquals("Water bottle", screen.homeText1.getText().toString());
        assertEquals("$30", screen.homeText4.getText().toString());
        assertEquals(View.GONE, screen.homeText2.getVisibility());
        assertEquals(View.GONE, screen.homeText5.getVisibility());
        assertEquals("201", screen.selectedItemToBuyID);
        assertEquals(View.GONE, screen.textCartItemCount.getVisibility());
        assertEquals("", screen.getSharedPreferences("Login", Context.MODE_PRIVATE).getString("shopSubType", null));
    }

    @Test
    public void serverDownShowsNoNetwork() {
        shop.http.stop(0);
        open("101");
        assertTrue(lastDialogText().contains("No network"));
    }

    void swipe(marketItemDetail screen, int fromX, int toX) {
        screen.topView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        screen.topView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toX, 50, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void swipingPhotosWrapsAndMovesTheIndicator() {
        marketItemDetail screen = open("101");
        int[] expected = {1, 0, 2, 0};
        int[] colours = {0xFFE53935, 0xFF1E88E5, 0xFF43A047};
        for (int i = 0; i < expected.length; i++) {
            boolean next = i == 0 || i == 3;
            swipe(screen, 200, next ? 100 : 300);
            int want = expected[i];
            waitFor(() -> screen.homeImage1.getDrawable() != null && photoColour(screen) == colours[want]);
            assertEquals(want, screen.pageIndicatorView.getSelection());
        }
    }

    @Test
    public void tappingVariantShowsItAndChoosesIt() {
        marketItemDetail screen = open("101");
        tapVariant(screen, 1);
        assertEquals("$180", screen.homeText4.getText().toString());
        assertEquals("$200", screen.homeText2.getText().toString());
        assertEquals("10% off", screen.homeText5.getText().toString());
        assertEquals("A cup for two", screen.homeText3.getText().toString());
        assertEquals("102", screen.selectedItemToBuyID);
        assertEquals("Selected: Large cup", ShadowToast.getTextOfLatestToast());
    }
}
