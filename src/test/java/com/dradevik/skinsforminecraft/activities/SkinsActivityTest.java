/*
 * Drives SkinsActivity under Robolectric against the backend served from stubs/backend, with three
 * skins to browse. Each test checks what the controls do to the shown number, the loaded skin
 * bitmap, stored preferences, started intents and ad log lines. Every test gets a fresh backend
 * and an online device in setUp. It then opens the activity through open(), which waits until the
 * progress view is gone. click() repeats that wait after each tap, so assertions read the state
 * after a skin load has finished.
 */
package com.dradevik.skinsforminecraft.activities;

import static com.dradevik.skinsforminecraft.StartApp.idleUntil;
import static com.dradevik.skinsforminecraft.StartApp.setOnline;
import static com.dradevik.skinsforminecraft.StartApp.shownText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradevik.skinsforminecraft.R;
import com.dradevik.skinsforminecraft.StartApp;
import com.dradevik.skinsforminecraft.minecraftskinrender.SkinComposer;
import com.dradevik.skinsforminecraft.util.BitmapCodec;
import com.dradevik.skinsforminecraft.util.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import backend.StandInBackend;

@RunWith(RobolectricTestRunner.class)
public class SkinsActivityTest {

    /**
     * Started in setUp and stopped in tearDown, so each test has its own server.
     */
    private StandInBackend backend;
    /**
     * Kept so that a test can recreate the same activity and read the new instance.
     */
    private ActivityController<SkinsActivity> controller;
    private SkinsActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = StartApp.startBackend(new File("stubs/backend"));
        // With three skins, shown position p loads file 4 - p: position 1 is file 3, 2 is file 2
        // and 3 is file 1. The pixel and favourite checks below rely on this.
        MainActivity.totalSkins = 3;
        // Set before any activity is built, so the first load finds a connected network; the
        // offline test overrides it.
        setOnline(true);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void open() throws Exception {
        // setup() runs create, start and resume, so the first skin load is already under way here.
        controller = Robolectric.buildActivity(SkinsActivity.class).setup();
        activity = controller.get();
        loaded();
    }

    private void loaded() throws Exception {
        // idleUntil runs the main looper up to 300 times, 50 ms apart; the assertion fails the
        // test if the progress view is still shown after about 15 seconds.
        assertTrue(idleUntil(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE));
    }

    private void click(int id) throws Exception {
        activity.findViewById(id).performClick();
        // The result is not checked. If the progress view is already gone, the looper runs once
        // and the tap returns, so taps that start no load do not wait.
        idleUntil(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
    }

    private String number() {
        return ((TextView) activity.findViewById(R.id.textView)).getText().toString();
    }

    private static Bitmap served(int file) {
        // Reads the exact PNG the backend serves for a file number; for example, served(3) decodes
        // stubs/backend/skins/3.png.
        return BitmapFactory.decodeFile("stubs/backend/skins/" + file + ".png");
    }

    private static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // The stride equals the width, so pixels are row-major: a 64x64 skin gives 4096 entries,
        // with (x, y) at index y * 64 + x.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    private boolean shows(int string) {
        // Only visible views of the activity's window count, so text in a hidden view does not
        // match.
        return shownText(activity.getWindow().getDecorView()).contains(activity.getString(string));
    }

    private int interstitials() {
        // One matching log line is counted per interstitial shown. Tests compare counts before and
        // after an action, since opening may already log some.
        return (int) ShadowLog.getLogsForTag("AdinCube").stream().filter(l -> l.msg.startsWith("Interstitial.show")).count();
    }

    @Test
    public void loadsTheSkinAtTheShownPositionUpgradedAndShownIn3d() throws Exception {
        open();
        // position 1 of 3 is file 3, a legacy 64x32 skin, upgraded to 64x64
        assertEquals("1", number());
        // File 3 is 64x32 on the backend, so a height of 64 proves the upgrade ran.
        assertEquals(64, activity.currentSkin.getHeight());
        Bitmap file3 = served(3);
        // The mask drops alpha and the low bits of each channel: 0xF8 keeps the top five bits of
        // red and blue, and 0xFC keeps the top six of green. The upgrade copies the legacy arm
        // pixel at (44, 20) to (36, 52).
        assertEquals(file3.getPixel(44, 20) & 0xF8FCF8, activity.currentSkin.getPixel(36, 52) & 0xF8FCF8);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.skins).getVisibility());
        // On open the 3D view is shown and the flat image is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.imageView2).getVisibility());
        click(R.id.imageButton7);
        assertEquals("2", number());
        assertEquals(served(2).getPixel(20, 20) & 0xF8FCF8, activity.currentSkin.getPixel(20, 20) & 0xF8FCF8);
    }

    @Test
    public void newBadgeMarksNumbersAboveTheStoredLastCount() throws Exception {
        // Stored before open. Position 1 shows file 3, which is above 2, so the badge shows;
        // position 2 shows file 2, which is not above 2, so it hides.
        new PreferenceStore(RuntimeEnvironment.getApplication()).setLastCount(2);
        open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageButtonNew).getVisibility());
        click(R.id.imageButton7);
        assertEquals(View.GONE, activity.findViewById(R.id.imageButtonNew).getVisibility());
    }

    @Test
    public void heartTogglesTheFavouriteByFileNumber() throws Exception {
        open();
        click(R.id.imageButtonHeart);
        PreferenceStore prefs = new PreferenceStore(activity);
        // The favourite is keyed and valued by file number "3", not by the shown position "1".
        assertEquals("3", prefs.loadFavourites().get("3"));
        click(R.id.imageButton7);
        // Next then previous reloads position 1, so the filled heart must come from the stored
        // favourite.
        click(R.id.imageButton6);
        assertEquals(R.drawable.ic_heart_fill, shadowOf(((ImageView) activity.findViewById(R.id.imageButtonHeart)).getDrawable()).getCreatedFromResId());
        click(R.id.imageButtonHeart);
        assertTrue(prefs.loadFavourites().isEmpty());
    }

    @Test
    public void toggleShowsFrontAndBackSideBySideIn2dAndBack() throws Exception {
        open();
        click(R.id.imageButton5);
        ImageView flat = activity.findViewById(R.id.imageView2);
        assertEquals(View.VISIBLE, flat.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.skins).getVisibility());
        Bitmap shown = ((android.graphics.drawable.BitmapDrawable) flat.getDrawable()).getBitmap();
        // appendSideBySide puts a 20 px gap between front and back; for 144 px composites that
        // gives 308.
        assertEquals(2 * SkinComposer.buildCompositeFront(activity.currentSkin).getWidth() + 20, shown.getWidth());
        click(R.id.imageButton5);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.skins).getVisibility());
    }

    @Test
    public void previousNextAndSkipsWrapAtBothEnds() throws Exception {
        open();
        // Previous from 1 wraps to 3, and next from 3 wraps back to 1.
        click(R.id.imageButton6);
        assertEquals("3", number());
        click(R.id.imageButton7);
        assertEquals("1", number());
        // At position 1 with three skins, superr stays at 1 and superl gives 3.
        click(R.id.superr);
        assertEquals("1", number());
        click(R.id.superl);
        assertEquals("3", number());
        // Position 3 is file 1.
        assertEquals(served(1).getPixel(20, 20) & 0xF8FCF8, activity.currentSkin.getPixel(20, 20) & 0xF8FCF8);
    }

    private EditText jump(String entry) {
        activity.findViewById(R.id.imageButtonJump).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows the range from the stored total: "1 - 3" here.
        assertEquals("1 - " + new PreferenceStore(activity).getTotalSkins(), ((TextView) dialog.findViewById(R.id.textViewTotal)).getText().toString());
        EditText enter = dialog.findViewById(R.id.editTextNumber);
        enter.setText(entry);
        return enter;
    }

    @Test
    public void jumpGoesToTheNumberByGoOrDoneAndWrapsOutOfRange() throws Exception {
        open();
        jump("2");
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonGo).performClick();
        loaded();
        assertEquals("2", number());
        // A valid Go closes the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Done on the keyboard acts like Go; 9 is above 3 and lands on 1.
        jump("9").onEditorAction(EditorInfo.IME_ACTION_DONE);
        loaded();
        assertEquals("1", number());
        // 0 lands on 3.
        jump("0");
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonGo).performClick();
        loaded();
        assertEquals("3", number());
        // Eleven digits exceed Integer.MAX_VALUE (2147483647); the entry still lands on 1.
        jump("12345678901");
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonGo).performClick();
        loaded();
        assertEquals("1", number());
        // A blank entry keeps the dialog open and shows the hint text; Cancel leaves the position
        // at 1.
        jump(" ");
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonGo).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shows(R.string.enter_skin_number_which_you_want_to_see));
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonCancel).performClick();
        assertEquals("1", number());
    }

    @Test
    public void positionIsKeptAcrossRecreation() throws Exception {
        open();
        click(R.id.imageButton7);
        // recreate() builds a new instance, so activity is read again. The position survives in
        // the static MainActivity.skinPosition.
        controller.recreate();
        activity = controller.get();
        loaded();
        assertEquals("2", number());
        assertEquals(2, MainActivity.skinPosition);
    }

    @Test
    public void fullViewOpensFullSkinActivityWithTheSkinAndModelFlag() throws Exception {
        open();
        click(R.id.imageButton4);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullSkinActivity.class.getName(), intent.getComponent().getClassName());
        // The skin travels as a string extra and is decoded with BitmapCodec, then compared pixel
        // by pixel.
        Bitmap sent = BitmapCodec.decode(intent.getStringExtra("full_skin_key"));
        assertArrayEquals(pixels(activity.currentSkin), pixels(sent));
        // The default of true means a missing extra passes only for a slim skin.
        assertEquals(!SkinComposer.hasWideArms(activity.currentSkin), intent.getBooleanExtra("check_type_skin", true));
    }

    @Test
    public void downloadAsksForStorageThenSavesThePngInTheAppFolder() throws Exception {
        open();
        click(R.id.buttonDownload);
        // The first tap only asks for the permission.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The result is delivered by hand with request code 123.
        activity.onRequestPermissionsResult(123, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(shows(R.string.The_app_was_not_allowed_to_write_to_your_storage));
        File folder = Environment.getExternalStoragePublicDirectory(activity.getString(R.string.app_name));
        // Counted just before the grant, so the save must show exactly one interstitial.
        int adsBefore = interstitials();
        activity.onRequestPermissionsResult(123, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(idleUntil(() -> shows(R.string.skin_saved_in_gallery)));
        // The shown file is number 3, and the saved name must be Skin3 followed by exactly five
        // digits.
        File[] saved = folder.listFiles((dir, name) -> name.matches("Skin3\\d{5}\\.png"));
        assertEquals(1, saved.length);
        // The saved PNG is the upgraded 64x64 skin.
        assertEquals(64, BitmapFactory.decodeFile(saved[0].getPath()).getHeight());
        assertEquals(adsBefore + 1, interstitials());
    }

    @Test
    public void shareSavesThePngAndOffersItThroughTheFileProvider() throws Exception {
        // Granted up front, so sharing does not stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open();
        click(R.id.imageButtonShare);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.dradevik.skinsforminecraft.fileprovider", uri.getAuthority());
        // The provider puts the file's absolute path in the URI path, so this checks that the
        // shared PNG was written.
        assertTrue(new File(uri.getPath()).isFile());
    }

    @Test
    public void exportOpensTheRemoteSkinUrlWithTheProfilePrefixAndEncodedName() throws Exception {
        open();
        click(R.id.buttonExport);
        String url = shadowOf(activity).getNextStartedActivity().getDataString();
        assertTrue(url, url.startsWith("https://www.minecraft.net/profile/skin/remote?url=" + backend.baseUrl() + "profile/"));
        // The shown file's name, "3.png", is encoded with the activity's own encodeString.
        assertTrue(url, url.endsWith(activity.encodeString("3.png")));
    }

    @Test
    public void offlineShowsTheDialogAndReloadsWhenTheConnectionReturns() throws Exception {
        // Set before building, so the first load fails.
        setOnline(false);
        controller = Robolectric.buildActivity(SkinsActivity.class).setup();
        activity = controller.get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(activity.currentSkin);
        // Nothing loads while offline, so loaded() is not used here.
        activity.findViewById(R.id.imageButton7).performClick();
        assertTrue(shows(R.string.no_internet_connection));
        setOnline(true);
        // The connectivity broadcast, now online, closes the dialog and loads the skin.
        activity.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        loaded();
        assertFalse(dialog.isShowing());
        assertNotNull(activity.currentSkin);
    }

    @Test
    public void interstitialEveryNthInteractionAndAfterChildScreensUntilTheCountReaches800() throws Exception {
        // Set before open, so the first interactions count against this value.
        new PreferenceStore(RuntimeEnvironment.getApplication()).setAdsCount(3);
        open();
        int before = interstitials();
        click(R.id.imageButton7);
        click(R.id.imageButton7);
        // Two taps show no interstitial; the third shows one.
        assertEquals(before, interstitials());
        click(R.id.imageButton7);
        assertEquals(before + 1, interstitials());
        // Returning from a child screen shows one more.
        activity.onActivityResult(0, Activity.RESULT_CANCELED, null);
        assertEquals(before + 2, interstitials());
        // From 800 on, six taps and a child-screen return show none.
        new PreferenceStore(activity).setAdsCount(800);
        for (int i = 0; i < 6; i++) {
            click(R.id.imageButton7);
        }
        activity.onActivityResult(0, Activity.RESULT_OK, null);
        assertEquals(before + 2, interstitials());
    }
}
