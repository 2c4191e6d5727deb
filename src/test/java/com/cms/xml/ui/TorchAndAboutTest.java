/*
 * Robolectric tests of the LEDFlashlight screen with and without the camera permission, and of
 * AboutApp's buttons. With the permission, the flash follows the on/off button. Without it, the
 * screen asks for the permission, lights its own wall in a chosen colour, and on a later launch
 * offers the app's settings. The About test follows each started intent, walking the chain of
 * NLSDialogue screens and checking the store, mail and web-page fallbacks.
 */
package com.cms.xml.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cms.xml.R;
import com.cms.xml.customviews.LEDFlashlight;
import com.cms.xml.testing.StandIn;
import com.cms.xml.utils.PermissionPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class TorchAndAboutTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    /**
     * The activity keeps its Camera in a private field, so reflection reads it; the mode comes
     * from the camera's current parameters.
     */
    private static String flashMode(LEDFlashlight torch) throws Exception {
        Field camera = LEDFlashlight.class.getDeclaredField("camera");
        camera.setAccessible(true);
        return ((Camera) camera.get(torch)).getParameters().getFlashMode();
    }

    /**
     * The wall's background must be a plain ColorDrawable, or the cast fails.
     */
    private static int wall(LEDFlashlight torch) {
        return ((ColorDrawable) torch.findViewById(R.id.flash_wall).getBackground()).getColor();
    }

    @Test
    public void withTheCameraPermissionTheFlashTurnsOnAndOff() throws Exception {
        // Granted before the screen is built, so the flash is already in torch mode when setup
        // returns.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        LEDFlashlight torch = Robolectric.buildActivity(LEDFlashlight.class).setup().get();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(torch));

        torch.findViewById(R.id.onoff).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode(torch));
        torch.findViewById(R.id.onoff).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(torch));

        torch.onBackPressed();
        // Back does not start the main screen at once, so the test polls for it.
        StandIn.waitFor(() -> shadowOf(torch).peekNextStartedActivity() != null);
        assertEquals(MainActivityV2.class.getName(), shadowOf(torch).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutThePermissionTheScreenIsTheLight() throws Exception {
        // With CLOSE_AFTER_USE set, the permission result below makes the screen finish.
        LEDFlashlight torch = Robolectric.buildActivity(LEDFlashlight.class,
                new Intent().putExtra("CLOSE_AFTER_USE", true)).setup().get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(torch).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric also records the permission request as a started activity with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(torch).getNextStartedActivity().getAction());

        ((CheckBox) torch.findViewById(R.id.enableflashlight)).setChecked(false);
        // With the flashlight box cleared, the second colour button paints the wall red.
        torch.findViewById(R.id.tourch_bg_2).performClick();
        assertEquals(Color.RED, wall(torch));
        torch.onRequestPermissionsResult(shadowOf(torch).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(torch.isFinishing());
        assertTrue(PermissionPrefs.isCameraPermissionGranted(torch));

        // Denied for good: the dialog sends the user to the app's settings.
        LEDFlashlight again = Robolectric.buildActivity(LEDFlashlight.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button leads to this app's details page, addressed by a package: URI.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.settle(0);
        Intent settings = shadowOf(again).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.cms.xml", settings.getDataString());
    }

    @Test
    public void aboutSendsItsIntentsAndWhatsNewWalksTheDialogs() throws Exception {
        AboutApp about = Robolectric.buildActivity(AboutApp.class).setup().get();
        assertEquals("Version : 4.0.1", ((TextView) about.findViewById(R.id.version)).getText().toString());

        about.findViewById(R.id.allversion).performClick();
        Intent next = shadowOf(about).getNextStartedActivity();
        // Each OK finishes the dialogue and starts the next one, WHATSNEW then WIDGET then MAP;
        // nothing follows MAP, so next ends as null.
        for (String key : new String[]{"WHATSNEW", "WIDGET", "MAP"}) {
            assertEquals(key, next.getStringExtra("NLS_DIALOGUE_KEY"));
            NLSDialogue dialogue = Robolectric.buildActivity(NLSDialogue.class, next).setup().get();
            dialogue.findViewById(R.id.ok).performClick();
            assertTrue(dialogue.isFinishing());
            next = shadowOf(dialogue).getNextStartedActivity();
        }
        assertEquals(null, next);

        about.findViewById(R.id.disclaimer).performClick();
        // The disclaimer shows a dialog rather than starting an activity.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        about.findViewById(R.id.ratethisapp).performClick();
        assertEquals("market://details?id=com.cms.xml", shadowOf(about).getNextStartedActivity().getDataString());
        about = Robolectric.buildActivity(AboutApp.class).setup().get();
        about.findViewById(R.id.reportabug).performClick();
        // The mail intent arrives wrapped in EXTRA_INTENT of the started intent, and its body
        // names the version as " / 4.0.1".
        Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("info@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(" / 4.0.1"));
        assertFalse(mail.getStringExtra(Intent.EXTRA_TEXT).isEmpty());

        // Without a store app, rating opens the store's web page.
        String page = "http://play.google.com/store/apps/details?id=com.cms.xml";
        // A browser that can open the web page is registered. checkActivities then makes
        // startActivity throw ActivityNotFoundException for any intent that nothing resolves, such
        // as the market URI, so the screen must fall back to the page.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser.example";
        browser.activityInfo.name = "browser.example.Browser";
        shadowOf(about.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        about = Robolectric.buildActivity(AboutApp.class).setup().get();
        about.findViewById(R.id.ratethisapp).performClick();
        assertEquals(page, shadowOf(about).getNextStartedActivity().getDataString());
    }
}
