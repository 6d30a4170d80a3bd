package com.dradevik.skinsforminecraft.minecraftskinrender;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A textured box of the character. Sizes and positions are in skin pixels, with the origin in the
 * middle of the figure; the figure faces +z and its right side is -x. A swinging part rotates
 * about (axisX, axisY, axisZ) through the middle of its top face (hip or shoulder).
 */
public class ModelPart {

  /** Corner order of the two triangles of a quad: bottom-left, top-left, top-right, bottom-right. */
  private static final int[] CORNERS = {0, 1, 2, 0, 2, 3};

  private final float x, y, z, pivot;
  private final float speedA, maxA, minA, speedB, maxB, minB;
  private final float axisX, axisY, axisZ, direction;
  private final boolean swings;
  private final FloatBuffer vertices;
  private FloatBuffer texCoords;
  private float angle;
  private boolean phaseA = true;

  /**
   * The swing angle moves by speedA per frame until it passes maxA (moving up) or minA (moving
   * down), then by speedB until it passes maxB or minB, and so on. It is drawn multiplied by
   * direction (1 or -1), so left and right limbs can swing in opposite phase.
   */
  public ModelPart(float width, float height, float depth, float x, float y, float z,
      float speedA, float axisX, float axisY, float axisZ, float maxA, float minA,
      float speedB, float maxB, float minB, boolean swings, float direction) {
    this.x = x;
    this.y = y;
    this.z = z;
    // This is half the height, the distance from the box centre up to its top face, where a swing
    // turns.
    this.pivot = height / 2;
    this.speedA = speedA;
    this.axisX = axisX;
    this.axisY = axisY;
    this.axisZ = axisZ;
    this.maxA = maxA;
    this.minA = minA;
    this.speedB = speedB;
    this.maxB = maxB;
    this.minB = minB;
    this.swings = swings;
    this.direction = direction;

    float w = width / 2, h = height / 2, d = depth / 2;
    // Per quad, in uv map order: the corner the texture shows bottom-left, then the edges towards
    // its right and its top. Side faces are split at y = 0 into a lower and an upper quad. The
    // bottom is mirrored (texture left = +x) because the uv maps list its u values reversed.
    float[][] quads = {
        {-w, -h, d, 2 * w, 0, 0, 0, h, 0},      // front lower
        {-w, 0, d, 2 * w, 0, 0, 0, h, 0},       // front upper
        {-w, h, d, 2 * w, 0, 0, 0, 0, -2 * d},  // top, front edge at the texture's bottom
        {w, -h, -d, -2 * w, 0, 0, 0, 0, 2 * d}, // bottom
        {w, -h, d, 0, 0, -2 * d, 0, h, 0},      // left lower
        {w, 0, d, 0, 0, -2 * d, 0, h, 0},       // left upper
        {-w, -h, -d, 0, 0, 2 * d, 0, h, 0},     // right lower
        {-w, 0, -d, 0, 0, 2 * d, 0, h, 0},      // right upper
        {w, -h, -d, -2 * w, 0, 0, 0, h, 0},     // back lower
        {w, 0, -d, -2 * w, 0, 0, 0, h, 0}};     // back upper
    // Ten quads of two triangles give 10 × 6 corners × 3 = 180 floats, the 60 vertices that draw
    // asks for.
    float[] v = new float[quads.length * CORNERS.length * 3];
    int n = 0;
    for (float[] q : quads)
      for (int c : CORNERS)
        for (int i = 0; i < 3; i++)
          v[n++] = q[i] + (c >= 2 ? q[3 + i] : 0) + (c == 1 || c == 2 ? q[6 + i] : 0);
    vertices = buffer(v);
  }

  /** Eighty floats: ten quads of (u, v) pairs for their bottom-left, top-left, top-right, bottom-right corners. */
  public void setUvMap(float[] uv) {
    // Ten quads × six corners × two = 120 floats. A uv shorter than 80 throws.
    float[] t = new float[120];
    int n = 0;
    for (int q = 0; q < 10; q++)
      for (int c : CORNERS) {
        t[n++] = uv[q * 8 + c * 2];
        t[n++] = uv[q * 8 + c * 2 + 1];
      }
    texCoords = buffer(t);
  }

  /** The uv map of a box at texture pixel (u, v) of size w x h x d on a 64x64 skin. */
  public static float[] boxUvMap(int u, int v, int w, int h, int d) {
    // Side faces split at half the height, as the vertices do. For the head at (0, 0): top 8, mid
    // 12, end 16.
    int top = v + d, mid = top + h / 2, end = top + h;
    // left, top, right and bottom edge of each quad's texture rectangle
    int[] r = {
        u + d, mid, u + d + w, end,
        u + d, top, u + d + w, mid,
        u + d, v, u + d + w, top,
        u + d + 2 * w, v, u + d + w, top,
        u + d + w, mid, u + 2 * d + w, end,
        u + d + w, top, u + 2 * d + w, mid,
        u, mid, u + d, end,
        u, top, u + d, mid,
        u + 2 * d + w, mid, u + 2 * d + 2 * w, end,
        u + 2 * d + w, top, u + 2 * d + 2 * w, mid};
    float[] uv = new float[80];
    for (int q = 0; q < 10; q++) {
      // Pixels become fractions of the 64-pixel texture, e.g. 16 / 64 = 0.25.
      float left = r[q * 4] / 64F, upper = r[q * 4 + 1] / 64F;
      float right = r[q * 4 + 2] / 64F, lower = r[q * 4 + 3] / 64F;
      // lower is the larger v, nearer the image's bottom row, so bottom corners take it.
      float[] quad = {left, lower, left, upper, right, upper, right, lower};
      System.arraycopy(quad, 0, uv, q * 8, 8);
    }
    return uv;
  }

  private static FloatBuffer buffer(float[] values) {
    // The GL10 pointer calls read a direct buffer in native byte order.
    FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    b.put(values).position(0);
    return b;
  }

  /** Advances the swing by one frame. */
  public void step() {
    if (!swings)
      return;
    if (phaseA) {
      angle += speedA;
      // The limit checked follows the sign of the speed, so the angle may pass it by up to one
      // step. For an arm: +0.5 up to 10 in 20 frames, then -1 down to -20 in 30, then +0.5 up to
      // 10 in 60.
      if (speedA > 0 ? angle >= maxA : angle <= minA)
        phaseA = false;
    } else {
      angle += speedB;
      if (speedB > 0 ? angle >= maxB : angle <= minB)
        phaseA = true;
    }
  }

  public void draw(GL10 gl) {
    // Push and pop keep one part's offset and swing from carrying into the next.
    gl.glPushMatrix();
    if (swings) {
      // Move to the top face, rotate there, then move back down, so the box turns about its
      // shoulder or hip.
      gl.glTranslatef(x, y + pivot, z);
      gl.glRotatef(angle * direction, axisX, axisY, axisZ);
      gl.glTranslatef(0, -pivot, 0);
    } else {
      gl.glTranslatef(x, y, z);
    }
    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
    gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 60);
    gl.glPopMatrix();
  }
}
