package com.gartafen.milagro7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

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
}
