/*
 * Runs SkinRenderer against a GL10 proxy that records every call by name and arguments, so tests
 * can assert on texture handling and drawing without a GPU. setUp creates the surface, which makes
 * texture 1, and sizes it 480x800 before each test.
 */
package com.dradevik.skinsforminecraft.minecraftskinrender;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;

import com.dradevik.skinsforminecraft.R;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SkinRendererTest {

  /** Every GL call as {name, arguments}. */
  private final List<Object[]> calls = new ArrayList<>();
  private int textures;
  private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
      new Class<?>[] {GL10.class}, (proxy, method, args) -> {
        if (method.getName().equals("glGenTextures"))
          ((int[]) args[1])[(int) args[2]] = ++textures;
        calls.add(new Object[] {method.getName(), args});
        // Methods returning int get 0; all others get null.
        return method.getReturnType() == int.class ? 0 : null;
      });
  private SkinRenderer renderer;

  @Before
  public void setUp() {
    renderer = new SkinRenderer(RuntimeEnvironment.getApplication(), R.raw.nullchar, false);
    renderer.onSurfaceCreated(gl, null);
    renderer.onSurfaceChanged(gl, 480, 800);
  }

  @Test
  public void newSkinIsUploadedAndEveryPartDrawn() {
    // Surface creation made texture 1.
    assertEquals(1, renderer.getTexture());
    renderer.setSkin(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
    // Cleared after setSkin, so only the next frame's calls are checked.
    calls.clear();
    renderer.onDrawFrame(gl);

    assertEquals(2, renderer.getTexture());
    Object[] deleted = calls.stream().filter(c -> c[0].equals("glDeleteTextures")).findFirst().get();
    // The next frame deletes the old texture 1 before uploading the new skin as texture 2.
    assertArrayEquals(new int[] {1}, (int[]) ((Object[]) deleted[1])[1]);
    // The last bind is kept, so the new texture must be the one in use for drawing.
    Object[] bound = calls.stream().filter(c -> c[0].equals("glBindTexture"))
        .reduce((a, b) -> b).get();
    assertEquals(2, ((Object[]) bound[1])[1]);
    // head, body, two arms, two legs and their six overlays, one draw call each
    assertEquals(12, calls.stream().filter(c -> c[0].equals("glDrawArrays")).count());
  }

  @Test
  public void onlyLimbsSwingWhileAnimating() {
    List<List<Object>> frames = new ArrayList<>();
    // Two animating frames, then two still frames; each records the first argument of every
    // glRotatef call, the angle.
    for (boolean animating : new boolean[] {true, true, false, false}) {
      renderer.character.setAnimating(animating);
      calls.clear();
      renderer.onDrawFrame(gl);
      frames.add(calls.stream().filter(c -> c[0].equals("glRotatef"))
          .map(c -> ((Object[]) c[1])[0]).collect(Collectors.toList()));
    }
    // the model's turn, then the eight limbs; head, body, hat and jacket never rotate
    assertEquals(9, frames.get(0).size());
    // Angles change between animating frames.
    assertNotEquals(frames.get(0), frames.get(1));
    // After animation stops, the angles stay where the last animating frame left them.
    assertEquals(frames.get(1), frames.get(2));
    assertEquals(frames.get(2), frames.get(3));
  }
}
