package com.dradevik.skinsforminecraft.minecraftskinrender;

import javax.microedition.khronos.opengles.GL10;

/**
 * The whole figure: base parts first, then the second-layer parts, which are slightly larger and
 * rely on the renderer's alpha test to let the base show through their transparent pixels.
 */
public class CharacterModel {

  /** Second-layer parts are this much larger than the base (the hat uses 9/8). */
  private static final float OVERLAY = 18F / 17F;

  final ModelPart[] parts;
  /**
   * Volatile because it may be set from a thread other than the one running draw.
   */
  private volatile boolean animating;

  /**
   * Slim arms are 3 pixels wide. The shoulder offset is half the body plus half the arm: 4 + 1.5 =
   * 5.5, or 4 + 2 = 6.
   */
  public CharacterModel(boolean slim) {
    int w = slim ? 3 : 4;
    float x = slim ? 5.5F : 6F;
    parts = new ModelPart[] {
        still(1F, 8, 8, 8, 12, 0, 0),
        still(1F, 8, 12, 4, 2, 16, 16),
        arm(1F, w, -x, -1, 40, 16),
        arm(1F, w, x, 1, 32, 48),
        new LegModel(),
        leg(1F, 16, 48),
        still(9F / 8F, 8, 8, 8, 12, 32, 0),
        still(OVERLAY, 8, 12, 4, 2, 16, 32),
        slim ? arm(OVERLAY, w, -x, -1, 40, 32) : new ArmOverlayModel(),
        arm(OVERLAY, w, x, 1, 48, 48),
        new PantsModel(),
        leg(OVERLAY, 0, 48)};
  }

  /** A part centred on x = 0 that never moves; (u, v) and the sizes are its texture box. */
  private static ModelPart still(float scale, int w, int h, int d, float y, int u, int v) {
    // y is the box centre. The head at y = 12 with height 8 spans 8 to 16, just above the body,
    // which spans -4 to 8.
    ModelPart part = new ModelPart(w * scale, h * scale, d * scale, 0, y, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, false, 1);
    part.setUvMap(ModelPart.boxUvMap(u, v, w, h, d));
    return part;
  }

  /** An arm or sleeve with the swing of ArmOverlayModel. */
  private static ModelPart arm(float scale, int w, float x, float direction, int u, int v) {
    ModelPart part = new ModelPart(w * scale, 12 * scale, 4 * scale, x, 2, 0,
        0.5F, 1, 0, 0, 10, -10, -1, 20, -20, true, direction);
    part.setUvMap(ModelPart.boxUvMap(u, v, w, 12, 4));
    return part;
  }

  /** The left leg or pants: LegModel mirrored, swinging in opposite phase. */
  private static ModelPart leg(float scale, int u, int v) {
    ModelPart part = new ModelPart(4 * scale, 12 * scale, 4 * scale, 2, -10, 0,
        -1.5F, 1, 0, 0, 30, -30, 1.5F, 30, -30, true, -1);
    part.setUvMap(ModelPart.boxUvMap(u, v, 4, 12, 4));
    return part;
  }

  public void setAnimating(boolean animating) {
    this.animating = animating;
  }

  /** Advances every part one frame when animating, then draws them with the bound texture. */
  public void draw(GL10 gl) {
    for (ModelPart part : parts) {
      // Stepping before drawing makes each frame show the angle just advanced; every part steps
      // once per frame.
      if (animating)
        part.step();
      part.draw(gl);
    }
  }
}
