/*
 * Robolectric tests for the home screen. Each test starts a backend from stubs/backend, resets the
 * static MainActivity.totalSkins to 10000 and builds the activity, waiting until any progress
 * dialog is gone. Online tests check the settings request: the stored counts, the update dialog,
 * and the error message when the backend is down. Offline tests check the home views, the store
 * links and their web fallback, the navigation buttons, and the promo dialog built from intent
 * extras.
 */
package com.dradevik.skinsforminecraft.activities;

import static com.dradevik.skinsforminecraft.StartApp.idleUntil;
import static com.dradevik.skinsforminecraft.StartApp.setOnline;
import static com.dradevik.skinsforminecraft.StartApp.shownText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradevik.skinsforminecraft.R;
import com.dradevik.skinsforminecraft.StartApp;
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
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import backend.StandInBackend;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private StandInBackend backend;
    private MainActivity activity;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        backend = StartApp.startBackend(new File("stubs/backend"));
        // The field is static and would carry over between tests, so it is reset here; the offline
        // and failing cases expect exactly this value.
        MainActivity.totalSkins = 10000;
        setOnline(true);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private MainActivity open(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        // The wait result is not asserted, and a start that never creates a progress dialog
        // returns at once.
        idleUntil(() -> activity.progressDialog == null || !activity.progressDialog.isShowing());
        return activity;
    }

    private boolean shows(int string) {
        // Matches the text anywhere under the decor view rather than in one view id.
        return shownText(activity.getWindow().getDecorView()).contains(activity.getString(string));
    }

    private Uri nextStarted() {
        return shadowOf(activity).getNextStartedActivity().getData();
    }

    @Test
    public void settingsCheckStoresWhatTheBackendSentAndSetsTheTotal() throws Exception {
        PreferenceStore prefs = new PreferenceStore(RuntimeEnvironment.getApplication());
        // A previous total of 2 is stored first; after the check lastCount holds that 2, while the
        // total and the static field take the backend's 3.
        prefs.setTotalSkins(2);
        open(null);
        assertEquals(3, prefs.getAdsCount());
        assertEquals(3, prefs.getTotalSkins());
        assertEquals(1, prefs.getUpdateCatch());
        assertEquals(2, prefs.getLastCount());
        assertEquals(3, MainActivity.totalSkins);
        // The most recent dialog must no longer be showing once the check has finished.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Exactly one log line starting with Banner.load is expected under this tag, so the banner
        // is loaded once per start.
        assertEquals(1, ShadowLog.getLogsForTag("AdinCube").stream().filter(l -> l.msg.startsWith("Banner.load")).count());
    }

    @Test
    public void newerVersionShowsTheUpdateDialogWhoseButtonOpensTheStore() throws Exception {
        // Swaps in a backend whose settings file has version 18, ads count 5 and update catch 2;
        // skins is a symbolic link to the shared stub folder, so only the settings differ.
        backend.stop();
        Path dir = Files.createTempDirectory("backend");
        Files.write(dir.resolve("settings.properties"), "version=18\nadscount=5\nupdatecatch=2\n".getBytes());
        Files.createSymbolicLink(dir.resolve("skins"), new File("stubs/backend/skins").getAbsoluteFile().toPath());
        backend = StartApp.startBackend(dir.toFile());
        open(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The update dialog cannot be cancelled, and the stored update catch becomes the served
        // value 2.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(2, new PreferenceStore(activity).getUpdateCatch());
        dialog.findViewById(R.id.buttonUpdate).performClick();
        assertEquals("market://details?id=com.dradevik.skinsforminecraft", nextStarted().toString());
    }

    @Test
    public void failingBackendShowsSomethingWentWrong() throws Exception {
        // With the backend stopped the request fails: the error text appears and totalSkins keeps
        // the value set in setUp.
        backend.stop();
        open(null);
        assertTrue(idleUntil(() -> shows(R.string.something_went_wrong)));
        assertEquals(10000, MainActivity.totalSkins);
    }

    @Test
    public void offlineStartShowsTheHomeScreenWithoutTheCheck() throws Exception {
        // Offline, the check is skipped: no dialog is ever created, and the stored total is the
        // static 10000.
        setOnline(false);
        open(null);
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals(10000, new PreferenceStore(activity).getTotalSkins());
        assertNotNull(activity.getSystemService(NotificationManager.class).getNotificationChannel(activity.getString(R.string.default_notification_channel_id)));
        // All six home entries, the banner among them, must be visible without a settings answer.
        for (int id : new int[] {R.id.txtSkin, R.id.txtFavourite, R.id.txtInstruction, R.id.txtEditor, R.id.rate, R.id.bannerView}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void rateAndEditorOpenTheStoreOrItsWebPageWhenNoStoreAppAnswers() throws Exception {
        setOnline(false);
        open(null);
        // By default Robolectric records started intents without resolving them, so the market URI
        // is seen even though no store app is installed.
        activity.findViewById(R.id.rate).performClick();
        assertEquals("market://details?id=com.dradevik.skinsforminecraft", nextStarted().toString());
        activity.findViewById(R.id.txtEditor).performClick();
        assertEquals("market", nextStarted().getScheme());
        // From here on, starting an intent that no activity answers fails, so the market intent
        // fails; registering a browser for the exact web intent lets the rate button's fallback to
        // the store web page succeed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.dradevik.skinsforminecraft"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        activity.findViewById(R.id.rate).performClick();
        assertEquals(web.getData(), nextStarted());
    }

    @Test
    public void skinsFavouritesAndInstructionButtons() throws Exception {
        setOnline(false);
        open(null);
        activity.findViewById(R.id.txtSkin).performClick();
        assertEquals(SkinsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.txtFavourite).performClick();
        // With no favourites saved, nothing starts and a message is shown instead.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertTrue(shows(R.string.do_not_have_favourite_skin));
        HashMap<String, String> favourites = new HashMap<>();
        favourites.put("2", "2");
        new PreferenceStore(activity).saveFavourites(favourites);
        activity.findViewById(R.id.txtFavourite).performClick();
        assertEquals(FavouriteSkinActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.txtInstruction).performClick();
        Dialog instructions = ShadowDialog.getLatestDialog();
        assertTrue(instructions.isShowing());
        instructions.findViewById(R.id.imgClose).performClick();
        assertFalse(instructions.isShowing());
    }

    /**
     * Builds the extras of a promo message; the tests show that isonlymessage set to "true" hides
     * the store button.
     */
    private static Intent promo(String onlyMessage) {
        return new Intent().putExtra("isDownload", "1").putExtra("pkg", "com.example.other").putExtra("title", "Try this")
                .putExtra("textmessage", "A new app").putExtra("isonlymessage", onlyMessage);
    }

    @Test
    public void promoDialogFromTheExtrasAtStartAndThroughOnNewIntent() throws Exception {
        setOnline(false);
        // The image URL points at a stub skin on the running backend, so the dialog's image
        // arrives later and is waited for.
        open(promo("false").putExtra("img", backend.baseUrl() + "skins/1.png"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Try this", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("A new app", ((TextView) dialog.findViewById(R.id.textmessage)).getText().toString());
        assertTrue(idleUntil(() -> ((ImageView) dialog.findViewById(R.id.image)).getDrawable() != null));
        dialog.findViewById(R.id.playstore).performClick();
        // The store button opens the market page of the package given in pkg.
        assertEquals("market://details?id=com.example.other", nextStarted().toString());
        dialog.findViewById(R.id.notnow).performClick();
        assertFalse(dialog.isShowing());
        // A second promo delivered through onNewIntent opens a fresh dialog, and with only a
        // message its store button is gone.
        controller.newIntent(promo("true"));
        Dialog onlyMessage = ShadowDialog.getLatestDialog();
        assertTrue(onlyMessage.isShowing());
        assertEquals(View.GONE, onlyMessage.findViewById(R.id.playstore).getVisibility());
    }
}
