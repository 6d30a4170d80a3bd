package com.dradevik.skinsforminecraft.minecraftskinrender;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/** Draws the character with the current skin, turning it by rotation. */
public class SkinRenderer implements GLSurfaceView.Renderer {

  /** Camera distance; at a 45 degree field of view it fits the 32-unit figure with a margin. */
  private static final float DISTANCE = 55F;

  public final CharacterModel character;
  public final ModelRotation rotation = new ModelRotation();

  private final Context context;
  private final int defaultSkinResource;
  private final AtomicBoolean skinChanged = new AtomicBoolean();
  /**
   * Volatile because setSkin writes it on the caller's thread while the GL thread reads it.
   */
  private volatile Bitmap skin;
  private int texture;

  public SkinRenderer(Context context, int defaultSkinResource, boolean slim) {
    this.context = context;
    this.defaultSkinResource = defaultSkinResource;
    this.character = new CharacterModel(slim);
  }

  /**
   * Shows bitmap from the next frame on (null is ignored). It is uploaded on the GL thread and
   * kept to reload after the surface is recreated, so the caller must not recycle it.
   */
  public void setSkin(Bitmap bitmap) {
    if (bitmap == null)
      return;
    skin = bitmap;
    // The flag is set after the bitmap is stored, so a frame that sees the flag also sees the new
    // bitmap.
    skinChanged.set(true);
  }

  /** The GL name of the skin texture in use. */
  public int getTexture() {
    return texture;
  }

  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    gl.glClearColor(0, 0, 0, 0);
    gl.glEnable(GL10.GL_DEPTH_TEST);
    gl.glEnable(GL10.GL_TEXTURE_2D);
    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
    gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    gl.glEnable(GL10.GL_ALPHA_TEST);
    // Pixels with alpha 0.1 or less are dropped before the depth test, so a transparent overlay
    // pixel neither shows nor hides the part beneath it.
    gl.glAlphaFunc(GL10.GL_GREATER, 0.1F);
    // A new surface has no textures: load the last skin set, else the default one.
    skinChanged.set(false);
    Bitmap bitmap = skin;
    if (bitmap == null) {
      BitmapFactory.Options options = new BitmapFactory.Options();
      // Decode at the file's own pixel size, not scaled for screen density.
      options.inScaled = false;
      bitmap = BitmapFactory.decodeResource(context.getResources(), defaultSkinResource, options);
    }
    texture = TextureLoader.loadBitmapTexture(bitmap, gl);
  }

  @Override
  public void onSurfaceChanged(GL10 gl, int width, int height) {
    gl.glViewport(0, 0, width, height);
    gl.glMatrixMode(GL10.GL_PROJECTION);
    gl.glLoadIdentity();
    // max keeps a zero height from making the aspect infinite.
    GLU.gluPerspective(gl, 45F, width / (float) Math.max(height, 1), 1F, 200F);
    gl.glMatrixMode(GL10.GL_MODELVIEW);
    gl.glLoadIdentity();
  }

  @Override
  public void onDrawFrame(GL10 gl) {
    if (skinChanged.getAndSet(false)) {
      // Free the old texture so each skin change does not leave one behind.
      gl.glDeleteTextures(1, new int[] {texture}, 0);
      texture = TextureLoader.loadBitmapTexture(skin, gl);
    }
    gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
    gl.glMatrixMode(GL10.GL_MODELVIEW);
    gl.glLoadIdentity();
    gl.glTranslatef(0, 0, -DISTANCE);
    gl.glRotatef(rotation.step(), 0, 1, 0);
    gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
    character.draw(gl);
  }
}
