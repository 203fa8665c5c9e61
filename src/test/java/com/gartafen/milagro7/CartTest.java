package com.gartafen.milagro7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CartTest extends ShopScreenTest {

    /** Clicks the button and waits for the dialog that the shop's answer brings. */
    String click(marketItemDetail screen, int button) {
        int shown = ShadowDialog.getShownDialogs().size();
        screen.findViewById(button).performClick();
        waitFor(() -> !screen.dialog.isShowing() && ShadowDialog.getShownDialogs().size() > shown);
        return lastDialogText();
    }

    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String startedScreen(marketItemDetail screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void notLoggedInIsToldToLogInAndSendsNothing() {
        login("", "", shopLink());
        marketItemDetail screen = open("201");
        int shown = ShadowDialog.getShownDialogs().size();
        for (View v : new View[] {screen.findViewById(R.id.addToCartButton), screen.findViewById(R.id.buyNowButton),
                screen.toolbar.getMenu().findItem(R.id.action_cart).getActionView()}) {
            ShadowToast.reset();
            v.performClick();
            assertEquals("Please log in first", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertNull(startedScreen(screen));
    }

    @Test
    public void outsideOrderWindowShowsTheHours() {
        marketItemDetail screen = open("401");
        screen.findViewById(R.id.addToCartButton).performClick();
        assertEquals("Not open for orders|This item can be ordered between:2400-2400|OK|", lastDialogText());
        assertTrue(shop.cart("amy").isEmpty());
    }

    @Test
    public void noVariantChosenAsksForOneAndMarksTheLabel() {
        marketItemDetail screen = open("101");
        screen.findViewById(R.id.addToCartButton).performClick();
        assertTrue(lastDialogText().contains("Please choose a type of the item first."));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(screen.getResources().getColor(R.color.red80), screen.homeText8.getCurrentTextColor());
    }

    @Test
    public void addToCartUpdatesBadgeAndAnswersEachReply() {
        login("cai", "tea&50%", shopLink());
        marketItemDetail screen = open("201");
        assertTrue(click(screen, R.id.addToCartButton).contains("The item is now in your cart."));
        assertEquals("1", screen.textCartItemCount.getText().toString());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(marketCart.class.getName(), startedScreen(screen));
        assertTrue(click(screen, R.id.addToCartButton).contains("The item is already in your cart."));
        assertEquals(List.of("201|"), shop.cart("cai"));
    }

    @Test
    public void outOfStockAndWrongPasswordAreRefused() {
        marketItemDetail screen = open("301");
        assertTrue(click(screen, R.id.addToCartButton).contains("Sorry, the item is out of stock."));
        login("amy", "wrong", shopLink());
        assertTrue(click(screen, R.id.addToCartButton).contains("The item could not be added to your cart."));
        assertTrue(shop.cart("amy").isEmpty());
    }

    @Test
    public void buyNowOpensTheCartOnSuccessAndWhenAlreadyThere() {
        marketItemDetail screen = open("201");
        for (int i = 0; i < 2; i++) {
            screen.findViewById(R.id.buyNowButton).performClick();
            waitFor(() -> !screen.dialog.isShowing());
            assertEquals(marketCart.class.getName(), startedScreen(screen));
        }
        assertEquals(List.of("201|"), shop.cart("amy"));
    }

    @Test
    public void cartIconOpensTheCartWhenLoggedIn() {
        marketItemDetail screen = open("201");
        screen.toolbar.getMenu().findItem(R.id.action_cart).getActionView().performClick();
        assertEquals(marketCart.class.getName(), startedScreen(screen));
    }

    static int nextColour(marketItemDetail screen) {
        return ((BitmapDrawable) screen.addOnNextBtnLB.getBackground()).getBitmap().getPixel(0, 0);
    }

    static void pick(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void addOnWizardKeepsPicksInBoundsAndSendsThem() {
        marketItemDetail screen = open("101");
        tapVariant(screen, 0);
        screen.findViewById(R.id.addToCartButton).performClick();
        assertEquals(View.VISIBLE, screen.selectAddOnParent.getVisibility());
        assertEquals("Sweetness (choose 1)", screen.selectAddOnTopLabel.getText().toString());
        assertEquals(3, screen.addOnList1.getAdapter().getCount());
        assertEquals(0xFF9E9E9E, nextColour(screen));
        screen.addOnNextBtnLB.performClick();
        assertEquals("Sweetness (choose 1)", screen.selectAddOnTopLabel.getText().toString());
        pick(screen.addOnList1, 0);
        pick(screen.addOnList1, 1);
        assertEquals(List.of("s0"), marketItemDetail.selectedAddOnArray);
        assertEquals(0xFF2E7D32, nextColour(screen));
        View row = screen.addOnList1.getAdapter().getView(0, null, screen.addOnList1);
        assertEquals(screen.getResources().getColor(R.color.addOnChosen), ((ColorDrawable) row.getBackground()).getColor());
        screen.addOnNextBtnLB.performClick();
        assertEquals("Toppings (1 or 2)", screen.selectAddOnTopLabel.getText().toString());
        screen.addOnBacnBtnLB.performClick();
        assertEquals("Sweetness (choose 1)", screen.selectAddOnTopLabel.getText().toString());
        screen.addOnBacnBtnLB.performClick();
        assertEquals(View.GONE, screen.selectAddOnParent.getVisibility());

        screen.findViewById(R.id.addToCartButton).performClick();
        pick(screen.addOnList1, 2);
        screen.addOnNextBtnLB.performClick();
        screen.addOnNextBtnLB.performClick();
        assertEquals("the last page also needs its least picks", View.VISIBLE, screen.selectAddOnParent.getVisibility());
        pick(screen.addOnList1, 0);
        pick(screen.addOnList1, 2);
        pick(screen.addOnList1, 1);
        assertTrue(click(screen, R.id.postToMap2).contains("The item is now in your cart."));
        assertEquals(List.of("101|s9*^*t1*^*t3"), shop.cart("amy"));
    }
}
