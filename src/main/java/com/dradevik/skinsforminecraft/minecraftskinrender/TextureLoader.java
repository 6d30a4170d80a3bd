/*
 * Creates OpenGL textures from an in-memory bitmap, an app resource or an image file, each with
 * nearest filtering for minification and magnification so texel edges stay hard. Every method
 * issues GL calls, so it must run on a thread whose GL context is current. The static loadFailed
 * flag is cleared by the resource and file loaders and set by the file loader when it falls back,
 * so callers should read it right after loadFileTexture.
 */
package com.dradevik.skinsforminecraft.minecraftskinrender;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

public class TextureLoader {

  public static boolean loadFailed = false;
  
  /**
   * Uploads bmp through the GL10 interface into a newly generated name and returns that name. The
   * bitmap is not recycled here, so the caller keeps owning it.
   */
  public static int loadBitmapTexture(Bitmap bmp, GL10 gl) {
    
    int[] tmp_texture_ID = new int[1];
    gl.glGenTextures(1, tmp_texture_ID, 0);
    gl.glBindTexture(GL10.GL_TEXTURE_2D, tmp_texture_ID[0]);
    
    // Create Nearest Filtered Texture
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
    GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
    
    return tmp_texture_ID[0];
  }
  
  public static int loadResourceTexture(Context context, int resource) {
    TextureLoader.loadFailed = false;
    
    final int[] textureHandle = new int[1];
    GLES20.glGenTextures(1, textureHandle, 0);
    if (textureHandle[0] != 0) {
      final BitmapFactory.Options options = new BitmapFactory.Options();
      options.inScaled = false;   // No pre-scaling
      final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resource, options);
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);
      GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
      GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
      // texImage2D has already copied the pixels into GL, so the bitmap's memory can be released
      // at once.
      bitmap.recycle();
    }
    
    // A zero handle means glGenTextures produced no name; unlike loadFileTexture, this loader
    // throws instead of falling back.
    if (textureHandle[0] == 0)
    {
        throw new RuntimeException("Error loading texture.");
    }
    
    return textureHandle[0];
  }
  
  public static int loadFileTexture(String path, int fallBackTex) {
    TextureLoader.loadFailed = false;
    
    final int[] textureHandle = new int[1];
    GLES20.glGenTextures(1, textureHandle, 0);
    if (textureHandle[0] != 0) {
      final BitmapFactory.Options options = new BitmapFactory.Options();
      options.inScaled = false;   // No pre-scaling
      try {
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
      } catch (Exception e) {
        TextureLoader.loadFailed = true;
        GLES20.glDeleteTextures(1, textureHandle, 0);
        return fallBackTex;
      }
      
    }
    
    if (textureHandle[0] == 0)
    {
      TextureLoader.loadFailed = true;
      return fallBackTex;
    }
    
    return textureHandle[0];
  }
}
