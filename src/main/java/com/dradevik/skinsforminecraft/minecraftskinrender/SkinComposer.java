/*
 * Turns a skin texture into preview images by cropping rectangles that SkinPart reports, repacking
 * them pixel by pixel onto small sheets, enlarging those nine times and stacking a head layer on
 * top. Each build*Layout method first widens a texture under 50 rows to 64x64 through isShortSkin
 * and upgradeTo64, then crops from that copy. buildCompositeFront and buildCompositeBack pick a
 * layout builder through hasWideArms, pair it with buildHeadLayer or buildHeadBackLayer and join
 * the two in stackCenteredOver; appendSideBySide can then put two results next to each other.
 * Layers are copied with getPixel and setPixel, base pieces in full and overlay pieces only where
 * the pixel int is non-zero, so an overlay must be written after its base. The class has no
 * fields, so calls do not depend on each other.
 */
package com.dradevik.skinsforminecraft.minecraftskinrender;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class SkinComposer {
    /**
     * Crops the rectangle of SkinPart.HEAD face index 0 and scales it to 128x128 with filtering
     * off, so each source pixel becomes a hard-edged block; an 8x8 rectangle, for instance, would
     * become 16x16 blocks.
     */
    public static Bitmap scaledHead(Bitmap bitmap) {
        PartBounds b = SkinPart.HEAD.getFace(0);
        return Bitmap.createScaledBitmap(Bitmap.createBitmap(bitmap, b.getX(), b.getY(), b.getWidth(), b.getHeight()), 128, 128, false);
    }

    /**
     * Returns the rectangle of SkinPart.HEAD face index 2 at its source size; buildHeadBackLayer
     * does the scaling.
     */
    public static Bitmap headBack(Bitmap bitmap) {
        PartBounds b = SkinPart.HEAD.getFace(2);
        return Bitmap.createBitmap(bitmap, b.getX(), b.getY(), b.getWidth(), b.getHeight());
    }

    /**
     * Returns the rectangle of SkinPart.HAT face index 0 unscaled; buildHeadLayer stretches it to
     * 72x72.
     */
    public static Bitmap hat(Bitmap bitmap) {
        PartBounds b = SkinPart.HAT.getFace(0);
        return Bitmap.createBitmap(bitmap, b.getX(), b.getY(), b.getWidth(), b.getHeight());
    }

    /**
     * Same crop as hat but for face index 2, used by buildHeadBackLayer.
     */
    public static Bitmap hatBack(Bitmap bitmap) {
        PartBounds b = SkinPart.HAT.getFace(2);
        return Bitmap.createBitmap(bitmap, b.getX(), b.getY(), b.getWidth(), b.getHeight());
    }

    /**
     * A 64x32 texture gives true and a 64x64 one gives false; the layout builders use the answer
     * to decide whether to call upgradeTo64.
     */
    public static boolean isShortSkin(Bitmap bitmap) {
        return bitmap.getHeight() < 50;
    }

    // Copies a short skin onto a 64x64 canvas and fills the extra limb slots from the existing limbs.
    public static Bitmap upgradeTo64(Bitmap bitmap) {
        // The input must be no wider and no taller than 64 or setPixel throws; a 64x32 input fills
        // rows 0 to 31 of the new canvas.
        Bitmap result = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < bitmap.getWidth(); x++)
            for (int y = 0; y < bitmap.getHeight(); y++)
                result.setPixel(x, y, bitmap.getPixel(x, y));

        // Both 16x16 blocks are cut from the input, not from result, with the corner taken from
        // the x of the part's right face and the y of its top face; the input must reach 16 pixels
        // past that corner in each direction or createBitmap throws.
        Bitmap leftArmSkin = Bitmap.createBitmap(bitmap, SkinPart.RIGHT_ARM.right.getX(), SkinPart.RIGHT_ARM.top.getY(), 16, 16);

        Bitmap leftLegSkin = Bitmap.createBitmap(bitmap, SkinPart.RIGHT_LEG.right.getX(), SkinPart.RIGHT_LEG.top.getY(), 16, 16);

        // Only non-zero pixels are written, so a zero pixel in the block leaves whatever the first
        // copy put at that spot; the block's corner lands at the LEFT_ARM right-face x and
        // top-face y, the same corner rule as the crop.
        for (int x = 0; x < leftArmSkin.getWidth(); x++)
            for (int y = 0; y < leftArmSkin.getHeight(); y++)
                if (leftArmSkin.getPixel(x,y) != 0)
                    result.setPixel(SkinPart.LEFT_ARM.right.getX() + x, SkinPart.LEFT_ARM.top.getY() + y, leftArmSkin.getPixel(x,y));

        // Same copy for the leg block, anchored at the LEFT_LEG corner.
        for (int x = 0; x < leftLegSkin.getWidth(); x++)
            for (int y = 0; y < leftLegSkin.getHeight(); y++)
                if (leftLegSkin.getPixel(x,y) != 0)
                    result.setPixel(SkinPart.LEFT_LEG.right.getX() + x, SkinPart.LEFT_LEG.top.getY() + y, leftLegSkin.getPixel(x,y));

        return result;
    }

    /**
     * Builds the front body sheet used when hasWideArms is false: five base pieces are pasted in
     * full, then five overlay pieces are laid over them, with every column shifted right by one.
     */
    public static Bitmap buildSlimFrontLayout(Bitmap originalSkin) {
        Bitmap bitmap64;
        // Crops below are taken from the 64x64 copy when the texture is short, so rectangles
        // anywhere in a 64x64 texture stay inside the bitmap.
        if (isShortSkin(originalSkin))
            bitmap64 = upgradeTo64(originalSkin);
        else
            bitmap64 = originalSkin;

        // Whatever the variable names say, torsoFront and torsoBack hold the SLIM_RIGHT_ARM and
        // SLIM_LEFT_ARM front faces and torsoRight holds the BODY front; the placement math below
        // refers to these variables.
        Bitmap torsoFront = Bitmap.createBitmap(bitmap64, SkinPart.SLIM_RIGHT_ARM.front.getX(), SkinPart.SLIM_RIGHT_ARM.front.getY(), SkinPart.SLIM_RIGHT_ARM.front.getWidth(), SkinPart.SLIM_RIGHT_ARM.front.getHeight());
        Bitmap torsoBack = Bitmap.createBitmap(bitmap64, SkinPart.SLIM_LEFT_ARM.front.getX(), SkinPart.SLIM_LEFT_ARM.front.getY(), SkinPart.SLIM_LEFT_ARM.front.getWidth(), SkinPart.SLIM_LEFT_ARM.front.getHeight());
        Bitmap torsoRight = Bitmap.createBitmap(bitmap64, SkinPart.BODY.front.getX(), SkinPart.BODY.front.getY(), SkinPart.BODY.front.getWidth(), SkinPart.BODY.front.getHeight());

        Bitmap rightLegFront = Bitmap.createBitmap(bitmap64, SkinPart.RIGHT_LEG.front.getX(), SkinPart.RIGHT_LEG.front.getY(), SkinPart.RIGHT_LEG.front.getWidth(), SkinPart.RIGHT_LEG.front.getHeight());
        Bitmap leftLegFront = Bitmap.createBitmap(bitmap64, SkinPart.LEFT_LEG.front.getX(), SkinPart.LEFT_LEG.front.getY(), SkinPart.LEFT_LEG.front.getWidth(), SkinPart.LEFT_LEG.front.getHeight());

        // leftArmLeft, leftArmRight and leftArmFront hold the SLIM_RIGHT_SLEEVE, SLIM_LEFT_SLEEVE
        // and JACKET fronts; these are the upper overlay pieces.
        Bitmap leftArmLeft = Bitmap.createBitmap(bitmap64, SkinPart.SLIM_RIGHT_SLEEVE.front.getX(), SkinPart.SLIM_RIGHT_SLEEVE.front.getY(), SkinPart.SLIM_RIGHT_SLEEVE.front.getWidth(), SkinPart.SLIM_RIGHT_SLEEVE.front.getHeight());
        Bitmap leftArmRight = Bitmap.createBitmap(bitmap64, SkinPart.SLIM_LEFT_SLEEVE.front.getX(), SkinPart.SLIM_LEFT_SLEEVE.front.getY(), SkinPart.SLIM_LEFT_SLEEVE.front.getWidth(), SkinPart.SLIM_LEFT_SLEEVE.front.getHeight());
        Bitmap leftArmFront = Bitmap.createBitmap(bitmap64, SkinPart.JACKET.front.getX(), SkinPart.JACKET.front.getY(), SkinPart.JACKET.front.getWidth(), SkinPart.JACKET.front.getHeight());

        // The two leftLeg crops hold the RIGHT_PANTS and LEFT_PANTS fronts and are the lower
        // overlays.
        Bitmap leftLegLeft = Bitmap.createBitmap(bitmap64, SkinPart.RIGHT_PANTS.front.getX(), SkinPart.RIGHT_PANTS.front.getY(), SkinPart.RIGHT_PANTS.front.getWidth(), SkinPart.RIGHT_PANTS.front.getHeight());
        Bitmap leftLegRight = Bitmap.createBitmap(bitmap64, SkinPart.LEFT_PANTS.front.getX(), SkinPart.LEFT_PANTS.front.getY(), SkinPart.LEFT_PANTS.front.getWidth(), SkinPart.LEFT_PANTS.front.getHeight());


        // Width is both leg widths plus the body width and height is the arm height plus the leg
        // height; with the one-column shift, the rightmost piece must still end inside this width
        // or setPixel throws.
        Bitmap skinLayout = Bitmap.createBitmap(rightLegFront.getWidth() + leftLegFront.getWidth() + torsoRight.getWidth(), torsoFront.getHeight() + rightLegFront.getHeight(), Bitmap.Config.ARGB_8888);
        // Base pieces are copied including zero pixels, so each overwrites whatever an earlier
        // base piece left in shared columns.
        for (int x = 0; x < torsoFront.getWidth(); x++)
            for (int y = 0; y < torsoFront.getHeight(); y++)
                skinLayout.setPixel(x + 1, y, torsoFront.getPixel(x, y));
        for (int x = 0; x < torsoRight.getWidth(); x++)
            for (int y = 0; y < torsoRight.getHeight(); y++)
                skinLayout.setPixel(x + torsoFront.getWidth() + 1, y, torsoRight.getPixel(x, y));
        // This piece starts at torsoBack width plus body width plus one; if both arm crops were 3
        // wide and the body 8 wide, the three top pieces would start at columns 1, 4 and 12.
        for (int x = 0; x < torsoBack.getWidth(); x++)
            for (int y = 0; y < torsoBack.getHeight(); y++)
                skinLayout.setPixel(x + torsoBack.getWidth() + torsoRight.getWidth() + 1, y, torsoBack.getPixel(x, y));

        // Legs sit one body height down, starting after the first arm piece plus one; with a
        // 3-wide arm and 4-wide legs they would start at columns 4 and 8.
        for (int x = 0; x < rightLegFront.getWidth(); x++)
            for (int y = 0; y < rightLegFront.getHeight(); y++)
                skinLayout.setPixel(x + torsoFront.getWidth() + 1, y + torsoRight.getHeight(), rightLegFront.getPixel(x, y));
        for (int x = 0; x < leftLegFront.getWidth(); x++)
            for (int y = 0; y < leftLegFront.getHeight(); y++)
                skinLayout.setPixel(x + torsoFront.getWidth() + rightLegFront.getWidth() + 1, y + torsoRight.getHeight(), leftLegFront.getPixel(x, y));

        // Overlays follow all base pieces and skip zero pixels, so transparent-black areas show
        // the base underneath. The SLIM_RIGHT_SLEEVE piece aligns with the first arm column, the
        // jacket starts one past its width, and the SLIM_LEFT_SLEEVE starts at the first arm width
        // plus the jacket width plus one.
        for (int x = 0; x < leftArmLeft.getWidth(); x++)
            for (int y = 0; y < leftArmLeft.getHeight(); y++)
                if (leftArmLeft.getPixel(x, y) != 0)
                    skinLayout.setPixel(x + 1, y, leftArmLeft.getPixel(x, y));
        for (int x = 0; x < leftArmFront.getWidth(); x++)
            for (int y = 0; y < leftArmFront.getHeight(); y++)
                if (leftArmFront.getPixel(x, y) != 0)
                    skinLayout.setPixel(x + leftArmLeft.getWidth() + 1, y, leftArmFront.getPixel(x, y));
        for (int x = 0; x < leftArmRight.getWidth(); x++)
            for (int y = 0; y < leftArmRight.getHeight(); y++)
                if (leftArmRight.getPixel(x, y) != 0)
                    skinLayout.setPixel(x + torsoFront.getWidth() + leftArmFront.getWidth() + 1, y, leftArmRight.getPixel(x, y));

        // Pants overlays use the same columns and row offset as the two legs, so each covers its
        // leg.
        for (int x = 0; x < leftLegLeft.getWidth(); x++)
            for (int y = 0; y < leftLegLeft.getHeight(); y++)
                if (leftLegLeft.getPixel(x, y) != 0)
                    skinLayout.setPixel(x + torsoFront.getWidth() + 1, y + torsoRight.getHeight(), leftLegLeft.getPixel(x, y));
        for (int x = 0; x < leftLegRight.getWidth(); x++)
            for (int y = 0; y < leftLegRight.getHeight(); y++)
                if (leftLegRight.getPixel(x, y) != 0)
                    skinLayout.setPixel(x + torsoFront.getWidth() + rightLegFront.getWidth() + 1, y + torsoRight.getHeight(), leftLegRight.getPixel(x, y));

        // setPixel copied every value into skinLayout, so all ten crops are freed here; skinLayout
        // is returned and belongs to the caller.
        torsoFront.recycle();
        torsoBack.recycle();
        torsoRight.recycle();

        rightLegFront.recycle();
        leftLegFront.recycle();

        leftArmLeft.recycle();
        leftArmRight.recycle();
        leftArmFront.recycle();

        leftLegLeft.recycle();
        leftLegRight.recycle();

        return skinLayout;
    }

    /**
     * Front sheet used when hasWideArms is true, built from the ARM, BODY, LEG, SLEEVE, JACKET and
     * PANTS front faces. The RIGHT_ARM crop (in torsoBack) is drawn in the leftmost slot and the
     * LEFT_ARM crop (in torsoFront) in the rightmost, and the legs are swapped the same way.
     */
    public static Bitmap buildFrontLayout(Bitmap originalSkin) {
        Bitmap bitmap64;
        if (isShortSkin(originalSkin))
            bitmap64 = upgradeTo64(originalSkin);
        else
            bitmap64 = originalSkin;

        Bitmap torsoFront = Bitmap.createBitmap(bitmap64, SkinPart.LEFT_ARM.front.getX(), SkinPart.LEFT_ARM.front.getY(), SkinPart.LEFT_ARM.front.getWidth(), SkinPart.LEFT_ARM.front.getHeight());
        Bitmap torsoBack = Bitmap.createBitmap(bitmap64, SkinPart.RIGHT_ARM.front.getX(), SkinPart.RIGHT_ARM.front.getY(), SkinPart.RIGHT_ARM.front.getWidth(), SkinPart.RIGHT_ARM.front.getHeight());
        Bitmap torsoRight = Bitmap.createBitmap(bitmap64, SkinPart.BODY.front.getX(), SkinPart.BODY.front.getY(), SkinPart.BODY.front.getWidth(), SkinPart.BODY.front.getHeight());

        Bitmap rightLegBack = Bitmap.createBitmap(bitmap64, SkinPart.LEFT_LEG.front.getX(), SkinPart.LEFT_LEG.front.getY(), SkinPart.LEFT_LEG.front.getWidth(), SkinPart.LEFT_LEG.front.getHeight());
        Bitmap leftLegBack = Bitmap.createBitmap(bitmap64, SkinPart.RIGHT_LEG.front.getX(), SkinPart.RIGHT_LEG.front.getY(), SkinPart.RIGHT_LEG.front.getWidth(), SkinPart.RIGHT_LEG.front.getHeight());

        Bitmap leftArmLeft = Bitmap.createBitmap(bitmap64, SkinPart.LEFT_SLEEVE.front.getX(), SkinPart.LEFT_SLEEVE.front.getY(), SkinPart.LEFT_SLEEVE.front.getWidth(), SkinPart.LEFT_SLEEVE.front.getHeight());
        Bitmap leftArmRight = Bitmap.createBitmap(bitmap64, SkinPart.RIGHT_SLEEVE.front.getX(), SkinPart.RIGHT_SLEEVE.front.getY(), SkinPart.RIGHT_SLEEVE.front.getWidth(), SkinPart.RIGHT_SLEEVE.front.getHeight());
        Bitmap leftArmBack = Bitmap.createBitmap(bitmap64, SkinPart.JACKET.front.getX(), SkinPart.JACKET.front.getY(), SkinPart.JACKET.front.getWidth(), SkinPart.JACKET.front.getHeight());

        Bitmap leftLegLeft = Bitmap.createBitmap(bitmap64, SkinPart.RIGHT_PANTS.front.getX(), SkinPart.RIGHT_PANTS.front.getY(), SkinPart.RIGHT_PANTS.front.getWidth(), SkinPart.RIGHT_PANTS.front.getHeight());
        Bitmap leftLegRight = Bitmap.createBitmap(bitmap64, SkinPart.LEFT_PANTS.front.getX(), SkinPart.LEFT_PANTS.front.getY(), SkinPart.LEFT_PANTS.front.getWidth(), SkinPart.LEFT_PANTS.front.getHeight());


        // This layout has no +1 column shift, unlike the slim front layout.
        Bitmap skinLayout = Bitmap.createBitmap(torsoFront.getWidth() + torsoBack.getWidth() + torsoRight.getWidth(), torsoFront.getHeight() + rightLegBack.getHeight(), Bitmap.Config.ARGB_8888);
        // Bounds come from torsoFront while pixels are read from torsoBack, and the third loop
        // does the reverse, so the two arm crops must share a size or getPixel throws.
        for (int x = 0; x < torsoFront.getWidth(); x++)
            for (int y = 0; y < torsoFront.getHeight(); y++)
                skinLayout.setPixel(x, y, torsoBack.getPixel(x, y));
        for (int x = 0; x < torsoRight.getWidth(); x++)
            for (int y = 0; y < torsoRight.getHeight(); y++)
                skinLayout.setPixel(x + torsoFront.getWidth(), y, torsoRight.getPixel(x, y));
        for (int x = 0; x < torsoBack.getWidth(); x++)
            for (int y = 0; y < torsoBack.getHeight(); y++)
                skinLayout.setPixel(x + torsoFront.getWidth() + torsoRight.getWidth(), y, torsoFront.getPixel(x, y));

        // The left leg slot shows the RIGHT_LEG crop and the right slot the LEFT_LEG crop, again
        // read with each other's bounds; both start one arm width in and one body height down.
        for (int x = 0; x < rightLegBack.getWidth(); x++)
            for (int y = 0; y < rightLegBack.getHeight(); y++)
                skinLayout.setPixel(x + torsoFront.getWidth(), y + torsoRight.getHeight(), leftLegBack.getPixel(x, y));
        for (int x = 0; x < leftLegBack.getWidth(); x++)
            for (int y = 0; y < leftLegBack.getHeight(); y++)
                skinLayout.setPixel(x + torsoFront.getWidth() + rightLegBack.getWidth(), y + torsoRight.getHeight(), rightLegBack.getPixel(x, y));

        // Overlays follow the same swap: the RIGHT_SLEEVE crop at column 0, the jacket at the
        // LEFT_SLEEVE width, and the LEFT_SLEEVE crop at arm width plus body width, each skipping
        // zero pixels.
        for (int x = 0; x < leftArmRight.getWidth(); x++)
            for (int y = 0; y < leftArmRight.getHeight(); y++)
                if (leftArmRight.getPixel(x, y) != 0)
                    skinLayout.setPixel(x, y, leftArmRight.getPixel(x, y));
        for (int x = 0; x < leftArmBack.getWidth(); x++)
            for (int y = 0; y < leftArmBack.getHeight(); y++)
                if (leftArmBack.getPixel(x, y) != 0)
                    skinLayout.setPixel(x + leftArmLeft.getWidth(), y, leftArmBack.getPixel(x, y));
        for (int x = 0; x < leftArmLeft.getWidth(); x++)
            for (int y = 0; y < leftArmLeft.getHeight(); y++)
                if (leftArmLeft.getPixel(x, y) != 0)
                    skinLayout.setPixel(x + torsoFront.getWidth() + torsoRight.getWidth(), y, leftArmLeft.getPixel(x, y));

        // RIGHT_PANTS covers the left leg slot and LEFT_PANTS the right one, at the same offsets
        // as the leg copies.
        for (int x = 0; x < leftLegLeft.getWidth(); x++)
            for (int y = 0; y < leftLegLeft.getHeight(); y++)
                if (leftLegLeft.getPixel(x, y) != 0)
                    skinLayout.setPixel(x + torsoFront.getWidth(), y + torsoRight.getHeight(), leftLegLeft.getPixel(x, y));
        for (int x = 0; x < leftLegRight.getWidth(); x++)
            for (int y = 0; y < leftLegRight.getHeight(); y++)
                if (leftLegRight.getPixel(x, y) != 0)
                    skinLayout.setPixel(x + torsoFront.getWidth() + rightLegBack.getWidth(), y + torsoRight.getHeight(), leftLegRight.getPixel(x, y));

        // All ten crops are freed once copied; only skinLayout is returned.
        torsoFront.recycle();
        torsoBack.recycle();
        torsoRight.recycle();

        rightLegBack.recycle();
        leftLegBack.recycle();

        leftArmLeft.recycle();
        leftArmRight.recycle();
        leftArmBack.recycle();

        leftLegLeft.recycle();
        leftLegRight.recycle();

        return skinLayout;
    }

    /**
     * Back-face sheet for wide-armed skins, built like buildFrontLayout but from each part's back
     * rectangle. Here the LEFT_ARM and LEFT_SLEEVE crops sit in the leftmost slot and the RIGHT
     * ones in the rightmost, the reverse of the front sheet.
     */
    public static Bitmap buildBackLayout(Bitmap originalSkin) {
        Bitmap bitmap64;
        if (isShortSkin(originalSkin))
            bitmap64 = upgradeTo64(originalSkin);
        else
            bitmap64 = originalSkin;

        Bitmap torsoFront = Bitmap.createBitmap(bitmap64, SkinPart.LEFT_ARM.back.getX(), SkinPart.LEFT_ARM.back.getY(), SkinPart.LEFT_ARM.back.getWidth(), SkinPart.LEFT_ARM.back.getHeight());
        Bitmap torsoBack = Bitmap.createBitmap(bitmap64, SkinPart.RIGHT_ARM.back.getX(), SkinPart.RIGHT_ARM.back.getY(), SkinPart.RIGHT_ARM.back.getWidth(), SkinPart.RIGHT_ARM.back.getHeight());
        Bitmap torsoRight = Bitmap.createBitmap(bitmap64, SkinPart.BODY.back.getX(), SkinPart.BODY.back.getY(), SkinPart.BODY.back.getWidth(), SkinPart.BODY.back.getHeight());

        // rightLegBack holds LEFT_LEG and leftLegBack holds RIGHT_LEG.
        Bitmap rightLegBack = Bitmap.createBitmap(bitmap64, SkinPart.LEFT_LEG.back.getX(), SkinPart.LEFT_LEG.back.getY(), SkinPart.LEFT_LEG.back.getWidth(), SkinPart.LEFT_LEG.back.getHeight());
        Bitmap leftLegBack = Bitmap.createBitmap(bitmap64, SkinPart.RIGHT_LEG.back.getX(), SkinPart.RIGHT_LEG.back.getY(), SkinPart.RIGHT_LEG.back.getWidth(), SkinPart.RIGHT_LEG.back.getHeight());

        Bitmap leftArmLeft = Bitmap.createBitmap(bitmap64, SkinPart.LEFT_SLEEVE.back.getX(), SkinPart.LEFT_SLEEVE.back.getY(), SkinPart.LEFT_SLEEVE.back.getWidth(), SkinPart.LEFT_SLEEVE.back.getHeight());
        Bitmap leftArmRight = Bitmap.createBitmap(bitmap64, SkinPart.RIGHT_SLEEVE.back.getX(), SkinPart.RIGHT_SLEEVE.back.getY(), SkinPart.RIGHT_SLEEVE.back.getWidth(), SkinPart.RIGHT_SLEEVE.back.getHeight());
        Bitmap leftArmBack = Bitmap.createBitmap(bitmap64, SkinPart.JACKET.back.getX(), SkinPart.JACKET.back.getY(), SkinPart.JACKET.back.getWidth(), SkinPart.JACKET.back.getHeight());

        // leftLegLeft pairs with LEFT_PANTS and leftLegRight with RIGHT_PANTS, the reverse of the
        // front sheet's pants.
        Bitmap leftLegLeft = Bitmap.createBitmap(bitmap64, SkinPart.LEFT_PANTS.back.getX(), SkinPart.LEFT_PANTS.back.getY(), SkinPart.LEFT_PANTS.back.getWidth(), SkinPart.LEFT_PANTS.back.getHeight());
        Bitmap leftLegRight = Bitmap.createBitmap(bitmap64, SkinPart.RIGHT_PANTS.back.getX(), SkinPart.RIGHT_PANTS.back.getY(), SkinPart.RIGHT_PANTS.back.getWidth(), SkinPart.RIGHT_PANTS.back.getHeight());


        // Same canvas size rule as in buildFrontLayout: three part-widths wide, and top-row height
        // plus leg height tall.
        Bitmap skinLayout = Bitmap.createBitmap(torsoFront.getWidth() + torsoBack.getWidth() + torsoRight.getWidth(), torsoFront.getHeight() + rightLegBack.getHeight(), Bitmap.Config.ARGB_8888);
        // Unlike the front sheet, each base piece is read with its own bounds.
        for (int x = 0; x < torsoFront.getWidth(); x++)
            for (int y = 0; y < torsoFront.getHeight(); y++)
                skinLayout.setPixel(x, y, torsoFront.getPixel(x, y));
        for (int x = 0; x < torsoRight.getWidth(); x++)
            for (int y = 0; y < torsoRight.getHeight(); y++)
                skinLayout.setPixel(x + torsoFront.getWidth(), y, torsoRight.getPixel(x, y));
        // The RIGHT_ARM back starts at its own width plus the body width; when both arm crops are
        // equally wide it ends exactly at the canvas's right edge.
        for (int x = 0; x < torsoBack.getWidth(); x++)
            for (int y = 0; y < torsoBack.getHeight(); y++)
                skinLayout.setPixel(x + torsoBack.getWidth() + torsoRight.getWidth(), y, torsoBack.getPixel(x, y));

        // Leg columns come from leg widths, not the arm width: the LEFT_LEG back starts at its own
        // width and the RIGHT_LEG back right after it, one body height down, so 4-wide legs would
        // start at columns 4 and 8.
        for (int x = 0; x < rightLegBack.getWidth(); x++)
            for (int y = 0; y < rightLegBack.getHeight(); y++)
                skinLayout.setPixel(x + rightLegBack.getWidth(), y + torsoRight.getHeight(), rightLegBack.getPixel(x, y));
        for (int x = 0; x < leftLegBack.getWidth(); x++)
            for (int y = 0; y < leftLegBack.getHeight(); y++)
                skinLayout.setPixel(x + leftLegBack.getWidth() + rightLegBack.getWidth(), y + torsoRight.getHeight(), leftLegBack.getPixel(x, y));

        // Upper overlays: LEFT_SLEEVE at column 0, the jacket at the arm width, RIGHT_SLEEVE at
        // arm width plus jacket width; zero pixels are skipped.
        for (int x = 0; x < leftArmLeft.getWidth(); x++)
            for (int y = 0; y < leftArmLeft.getHeight(); y++)
                if (leftArmLeft.getPixel(x, y) != 0)
                    skinLayout.setPixel(x, y, leftArmLeft.getPixel(x, y));
        for (int x = 0; x < leftArmRight.getWidth(); x++)
            for (int y = 0; y < leftArmRight.getHeight(); y++)
                if (leftArmRight.getPixel(x, y) != 0)
                    skinLayout.setPixel(x + torsoFront.getWidth() + leftArmBack.getWidth(), y, leftArmRight.getPixel(x, y));
        for (int x = 0; x < leftArmBack.getWidth(); x++)
            for (int y = 0; y < leftArmBack.getHeight(); y++)
                if (leftArmBack.getPixel(x, y) != 0)
                    skinLayout.setPixel(x + torsoFront.getWidth(), y, leftArmBack.getPixel(x, y));

        // Pants columns are counted from the arm width (torsoFront) and the LEFT_LEG width, so
        // they cover the legs exactly when the arm crop is as wide as each leg crop.
        for (int x = 0; x < leftLegLeft.getWidth(); x++)
            for (int y = 0; y < leftLegLeft.getHeight(); y++)
                if (leftLegLeft.getPixel(x, y) != 0)
                    skinLayout.setPixel(x + torsoFront.getWidth(), y + torsoRight.getHeight(), leftLegLeft.getPixel(x, y));
        for (int x = 0; x < leftLegRight.getWidth(); x++)
            for (int y = 0; y < leftLegRight.getHeight(); y++)
                if (leftLegRight.getPixel(x, y) != 0)
                    skinLayout.setPixel(x + torsoFront.getWidth() + rightLegBack.getWidth(), y + torsoRight.getHeight(), leftLegRight.getPixel(x, y));

        // All ten crops are freed after copying.
        torsoFront.recycle();
        torsoBack.recycle();
        torsoRight.recycle();

        rightLegBack.recycle();
        leftLegBack.recycle();

        leftArmLeft.recycle();
        leftArmRight.recycle();
        leftArmBack.recycle();

        leftLegLeft.recycle();
        leftLegRight.recycle();

        return skinLayout;
    }

    // Draws top enlarged by 1.125, horizontally centered above bottom.
    public static Bitmap stackCenteredOver(Bitmap top, Bitmap bottom) {
        // Sizes are truncated to int: a 72x72 head layer becomes 81x81, since 72 * 1.125 is
        // exactly 81, while a 10-pixel side would become 11.
        Bitmap enlargedTop = Bitmap.createScaledBitmap(top, (int) (top.getWidth() * 1.125), (int) (top.getHeight() * 1.125), false);
        // Keeps the bottom's width and adds the enlarged top's full height above it; an 81x81 top
        // over a 144x288 bottom gives a 144x369 canvas.
        Bitmap composite = Bitmap.createBitmap(bottom.getWidth(), enlargedTop.getHeight() + bottom.getHeight(), Bitmap.Config.ARGB_8888);
        // Bottom is drawn first and the top second, so where both have non-zero pixels the top
        // wins.
        for (int x = 0; x < bottom.getWidth(); x++)
            for (int y = 0; y < bottom.getHeight(); y++)
                if (bottom.getPixel(x, y) != 0)
                    composite.setPixel(x, enlargedTop.getHeight() + y, bottom.getPixel(x, y));
        // The top is pushed down 5 rows, so an 81-pixel top spans rows 5 to 85 and overlaps the
        // bottom's first 5 rows, which start at row 81, while rows 0 to 4 are never written. Its
        // left edge is (144 - 81) / 2 = 31 for a 144-wide bottom; a bottom narrower than the top
        // gives a negative column and setPixel throws, as it does if the bottom is under 5 rows
        // tall.
        for (int x = 0; x < enlargedTop.getWidth(); x++)
            for (int y = 0; y < enlargedTop.getHeight(); y++)
                if (enlargedTop.getPixel(x, y) != 0)
                    composite.setPixel((bottom.getWidth() - enlargedTop.getWidth()) / 2 + x, y + 5, enlargedTop.getPixel(x, y));
        // Only the scaled copy made here is freed; top and bottom belong to the caller, which
        // recycles them in both composite builders.
        enlargedTop.recycle();
        return composite;
    }

    public static boolean hasWideArms(Bitmap originalSkin) {
        // A skin has wide arms when the single pixel at (54, 22), on the back of a four-pixel right
        // arm and beside a three-pixel one, is non-zero; any set bit counts, even with alpha 0.
        // The skin must be at least 55 wide and 23 high or getPixel throws.
        return originalSkin.getPixel(54, 22) != 0;
    }

    /**
     * Picks the body sheet by hasWideArms, enlarges it nine times with filtering off so each texel
     * becomes a 9x9 block, and stacks the head layer over it; a 16x32 sheet would become 144x288
     * and the result 144x369.
     */
    public static Bitmap buildCompositeFront(Bitmap originalSkin) {
        Bitmap result;
        // hasWideArms reads the texture as given, before any upgrade to 64x64.
        if (hasWideArms(originalSkin)) {
            Bitmap frontLayout = buildFrontLayout(originalSkin);
            Bitmap scaledFrontLayout = Bitmap.createScaledBitmap(frontLayout, frontLayout.getWidth() * 9, frontLayout.getHeight() * 9, false);
            // The composite holds its own copy of the pixels, so the head layer is recycled here.
            Bitmap headLayer = buildHeadLayer(originalSkin);
            result = stackCenteredOver(headLayer, scaledFrontLayout);
            headLayer.recycle();
            frontLayout.recycle();
            scaledFrontLayout.recycle();
        } else {
            Bitmap frontLayout = buildSlimFrontLayout(originalSkin);
            Bitmap scaledFrontLayout = Bitmap.createScaledBitmap(frontLayout, frontLayout.getWidth() * 9, frontLayout.getHeight() * 9, false);
            Bitmap headLayer = buildHeadLayer(originalSkin);
            result = stackCenteredOver(headLayer, scaledFrontLayout);
            headLayer.recycle();
            frontLayout.recycle();
            scaledFrontLayout.recycle();
        }

        return result;
    }

    /**
     * Builds a 72x72 head with hat: the face goes through scaledHead's 128x128 and then down to
     * 64x64, sits inside a 4-pixel border, and the hat face stretched to the full 72x72 is laid
     * over it.
     */
    public static Bitmap buildHeadLayer(Bitmap originalSkin) {
        Bitmap result;
        Bitmap head = SkinComposer.scaledHead(originalSkin);
        Bitmap resizedHead = Bitmap.createScaledBitmap(head, 64, 64, false);

        Bitmap hat = SkinComposer.hat(originalSkin);
        Bitmap resizedHat = Bitmap.createScaledBitmap(hat, 72, 72, false);

        result = Bitmap.createBitmap(72, 72, Bitmap.Config.ARGB_8888);
        // Head pixels are copied in full at offset 4, filling columns and rows 4 to 67; the outer
        // 4-pixel ring is left to the hat pass.
        for (int x = 0; x < resizedHead.getWidth(); x++)
            for (int y = 0; y < resizedHead.getHeight(); y++)
                result.setPixel(x + 4, y + 4, resizedHead.getPixel(x, y));
        // Only non-zero hat pixels replace what is there, so the hat overhangs the head by 4
        // pixels on each side wherever it has colour.
        for (int x = 0; x < resizedHat.getWidth(); x++)
            for (int y = 0; y < resizedHat.getHeight(); y++) {
                int pixel = resizedHat.getPixel(x, y);
                if (pixel != 0)
                    result.setPixel(x, y, pixel);
            }
        // All four intermediates are freed; only result goes back to the caller.
        head.recycle();
        resizedHead.recycle();
        hat.recycle();
        resizedHat.recycle();
        return result;
    }

    /**
     * Same 72x72 layout as buildHeadLayer, but it uses the back faces from headBack and hatBack.
     */
    public static Bitmap buildHeadBackLayer(Bitmap originalSkin) {
        Bitmap result;
        Bitmap head = SkinComposer.headBack(originalSkin);
        // Unlike buildHeadLayer, the back face is scaled straight to 64x64 with no 128x128 step.
        Bitmap resizedHead = Bitmap.createScaledBitmap(head, 64, 64, false);

        Bitmap hat = SkinComposer.hatBack(originalSkin);
        Bitmap resizedHat = Bitmap.createScaledBitmap(hat, 72, 72, false);

        result = Bitmap.createBitmap(72, 72, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < resizedHead.getWidth(); x++)
            for (int y = 0; y < resizedHead.getHeight(); y++)
                result.setPixel(x + 4, y + 4, resizedHead.getPixel(x, y));
        for (int x = 0; x < resizedHat.getWidth(); x++)
            for (int y = 0; y < resizedHat.getHeight(); y++) {
                int pixel = resizedHat.getPixel(x, y);
                if (pixel != 0)
                    result.setPixel(x, y, pixel);
            }
        head.recycle();
        resizedHead.recycle();
        hat.recycle();
        resizedHat.recycle();
        return result;
    }


    /**
     * Works like buildCompositeFront, but the head always comes from buildHeadBackLayer, whichever
     * body sheet is chosen.
     */
    public static Bitmap buildCompositeBack(Bitmap originalSkin) {
        Bitmap result;
        if (hasWideArms(originalSkin)) {
            // For wide-armed skins the back view is built from the back layout. Otherwise the same
            // slim front layout as buildCompositeFront is used.
            Bitmap backLayout = buildBackLayout(originalSkin);
            // buildBackLayout and buildFrontLayout use the same canvas size rule, so a wide-armed
            // skin's front and back composites come out the same size.
            Bitmap scaledBackLayout = Bitmap.createScaledBitmap(backLayout, backLayout.getWidth() * 9, backLayout.getHeight() * 9, false);
            Bitmap headLayer = buildHeadBackLayer(originalSkin);
            result = stackCenteredOver(headLayer, scaledBackLayout);
            headLayer.recycle();
            backLayout.recycle();
            scaledBackLayout.recycle();
        } else {
            Bitmap frontLayout = buildSlimFrontLayout(originalSkin);
            Bitmap scaledFrontLayout = Bitmap.createScaledBitmap(frontLayout, frontLayout.getWidth() * 9, frontLayout.getHeight() * 9, false);
            Bitmap headLayer = buildHeadBackLayer(originalSkin);
            result = stackCenteredOver(headLayer, scaledFrontLayout);
            headLayer.recycle();
            frontLayout.recycle();
            scaledFrontLayout.recycle();
        }

        return result;
    }

    /**
     * Puts front at the origin and back 20 pixels to its right on a canvas front width plus back
     * width plus 20 wide; two 144x369 composites give 308x369. The height follows front only, so a
     * taller back is cut off at the bottom.
     */
    public static Bitmap appendSideBySide(Bitmap front, Bitmap back) {
        // ARGB_4444 keeps 4 bits per channel, against the 8 bits of the ARGB_8888 bitmaps built
        // elsewhere in this class.
        Bitmap result = Bitmap.createBitmap(front.getWidth() + back.getWidth() + 20, front.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(result);

        // A null Paint draws with default settings; the 20-pixel gap is never drawn on.
        canvas.drawBitmap(front, 0, 0, null);
        canvas.drawBitmap(back, front.getWidth() + 20, 0, null);

        return result;
    }
}
