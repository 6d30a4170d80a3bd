/*
 * Shows the user's saved favourite skins one at a time, either as a rotating GL model or as a flat
 * front-and-back image, and lets the user page through them, remove them, save, share or export
 * them, or open them full screen. onCreate turns the stored favourites into a list of numeric
 * strings sorted from largest to smallest, and currentPosition indexes into that list. Navigation
 * and removal move the index and call loadSkin, which downloads the image through Glide and passes
 * it to showSkin, which keeps it in skinBitmap. The save, share, toggle and full-screen actions
 * read skinBitmap, so until the first download finishes they either do nothing or show a message.
 * Storage writes first ask for permission and resume in onRequestPermissionsResult, and a
 * connectivity receiver, registered between onResume and onPause, reloads the current skin when
 * the network returns.
 */
package com.dradevik.skinsforminecraft.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;
import com.dradevik.skinsforminecraft.R;
import com.dradevik.skinsforminecraft.minecraftskinrender.SkinComposer;
import com.dradevik.skinsforminecraft.minecraftskinrender.SkinGLSurfaceView;
import com.dradevik.skinsforminecraft.minecraftskinrender.SkinRenderer;
import com.dradevik.skinsforminecraft.util.BitmapCodec;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import mehdi.sakout.fancybuttons.FancyButton;

public class FavouriteSkinActivity extends BaseActivity {
    /**
     * Prefix for skin downloads, set in onCreate from decryptFirstKey; loadSkin appends the
     * favourite's number and ".png" to it.
     */
    private String skinDownloadUrl;
    /**
     * Click counter for countTick. It starts at 1 and only ever grows, so ad spacing carries
     * across every counted button.
     */
    private int tickCount = 1;
    /**
     * Index into favouriteKeys for the skin on screen. It is saved in onSaveInstanceState and read
     * back in onCreate, so a recreated activity reopens on the same entry.
     */
    private int currentPosition = 0;
    /**
     * Prefix set in onCreate from decryptSecondKey; the export button appends the encoded file
     * name to it before passing it on as a query parameter.
     */
    private String profileShareUrl;

    private LinearLayout messageLayout;
    private ProgressBar progressBar;
    private TextView positionText;
    private SkinGLSurfaceView skinView;
    private SkinRenderer skinRenderer;
    private ImageView shareButton, heartButton, fullScreenButton, flatSkinView, toggle3DButton, backButton;
    private ImageButton previousButton, nextButton;
    private FancyButton downloadButton, exportButton;
    private Dialog progressDialog, noInternetDialog;
    /**
     * Request codes that tell onRequestPermissionsResult whether to resume a download or a share
     * once storage permission is answered.
     */
    private final int PERMISSION_REQUEST_SKIN = 123, PERMISSION_REQUEST_SHARE = 456;
    /**
     * Map loaded from prefs and written back by saveFavourites after a removal. The list below is
     * built from its values, while removal looks the same string up as a key.
     */
    private HashMap<String, String> favourites;
    /**
     * Numeric strings sorted largest first, so index 0 holds the largest number; every parseLong
     * on an entry relies on them being valid longs.
     */
    private ArrayList<String> favouriteKeys;
    private String TAG = FavouriteSkinActivity.class.getSimpleName();
    /**
     * Last skin passed to showSkin, after any upgrade to 64 pixels tall. It stays null until the
     * first download succeeds, which is why the actions check it.
     */
    public Bitmap skinBitmap = null;
    /**
     * Chooses the display in showSkin: true draws through the GL renderer, false shows the flat
     * composite in flatSkinView.
     */
    private boolean is3D = true;

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        Log.e("onSaveInstanceState", "onSaveInstanceState");
        // The key "currentPosition" is read back both in onCreate and in onRestoreInstanceState.
        bundle.putInt("currentPosition", currentPosition);
        super.onSaveInstanceState(bundle);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        Log.e("onRestoreInstanceState", "onRestoreInstanceState");
        // This runs after onCreate and onStart. onCreate has already read the same value from the
        // bundle and used it to pick the first skin to load.
        currentPosition = bundle.getInt("currentPosition", 0);
        super.onRestoreInstanceState(bundle);
    }

    /**
     * Called from the heart, 3D toggle, previous and next clicks, so each of those clicks counts
     * toward the next interstitial.
     */
    public void countTick() {
        Log.i("counter", "" + tickCount);
        // Shows an interstitial on every Nth tick, where N is prefs.getAdsCount(). The counter
        // starts at 1, so with an interval of 3 the ad appears on the 3rd, 6th and 9th tick. An
        // interval of 0 would throw ArithmeticException here.
        if (tickCount % prefs.getAdsCount() == 0) {
            showInterstitial();
        }
        tickCount++;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means a fresh start, which opens on the first, largest entry.
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt("currentPosition", 0);
        } else {
            currentPosition = 0;
        }

        setContentView(R.layout.activity_favourite_skins);
        initialize();
        showBanner();
        setAllTypefaceMinecraftia(getWindow().getDecorView().findViewById(android.R.id.content));

        // Both prefixes have to be set before loadSkin runs further down and before any export
        // click.
        skinDownloadUrl = decryptFirstKey();
        profileShareUrl = decryptSecondKey();

        favourites = prefs.loadFavourites();
        favouriteKeys = new ArrayList<>();

        // Only the values are kept. For example, values "5", "120" and "30" end up after the sort
        // as ["120", "30", "5"]. Long.parseLong in the comparator throws on any value that is not
        // a number.
        for (Map.Entry<String, String> entry : favourites.entrySet()) {
            favouriteKeys.add(entry.getValue());
        }

        //sort descending order by number
        Collections.sort(favouriteKeys, (a, b) -> Long.compare(Long.parseLong(b), Long.parseLong(a)));

        messageLayout = (LinearLayout) findViewById(R.id.twolnr);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        flatSkinView = (ImageView) findViewById(R.id.imageView2);
        fullScreenButton = (ImageView) findViewById(R.id.imageButton4);
        toggle3DButton = (ImageView) findViewById(R.id.imageButton5);
        backButton = (ImageView) findViewById(R.id.imageButtonBack);
        shareButton = (ImageView) findViewById(R.id.imageButtonShare);
        heartButton = (ImageView) findViewById(R.id.imageButtonHeart);
        previousButton = (ImageButton) findViewById(R.id.imageButton6);
        nextButton = (ImageButton) findViewById(R.id.imageButton7);
        positionText = (TextView) findViewById(R.id.textView);
        downloadButton = (FancyButton) findViewById(R.id.buttonDownload);
        exportButton = (FancyButton) findViewById(R.id.buttonExport);

        // Loaded separately for positionText because it sets a typeface directly from the asset,
        // apart from the setAllTypefaceMinecraftia pass above.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "minecraftia.ttf");
        positionText.setTypeface(typeface);

        // The shown number is totalSkins + 1 minus the stored value. With totalSkins 500
        // and a stored "480", the text reads "21". This throws if the list is empty, or if the
        // stored string is not a valid long.
        positionText.setText(String.valueOf(MainActivity.totalSkins + 1 - Long.parseLong(favouriteKeys.get(currentPosition))));
        skinView = (SkinGLSurfaceView) findViewById(R.id.skins);
        // The renderer starts from the raw resource passed here; showSkin later replaces that skin
        // through setSkin once a download succeeds.
        skinRenderer = new SkinRenderer(this, R.raw.nullchar, false);
        // Requests 8 bits for each RGBA channel, a 16-bit depth buffer and no stencil. Together
        // with the translucent format and on-top z-order, the model is drawn over the layout with
        // a see-through background.
        skinView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        skinView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        skinView.setZOrderOnTop(true);
        skinView.initRenderer(skinRenderer, getResources().getDisplayMetrics().density);
        // Continuous rendering keeps frames coming, so the rotation enabled on the next line
        // animates without explicit redraw requests.
        skinView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        skinRenderer.rotation.setEnabled(true);
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point dSize = new Point();
        display.getSize(dSize);

        // The view is made square, with each side 60% of the display height. A 1920-pixel-tall
        // display gives round(1152.0) = 1152, so 1152 by 1152.
        int dHeight = dSize.y;
        int width = (int) Math.round(0.6 * dHeight);
        int height = (int) Math.round(0.6 * dHeight);
        skinView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        //Set rule for centering the object within the parent
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) skinView.getLayoutParams();
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        skinView.setLayoutParams(lp);
        // Offline, no load starts here. ConnectivityReceiver dismisses this dialog and calls
        // loadSkin once a connection is seen.
        if (isNetworkConnected()) {
            loadSkin(Long.parseLong(favouriteKeys.get(currentPosition)));
        } else {
            noInternetDialog = new Dialog(this);
            noInternetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            noInternetDialog.setContentView(R.layout.dialog_internet_availability);
            setAllTypefaceMinecraftia(noInternetDialog.getWindow().getDecorView().findViewById(android.R.id.content));

            WindowManager.LayoutParams lpd = new WindowManager.LayoutParams();
            Window window = noInternetDialog.getWindow();
            lpd.copyFrom(window.getAttributes());
            lpd.width = WindowManager.LayoutParams.MATCH_PARENT;
            lpd.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lpd);

            noInternetDialog.setCancelable(true);
            noInternetDialog.setCanceledOnTouchOutside(true);
            noInternetDialog.show();
        }
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isNetworkConnected()) {
                    try {
                        // Builds "<number>.png", encodes it with encodeString and appends it to
                        // profileShareUrl, then opens the result with ACTION_VIEW. If the launch
                        // throws, for example because no app handles the view intent, the catch
                        // shows action_not_found.
                        String skinFile = encodeString(favouriteKeys.get(currentPosition) + ".png");
                        String url = "https://www.minecraft.net/profile/skin/remote?url=" + profileShareUrl + skinFile;
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        // Request code 0 makes onActivityResult show an interstitial when the user
                        // comes back.
                        startActivityForResult(intent, 0);
                    } catch (Exception e) {
                        showSnackbar(messageLayout, getString(R.string.action_not_found));
                    }
                } else {
                    showSnackbar(messageLayout, getString(R.string.no_internet_connection));
                }
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            // The annotation marks the onClick for API 23, where the Activity requestPermissions
            // method used below first appears.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onClick(View view) {
                try {
                    /*
                    to download things in aap you need permission
                     */
                    if (ContextCompat.checkSelfPermission(FavouriteSkinActivity.this,
                            "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                PERMISSION_REQUEST_SKIN);
                    } else {
                        // save skin to file
                        if (isNetworkConnected()) {
                            // Before the first successful load skinBitmap is null and the click is
                            // ignored without a message.
                            if(skinBitmap !=null) {
                                SaveSkinTask saveSkinTask = new SaveSkinTask(FavouriteSkinActivity.this
                                        , "Skin" + favouriteKeys.get(currentPosition), skinBitmap);

                                // The task shows its progress dialog on the UI thread, writes the
                                // PNG in the background and reports back in onSaveFinished.
                                saveSkinTask.execute(new String[]{""});

                            }
                        } else {
                            showSnackbar(messageLayout, getString(R.string.no_internet_connection));
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (ContextCompat.checkSelfPermission(FavouriteSkinActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                PERMISSION_REQUEST_SHARE);
                    } else {
                        //save to gallery first to get uri
                        if (skinBitmap != null) {
                            Random r = new Random(System.currentTimeMillis());
                            // nextInt(2) + 1 is 1 or 2, so the first term is 10000 or 20000, and
                            // adding nextInt(10000) gives 10000 to 29999, always five digits. With
                            // 2 and 4321 this is 24321, and entry "480" becomes
                            // "Skin48024321.png".
                            int randomValue = ((r.nextInt(2) + 1) * 10000) + r.nextInt(10000);
                            File imgPath = saveSkinToGallery(skinBitmap, "Skin" + favouriteKeys.get(currentPosition) + randomValue + ".png", messageLayout);
                            // saveSkinToGallery returns null when writing failed.
                            if (imgPath != null) {
                                // The authority string has to match the FileProvider declared for
                                // the app, or getUriForFile throws, which the outer catch only
                                // logs.
                                Uri uri = FileProvider.getUriForFile(FavouriteSkinActivity.this,
                                        "com.dradevik.skinsforminecraft.fileprovider", imgPath);
                                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("image/*");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, "" + getString(R.string.app_name));
                                intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
                                // Shared through a chooser with request code 0, so coming back
                                // from it also triggers the interstitial in onActivityResult.
                                startActivityForResult(Intent.createChooser(intent, "Share using"), 0);
                            } else {
                                showSnackbar(messageLayout, getString(R.string.something_went_wrong));
                            }
                        } else {
                            showSnackbar(messageLayout, getString(R.string.please_wait));
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
        heartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tick is counted before the network check, so the click counts toward the ad
                // interval even when offline.
                countTick();
                if (isNetworkConnected()) {
                    final Dialog dialog = new Dialog(FavouriteSkinActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_remove_favourite);

                    Button button1 = (Button) dialog.findViewById(R.id.remove);
                    Button button2 = (Button) dialog.findViewById(R.id.cancel);

                    setAllTypefaceMinecraftia(dialog.getWindow().getDecorView().findViewById(android.R.id.content));

                    button1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // The string at the current index is used both as the map key to
                            // remove and to check that the entry is still present; nothing changes
                            // if the map lacks it.
                            String key = favouriteKeys.get(currentPosition);

                            if (favourites.containsKey(key)) {
                                favourites.remove(key);
                                // currentPosition is an int, so this calls ArrayList.remove(int)
                                // and removes by index, not by value.
                                favouriteKeys.remove(currentPosition);
                                prefs.saveFavourites(favourites);
                                // With no favourites left the screen has nothing to show, so it
                                // closes instead of indexing an empty list.
                                if (favouriteKeys.size() == 0) {
                                    finish();
                                } else {
                                    // Removing the last entry moves the index back one. With three
                                    // entries at index 2, the list shrinks to two and the index
                                    // becomes 1. Removing from the middle keeps the index, which
                                    // now points at the entry that shifted down.
                                    if (currentPosition >= favouriteKeys.size()) {
                                        currentPosition--;
                                    }
                                    // After the step above the index is within the list, so the
                                    // new current entry is loaded and its number shown.
                                    if (currentPosition < favouriteKeys.size()) {
                                        loadSkin(Long.parseLong(favouriteKeys.get(currentPosition)));
                                        positionText.setText(String.valueOf(MainActivity.totalSkins + 1 - Long.parseLong(favouriteKeys.get(currentPosition))));
                                    } else {
                                        currentPosition = favouriteKeys.size() - 1;
                                    }
                                    updateNavigationButtons();
                                }
                            }
                        }
                    });

                    button2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    showSnackbar(messageLayout, getString(R.string.no_internet_connection));
                }
            }
        });
        toggle3DButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    countTick();
                    if (skinBitmap != null) {
                        // The mode is flipped first and the cached bitmap redrawn in the new mode.
                        // The icon is ic_2d while 3D is active and ic_3d while the flat view is
                        // active.
                        is3D = !is3D;
                        if (is3D) {
                            toggle3DButton.setImageResource(R.drawable.ic_2d);
                        } else {
                            toggle3DButton.setImageResource(R.drawable.ic_3d);
                        }
                        showSkin(skinBitmap);
                    }
                } catch (Exception e) {
                    // If drawing threw and the device is online, a fresh download starts and the
                    // mode is flipped and redrawn with the bitmap held now; offline, only a
                    // message appears.
                    if (isNetworkConnected()) {
                        loadSkin(Long.parseLong(favouriteKeys.get(currentPosition)));
                        is3D = !is3D;
                        if (is3D) {
                            toggle3DButton.setImageResource(R.drawable.ic_2d);
                        } else {
                            toggle3DButton.setImageResource(R.drawable.ic_3d);
                        }
                        showSkin(skinBitmap);
                    } else {
                        showSnackbar(messageLayout, getString(R.string.no_internet_connection));
                    }
                }
            }
        });
        fullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (skinBitmap != null) {
                        Intent intent = new Intent(FavouriteSkinActivity.this, FullSkinActivity.class);
                        // Carries the whole skin as an encoded extra. check_type_skin is true when
                        // the skin is slim, without wide arms.
                        intent.putExtra("full_skin_key", BitmapCodec.encode(skinBitmap));
                        // The slim flag is the inverse of hasWideArms, read from the same upgraded
                        // bitmap that is being sent.
                        if (SkinComposer.hasWideArms(skinBitmap)) {
                            intent.putExtra("check_type_skin", false);
                        } else {
                            intent.putExtra("check_type_skin", true);
                        }
                        startActivityForResult(intent, 0);
                    }
                } catch (Exception e) {
                    if (isNetworkConnected()) {
                        // On failure the skin is requested again and the full-screen screen is
                        // opened with the bitmap held at this moment, since loadSkin returns
                        // before its download completes.
                        loadSkin(Long.parseLong(favouriteKeys.get(currentPosition)));
                        Intent intent = new Intent(FavouriteSkinActivity.this, FullSkinActivity.class);
                        intent.putExtra("full_skin_key", BitmapCodec.encode(skinBitmap));
                        if (SkinComposer.hasWideArms(skinBitmap)) {
                            intent.putExtra("check_type_skin", false);
                        } else {
                            intent.putExtra("check_type_skin", true);
                        }
                        startActivityForResult(intent, 0);
                    } else {
                        showSnackbar(messageLayout, getString(R.string.no_internet_connection));
                    }
                }
            }
        });
        //Navigation previous and next
        updateNavigationButtons();
        // updateNavigationButtons hides this button at index 0, so the reset to 0 below only
        // matters if a click still reaches it there.
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countTick();
                if (isNetworkConnected()) {
                    // The index moves first and is then checked. Going below zero puts it back at
                    // 0 and loads nothing.
                    currentPosition--;
                    if (currentPosition >= 0) {
                        loadSkin(Long.parseLong(favouriteKeys.get(currentPosition)));
                        positionText.setText(String.valueOf(MainActivity.totalSkins + 1 - Long.parseLong(favouriteKeys.get(currentPosition))));
                    } else {
                        currentPosition = 0;
                    }
                    updateNavigationButtons();
                } else {
                    showSnackbar(messageLayout, getString(R.string.no_internet_connection));
                }
            }
        });
        // Mirrors the previous button: step forward, load if still inside the list, otherwise
        // clamp to the last index.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countTick();
                if (isNetworkConnected()) {
                    currentPosition++;
                    if (currentPosition < favouriteKeys.size()) {
                        loadSkin(Long.parseLong(favouriteKeys.get(currentPosition)));
                        positionText.setText(String.valueOf(MainActivity.totalSkins + 1 - Long.parseLong(favouriteKeys.get(currentPosition))));
                    } else {
                        currentPosition = favouriteKeys.size() - 1;
                    }
                    updateNavigationButtons();
                } else {
                    showSnackbar(messageLayout, getString(R.string.no_internet_connection));
                }
            }
        });
        // Both objects are created at the end of onCreate so they exist before onResume registers
        // the receiver.
        connectivityFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        connectivityReceiver = new ConnectivityReceiver();
    }

    /**
     * Sets button visibility from the list size and currentPosition. Size 1 is tested first, so a
     * single entry hides both buttons. With four entries, index 0 shows only next, index 3 shows
     * only previous, and 1 or 2 show both.
     */
    public void updateNavigationButtons() {
        if (favouriteKeys.size() == 1) {
            previousButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        } else if (currentPosition == 0) {
            previousButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
        } else if (currentPosition == favouriteKeys.size() - 1) {
            previousButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.GONE);
        } else {
            previousButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tracks registration so onResume and onPause each act only once per cycle, since
     * unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    private Boolean receiverRegistered = false;

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (!receiverRegistered) {
                // Any exception from registration is swallowed, and the flag then stays false.
                registerReceiver(connectivityReceiver, connectivityFilter);
                receiverRegistered = true;
            }
        } catch (Exception e) {
        }

    }

    private IntentFilter connectivityFilter = null;
    private ConnectivityReceiver connectivityReceiver = null;

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (receiverRegistered) {
                unregisterReceiver(connectivityReceiver);
                receiverRegistered = false;
            }
        } catch (Exception e) {
        }
    }

    /**
     * On each connectivity broadcast that finds a connection, it closes the offline dialog if it
     * is showing and reloads the current skin, so an offline start recovers without user action.
     */
    protected class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (isNetworkConnected()) {
                    if (noInternetDialog != null) {
                        if (noInternetDialog.isShowing()) {
                            noInternetDialog.dismiss();
                        }
                    }
                    // Any error here, such as an index outside the list, is swallowed so the
                    // broadcast does not crash the activity.
                    loadSkin(Long.parseLong(favouriteKeys.get(currentPosition)));
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Writes a PNG into a folder named after the app on external storage, replacing any file with
     * that name. It returns null when the write threw.
     */
    public File saveSkinToGallery(Bitmap bitmap, String name, LinearLayout loutMain) {
        File file = null;
        // The folder is the external storage root plus "/" and the app name. mkdirs returns false
        // when the folder already exists, and that result is not checked.
        String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
        File dir = new File(extStorageDirectory + "/" + getString(R.string.app_name));
        dir.mkdirs();

        try {
            file = new File(dir, name);
            // An older file with the same name is deleted first, so the new PNG replaces it.
            if (file.exists()) {
                file.delete();
            }
            // try-with-resources closes the stream even if compress throws. PNG is lossless, so
            // the quality value 100 has no effect on the output.
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            }
            // The success message appears before the media scan runs. The scan only lets gallery
            // apps find the new file, and its callback does nothing.
            showSnackbar(loutMain, getString(R.string.skin_saved_in_gallery));
            MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()},
                    null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        }
        return file;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each case re-runs the action the request code stands for; any other code goes to the
        // superclass.
        switch (requestCode) {
            case (PERMISSION_REQUEST_SKIN):
                // grantResults is empty when the request was interrupted, so the length check
                // comes before reading index 0.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (isNetworkConnected()) {
                        if(skinBitmap !=null) {
                            SaveSkinTask saveSkinTask = new SaveSkinTask(FavouriteSkinActivity.this
                                    , "Skin" + favouriteKeys.get(currentPosition), skinBitmap);
                            saveSkinTask.execute(new String[]{""});
                        }
                    } else {
                        showSnackbar(messageLayout, getString(R.string.no_internet_connection));
                    }
                } else {
                    showSnackbar(messageLayout, getString(R.string.The_app_was_not_allowed_to_write_to_your_storage));
                }
                return;
            case (PERMISSION_REQUEST_SHARE):
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (skinBitmap != null) {
                        Random r = new Random(System.currentTimeMillis());
                        int randomValue = ((r.nextInt(2) + 1) * 10000) + r.nextInt(10000);
                        // Unlike the share button, this name uses MainActivity.skinPosition
                        // rather than the current favourite's value.
                        File imgPath = saveSkinToGallery(skinBitmap, "Skin" + (MainActivity.totalSkins + 1 - MainActivity.skinPosition) + randomValue + ".png", messageLayout);
                        if (imgPath != null) {
                            Uri uri = FileProvider.getUriForFile(FavouriteSkinActivity.this,
                                    "com.dradevik.skinsforminecraft.fileprovider", imgPath);
                            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("image/*");
                            intent.putExtra(android.content.Intent.EXTRA_TEXT, "" + getString(R.string.app_name));
                            intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
                            startActivityForResult(Intent.createChooser(intent, "Share using"), 0);
                        } else {
                            showSnackbar(messageLayout, getString(R.string.something_went_wrong));
                        }
                    } else {
                        showSnackbar(messageLayout, getString(R.string.please_wait));
                    }
                } else {
                    showSnackbar(messageLayout, getString(R.string.The_app_was_not_allowed_to_write_to_your_storage));
                }
                return;
            default:
                // Any other request code goes to BaseActivity, which may have requests of its own.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("onActivityResult","onActivityResult");
        // Request code 0 is used by the export, share and full-screen launches. Both OK and
        // cancelled results show an interstitial; any other result code does not.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                Log.e("onActivityResult","RESULT_OK");
                showInterstitial();
            } else if (resultCode == RESULT_CANCELED) {
                Log.e("onActivityResult","RESULT_CANCELED");
                showInterstitial();
            }
        }
    }

    /**
     * The task shows a non-cancelable progress dialog in onPreExecute, writes the PNG in
     * doInBackground and reports in onPostExecute. It keeps the bitmap and name passed at click
     * time, so a skin change during the write does not change what is saved.
     */
    private class SaveSkinTask extends AsyncTask<String, Void, String> {
        String fileName;
        Bitmap skinBitmap;
        Context context;

        @Override
        protected String doInBackground(String... args) {
            return saveToStorage(args);
        }

        @Override
        protected void onPostExecute(String isSaved) {
            onSaveFinished(isSaved);
        }

        public SaveSkinTask(Context context, String fileName, Bitmap skinBitmap) {
            this.context = context;
            this.fileName = fileName;
            this.skinBitmap = skinBitmap;
        }

        /**
         * Returns the saved path, or "" if anything threw; onSaveFinished takes an empty string as
         * failure.
         */
        protected String saveToStorage(String... name) {
            try {
                Random r = new Random(System.currentTimeMillis());
                int randomValue = ((r.nextInt(2) + 1) * 10000) + r.nextInt(10000);
                // The five-digit suffix is added in the same way as in the share path, so
                // "Skin480" with 13507 becomes "Skin48013507" and then "Skin48013507.png".
                fileName = fileName + randomValue;
                //path to external_storage directory
                File imagesDir = Environment.getExternalStoragePublicDirectory(getString(R.string.app_name));
                imagesDir.mkdirs();
                File imagePath = new File(imagesDir, fileName + ".png");

                try (FileOutputStream fos = new FileOutputStream(imagePath)) {
                    // Use the compress method on the Bitmap object to write image to
                    // the OutputStream
                    skinBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                }
                // The scan runs after the stream is closed so the scanner reads the complete file;
                // its callbacks only log.
                MediaScannerConnection.scanFile(context, new String[]{imagePath.getAbsolutePath()},
                        null, new MediaScannerConnection.MediaScannerConnectionClient() {
                            public void onMediaScannerConnected() {
                            }

                            public void onScanCompleted(String path, Uri uri) {
                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                Log.i("ExternalStorage", "-> uri=" + uri);
                            }
                        });
                return imagePath.getPath();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        /**
         * Runs on the UI thread through onPostExecute. The interstitial is shown whether the save
         * worked or not, while the success message appears only for a non-empty path.
         */
        protected void onSaveFinished(String isSaved) {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            if (isSaved.length() > 0) {
                //save done
                showSnackbar(messageLayout, getString(R.string.skin_saved_in_gallery));
            }
            showInterstitial();
        }

        @Override
        protected void onPreExecute() {
            // The dialog is kept in the activity field so onSaveFinished can dismiss it; a second
            // task started before the first ends replaces the field with its own dialog.
            progressDialog = new Dialog(FavouriteSkinActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.dialog_progress);

            setAllTypefaceMinecraftia(progressDialog.getWindow().getDecorView().findViewById(android.R.id.content));

            WindowManager.LayoutParams lpd = new WindowManager.LayoutParams();
            Window window = progressDialog.getWindow();
            lpd.copyFrom(window.getAttributes());
            lpd.width = WindowManager.LayoutParams.MATCH_PARENT;
            lpd.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lpd);

            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Hides both skin views and shows the spinner, then fetches the skin prefix plus the number
     * plus ".png" with Glide. On success showSkin reveals one view. On failure only the spinner is
     * hidden, and both views stay hidden.
     */
    private void loadSkin(long time) {
        Log.i(TAG, "getSkin");
        progressBar.setVisibility(View.VISIBLE);
        skinView.setVisibility(View.GONE);
        flatSkinView.setVisibility(View.GONE);
        Glide
                .with(FavouriteSkinActivity.this)
                .load(Uri.parse(skinDownloadUrl + time + ".png"))
                .asBitmap()
                .signature(new StringSignature("" + prefs.getUpdateCatch()))
                .into(new SimpleTarget<Bitmap>(64, 64) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                        progressBar.setVisibility(View.GONE);
                        showSkin(bitmap);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        try {
                            progressBar.setVisibility(View.GONE);
                        } catch (Exception er) {
                        }
                    }
                });
    }

    public void showSkin(Bitmap bitmap) {
        // When SkinComposer.isShortSkin reports true, the bitmap is converted with upgradeTo64
        // before it is stored. Download, share and full screen all use this stored, converted
        // version.
        skinBitmap = SkinComposer.isShortSkin(bitmap) ? SkinComposer.upgradeTo64(bitmap) : bitmap;
        if (is3D) {
            skinView.setVisibility(View.VISIBLE);
            flatSkinView.setVisibility(View.GONE);
            skinRenderer.setSkin(skinBitmap);
        } else {
            skinView.setVisibility(View.GONE);
            flatSkinView.setVisibility(View.VISIBLE);
            // compose front and back views side by side
            Bitmap front = SkinComposer.buildCompositeFront(skinBitmap);
            Bitmap back = SkinComposer.buildCompositeBack(skinBitmap);
            flatSkinView.setImageBitmap(SkinComposer.appendSideBySide(front, back));
        }
    }
}
