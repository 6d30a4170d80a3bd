/*
 * Robolectric test that starts the full-skin screen with a skin sent as a Base64 PNG extra, then
 * reads private fields by reflection to check the shown bitmap, the renderer's skin and the
 * animation flag, and finally that back closes the screen.
 */
package com.dradevik.skinsforminecraft.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.dradevik.skinsforminecraft.R;
import com.dradevik.skinsforminecraft.minecraftskinrender.SkinRenderer;
import com.dradevik.skinsforminecraft.util.BitmapCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FullSkinActivityTest {

    @Test
    public void showsTheSentSkinOnTheAnimatedModelOverABackgroundAndBackCloses() {
        Bitmap skin = BitmapFactory.decodeFile("stubs/backend/skins/2.png");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullSkinActivity.class)
                .putExtra("full_skin_key", BitmapCodec.encode(skin)).putExtra("check_type_skin", true);
        FullSkinActivity activity = Robolectric.buildActivity(FullSkinActivity.class, intent).setup().get();
        Bitmap shown = ReflectionHelpers.getField(activity, "full");
        // By SkinPart's layout, (20, 20) is the top-left of the body's front face and (44, 20)
        // that of the right arm's front, so both regions must survive the round trip.
        assertEquals(skin.getPixel(20, 20), shown.getPixel(20, 20));
        assertEquals(skin.getPixel(44, 20), shown.getPixel(44, 20));
        SkinRenderer renderer = ReflectionHelpers.getField(activity, "skinRenderer");
        // The renderer holds the shown bitmap as its skin, which it uploads on the GL thread.
        assertEquals(shown, ReflectionHelpers.getField(renderer, "skin"));
        assertEquals(Boolean.TRUE, ReflectionHelpers.getField(renderer.character, "animating"));
        assertNotNull(((ImageView) activity.findViewById(R.id.imageFull)).getDrawable());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
