package com.dradevik.skinsforminecraft.minecraftskinrender;

/**
 * The boxes of a 64x64 skin. A box with texture origin (u, v) and size w x h x d lays its faces
 * out as: top and bottom in the first d rows, then right, front, left and back side by side.
 */
public enum SkinPart {
  HEAD(0, 0, 8, 8, 8),
  HAT(32, 0, 8, 8, 8),
  BODY(16, 16, 8, 12, 4),
  JACKET(16, 32, 8, 12, 4),
  RIGHT_ARM(40, 16, 4, 12, 4),
  LEFT_ARM(32, 48, 4, 12, 4),
  RIGHT_SLEEVE(40, 32, 4, 12, 4),
  LEFT_SLEEVE(48, 48, 4, 12, 4),
  RIGHT_LEG(0, 16, 4, 12, 4),
  LEFT_LEG(16, 48, 4, 12, 4),
  RIGHT_PANTS(0, 32, 4, 12, 4),
  LEFT_PANTS(0, 48, 4, 12, 4),
  /**
   * These share the texture origins of the wide arms and sleeves but are one pixel narrower, so
   * their left face and back start one column earlier.
   */
  SLIM_RIGHT_ARM(40, 16, 3, 12, 4),
  SLIM_LEFT_ARM(32, 48, 3, 12, 4),
  SLIM_RIGHT_SLEEVE(40, 32, 3, 12, 4),
  SLIM_LEFT_SLEEVE(48, 48, 3, 12, 4);

  public final PartBounds top, bottom, right, front, left, back;

  /**
   * HEAD (0, 0, 8, 8, 8) gives top (8, 0), bottom (16, 0), right (0, 8), front (8, 8), left (16,
   * 8) and back (24, 8).
   */
  SkinPart(int u, int v, int w, int h, int d) {
    top = new PartBounds(u + d, v, w, d);
    bottom = new PartBounds(u + d + w, v, w, d);
    right = new PartBounds(u, v + d, d, h);
    front = new PartBounds(u + d, v + d, w, h);
    left = new PartBounds(u + d + w, v + d, d, h);
    back = new PartBounds(u + 2 * d + w, v + d, w, h);
  }

  /** 0 front, 1 right, 2 back, 3 left, 4 top, 5 bottom. */
  public PartBounds getFace(int face) {
    switch (face) {
      case 0: return front;
      case 1: return right;
      case 2: return back;
      case 3: return left;
      case 4: return top;
      case 5: return bottom;
      // Any face outside 0 to 5 throws.
      default: throw new IllegalArgumentException("face " + face);
    }
  }
}
