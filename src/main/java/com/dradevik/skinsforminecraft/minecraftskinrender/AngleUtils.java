/*
 * Converts degrees to radians in float math, so 90 gives about 1.5708.
 */
package com.dradevik.skinsforminecraft.minecraftskinrender;

public class AngleUtils {
  
  public static float toRadians(float angdeg) {
    return angdeg * (float) Math.PI / 180.0F;
  }
}
