/*
 * Home screen: it wires the menu buttons, handles download-prompt extras and asks the server for
 * settings. onCreate decrypts the base URL from the static key and URL parts first, because
 * checkForUpdate builds its Retrofit client from that URL. The settings response (ad count, total
 * skins, update flag) is stored in PreferenceStore, and the static totalSkins field is refreshed.
 * Other activities read static fields here, such as totalSkins and skinPosition, and
 * BaseActivity's decrypt methods read the key and URL parts. showDownloadDialog is reached both
 * from onCreate and from onNewIntent, so the prompt appears whether the activity is new or already
 * running.
 */
package com.dradevik.skinsforminecraft.activities;

import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dradevik.skinsforminecraft.R;
import com.dradevik.skinsforminecraft.result.VersionResult;
import com.dradevik.skinsforminecraft.service.Service;
import com.dradevik.skinsforminecraft.util.SquareImageView;

import mehdi.sakout.fancybuttons.FancyButton;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MainActivity
  extends BaseActivity
{
  public static long lastCount;
  public static String urlPart1;
  public static String urlPart2;
  /**
   * Defaults to 10000 until checkForUpdate copies the server's totalskins value here.
   */
  public static long totalSkins = 10000L;
  /**
   * The skin position shown by SkinsActivity, from 1 to totalSkins.
   */
  public static long skinPosition = 1;
  /**
   * Read by BaseActivity's decrypt methods as the Base64 AES key, stored without its padding.
   */
  public static String secretKey;
  public static String urlPart3;
  /**
   * Created by checkForUpdate; both Retrofit callbacks dismiss it if it is still showing.
   */
  Dialog progressDialog;
  private String baseUrl;
  private RelativeLayout mainLayout;
  private LinearLayout rateLayout;
  private TextView titleText;
  private FancyButton skinsButton;
  private FancyButton favouriteButton;
  private FancyButton instructionButton;
  private FancyButton editorButton;

  /**
   * Runs before any other code reads these fields, including BaseActivity's decrypt methods,
   * because reading a static field of this class triggers its initialization.
   */
  static
  {
    secretKey = "ppobWMAsF2ldH7q4FXW0PN";
    urlPart1 = "zsEeWZUL+";
    urlPart2 = "0yIrvP12bqMTijk94fKPUglGbFoP+";
    urlPart3 = "zR+I9pG6FAchCcDyjFHWIOYb6/TSIpdUK5lnUD3wTfMILVRA";
  }

  /**
   * The arguments come straight from intent extras. onlyMessage must not be null, because matches
   * is called on it directly.
   */
  public void showDownloadDialog(String packageName, String imageUrl, String message, String title, String onlyMessage)
  {
    final Dialog localDialog = new Dialog(this);
    // Window features must be requested before setContentView.
    localDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    localDialog.setContentView(R.layout.dialog_download_our_app);
    TextView messageView = (TextView)localDialog.findViewById(R.id.textmessage);
    TextView titleView = (TextView)localDialog.findViewById(R.id.title);
    Button notNowButton = (Button)localDialog.findViewById(R.id.notnow);
    Button playStoreButton = (Button)localDialog.findViewById(R.id.playstore);
    SquareImageView localSquareImageView = (SquareImageView)localDialog.findViewById(R.id.image);
    messageView.setText(message);
    titleView.setText(title);
    // Glide loads the image asynchronously, so the dialog is shown before the picture arrives.
    Glide.with(this).load(imageUrl).into(localSquareImageView);
    setAllTypefaceMinecraftia(localDialog.getWindow().getDecorView().findViewById(android.R.id.content));
    // matches needs the whole string to match the pattern, so only exactly "true" hides the store
    // button; "True" or "true " leave it visible.
    if (onlyMessage.matches("true"))
      playStoreButton.setVisibility(View.GONE);
    else
      playStoreButton.setVisibility(View.VISIBLE);
    playStoreButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramAnonymousView)
      {
        Uri localUri = Uri.parse("market://details?id=" + packageName);
        Intent marketIntent = new Intent("android.intent.action.VIEW", localUri);
        // With these flags the store page opens as its own document and leaves nothing on this
        // task's back stack.
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try
        {
          MainActivity.this.startActivity(marketIntent);
          return;
        }
        catch (ActivityNotFoundException localActivityNotFoundException)
        {
          // Reached when no installed app handles the market: URI; the same listing then opens as
          // a web page.
          Intent webIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
          MainActivity.this.startActivity(webIntent);
        }
      }
    });
    notNowButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramAnonymousView)
      {
        localDialog.dismiss();
      }
    });
    localDialog.show();
  }

  /**
   * Shows a progress dialog and sends an asynchronous request with the fixed app name and version
   * code "17". The callbacks run on the main thread, where they update prefs and the UI.
   */
  public void checkForUpdate()
  {
    this.progressDialog = new Dialog(this);
    this.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.progressDialog.setContentView(R.layout.dialog_progress);
    WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams();
    Window localWindow = this.progressDialog.getWindow();
    localLayoutParams.copyFrom(localWindow.getAttributes());
    // The dialog spans the screen width and sizes its height to its content.
    localLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
    localLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    localWindow.setAttributes(localLayoutParams);
    setAllTypefaceMinecraftia(this.progressDialog.getWindow().getDecorView().findViewById(android.R.id.content));
    this.progressDialog.show();
    // Retrofit rejects an invalid base URL with an exception, so baseUrl must already hold the
    // decrypted value from onCreate.
    new Retrofit.Builder().baseUrl(this.baseUrl).addConverterFactory(GsonConverterFactory.create()).build().create(Service.class).repoVerificationvcode("skinsforminecraft", 17 + "").enqueue(new Callback<VersionResult>()
    {
      @Override
      public void onFailure(Call<VersionResult> paramAnonymousCall, Throwable paramAnonymousThrowable)
      {
        // On a network failure, prefs and totalSkins keep their previous values and no banner is
        // loaded from this path.
        Log.i("onFailure", "" + paramAnonymousThrowable.getMessage());
        MainActivity.this.showSnackbar(MainActivity.this.mainLayout, MainActivity.this.getString(R.string.something_went_wrong));
        try
        {
          if ((MainActivity.this.progressDialog != null) && (MainActivity.this.progressDialog.isShowing()))
            MainActivity.this.progressDialog.dismiss();
        }
        catch (Exception localException1)
        {
        }
      }

      @Override
      public void onResponse(Call<VersionResult> paramAnonymousCall, Response<VersionResult> paramAnonymousResponse)
      {
        try
        {
          // Dismissing can throw if the activity's window is already gone, so the exception is
          // swallowed.
          if ((MainActivity.this.progressDialog != null) && (MainActivity.this.progressDialog.isShowing()))
            MainActivity.this.progressDialog.dismiss();
        }
        catch (Exception localException1)
        {
        }
        try
        {
          // Any exception below ends the update quietly. For example, body() is null on an HTTP
          // error response, and prefs are then left unchanged.
          long oldTotalSkins = MainActivity.this.prefs.getTotalSkins();
          Log.e("getAdscount", "" + paramAnonymousResponse.body().getSettings().getAdscount());
          Log.e("getTotalskins", "" + paramAnonymousResponse.body().getSettings().getTotalskins());
          Log.e("getUpdatecatch", "" + paramAnonymousResponse.body().getSettings().getUpdatecatch());
          // Both branches store the same three settings; only a true success flag also shows the
          // update dialog, which the user cannot cancel.
          if (paramAnonymousResponse.body().getSettings().getSuccess())
          {
            Log.e("onResponse Success", "" + paramAnonymousResponse.body().getSettings().getSuccess());
            MainActivity.this.prefs.setAdsCount(paramAnonymousResponse.body().getSettings().getAdscount());
            MainActivity.this.prefs.setTotalSkins(paramAnonymousResponse.body().getSettings().getTotalskins());
            MainActivity.this.prefs.setUpdateCatch(paramAnonymousResponse.body().getSettings().getUpdatecatch());
            MainActivity.this.showUpdateDialog(false);
          }
          else
          {
            MainActivity.this.prefs.setAdsCount(paramAnonymousResponse.body().getSettings().getAdscount());
            MainActivity.this.prefs.setTotalSkins(paramAnonymousResponse.body().getSettings().getTotalskins());
            MainActivity.this.prefs.setUpdateCatch(paramAnonymousResponse.body().getSettings().getUpdatecatch());
          }
          // lastCount moves only when the total grows. For example, old 10000 and new 10250 stores
          // 10000, while new 10000 or less leaves lastCount as it was.
          if (oldTotalSkins < MainActivity.this.prefs.getTotalSkins())
            MainActivity.this.prefs.setLastCount(oldTotalSkins);
          MainActivity.totalSkins = MainActivity.this.prefs.getTotalSkins();
          // Called only after setAdsCount, so the banner decision uses the fresh ad count from the
          // server.
          MainActivity.this.showBanner();
        }
        catch (Exception localException2)
        {
        }
      }
    });
  }

  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.activity_main);
    initialize();
    // Notification channels exist only from API 26.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
      getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(getString(R.string.default_notification_channel_id), getString(R.string.default_notification_channel_name), NotificationManager.IMPORTANCE_HIGH));
    // Must come before checkForUpdate at the end of onCreate; it returns "" if decryption fails.
    this.baseUrl = decryptBaseUrl();
    this.mainLayout = ((RelativeLayout)findViewById(R.id.mainr));
    this.rateLayout = ((LinearLayout)findViewById(R.id.rate));
    this.titleText = ((TextView)findViewById(R.id.textView));
    this.skinsButton = ((FancyButton)findViewById(R.id.txtSkin));
    this.favouriteButton = ((FancyButton)findViewById(R.id.txtFavourite));
    this.instructionButton = ((FancyButton)findViewById(R.id.txtInstruction));
    this.editorButton = ((FancyButton)findViewById(R.id.txtEditor));
    setAllTypefaceMinecraftia(getWindow().getDecorView().findViewById(android.R.id.content));
    Intent localIntent = getIntent();
    // The prompt is shown only when the launching intent carries "isDownload"; the other extras
    // fill the dialog's text, image and package name.
    if (localIntent.hasExtra("isDownload"))
      showDownloadDialog(localIntent.getStringExtra("pkg"), localIntent.getStringExtra("img"), localIntent.getStringExtra("textmessage"), localIntent.getStringExtra("title"), localIntent.getStringExtra("isonlymessage"));
    this.rateLayout.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramAnonymousView)
      {
        // Opens this app's own store listing, and uses the web page if no app handles market:
        // URIs.
        Uri localUri = Uri.parse("market://details?id=" + MainActivity.this.getApplicationContext().getPackageName());
        Intent localIntent = new Intent("android.intent.action.VIEW", localUri);
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try
        {
          MainActivity.this.startActivity(localIntent);
          return;
        }
        catch (ActivityNotFoundException localActivityNotFoundException)
        {
          MainActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + MainActivity.this.getApplicationContext().getPackageName())));
        }
      }
    });
    this.skinsButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramAnonymousView)
      {
        Intent localIntent = new Intent(MainActivity.this, SkinsActivity.class);
        MainActivity.this.startActivity(localIntent);
      }
    });
    this.favouriteButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramAnonymousView)
      {
        // Opens the favourites screen only when at least one favourite is saved; otherwise a
        // snackbar explains why nothing opened.
        if (MainActivity.this.prefs.loadFavourites().size() > 0)
        {
          Intent localIntent = new Intent(MainActivity.this, FavouriteSkinActivity.class);
          MainActivity.this.startActivity(localIntent);
          return;
        }
        MainActivity.this.showSnackbar(MainActivity.this.mainLayout, MainActivity.this.getString(R.string.do_not_have_favourite_skin));
      }
    });
    this.instructionButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramAnonymousView)
      {
        // Uses a full-screen, title-less theme; the close image is the way the layout offers to
        // dismiss it.
        final Dialog localDialog = new Dialog(MainActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        localDialog.setContentView(R.layout.dialog_instruction);
        MainActivity.this.setAllTypefaceMinecraftia(localDialog.getWindow().getDecorView().findViewById(android.R.id.content));
        localDialog.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View paramAnonymous2View)
          {
            localDialog.dismiss();
          }
        });
        localDialog.show();
      }
    });
    this.editorButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramAnonymousView)
      {
        // Opens a developer page in the store rather than a single app listing, with the same web
        // fallback as the other store buttons.
        Uri localUri = Uri.parse("market://dev?id=1234567890123456789");
        Intent marketIntent = new Intent("android.intent.action.VIEW", localUri);
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try
        {
          MainActivity.this.startActivity(marketIntent);
          return;
        }
        catch (ActivityNotFoundException localActivityNotFoundException)
        {
          Intent webIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
          MainActivity.this.startActivity(webIntent);
        }
      }
    });
    // The settings request is skipped without a WIFI or MOBILE connection, so the stored prefs
    // values stay as they were.
    if (isNetworkConnected())
      checkForUpdate();
  }

  @Override
  protected void onNewIntent(Intent paramIntent)
  {
    super.onNewIntent(paramIntent);
    // Handles the same download-prompt extras when an intent reaches an existing instance instead
    // of creating a new one.
    if (paramIntent.hasExtra("isDownload"))
      showDownloadDialog(paramIntent.getStringExtra("pkg"), paramIntent.getStringExtra("img"), paramIntent.getStringExtra("textmessage"), paramIntent.getStringExtra("title"), paramIntent.getStringExtra("isonlymessage"));
  }

  /**
   * paramBoolean sets whether back or an outside tap can close the dialog; checkForUpdate passes
   * false.
   */
  public void showUpdateDialog(boolean paramBoolean)
  {
    Dialog localDialog = new Dialog(this);
    localDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    localDialog.setContentView(R.layout.dialog_update_app);
    WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams();
    Window localWindow = localDialog.getWindow();
    localLayoutParams.copyFrom(localWindow.getAttributes());
    localLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
    localLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    localWindow.setAttributes(localLayoutParams);
    Button localButton = (Button)localDialog.findViewById(R.id.buttonUpdate);
    // Only the buttonUpdate click leads anywhere: it opens this app's store listing and does not
    // dismiss the dialog itself.
    localDialog.setCancelable(paramBoolean);
    setAllTypefaceMinecraftia(localDialog.getWindow().getDecorView().findViewById(android.R.id.content));
    localButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramAnonymousView)
      {
        Uri localUri = Uri.parse("market://details?id=" + MainActivity.this.getApplicationContext().getPackageName());
        Intent marketIntent = new Intent("android.intent.action.VIEW", localUri);
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try
        {
          MainActivity.this.startActivity(marketIntent);
          return;
        }
        catch (ActivityNotFoundException localActivityNotFoundException)
        {
          Intent webIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + MainActivity.this.getApplicationContext().getPackageName()));
          MainActivity.this.startActivity(webIntent);
        }
      }
    });
    localDialog.show();
  }
}
