/*
 * Checks the game activity that the launcher starts once the expansion file is in place, and the
 * Java calls the game makes through NativeInterface. Each test builds Main from the intent the
 * launcher actually started, then checks those calls against it.
 */
package com.fentario.clauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.fentario.cags.NativeInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game activity as the launcher starts it, and the game's Java calls on it. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /**
     * Placing a file of the listed size makes the launcher start Main instead of downloading. Main
     * is then built from that same intent, carrying its OBB_PATH, and taken through setup.
     */
    private static android.app.Activity startMain() throws Exception {
        LauncherTest.placeObb(LauncherTest.OBB_SIZE);
        Start.launch();
        return Start.build(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    @Test
    public void mainLoadsItsLibraryAndBecomesTheEngineActivity() throws Exception {
        android.app.Activity main = startMain();
        assertEquals("com.fentario.amazon.android.full.Main", main.getClass().getName());
        assertSame(main, com.april.NativeInterface.Activity);
    }

    @Test
    public void uniqueHardwareIdIsTheAndroidId() throws Exception {
        android.app.Activity main = startMain();
        // The value written to the activity's secure settings is what getUniqueHardwareId returns.
        Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        assertEquals("a1b2c3d4", NativeInterface.getUniqueHardwareId());
    }

    @Test
    public void openUrlViewsTheUrlOrOpensTheShopOnTheEan() throws Exception {
        android.app.Activity main = startMain();

        // A details link with an ean parameter becomes the shop details action, with the EAN as an
        // extra and no data URI. Any other URL becomes ACTION_VIEW on that URL.
        NativeInterface.openUrl("nookapps://details?ean=2940000000001");
        Intent shop = shadowOf(main).getNextStartedActivity();
        assertEquals("com.bn.sdk.shop.details", shop.getAction());
        assertNull(shop.getData());
        assertEquals("2940000000001", shop.getStringExtra("product_details_ean"));

        NativeInterface.openUrl("https://example.com/game");
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.com/game"), view.getData());
    }
}
