/*
 * Shows one skin full screen as an animated 3D character in front of a randomly chosen background
 * picture. The skin arrives as a string in the "full_skin_key" intent extra, BitmapCodec turns it
 * into a Bitmap, and that Bitmap goes to a SkinRenderer drawn by the SkinGLSurfaceView. The
 * "check_type_skin" boolean extra is passed to the renderer's constructor and defaults to false
 * when absent. The surface is set up as translucent and on top so the KenBurnsView background
 * shows around the model.
 */
package com.dradevik.skinsforminecraft.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.dradevik.skinsforminecraft.R;
import com.dradevik.skinsforminecraft.minecraftskinrender.SkinGLSurfaceView;
import com.dradevik.skinsforminecraft.minecraftskinrender.SkinRenderer;
import com.dradevik.skinsforminecraft.util.BitmapCodec;

import java.util.Random;

public class FullSkinActivity
  extends BaseActivity
{
  private Bitmap full;
  private SkinRenderer skinRenderer;
  private SkinGLSurfaceView skinView;

  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
    finish();
  }

  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.activity_full_skin);
    Intent localIntent = getIntent();
    // Called after setContentView so that the banner lookup in initialize() finds R.id.bannerView,
    // and before showBanner, which needs prefs.
    initialize();
    showBanner();
    this.skinView = ((SkinGLSurfaceView)findViewById(R.id.skins2));
    this.skinRenderer = new SkinRenderer(this, R.raw.nullchar, localIntent.getBooleanExtra("check_type_skin", false));
    // Asks for 8 bits each of red, green, blue and alpha, a 16-bit depth buffer and no stencil.
    // The alpha channel is what lets the translucent surface format below take effect.
    this.skinView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
    // Together with setZOrderOnTop this lets the background image show through around the model.
    this.skinView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
    this.skinView.setZOrderOnTop(true);
    this.skinView.initRenderer(this.skinRenderer, getResources().getDisplayMetrics().density);
    // Continuous rendering is needed because the character animates every frame.
    this.skinView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    this.skinRenderer.character.setAnimating(true);
    // Set on the renderer only after initRenderer and setRenderMode have run.
    this.full = BitmapCodec.decode(localIntent.getStringExtra("full_skin_key"));
    this.skinRenderer.setSkin(this.full);
    KenBurnsView localKenBurnsView = (KenBurnsView)findViewById(R.id.imageFull);
    // Pick a random background picture
    switch (new Random().nextInt(11))
    {
    default:
      localKenBurnsView.setImageResource(R.drawable.back_day);
      return;
    case 0:
      localKenBurnsView.setImageResource(R.drawable.back_day);
      return;
    case 1:
      localKenBurnsView.setImageResource(R.drawable.back_farm);
      return;
    case 2:
      localKenBurnsView.setImageResource(R.drawable.back_forest);
      return;
    case 3:
      localKenBurnsView.setImageResource(R.drawable.back_home);
      return;
    case 4:
      localKenBurnsView.setImageResource(R.drawable.back_lake);
      return;
    case 5:
      localKenBurnsView.setImageResource(R.drawable.back_lava);
      return;
    case 6:
      localKenBurnsView.setImageResource(R.drawable.back_mountain);
      return;
    case 7:
      localKenBurnsView.setImageResource(R.drawable.back_night);
      return;
    case 8:
      localKenBurnsView.setImageResource(R.drawable.back_river);
      return;
    case 9:
      localKenBurnsView.setImageResource(R.drawable.back_road);
      return;
    // nextInt(11) yields 0 to 10. Every other case returns early, but 10 has no statement and
    // leaves the switch, so it reaches the snow image set below.
    case 10:
    }
    localKenBurnsView.setImageResource(R.drawable.back_snow);
  }
}
