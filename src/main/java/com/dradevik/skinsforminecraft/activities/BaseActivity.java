/*
 * Base activity for the app's screens: it holds the preferences, the application object and the ad
 * banner, and it supplies the shared helpers for decryption, connectivity checks, fonts, ads and
 * styled snackbars. A subclass must call setContentView, then initialize(), and only then any ad
 * method. initialize() looks up the banner in the subclass's layout, and showBanner and
 * showInterstitial read prefs, which stays null until initialize() runs. Each decrypt method uses
 * the AES key held in MainActivity's static fields to turn stored ciphertext into a UTF-8 string.
 * If a checked crypto or encoding exception is thrown, the method returns "" instead.
 */
package com.dradevik.skinsforminecraft.activities;

import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.adincube.sdk.AdinCube;
import com.adincube.sdk.BannerView;
import com.google.android.gms.ads.MobileAds;
import com.dradevik.skinsforminecraft.R;
import com.dradevik.skinsforminecraft.application.MyApplication;
import com.dradevik.skinsforminecraft.util.AppFlags;
import com.dradevik.skinsforminecraft.util.PreferenceStore;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class BaseActivity
  extends AppCompatActivity
{
  /**
   * Set by initialize() from R.id.bannerView in whichever layout the subclass has already set;
   * findViewById gives null if that layout lacks the view.
   */
  BannerView bannerView;
  MyApplication application;
  /**
   * Null until initialize() runs; the ad-count limit in showBanner and showInterstitial is read
   * from here.
   */
  PreferenceStore prefs;

  // Decrypts the base URL assembled from the parts stored in MainActivity
  public String decryptBaseUrl()
  {
    String result = "";
    try
    {
      // The stored key has its Base64 padding stripped, so "==" is added back before decoding. A
      // 22-character value plus "==" makes 24 characters, which decode to 16 bytes, an AES-128
      // key. Reading MainActivity's static field also runs that class's static initializer first,
      // so the parts are always assigned by now.
      SecretKeySpec localSecretKeySpec = new SecretKeySpec(Base64.decode(MainActivity.secretKey + "==", Base64.NO_WRAP), "AES");
      Cipher localCipher = Cipher.getInstance("AES");
      localCipher.init(Cipher.DECRYPT_MODE, localSecretKeySpec);
      // The three parts are joined and padded the same way: 9 + 29 + 48 characters plus "==" give
      // 88 Base64 characters, or 64 bytes of ciphertext (four 16-byte AES blocks). The Base64
      // encode-then-decode around doFinal returns the same bytes, so the result is the plaintext
      // read as UTF-8.
      result = new String(Base64.decode(Base64.encodeToString(localCipher.doFinal(Base64.decode(MainActivity.urlPart1 + MainActivity.urlPart2 + MainActivity.urlPart3 + "==", Base64.NO_WRAP)), Base64.NO_WRAP), Base64.NO_WRAP), "UTF-8");
    }
    catch (NoSuchAlgorithmException localNoSuchAlgorithmException)
    {
      localNoSuchAlgorithmException.printStackTrace();
    }
    catch (BadPaddingException localBadPaddingException)
    {
      localBadPaddingException.printStackTrace();
    }
    catch (IllegalBlockSizeException localIllegalBlockSizeException)
    {
      localIllegalBlockSizeException.printStackTrace();
    }
    catch (NoSuchPaddingException localNoSuchPaddingException)
    {
      localNoSuchPaddingException.printStackTrace();
    }
    catch (InvalidKeyException localInvalidKeyException)
    {
      localInvalidKeyException.printStackTrace();
    }
    catch (UnsupportedEncodingException localUnsupportedEncodingException)
    {
      localUnsupportedEncodingException.printStackTrace();
    }
    // Stays "" if one of the caught checked exceptions was thrown; unchecked ones, such as
    // malformed Base64, propagate to the caller.
    return result;
  }

  /**
   * Same steps as decryptBaseUrl with the same key, but the ciphertext is SkinsActivity's
   * firstKeyStart and firstKeyEnd joined, with a single "=" of padding added back.
   */
  public String decryptFirstKey()
  {
    String result = "";
    try
    {
      SecretKeySpec localSecretKeySpec = new SecretKeySpec(Base64.decode(MainActivity.secretKey + "==", Base64.NO_WRAP), "AES");
      Cipher localCipher = Cipher.getInstance("AES");
      localCipher.init(Cipher.DECRYPT_MODE, localSecretKeySpec);
      result = new String(Base64.decode(Base64.encodeToString(localCipher.doFinal(Base64.decode(SkinsActivity.firstKeyStart + SkinsActivity.firstKeyEnd + "=", Base64.NO_WRAP)), Base64.NO_WRAP), Base64.NO_WRAP), "UTF-8");
    }
    catch (NoSuchAlgorithmException localNoSuchAlgorithmException)
    {
      localNoSuchAlgorithmException.printStackTrace();
    }
    catch (BadPaddingException localBadPaddingException)
    {
      localBadPaddingException.printStackTrace();
    }
    catch (IllegalBlockSizeException localIllegalBlockSizeException)
    {
      localIllegalBlockSizeException.printStackTrace();
    }
    catch (NoSuchPaddingException localNoSuchPaddingException)
    {
      localNoSuchPaddingException.printStackTrace();
    }
    catch (InvalidKeyException localInvalidKeyException)
    {
      localInvalidKeyException.printStackTrace();
    }
    catch (UnsupportedEncodingException localUnsupportedEncodingException)
    {
      localUnsupportedEncodingException.printStackTrace();
    }
    return result;
  }

  /**
   * Same as decryptFirstKey, except that it uses SkinsActivity's secondKeyStart and secondKeyEnd.
   */
  public String decryptSecondKey()
  {
    String result = "";
    try
    {
      SecretKeySpec localSecretKeySpec = new SecretKeySpec(Base64.decode(MainActivity.secretKey + "==", Base64.NO_WRAP), "AES");
      Cipher localCipher = Cipher.getInstance("AES");
      localCipher.init(Cipher.DECRYPT_MODE, localSecretKeySpec);
      result = new String(Base64.decode(Base64.encodeToString(localCipher.doFinal(Base64.decode(SkinsActivity.secondKeyStart + SkinsActivity.secondKeyEnd + "=", Base64.NO_WRAP)), Base64.NO_WRAP), Base64.NO_WRAP), "UTF-8");
    }
    catch (NoSuchAlgorithmException localNoSuchAlgorithmException)
    {
      localNoSuchAlgorithmException.printStackTrace();
    }
    catch (BadPaddingException localBadPaddingException)
    {
      localBadPaddingException.printStackTrace();
    }
    catch (IllegalBlockSizeException localIllegalBlockSizeException)
    {
      localIllegalBlockSizeException.printStackTrace();
    }
    catch (NoSuchPaddingException localNoSuchPaddingException)
    {
      localNoSuchPaddingException.printStackTrace();
    }
    catch (InvalidKeyException localInvalidKeyException)
    {
      localInvalidKeyException.printStackTrace();
    }
    catch (UnsupportedEncodingException localUnsupportedEncodingException)
    {
      localUnsupportedEncodingException.printStackTrace();
    }
    return result;
  }

  // Base64-encodes the string twice
  public String encodeString(String paramString)
  {
    String result = "";
    try
    {
      // Base64.DEFAULT wraps lines and adds a trailing newline. For example, "ab" becomes
      // "YWI=\n", and the second pass turns that into "WVdJPQo=\n".
      byte[] arrayOfByte1 = Base64.encode(paramString.getBytes("CP1252"), Base64.DEFAULT);
      result = new String(arrayOfByte1, "CP1252");
      // Java charset names are case-insensitive, so "UTf-8" resolves to UTF-8.
      byte[] arrayOfByte2 = Base64.encode(result.getBytes("UTf-8"), Base64.DEFAULT);
      return new String(arrayOfByte2, "UTf-8");
    }
    catch (UnsupportedEncodingException localUnsupportedEncodingException)
    {
      // If the second stage fails, the first-stage text is returned; if the first stage fails, ""
      // is returned.
      localUnsupportedEncodingException.printStackTrace();
    }
    return result;
  }

  /**
   * Must run after setContentView so the banner lookup finds the view, and before any ad method,
   * since those read prefs.
   */
  public void initialize()
  {
    this.prefs = new PreferenceStore(this);
    this.application = ((MyApplication)getApplication());
    MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
    AdinCube.setAppKey("YOUR_ADINCUBE_APP_KEY");
    this.bannerView = ((BannerView)findViewById(R.id.bannerView));
    AdinCube.Interstitial.init(this);
  }

  public boolean isNetworkConnected()
  {
    // "connectivity" is the key that Context.CONNECTIVITY_SERVICE stands for.
    NetworkInfo[] arrayOfNetworkInfo = ((ConnectivityManager)getSystemService("connectivity")).getAllNetworkInfo();
    int i = arrayOfNetworkInfo.length;
    boolean haveMobile = false;
    boolean haveWifi = false;
    for (int j = 0; j < i; j++)
    {
      NetworkInfo localNetworkInfo = arrayOfNetworkInfo[j];
      // Only networks whose type name is WIFI or MOBILE, and which are both connected and
      // available, count. Other types never make the result true.
      if ((localNetworkInfo.getTypeName().equalsIgnoreCase("WIFI")) && (localNetworkInfo.isConnected()) && (localNetworkInfo.isAvailable()))
        haveWifi = true;
      if ((localNetworkInfo.getTypeName().equalsIgnoreCase("MOBILE")) && (localNetworkInfo.isConnected()) && (localNetworkInfo.isAvailable()))
        haveMobile = true;
    }
    Log.i("haveConnectedWifi", "" + haveWifi);
    Log.i("haveConnectedMobile", "" + haveMobile);
    return (haveWifi) || (haveMobile);
  }

  public void setAllTypefaceMinecraftia(View paramView)
  {
    // A ViewGroup with children is walked recursively, and only its leaves get a font. An empty
    // ViewGroup falls through to the type checks below, and neither of them matches it.
    if ((paramView instanceof ViewGroup))
    {
      ViewGroup localViewGroup = (ViewGroup)paramView;
      if (localViewGroup.getChildCount() != 0)
      {
        for (int i = 0; i < localViewGroup.getChildCount(); i++)
          setAllTypefaceMinecraftia(localViewGroup.getChildAt(i));
        return;
      }
    }
    // A new Typeface is created from the asset for each TextView reached, including subclasses of
    // TextView.
    if ((paramView instanceof TextView))
    {
      ((TextView)paramView).setTypeface(Typeface.createFromAsset(getAssets(), "minecraftia.ttf"));
      return;
    }
    if ((paramView instanceof Button))
    {
      ((Button)paramView).setTypeface(Typeface.createFromAsset(getAssets(), "minecraftia.ttf"));
    }
  }

  public void showBanner()
  {
    // adsCount comes from the server's settings (MainActivity stores it). For example, 799 loads
    // the banner, while 800 or more shows no banner.
    if ((AppFlags.enabled) && (this.prefs.getAdsCount() < 800L))
      AdinCube.Banner.load(this.bannerView);
  }

  public void showInterstitial()
  {
    // Same flag and count limit as showBanner, plus a live WIFI or MOBILE connection check before
    // the interstitial is shown.
    if ((AppFlags.enabled) && (this.prefs.getAdsCount() < 800L) && (isNetworkConnected()))
      AdinCube.Interstitial.show(this);
  }

  public void showSnackbar(View paramView, String paramString)
  {
    Snackbar localSnackbar = Snackbar.make(paramView, paramString, Snackbar.LENGTH_SHORT);
    View localView = localSnackbar.getView();
    // The background comes from R.color.darkGreen and the text colour from R.color.yellow. The
    // text view is found by the design library's R.id.snackbar_text, and it also gets the same
    // font as the rest of the app.
    localView.setBackgroundColor(getResources().getColor(R.color.darkGreen));
    TextView localTextView = (TextView)localView.findViewById(R.id.snackbar_text);
    setAllTypefaceMinecraftia(localTextView);
    localTextView.setTextColor(getResources().getColor(R.color.yellow));
    localSnackbar.show();
  }
}
