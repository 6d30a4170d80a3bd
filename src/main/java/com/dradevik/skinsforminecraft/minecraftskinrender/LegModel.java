/*
 * Defines a model part with two texture coordinate tables of the same shape and passes seventeen
 * fixed values to the ModelPart constructor. The constructor installs only uvMapOverlay, and
 * uvMapBase remains a protected field.
 */
package com.dradevik.skinsforminecraft.minecraftskinrender;

public class LegModel extends ModelPart {

  /**
   * Rows one, two and five to ten of uvMapOverlay repeat this table's u values with v lowered by
   * 0.25, so 0.75 becomes 0.5 and 0.65625 becomes 0.40625.
   */
  protected float[] uvMapBase = new float[] {
        
      0.0625F, 0.75F, 0.0625F, 0.65625F, 0.125F, 0.65625F, 0.125F, 0.75F, 
      0.0625F, 0.65625F, 0.0625F, 0.5625F, 0.125F, 0.5625F, 0.125F, 0.65625F, 
      0.0625F, 0.5625F, 0.0625F, 0.5F, 0.125F, 0.5F, 0.125F, 0.5625F, 
      0.125F, 0.5625F, 0.125F, 0.5F, 0.1875F, 0.5F, 0.1875F, 0.5625F, 
      0.125F, 0.75F, 0.125F, 0.65625F, 0.1875F, 0.65625F, 0.1875F, 0.75F, 
      0.125F, 0.65625F, 0.125F, 0.5625F, 0.1875F, 0.5625F, 0.1875F, 0.65625F, 
      0.0F, 0.75F, 0.0F, 0.65625F, 0.0625F, 0.65625F, 0.0625F, 0.75F, 
      0.0F, 0.65625F, 0.0F, 0.5625F, 0.0625F, 0.5625F, 0.0625F, 0.65625F, 
  
      0.1875F, 0.75F, 0.1875F, 0.65625F, 0.25F, 0.65625F, 0.25F, 0.75F, 
      0.1875F, 0.65625F, 0.1875F, 0.5625F, 0.25F, 0.5625F, 0.25F, 0.65625F
    };
  /**
   * Rows three and four list u in reverse compared with uvMapBase. Row three runs 0.125 to 0.0625
   * where the base runs 0.0625 to 0.125, which flips those two quads left to right on the texture.
   */
  protected float[] uvMapOverlay = new float[] {
      
      0.0625F, 0.5F, 0.0625F, 0.40625F, 0.125F, 0.40625F, 0.125F, 0.5F, 
      0.0625F, 0.40625F, 0.0625F, 0.3125F, 0.125F, 0.3125F, 0.125F, 0.40625F, 
      0.125F, 0.3125F, 0.125F, 0.25F, 0.0625F, 0.25F, 0.0625F, 0.3125F, 
      0.1875F, 0.3125F, 0.1875F, 0.25F, 0.125F, 0.25F, 0.125F, 0.3125F, 
      0.125F, 0.5F, 0.125F, 0.40625F, 0.1875F, 0.40625F, 0.1875F, 0.5F, 
      0.125F, 0.40625F, 0.125F, 0.3125F, 0.1875F, 0.3125F, 0.1875F, 0.40625F, 
      0.0F, 0.5F, 0.0F, 0.40625F, 0.0625F, 0.40625F, 0.0625F, 0.5F, 
      0.0F, 0.40625F, 0.0F, 0.3125F, 0.0625F, 0.3125F, 0.0625F, 0.40625F, 
  
      0.1875F, 0.5F, 0.1875F, 0.40625F, 0.25F, 0.40625F, 0.25F, 0.5F, 
      0.1875F, 0.40625F, 0.1875F, 0.3125F, 0.25F, 0.3125F, 0.25F, 0.40625F
    };
  
  public LegModel() {
    super(4.0F, 12.0F, 4.0F, -2.0F, -10.0F, 0.0F, -1.5F, 1.0F, 0.0F, 0.0F,
        30.0F, -30.0F, 1.5F, 30.0F, -30.0F, true, 1.0F);
    // Called after super returns, since this class's table fields are only initialised once the
    // superclass constructor finishes.
    this.setUvMap(uvMapOverlay);
  }
}
