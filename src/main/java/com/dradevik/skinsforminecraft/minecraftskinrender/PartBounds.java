/*
 * Holds one face's pixel rectangle on the skin texture; SkinPart builds six per box from its
 * texture origin and sizes, and callers read them through getters.
 */
package com.dradevik.skinsforminecraft.minecraftskinrender;

/** A rectangle on the skin texture, in pixels. */
public class PartBounds {
  private final int x, y, width, height;

  public PartBounds(int x, int y, int width, int height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  public int getX() { return x; }

  public int getY() { return y; }

  public int getWidth() { return width; }

  public int getHeight() { return height; }
}
