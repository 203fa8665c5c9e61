package com.gartafen.milagro7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenJobsTest extends ShopScreenTest {

    @Test
    public void menuKeyAndMenuButtonSlideTheMenuIn() {
        marketItemDetail screen = open("201");
        assertEquals(0, screen.menuView.getAnimation().getDuration());
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(500, screen.menuView.getAnimation().getDuration());
        screen.menuView.clearAnimation();
        screen.findViewById(R.id.menuButton).performClick();
        assertEquals(500, screen.menuView.getAnimation().getDuration());
    }

    @Test
    public void broadcastShowsDialogOnlyWhileResumed() {
        marketItemDetail screen = open("201");
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("myFunction").putExtra("value1", "Sale today"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sale today|Close|", lastDialogText());
        controller.pause();
        int shown = ShadowDialog.getShownDialogs().size();
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("myFunction").putExtra("value1", "Later"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void backLeavesWithTheSlideTransition() {
        marketItemDetail screen = open("201");
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals(R.anim.left_to_right, shadowOf(screen).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.right_to_left, shadowOf(screen).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void setLocaleSwitchesTheResources() {
        marketItemDetail screen = open("201");
        screen.setLocale("zh", "");
        assertEquals(new Locale("zh"), screen.getResources().getConfiguration().locale);
        screen.setLocale("en", "US");
        assertEquals(Locale.US, screen.getResources().getConfiguration().locale);
    }

    @Test
    public void processFinishShowsItemsAndCartAnswers() throws Exception {
        marketItemDetail screen = open("101");
        String json = new String(new URL(shopLink() + "marketItemDetail.php?itemID=201&languge=stringEng").openStream().readAllBytes(), StandardCharsets.UTF_8);
        screen.processFinish(new StringBuilder(json), "1");
        assertEquals("Water bottle", screen.homeText1.getText().toString());
        assertEquals(View.GONE, screen.homeText5.getVisibility());
        assertEquals("201", screen.selectedItemToBuyID);

        String[][] answers = {{"3", "The item is now in your cart."}, {"150", "The item is now in your cart."},
                {"had", "The item is already in your cart."}, {"outofstock", "Sorry, the item is out of stock."},
                {"oops", "The item could not be added to your cart."}, {null, "The shop cannot be reached."}};
        for (String[] answer : answers) {
            screen.processFinish(answer[0] == null ? null : new StringBuilder(answer[0]), "3");
            assertTrue(answer[1], lastDialogText().contains(answer[1]));
            if ("3".equals(answer[0])) {
                assertEquals("3", screen.textCartItemCount.getText().toString());
            }
        }
        assertEquals("99", screen.textCartItemCount.getText().toString());
    }

    @Test
    public void buttonCallbackShowsToast() {
        marketItemDetail screen = open("201");
        screen.onButtonClickListner(0, "Mug", "301", screen.homeText1);
        assertEquals("Button click Mug", ShadowToast.getTextOfLatestToast());
    }
}
