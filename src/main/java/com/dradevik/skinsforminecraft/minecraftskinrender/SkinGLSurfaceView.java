/*
 * Hosts a SkinRenderer and turns its model on a sideways drag: touch moves on the UI thread become
 * degrees and are queued to the GL thread, where ModelRotation.addDegrees must run.
 */
package com.dradevik.skinsforminecraft.minecraftskinrender;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** Shows a SkinRenderer; dragging sideways turns the model. */
public class SkinGLSurfaceView extends GLSurfaceView {

  /** Degrees turned per density-independent pixel dragged. */
  private static final float DRAG_DEGREES = 0.5F;

  private SkinRenderer renderer;
  private float density = 1F;
  private float lastX;

  public SkinGLSurfaceView(Context context) {
    super(context);
  }

  public SkinGLSurfaceView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void initRenderer(SkinRenderer renderer, float density) {
    this.renderer = renderer;
    this.density = density;
    setRenderer(renderer);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    float x = event.getX();
    if (event.getActionMasked() == MotionEvent.ACTION_MOVE && renderer != null) {
      // Pixels become dp, then degrees: a 30 px move at density 3 is 10 dp, so 5 degrees.
      final float degrees = (x - lastX) / density * DRAG_DEGREES;
      final ModelRotation rotation = renderer.rotation;
      queueEvent(() -> rotation.addDegrees(degrees));
    }
    // Updated on every event, the down included, so the first move measures from the touch point.
    lastX = x;
    return true;
  }
}
