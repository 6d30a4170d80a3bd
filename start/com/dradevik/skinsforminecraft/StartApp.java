package com.dradevik.skinsforminecraft;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradevik.skinsforminecraft.activities.MainActivity;
import com.dradevik.skinsforminecraft.activities.SkinsActivity;
import com.dradevik.skinsforminecraft.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import backend.StandInBackend;

/**
 * The start: runs the app on this machine under Robolectric, its Android host here, against the
 * stand-in backend in stubs/backend, and prints what the home screen shows and the settings it
 * stored. Run it with the README's start command; the test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** Starts the stand-in backend on a folder and points the app at it. */
    public static StandInBackend startBackend(File dir) throws Exception {
        StandInBackend backend = new StandInBackend(dir);
        backend.start();
        pointAppAt(backend.baseUrl());
        return backend;
    }

    /**
     * Sets the app's hidden URL fields to the stand-in's base URL and its image and profile
     * prefixes, encrypted with a fresh key in the scheme BaseActivity decrypts. The shipped
     * constants are replaced for this run only.
     */
    public static void pointAppAt(String baseUrl) throws Exception {
        // A 16-byte key gives AES-128. Its Base64 is 24 characters ending in "==", and stripping
        // that leaves 22.
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        MainActivity.secretKey = Base64.getEncoder().encodeToString(key).replace("=", "");
        MainActivity.urlPart1 = hide(key, baseUrl + "backend/", "==");
        // The second and third parts are emptied, so the whole hidden URL sits in urlPart1.
        MainActivity.urlPart2 = "";
        MainActivity.urlPart3 = "";
        SkinsActivity.firstKeyStart = hide(key, baseUrl + "skins/", "=");
        SkinsActivity.firstKeyEnd = "";
        SkinsActivity.secondKeyStart = hide(key, baseUrl + "profile/", "=");
        SkinsActivity.secondKeyEnd = "";
    }

    /**
     * Encrypts a URL with AES and gives its Base64 text without the padding that the decrypt
     * method appends; the URL's last path segment gets dashes until its ciphertext needs exactly
     * that padding (the stand-in reads only the last segment of a path).
     */
    static String hide(byte[] key, String url, String padding) throws Exception {
        // Plain "AES" on the default provider pads to 16-byte blocks. Base64 padding then depends
        // on the block count: 16 bytes give "==", 32 give "=", and 48 give none.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        while (true) {
            String text = Base64.getEncoder().encodeToString(cipher.doFinal(url.getBytes("UTF-8")));
            // Without the second check, a padding of "=" would also match text ending in "==".
            if (text.endsWith(padding) && !text.endsWith("=" + padding)) {
                return text.substring(0, text.length() - padding.length());
            }
            // Each dash goes before the trailing slash and can push the ciphertext into another
            // block, until the block count yields the wanted padding. The URL must end in "/", or
            // it never changes and the loop never ends.
            url = url.replaceFirst("/$", "-/");
        }
    }

    /** Gives the host the networks a device has, named "WIFI" and "MOBILE"; offline has none. */
    public static void setOnline(boolean online) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Cleared first, so offline leaves no active network.
        shadowOf(manager).setActiveNetworkInfo(null);
        if (online) {
            NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
            // Set so that getTypeName() gives "MOBILE"; mobile is present but disconnected.
            ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
            shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
            NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
            shadowOf(manager).setActiveNetworkInfo(wifi);
        }
    }

    /** Runs the main looper, as a device would, until the condition holds or 15 seconds pass. */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        // 300 rounds of 50 ms make the 15 seconds. The sleep lets backend threads answer between
        // idles.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One more idle runs tasks posted by the last response before the final check. A false
        // result means timeout, and callers assert on it.
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** The texts that a view tree shows, one per line. */
    public static String shownText(View view) {
        // Gone or invisible views hide their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(shownText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    @Test
    public void start() throws Exception {
        StandInBackend backend = startBackend(new File("stubs/backend"));
        try {
            setOnline(true);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Waits until no dialog shows, or until the update dialog is up, which stays open.
            idleUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()
                    || ShadowDialog.getLatestDialog().findViewById(R.id.buttonUpdate) != null);
            System.out.println("Stand-in backend: " + backend.baseUrl());
            System.out.println("Home screen:\n" + shownText(activity.getWindow().getDecorView()));
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    System.out.println("Dialog:\n" + shownText(dialog.getWindow().getDecorView()));
                }
            }
            PreferenceStore prefs = new PreferenceStore(activity);
            System.out.println("Settings stored: ads count " + prefs.getAdsCount() + ", total skins "
                    + prefs.getTotalSkins() + ", update cache " + prefs.getUpdateCatch() + ", last count "
                    + prefs.getLastCount() + "; skins to browse: " + MainActivity.totalSkins);
        } finally {
            backend.stop();
        }
    }
}
