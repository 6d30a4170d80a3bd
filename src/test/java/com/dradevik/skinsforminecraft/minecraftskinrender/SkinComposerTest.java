package com.dradevik.skinsforminecraft.minecraftskinrender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SkinComposerTest {

  /**
   * Each rect is {x, y, width, height, colour}. Unfilled pixels stay transparent, 0.
   */
  private static Bitmap skin(int[][] rects) {
    Bitmap skin = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
    for (int[] r : rects) {
      int[] pixels = new int[r[2] * r[3]];
      Arrays.fill(pixels, r[4]);
      skin.setPixels(pixels, 0, r[2], r[0], r[1], r[2], r[3]);
    }
    return skin;
  }

  @Test
  public void composesWideArmedSkin() {
    // x, y, width, height, colour: head front, body front, whole right arm box (its back holds
    // the classic-arm pixel (54, 22)), whole right leg box, right and left pants backs
    Bitmap skin = skin(new int[][] {{8, 8, 8, 8, Color.RED}, {20, 20, 8, 12, Color.GREEN},
        {40, 16, 16, 16, Color.BLUE}, {0, 16, 16, 16, Color.YELLOW},
        {12, 36, 4, 12, Color.CYAN}, {12, 52, 4, 12, Color.MAGENTA}});
    assertFalse(SkinComposer.isShortSkin(skin));
    assertTrue(SkinComposer.hasWideArms(skin));
    // An all-transparent skin counts as slim, since (54, 22) is clear.
    assertFalse(SkinComposer.hasWideArms(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)));

    Bitmap front = SkinComposer.buildCompositeFront(skin);
    Bitmap back = SkinComposer.buildCompositeBack(skin);
    // 16x24 layout scaled 9x, below the 72x72 head scaled to 81x81
    assertEquals(144, front.getWidth());
    assertEquals(81 + 216, front.getHeight());
    assertEquals(144, back.getWidth());
    assertEquals(81 + 216, back.getHeight());
    // Each part is sampled mid-part: x 72 is the centre of the 144 width, and y 81 + 54 is halfway
    // down the 108 px body.
    assertEquals(Color.GREEN, front.getPixel(72, 81 + 54));
    assertEquals(Color.RED, front.getPixel(72, 45));
    assertEquals(Color.BLUE, front.getPixel(18, 81 + 54));
    assertEquals(Color.YELLOW, front.getPixel(54, 81 + 162));
    // seen from behind, the left leg and its pants are on the viewer's left
    assertEquals(Color.MAGENTA, back.getPixel(45, 81 + 162));
    assertEquals(Color.CYAN, back.getPixel(90, 81 + 162));
    // Two 144-wide images plus a 20 px gap.
    assertEquals(144 + 144 + 20, SkinComposer.appendSideBySide(front, back).getWidth());
  }

  @Test
  public void composesSlimSkinWithTheRightLegOnTheViewersLeft() {
    // whole right leg box and whole left leg box; (54, 22) stays clear
    Bitmap skin = skin(new int[][] {{0, 16, 16, 16, Color.YELLOW}, {16, 48, 16, 16, Color.MAGENTA}});
    assertFalse(SkinComposer.hasWideArms(skin));
    Bitmap front = SkinComposer.buildCompositeFront(skin);
    // The slim layout puts the right leg at x 45, while the wide layout has it at x 54.
    assertEquals(Color.YELLOW, front.getPixel(45, 81 + 162));
    assertEquals(Color.MAGENTA, front.getPixel(90, 81 + 162));
  }

  @Test
  public void upgradesLegacySkin() {
    Bitmap legacy = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
    int[] arm = new int[4 * 12];
    Arrays.fill(arm, Color.BLUE);
    legacy.setPixels(arm, 0, 4, 44, 20, 4, 12);
    assertTrue(SkinComposer.isShortSkin(legacy));

    Bitmap upgraded = SkinComposer.upgradeTo64(legacy);
    assertEquals(64, upgraded.getWidth());
    assertEquals(64, upgraded.getHeight());
    // The upgrade keeps the top half and copies the right arm front into the left arm front at
    // (36, 52). Pixels never set stay 0.
    assertEquals(Color.BLUE, upgraded.getPixel(44, 20));
    assertEquals(Color.BLUE, upgraded.getPixel(36, 52));
    assertEquals(0, upgraded.getPixel(36, 20));
    // only the arm's front is set, so (54, 22) is clear and the slim layout is used
    assertFalse(SkinComposer.hasWideArms(legacy));
    // A 64x32 skin can be composed directly and gives the same height as a 64x64 one.
    assertEquals(81 + 216, SkinComposer.buildCompositeFront(legacy).getHeight());
  }
}
