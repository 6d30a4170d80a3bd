/*
 * Shows one downloaded skin at a time and lets the user step through the catalogue, save it, share
 * it, favourite it and open it full-screen. The shared static MainActivity.skinPosition counts
 * down from the newest skin, and every network or file action turns it into a file number as
 * totalSkins + 1 - position. loadSkin fetches that PNG with Glide, and showSkin stores the result
 * in currentSkin and draws it either on the 3D GL view or as a flat front-and-back image. Saving
 * and sharing need the storage permission; when it is missing, the work resumes in
 * onRequestPermissionsResult. A connectivity receiver, registered between onResume and onPause,
 * reloads the current skin once the network returns.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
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
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Random;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * Most button taps call tickCounter before acting, so interstitials are spaced by user
 * interactions rather than by skin loads.
 */
public class SkinsActivity extends BaseActivity {

    /**
     * Receives each shown skin through setSkin when render3d is true.
     */
    private SkinRenderer skinRenderer;
    private SkinGLSurfaceView skinView;
    private FancyButton exportButton;
    private FancyButton downloadButton;
    private ImageButton skipForwardButton;
    private ImageButton skipBackButton;
    private ImageButton nextButton;
    private TextView skinNumberText;
    private ImageButton previousButton;
    private ImageView heartButton;
    private ImageView shareButton;
    private ImageView backButton;
    private ImageView jumpButton;
    private ImageView newSkinButton;
    private LinearLayout rootLayout;
    /**
     * Keys and values are both the file number as a string. The map is replaced by the stored copy
     * in onCreate and written back after every heart toggle.
     */
    private HashMap<String, String> favorites;
    /**
     * Shared with SaveSkinTask: created in its onPreExecute and dismissed in showSaveResult.
     */
    private Dialog progressDialog;
    private ProgressBar loadingBar;

    /**
     * The two request codes route a permission result back to either the download path or the
     * share path.
     */
    private final int storagePermissionRequestCode = 123;
    private final int sharePermissionRequestCode = 456;
    private String logTag = "SkinsActivity";
    private ImageView fullSkinButton;
    private ImageView viewToggleButton;
    private ImageView flatSkinView;
    /**
     * The last bitmap passed to showSkin, after any legacy upgrade. It stays null until the first
     * load succeeds, and the download, share, toggle and full-skin buttons check it before acting.
     */
    public Bitmap currentSkin = null;
    /**
     * Chooses which view showSkin fills: the GL view when true, the flat ImageView when false.
     */
    private boolean render3d = true;
    /**
     * Starts at 1, so with an ads count of 4 the fourth, eighth and later ticks show an ad.
     */
    private int interactionCounter = 1;

    private Dialog internetDialog;
    /**
     * Created at the end of onCreate. receiverRegistered guards against registering or
     * unregistering it twice across resume and pause.
     */
    private SkinsActivity.ConnectivityReceiver connectivityReceiver = null;
    private IntentFilter connectivityFilter = null;
    private Boolean receiverRegistered = false;

    // Shows an interstitial every prefs.getAdsCount() interactions.
    public void tickCounter () {
        // getAdsCount must be nonzero, because % by zero throws ArithmeticException.
        Log.i("counter", (interactionCounter + ""));
        if (interactionCounter % prefs.getAdsCount() == 0) {
            showInterstitial();
        }
        interactionCounter++;
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Any exception from registration is swallowed, so a failed register simply leaves the
            // flag false.
            if(!receiverRegistered) {
                registerReceiver(connectivityReceiver, connectivityFilter);
                receiverRegistered = true;
            }
        } catch (Exception e) {}
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if(receiverRegistered) {
                // Unregistering a receiver that is not registered throws IllegalArgumentException,
                // hence the flag check.
                unregisterReceiver(connectivityReceiver);
                receiverRegistered = false;
            }
        } catch (Exception e) {}
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.e("onSaveInstanceState", "onSaveInstanceState");
        // Only the position is saved; the skin bitmap is fetched again after recreation.
        outState.putLong("current", MainActivity.skinPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.e("onRestoreInstanceState", "onRestoreInstanceState");
        // Bundle.getLong without a default yields 0 when the key is missing.
        MainActivity.skinPosition = savedInstanceState.getLong("current");
        super.onRestoreInstanceState(savedInstanceState);
    }

    public static String firstKeyStart = "zsEeWZUL+";
    public static String firstKeyEnd = "0yIrvP12bqMTijk94fKPUglGbFoP+zR+I9OFthJsbMe/gONgtRjFPTDQHPO5ZoarLN5vKeVt12YoIEtK5VYBrwvsQ/6u1jf6AM";
    public static String secondKeyStart = "zsEeWZUL+";
    public static String secondKeyEnd = "0yIrvP12bqMTijk94fKPUglGbFoP+zR+I9OFthJsbMe/gONgtRjFPTD6sDh3ETdm6FTC2qcr60nFykO4s7h9HSi5FqfKpA9aH8";

    /**
     * loadSkin appends "<fileNumber>.png" to skinImageUrlPrefix; the export button appends the
     * encoded file name to profileUrlPrefix.
     */
    String skinImageUrlPrefix;
    String profileUrlPrefix;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh start opens position 1, the newest skin. A recreation restores the saved
        // position, or 1 if none was stored.
        if(savedInstanceState != null) {
            MainActivity.skinPosition = savedInstanceState.getLong("current", 1);
        }
        else {
            MainActivity.skinPosition = 1;
        }

        // The layout must be inflated before initialize, showBanner and any findViewById below,
        // since they all look up views in it.
        setContentView(R.layout.activity_skins_);

        initialize();
        showBanner();
        setAllTypefaceMinecraftia(getWindow().getDecorView().findViewById(android.R.id.content));

        // Both prefixes have to be set before the first loadSkin call further down, which builds
        // its URL from skinImageUrlPrefix.
        skinImageUrlPrefix = decryptFirstKey();
        profileUrlPrefix = decryptSecondKey();

        favorites = new HashMap<>();
        // Favourites must be loaded before loadSkin runs, because loadSkin reads them to pick the
        // heart icon.
        favorites = prefs.loadFavourites();
        rootLayout = (LinearLayout) findViewById(R.id.twolnr);
        loadingBar = (ProgressBar) findViewById(R.id.progress);
        flatSkinView = (ImageView) findViewById(R.id.imageView2);
        newSkinButton = (ImageView) findViewById(R.id.imageButtonNew);
        fullSkinButton = (ImageView) findViewById(R.id.imageButton4);
        viewToggleButton = (ImageView) findViewById(R.id.imageButton5);
        jumpButton = (ImageView) findViewById(R.id.imageButtonJump);
        backButton = (ImageView) findViewById(R.id.imageButtonBack);
        shareButton = (ImageView) findViewById(R.id.imageButtonShare);
        heartButton = (ImageView) findViewById(R.id.imageButtonHeart);
        previousButton = (ImageButton) findViewById(R.id.imageButton6);
        nextButton = (ImageButton) findViewById(R.id.imageButton7);
        skinNumberText = (TextView) findViewById(R.id.textView);
        skipBackButton = (ImageButton) findViewById(R.id.superl);
        skipForwardButton = (ImageButton) findViewById(R.id.superr);
        downloadButton = (FancyButton) findViewById(R.id.buttonDownload);
        exportButton = (FancyButton) findViewById(R.id.buttonExport);

        Typeface face = Typeface.createFromAsset(getAssets(), "minecraftia.ttf");
        skinNumberText.setTypeface(face);
        // The label shows the position, not the file number.
        skinNumberText.setText(String.valueOf(MainActivity.skinPosition));

        skinView = (SkinGLSurfaceView) findViewById(R.id.skins);
        // The renderer is built here and later receives each loaded skin through setSkin in
        // showSkin.
        skinRenderer = new SkinRenderer(this, R.raw.nullchar, false);
        // The GL view uses 8 bits per RGBA channel, a 16-bit depth buffer and no stencil. Together
        // with the translucent surface format and the on-top Z order, this lets the model draw
        // over the layout with a see-through background.
        skinView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        skinView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        skinView.setZOrderOnTop(true);
        skinView.initRenderer(skinRenderer, getResources().getDisplayMetrics().density);
        // Continuous rendering keeps the character animation, switched on just below, moving
        // without explicit redraw requests.
        skinView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        skinRenderer.character.setAnimating(true);


        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // The side of a square view set to 60% of the screen height. For example, a screen 1920 px
        // tall gives 1152 px.
        int sixtyPercent = (int) Math.round(size.y * .60);

        // The params are replaced with RelativeLayout params, so the parent must be a
        // RelativeLayout. They are then read back so the centering rule can be added.
        skinView.setLayoutParams(new RelativeLayout.LayoutParams(sixtyPercent, sixtyPercent));

        RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)skinView.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        skinView.setLayoutParams(params);

        // When offline, a dismissable dialog is shown instead of loading; ConnectivityReceiver
        // closes it and loads the skin once the network is back.
        if (isNetworkConnected()) {
            loadSkin(MainActivity.skinPosition);
        }
        else {
            internetDialog = new Dialog(SkinsActivity.this);
            internetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            internetDialog.setContentView(R.layout.dialog_internet_availability);
            setAllTypefaceMinecraftia(internetDialog.getWindow().getDecorView().findViewById(android.R.id.content));
            WindowManager.LayoutParams params2 = new WindowManager.LayoutParams();
            Window window = internetDialog.getWindow();
            params2.copyFrom(window.getAttributes());
            params2.width = WindowManager.LayoutParams.MATCH_PARENT;
            params2.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params2);
            internetDialog.setCancelable(true);
            internetDialog.setCanceledOnTouchOutside(true);
            internetDialog.show();
        }

        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isNetworkConnected()) {
                    try {

                        // The shown position counts down from the newest skin. The file number is
                        // totalSkins + 1 - skinPosition. With totalSkins 500, position
                        // 1 maps to 500.png and position 500 maps to 1.png.
                        String skinurl = encodeString((MainActivity.totalSkins + 1 - MainActivity.skinPosition) + ".png");
                        // The encoded file name is passed as the url query parameter of a
                        // minecraft.net profile skin page. If no app can handle the VIEW intent,
                        // startActivityForResult throws and the catch below shows a snackbar.
                        String url = "https://www.minecraft.net/profile/skin/remote?url=" + profileUrlPrefix + skinurl;
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        // Request code 0 makes onActivityResult show an interstitial on return.
                        startActivityForResult(i, 0);
                    } catch (Exception e) {
                        showSnackbar(rootLayout, getString(R.string.action_not_found));
                    }
                }
                else {
                    showSnackbar(rootLayout, getString(R.string.no_internet_connection));
                }
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onClick(View v) {
                try {


                    // If the permission is missing, the save is not lost:
                    // onRequestPermissionsResult repeats it under storagePermissionRequestCode
                    // once the user grants access.
                    if (ContextCompat.checkSelfPermission(SkinsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
// Requesting permission!
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},storagePermissionRequestCode);
                    }

                    else {
// Permission is already granted.
                        if (isNetworkConnected()) {

                            if (currentSkin != null) {
                                // The base name is "Skin" plus the file number; SaveSkinTask adds
                                // a random suffix and ".png". For example, totalSkins 500 at
                                // position 3 gives "Skin498".
                                new SkinsActivity.SaveSkinTask(SkinsActivity.this, "Skin" + (MainActivity.totalSkins + 1 - MainActivity.skinPosition), currentSkin).execute("");
                            }
                        }
                        else {
                            showSnackbar(rootLayout, getString(R.string.no_internet_connection));
                        }
                    }
                } catch (Throwable t) {
                    // Any Throwable, including errors from the permission request, is only logged,
                    // so the tap then does nothing visible.
                    t.printStackTrace();
                }
            }
        });

        jumpButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The jump dialog counts as one interaction even if it is cancelled.
                tickCounter();
                final Dialog jumpDialog = new Dialog(SkinsActivity.this);
                jumpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                jumpDialog.setContentView(R.layout.dialog_jump_skin);
                // The dialog window is stretched to full width and sized in height to its content.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                Window window = jumpDialog.getWindow();
                params.copyFrom(window.getAttributes());
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(params);
                Button buttonGo = (Button) jumpDialog.findViewById(R.id.buttonGo);
                Button buttonCancel = (Button) jumpDialog.findViewById(R.id.buttonCancel);
                final EditText enter = (EditText) jumpDialog.findViewById(R.id.editTextNumber);
                TextView txtTotal = (TextView) jumpDialog.findViewById(R.id.textViewTotal);
                jumpDialog.setCancelable(true);
                setAllTypefaceMinecraftia(jumpDialog.getWindow().getDecorView().findViewById(android.R.id.content));
                // Shows the valid range. Entries outside 1..totalSkins are wrapped below
                // rather than rejected.
                txtTotal.setText("1 - " + prefs.getTotalSkins());
                // The keyboard Done action and the Go button run the same checks, so either one
                // submits.
                enter.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            // Blank input keeps the dialog open and shows a hint. Non-blank input
                            // closes the dialog before the network check, so an offline submit
                            // loses the typed number.
                            if (enter.getText().toString().trim().length() > 0) {
                                jumpDialog.dismiss();
                                if (isNetworkConnected()) {
                                    jumpTo(enter.getText().toString().trim());
                                }
                                else {
                                    showSnackbar(rootLayout, getString(R.string.no_internet_connection));
                                }
                            } else {
                                showSnackbar(rootLayout, getString(R.string.enter_skin_number_which_you_want_to_see));
                            }
                            return true;
                        }
                        return false;
                    }
                });
                buttonGo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (enter.getText().toString().trim().length() > 0) {
                            jumpDialog.dismiss();
                            if (isNetworkConnected()) {
                                jumpTo(enter.getText().toString().trim());
                            }
                            else {
                                showSnackbar(rootLayout, getString(R.string.no_internet_connection));
                            }
                        } else {
                            showSnackbar(rootLayout, getString(R.string.enter_skin_number_which_you_want_to_see));
                        }
                    }
                });
                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jumpDialog.dismiss();
                    }
                });
                jumpDialog.show();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen and returns to the activity that started it.
                finish();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // The check mirrors the download button but uses sharePermissionRequestCode,
                    // so a later grant continues with sharing.
                    if (ContextCompat.checkSelfPermission(SkinsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
// Requesting permission!
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},sharePermissionRequestCode);
                    }
                    else {
// Permission is already granted.
                        if (currentSkin != null) {
                            String t = "Skin" + (MainActivity.totalSkins + 1 - MainActivity.skinPosition);
                            Random random = new Random(System.currentTimeMillis());
                            // nextInt(2) gives 0 or 1, so the suffix is 10000 or 20000 plus
                            // 0..9999, within 10000..29999. For example, 1 and 4321 give 24321,
                            // and the file becomes "Skin49824321.png".
                            int randomValue = (random.nextInt(2) + 1) * 10000 + random.nextInt(10000);
                            String fileName = t + randomValue + ".png";
                            // This runs on the UI thread and returns null if writing failed.
                            File storagePath = saveBitmapToFile(currentSkin, fileName, rootLayout);
                            if (storagePath != null) {
                                // The authority string must match a FileProvider declared for the
                                // app. It yields a content URI that the receiving app can read.
                                Uri bmpUri = FileProvider.getUriForFile(SkinsActivity.this, "com.dradevik.skinsforminecraft.fileprovider", storagePath);
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("image/*");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + "");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                                // Request code 0 makes onActivityResult show an interstitial on
                                // return.
                                startActivityForResult(Intent.createChooser(shareIntent, "Share using"), 0);
                            } else {
                                showSnackbar(rootLayout, getString(R.string.something_went_wrong));
                            }
                        } else {
                            // No bitmap has been loaded yet, so there is nothing to share.
                            showSnackbar(rootLayout, getString(R.string.please_wait));
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });

        heartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tickCounter();
                // Favourites are keyed by file number, not by shown position. A favourite
                // therefore stays on the same skin when totalSkins changes and positions
                // shift.
                String key = ""+(MainActivity.totalSkins + 1 - MainActivity.skinPosition);
                // Each tap flips the state and persists the map immediately, so the heart icon and
                // the stored favourites stay in step.
                if (favorites.containsKey(key)) {
                    favorites.remove(key);
                    prefs.saveFavourites(favorites);
                    heartButton.setImageResource(R.drawable.ic_heart);
                }
                else {
                    favorites.put(key, key);
                    prefs.saveFavourites(favorites);
                    heartButton.setImageResource(R.drawable.ic_heart_fill);
                }
            }
        });

        viewToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captured before the try so the catch block knows the mode the user asked for.
                boolean tappedMode = !render3d;
                try {
                    tickCounter();

                    // With no skin loaded, the tap only counts as an interaction and the mode
                    // stays unchanged.
                    if (currentSkin != null) {
                        render3d = !render3d;
                        if (render3d) {
                            // The icon shows the mode the next tap switches to: the 3D view shows
                            // the 2D icon.
                            viewToggleButton.setImageResource(R.drawable.ic_2d);
                        } else {
                            viewToggleButton.setImageResource(R.drawable.ic_3d);
                        }
                        showSkin(currentSkin);
                    }
                } catch (Exception e) {
                    // If showing fails, the skin is requested again in the mode the user tapped, so
                    // the toggle matches it whether or not the try block had flipped it already.
                    if (isNetworkConnected()) {
                        loadSkin(MainActivity.skinPosition);
                        render3d = tappedMode;
                        if (render3d) {
                            viewToggleButton.setImageResource(R.drawable.ic_2d);
                        } else {
                            viewToggleButton.setImageResource(R.drawable.ic_3d);
                        }
                        showSkin(currentSkin);
                    }
                    else {
                        showSnackbar(rootLayout, getString(R.string.no_internet_connection));
                    }
                }
            }
        });

        fullSkinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    if (currentSkin != null) {
                        // The bitmap travels as an encoded extra under "full_skin_key";
                        // FullSkinActivity is expected to decode it with the same codec.
                        Intent intent = new Intent(SkinsActivity.this, FullSkinActivity.class);
                        intent.putExtra("full_skin_key", BitmapCodec.encode(currentSkin));
                        // check_type_skin is true only for slim skins, without wide arms.
                        if (SkinComposer.hasWideArms(currentSkin))
                        {
                            intent.putExtra("check_type_skin", false);
                        }
                        else
                        {
                            intent.putExtra("check_type_skin", true);
                        }
                        startActivityForResult(intent, 0);
                    }
                } catch (Exception e) {
                    if (isNetworkConnected()) {
                        // loadSkin only starts an asynchronous fetch, so the intent below is built
                        // from currentSkin as it is at this moment.
                        loadSkin(MainActivity.skinPosition);
                        Intent intent = new Intent(SkinsActivity.this, FullSkinActivity.class);
                        intent.putExtra("full_skin_key", BitmapCodec.encode(currentSkin));
                        if (SkinComposer.hasWideArms(currentSkin))
                        {
                            intent.putExtra("check_type_skin", false);
                        }
                        else
                        {
                            intent.putExtra("check_type_skin", true);
                        }
                        startActivityForResult(intent, 0);
                    }
                    else {
                        showSnackbar(rootLayout, getString(R.string.no_internet_connection));
                    }
                }
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tickCounter();
                // The position changes only when online, so an offline tap leaves both the
                // position and the label as they were.
                if (isNetworkConnected()) {
                    // Stepping back from position 1 wraps to the last position, totalSkins.
                    MainActivity.skinPosition = MainActivity.skinPosition - 1;
                    if (MainActivity.skinPosition < 1) {
                        MainActivity.skinPosition = MainActivity.totalSkins;
                    }
                    loadSkin(MainActivity.skinPosition);
                    // The label is updated right after the fetch starts, before the image arrives.
                    skinNumberText.setText(String.valueOf(MainActivity.skinPosition));
                }
                else {
                    showSnackbar(rootLayout, getString(R.string.no_internet_connection));
                }
            }
        });

        skipBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tickCounter();
                if (isNetworkConnected()) {
                    // Skipping back past 1 lands on the last position, not a modular offset. For
                    // example, 30 - 100 becomes totalSkins.
                    MainActivity.skinPosition = MainActivity.skinPosition - 100;
                    if (MainActivity.skinPosition < 1) {
                        MainActivity.skinPosition = MainActivity.totalSkins;
                    }
                    loadSkin(MainActivity.skinPosition);
                    skinNumberText.setText(String.valueOf(MainActivity.skinPosition));
                }
                else {
                    showSnackbar(rootLayout, getString(R.string.no_internet_connection));
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tickCounter();
                if (isNetworkConnected()) {
                    // Stepping past totalSkins wraps to position 1.
                    MainActivity.skinPosition = MainActivity.skinPosition + 1;
                    if (MainActivity.skinPosition > MainActivity.totalSkins) {
                        MainActivity.skinPosition = 1;
                    }
                    loadSkin(MainActivity.skinPosition);
                    skinNumberText.setText(String.valueOf(MainActivity.skinPosition));
                }
                else {
                    showSnackbar(rootLayout, getString(R.string.no_internet_connection));
                }
            }
        });

        skipForwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tickCounter();
                if (isNetworkConnected()) {
                    // Skipping forward past the end lands on position 1, not a wrapped offset. For
                    // example, with totalSkins 500, 450 + 100 = 550 becomes 1.
                    MainActivity.skinPosition = MainActivity.skinPosition + 100;
                    if (MainActivity.skinPosition > MainActivity.totalSkins) {
                        MainActivity.skinPosition = 1;
                    }
                    loadSkin(MainActivity.skinPosition);
                    skinNumberText.setText(String.valueOf(MainActivity.skinPosition));
                } else {
                    showSnackbar(rootLayout, getString(R.string.no_internet_connection));
                }
            }
        });

        // The filter and receiver are created last in onCreate; onResume registers them, and it
        // runs after onCreate.
        connectivityFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        connectivityReceiver = new SkinsActivity.ConnectivityReceiver();

    }

    /**
     * On each connectivity broadcast that finds the network up, closes the offline dialog if it is
     * open and reloads the current position. Broadcasts while offline do nothing, and exceptions
     * are swallowed.
     */
    protected class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if(isNetworkConnected()) {
                    if(internetDialog != null && internetDialog.isShowing()) {
                        internetDialog.dismiss();
                    }
                    loadSkin(MainActivity.skinPosition);
                }
            }
            catch (Exception e) {

            }
        }
    }

    /**
     * Writes the bitmap as a PNG into a folder named after the app at the external storage root,
     * replacing any file of the same name. It then shows a snackbar and asks the media scanner to
     * index the file. Returns the file, or null if any step throws.
     */
    public File saveBitmapToFile(Bitmap bmp, String filename, LinearLayout rootLayout) {

        //create a file to write bitmap data
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/" + getString(R.string.app_name));
        // The result of mkdirs is not checked; if the folder cannot be made, opening the stream
        // throws and null is returned.
        myDir.mkdirs();
        File file = null;

        try {
            file = new File(myDir, filename);
            if (file.exists()) file.delete();
            // try-with-resources closes the stream even when compress or flush throws.
            try (FileOutputStream out = new FileOutputStream(file)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100 /*ignored for PNG*/, out);
                out.flush();
            }

            showSnackbar(rootLayout, getString(R.string.skin_saved_in_gallery));

            // Scanning makes the new file visible to gallery apps; the completion listener does
            // nothing.
            MediaScannerConnection.scanFile(this, new String[] { file.getAbsolutePath() }, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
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
        // An empty grantResults array, as when the request is interrupted, counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == storagePermissionRequestCode) {
            if (granted) {
                if (isNetworkConnected()) {
                    if (currentSkin != null) {
                        // Repeats the download button's save now that the permission is granted.
                        new SkinsActivity.SaveSkinTask(this, "Skin" + String.valueOf(MainActivity.totalSkins + 1 - MainActivity.skinPosition), currentSkin).execute("");
                    }
                }
                else {
                    showSnackbar(rootLayout, getString(R.string.no_internet_connection));
                }
            }
            else {
                showSnackbar(rootLayout, getString(R.string.The_app_was_not_allowed_to_write_to_your_storage));
            }
        }
        else if (requestCode == sharePermissionRequestCode) {
            if (granted) {
                if (currentSkin != null) {
                    // Repeats the share button's path, with the same suffix range of 10000..29999
                    // and the same FileProvider authority.
                    Random random = new Random(System.currentTimeMillis());
                    int randomValue = (random.nextInt(2) + 1) * 10000 + random.nextInt(10000);
                    String fileName = "Skin" + String.valueOf(MainActivity.totalSkins + 1 - MainActivity.skinPosition) + randomValue + ".png";
                    File storagePath = saveBitmapToFile(currentSkin, fileName, rootLayout);
                    if (storagePath != null) {
                        Uri bmpUri = FileProvider.getUriForFile(this, "com.dradevik.skinsforminecraft.fileprovider", storagePath);
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + "");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                        startActivityForResult(Intent.createChooser(shareIntent, "Share using"), 0);
                    } else {
                        showSnackbar(rootLayout, getString(R.string.something_went_wrong));
                    }
                } else {
                    showSnackbar(rootLayout, getString(R.string.please_wait));
                }
            }
            else {
                showSnackbar(rootLayout, getString(R.string.The_app_was_not_allowed_to_write_to_your_storage));
            }
        }
        else {
            // Other request codes are left to the base class.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("onActivityResult", "onActivityResult");
        // Code 0 is used for the export, share and full-skin launches. Both OK and CANCELED show
        // an interstitial, and any other result code shows nothing.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                Log.e("onActivityResult", "RESULT_OK");
                showInterstitial();
            } else if (resultCode == RESULT_CANCELED) {
                Log.e("onActivityResult", "RESULT_CANCELED");
                showInterstitial();
            }
        }

    }

    // A number below 1 goes to the last position, and one above totalSkins goes to position 1.
    // The position label is updated to the adjusted value.
    private void jumpTo(String number) {
        // Parsing through BigInteger caps very large entries before conversion. For example,
        // "99999999999" becomes 2147483647, which is above totalSkins and so becomes position 1.
        MainActivity.skinPosition = new BigInteger(number).min(BigInteger.valueOf(Integer.MAX_VALUE)).intValue();
        if (MainActivity.skinPosition < 1) {
            MainActivity.skinPosition = MainActivity.totalSkins;
        }
        if (MainActivity.skinPosition > MainActivity.totalSkins) {
            MainActivity.skinPosition = 1;
        }
        loadSkin(MainActivity.skinPosition);
        skinNumberText.setText(String.valueOf(MainActivity.skinPosition));
    }

    private boolean isValidSkinNumber(long which) {
        // True for skins newer than the count stored at an earlier check. For example, with an old
        // count of 480 and totalSkins 500, file numbers 481 to 500 get the new badge.
        return (which > prefs.getLastCount() && which <= MainActivity.totalSkins);
    }

    /**
     * Hides both skin views and shows the progress bar, then sets the new badge and heart icon for
     * the target file before starting the fetch. On success, the Glide callback hides the bar and
     * calls showSkin. On failure it only hides the bar, so both skin views stay hidden and
     * currentSkin keeps the previous skin.
     */
    private void loadSkin(long which) {
        Log.i(logTag, "getSkin");
        loadingBar.setVisibility(View.VISIBLE);
        skinView.setVisibility(View.GONE);
        flatSkinView.setVisibility(View.GONE);

        // Position to file number: with totalSkins 500, position 1 gives 500 and position 500
        // gives 1.
        long fileNumber = MainActivity.totalSkins + 1 - which;
        if (isValidSkinNumber(fileNumber))
        {
            newSkinButton.setVisibility(View.VISIBLE);
        }
        else
        {
            newSkinButton.setVisibility(View.GONE);
        }

        // Favourites use the file number as a string, matching the key built by the heart button.
        if (favorites.containsKey(""+(fileNumber))) {
            heartButton.setImageResource(R.drawable.ic_heart_fill);
        }
        else {
            heartButton.setImageResource(R.drawable.ic_heart);
        }

        // The signature comes from prefs.getUpdateCatch(); when that value changes, Glide treats
        // the cached image as a different resource and fetches it again. The target asks for a
        // 64x64 bitmap.
        Glide.with(this).load(Uri.parse(skinImageUrlPrefix + fileNumber + ".png"))
                .asBitmap().signature(new StringSignature("" + prefs.getUpdateCatch())).into(new SimpleTarget<Bitmap>(64, 64) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                loadingBar.setVisibility(View.GONE);
                showSkin(resource);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // Exceptions while hiding the bar are ignored, so a failed load is silent apart
                // from the bar disappearing.
                super.onLoadFailed(e, errorDrawable);
                try {
                    loadingBar.setVisibility(View.GONE);
                } catch (Exception e2) {

                }
            }
        });
    }

    public void showSkin(Bitmap bitmap) {
        // Convert legacy short skins to the full layout before showing them.
        currentSkin = SkinComposer.isShortSkin(bitmap) ? SkinComposer.upgradeTo64(bitmap) : bitmap;
        if(render3d) {
            skinView.setVisibility(View.VISIBLE);
            flatSkinView.setVisibility(View.GONE);
            // In 3D the flat view is hidden and the renderer receives the skin.
            skinRenderer.setSkin(currentSkin);
        }
        else {
            skinView.setVisibility(View.GONE);
            flatSkinView.setVisibility(View.VISIBLE);
            // In 2D, composites of the front and back are built from the skin and joined side by
            // side into one image.
            Bitmap front = SkinComposer.buildCompositeFront(currentSkin);
            Bitmap back  = SkinComposer.buildCompositeBack(currentSkin);
            Bitmap combined = SkinComposer.appendSideBySide(front, back);
            flatSkinView.setImageBitmap(combined);
        }
    }

    /**
     * Shows a non-cancelable progress dialog, writes the PNG on a background thread, then on the
     * UI thread closes the dialog, reports success and shows an interstitial.
     */
    private class SaveSkinTask extends AsyncTask<String, String, String> {

        Context context;
        String fileName;
        Bitmap bitmap;

        /**
         * The bitmap is held by reference and compressed later on the background thread.
         */
        public SaveSkinTask(Context context, String fileName, Bitmap bitmap) {
            this.context = context;
            this.fileName = fileName;
            this.bitmap = bitmap;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new Dialog(SkinsActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.dialog_progress);
            setAllTypefaceMinecraftia(progressDialog.getWindow().getDecorView().findViewById(android.R.id.content));
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            Window window = progressDialog.getWindow();
            params.copyFrom(window.getAttributes());
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            // The result is the saved path, or "" on failure, and it is passed to onPostExecute.
            return saveSkin(args);
        }

        @Override
        protected void onPostExecute(String path) {
            showSaveResult(path);
        }

        protected String saveSkin(String... paths) {
            try {
                Random rnd = new Random(System.currentTimeMillis());
                // The same suffix formula as the share path gives a value in 10000..29999, so
                // repeated saves of one skin rarely collide.
                int randomValue = 10000 * (rnd.nextInt(2) + 1) + rnd.nextInt(10000);
                fileName = fileName + randomValue;
                // Using the app name as the public-directory type gives a folder of that name at
                // the public storage root.
                File directory = Environment.getExternalStoragePublicDirectory(SkinsActivity.this.getString(R.string.app_name) + "");
                directory.mkdirs();
                File file = new File(directory, fileName + ".png");
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                }

                // Indexes the file so gallery apps can see it; the callback only logs the path and
                // URI.
                MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null,
                        new MediaScannerConnection.MediaScannerConnectionClient() {
                            @Override
                            public void onMediaScannerConnected() {
                            }

                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                Log.i("ExternalStorage", "-> uri=" + uri);
                            }
                        });
                // A non-empty path signals success to showSaveResult, and "" signals failure.
                return file.getPath();
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

        protected void showSaveResult(String path) {
            // Dismisses the dialog created in onPreExecute if it is still showing.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The success snackbar needs a non-empty path, but an interstitial follows whether the
            // save worked or not.
            if (path.length() > 0) {
                showSnackbar(rootLayout, getString(R.string.skin_saved_in_gallery));
            }
            showInterstitial();
        }
    }

}
