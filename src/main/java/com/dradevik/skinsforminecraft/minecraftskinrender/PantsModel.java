/*
 * Sets up a model part whose seventeen constructor values match LegModel's except the first three,
 * 4.2352943, 12.705883 and 4.2352943, each about 1.0588 times the leg's 4, 12 and 4.
 */
package com.dradevik.skinsforminecraft.minecraftskinrender;

public class PantsModel extends ModelPart {

  /**
   * Identical to LegModel's uvMapBase except row four, whose u runs 0.1875 to 0.125 instead of
   * 0.125 to 0.1875.
   */
  protected float[] uvMap = new float[] {
        
      0.0625F, 0.75F, 0.0625F, 0.65625F, 0.125F, 0.65625F, 0.125F, 0.75F, 
      0.0625F, 0.65625F, 0.0625F, 0.5625F, 0.125F, 0.5625F, 0.125F, 0.65625F, 
      0.0625F, 0.5625F, 0.0625F, 0.5F, 0.125F, 0.5F, 0.125F, 0.5625F, 
      0.1875F, 0.5625F, 0.1875F, 0.5F, 0.125F, 0.5F, 0.125F, 0.5625F, 
      0.125F, 0.75F, 0.125F, 0.65625F, 0.1875F, 0.65625F, 0.1875F, 0.75F, 
      0.125F, 0.65625F, 0.125F, 0.5625F, 0.1875F, 0.5625F, 0.1875F, 0.65625F, 
      0.0F, 0.75F, 0.0F, 0.65625F, 0.0625F, 0.65625F, 0.0625F, 0.75F, 
      0.0F, 0.65625F, 0.0F, 0.5625F, 0.0625F, 0.5625F, 0.0625F, 0.65625F, 
  
      0.1875F, 0.75F, 0.1875F, 0.65625F, 0.25F, 0.65625F, 0.25F, 0.75F, 
      0.1875F, 0.65625F, 0.1875F, 0.5625F, 0.25F, 0.5625F, 0.25F, 0.65625F
    };
  
  public PantsModel() {
    super(4.2352943F, 12.705883F, 4.2352943F, -2.0F, -10.0F, 0.0F, -1.5F, 1.0F, 0.0F, 0.0F,
        30.0F, -30.0F, 1.5F, 30.0F, -30.0F, true, 1.0F);
    this.setUvMap(uvMap);
  }
}
