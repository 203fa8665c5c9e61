package com.gartafen.milagro7;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import shop.ShopServer;

/** Starts the stand-in shop server for each test and opens the item screen against it. */
abstract class ShopScreenTest {

    ShopServer shop;
    ActivityController<marketItemDetail> controller;

    @Before
    public void startShop() throws Exception {
        shop = ShopServer.start(0, Path.of("stubs/server/shop/shop.tsv"));
        login("amy", "amy123", shopLink());
    }

    String shopLink() {
        return "http://127.0.0.1:" + shop.http.getAddress().getPort() + "/";
    }

    @After
    public void stopShop() {
        shop.http.stop(0);
    }

    static void login(String unm, String psw, String severLink) {
        RuntimeEnvironment.getApplication().getSharedPreferences("Login", Context.MODE_PRIVATE).edit()
                .putString("severLink", severLink).putString("Unm", unm).putString("Psw", psw).putString("lang", "en").commit();
    }

    /** Opens the item as the app does and waits for its page and first photo. */
    marketItemDetail open(String itemID) {
        controller = launch(itemID);
        return controller.get();
    }

    static ActivityController<marketItemDetail> launch(String itemID) {
        ActivityController<marketItemDetail> started = Robolectric.buildActivity(marketItemDetail.class,
                new Intent(RuntimeEnvironment.getApplication(), marketItemDetail.class).putExtra("name1", itemID)).setup();
        marketItemDetail screen = started.get();
        waitFor(() -> !screen.dialog.isShowing() && (screen.photoUrlArray == null || screen.homeImage1.getDrawable() != null));
        return started;
    }

    static void tapVariant(marketItemDetail screen, int position) {
        screen.recyclerView.measure(0, 0);
        screen.recyclerView.layout(0, 0, 600, 100);
        screen.recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** All the texts of the dialog shown last, joined by "|". */
    static String lastDialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? "" : texts(d.getWindow().getDecorView());
    }

    static String texts(View v) {
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView && v.isShown()) {
            out.append(((TextView) v).getText()).append("|");
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out.toString();
    }
}
