/*
 * Robolectric tests for the favourites screen against a backend started from stubs/backend. Each
 * test saves favourite numbers to PreferenceStore, builds the activity, and after every click
 * waits until the progress view is gone. They check the browsing order and arrow visibility, the
 * remove dialog with its effect on storage and on finishing, and the full view, download, share
 * and export actions for the shown skin. MainActivity.totalSkins is set first because the shown
 * positions are derived from it.
 */
package com.dradevik.skinsforminecraft.activities;

import static com.dradevik.skinsforminecraft.StartApp.idleUntil;
import static com.dradevik.skinsforminecraft.StartApp.setOnline;
import static com.dradevik.skinsforminecraft.StartApp.shownText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.dradevik.skinsforminecraft.R;
import com.dradevik.skinsforminecraft.StartApp;
import com.dradevik.skinsforminecraft.util.BitmapCodec;
import com.dradevik.skinsforminecraft.util.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.HashMap;

import backend.StandInBackend;

@RunWith(RobolectricTestRunner.class)
public class FavouriteSkinActivityTest {

    private StandInBackend backend;
    private FavouriteSkinActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = StartApp.startBackend(new File("stubs/backend"));
        // The field is static, so each test sets it before an activity reads it; online mode lets
        // the screen load skins.
        MainActivity.totalSkins = 12;
        setOnline(true);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Each number is saved as both key and value, the form the remove test reads back, before the
     * activity is built so that it sees them at creation.
     */
    private void open(String... numbers) throws Exception {
        HashMap<String, String> favourites = new HashMap<>();
        for (String number : numbers) {
            favourites.put(number, number);
        }
        new PreferenceStore(RuntimeEnvironment.getApplication()).saveFavourites(favourites);
        activity = Robolectric.buildActivity(FavouriteSkinActivity.class).setup().get();
        loaded();
    }

    private void loaded() throws Exception {
        // assertTrue fails the test if idleUntil returns false while the progress view is still
        // showing; every click goes through this wait.
        assertTrue(idleUntil(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE));
    }

    private void click(int id) throws Exception {
        activity.findViewById(id).performClick();
        loaded();
    }

    private String shown() {
        return ((TextView) activity.findViewById(R.id.textView)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void browsesNewestNumberFirstWithArrowsHiddenAtTheEnds() throws Exception {
        // With 12 skins, files 10, 3 and 2 show as positions 3, 10 and 11, so the highest file
        // number comes first and the previous arrow imageButton6 starts hidden.
        open("2", "10", "3");
        // shown as positions: 12 + 1 - file number
        assertEquals("3", shown());
        assertEquals(View.GONE, visibility(R.id.imageButton6));
        assertEquals(View.VISIBLE, visibility(R.id.imageButton7));
        click(R.id.imageButton7);
        assertEquals("10", shown());
        // Position 10 is file 3, so its pixel must match skins/3.png; the mask drops alpha and
        // keeps only the top 5, 6 and 5 bits of red, green and blue, so small channel differences
        // still compare equal.
        assertEquals(BitmapFactory.decodeFile("stubs/backend/skins/3.png").getPixel(20, 20) & 0xF8FCF8, activity.skinBitmap.getPixel(20, 20) & 0xF8FCF8);
        click(R.id.imageButton7);
        assertEquals("11", shown());
        assertEquals(View.VISIBLE, visibility(R.id.imageButton6));
        assertEquals(View.GONE, visibility(R.id.imageButton7));
        click(R.id.imageButton6);
        assertEquals("10", shown());
    }

    @Test
    public void removeDialogRemovesOrCancelsAndTheLastRemovalClosesTheScreen() throws Exception {
        // With files 1 and 2 the screen opens on file 2 (position 11), so the first confirmed
        // removal drops key 2.
        open("1", "2");
        PreferenceStore prefs = new PreferenceStore(activity);
        click(R.id.imageButtonHeart);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        // Cancelling must leave both favourites stored.
        assertEquals(2, prefs.loadFavourites().size());
        click(R.id.imageButtonHeart);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.remove).performClick();
        loaded();
        assertFalse(dialog.isShowing());
        assertEquals("1", prefs.loadFavourites().get("1"));
        assertEquals(1, prefs.loadFavourites().size());
        // Only file 1 is left, shown as 12 + 1 - 1 = 12, and with a single favourite the next
        // arrow stays hidden.
        assertEquals("12", shown());
        assertEquals(View.GONE, visibility(R.id.imageButton7));
        click(R.id.imageButtonHeart);
        ShadowDialog.getLatestDialog().findViewById(R.id.remove).performClick();
        // Removing the last favourite empties the store and finishes the activity instead of
        // leaving an empty screen.
        assertTrue(prefs.loadFavourites().isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void toggleFullViewDownloadShareAndExportActOnTheShownFavourite() throws Exception {
        // Granted before opening so the download can write to external storage without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open("2");
        click(R.id.imageButton5);
        assertEquals(View.VISIBLE, visibility(R.id.imageView2));
        click(R.id.imageButton4);
        // The full view gets the bitmap as a Base64 PNG under full_skin_key; comparing one pixel
        // checks that it decodes back to the shown skin.
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullSkinActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(activity.skinBitmap.getPixel(20, 20), BitmapCodec.decode(full.getStringExtra("full_skin_key")).getPixel(20, 20));
        click(R.id.buttonDownload);
        assertTrue(idleUntil(() -> shownText(activity.getWindow().getDecorView()).contains(activity.getString(R.string.skin_saved_in_gallery))));
        File folder = Environment.getExternalStoragePublicDirectory(activity.getString(R.string.app_name));
        // The saved name is Skin, the favourite number 2 and five digits, in a public folder named
        // after the app.
        assertEquals(1, folder.listFiles((dir, name) -> name.matches("Skin2\\d{5}\\.png")).length);
        click(R.id.imageButtonShare);
        // The started intent wraps the share intent in EXTRA_INTENT; its stream must be a content
        // URI from the app's file provider.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.dradevik.skinsforminecraft.fileprovider", uri.getAuthority());
        assertTrue(new File(uri.getPath()).getName().startsWith("Skin2"));
        click(R.id.buttonExport);
        String url = shadowOf(activity).getNextStartedActivity().getDataString();
        // Export opens a URL ending in profile/ followed by the activity's encoding of 2.png; the
        // URL doubles as the failure message.
        assertTrue(url, url.endsWith("profile/" + activity.encodeString("2.png")));
    }
}
