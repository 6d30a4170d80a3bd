package com.dradevik.skinsforminecraft.minecraftskinrender;

/** The model's turn about the vertical axis, in degrees. */
public class ModelRotation {

  /** Degrees turned per frame while enabled. */
  public static final float STEP = 1F;

  private volatile boolean enabled;
  private volatile float angle;

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /** Turns the model by degrees, e.g. from a drag; call it on the GL thread. */
  public void addDegrees(float degrees) {
    // The remainder keeps the sign: -10 - 355 = -365 becomes -5, so the angle stays within ±360.
    angle = (angle + degrees) % 360;
  }

  /** Advances one frame and returns the angle to draw. */
  public float step() {
    if (enabled)
      addDegrees(STEP);
    return angle;
  }
}
