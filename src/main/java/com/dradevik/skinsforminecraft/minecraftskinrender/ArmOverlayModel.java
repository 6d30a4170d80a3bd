/*
 * Configures one model part by passing seventeen fixed values to the ModelPart constructor, then
 * installing its own texture coordinate table.
 */
package com.dradevik.skinsforminecraft.minecraftskinrender;

public class ArmOverlayModel extends ModelPart {
  
  /**
   * Ten rows of eight coordinates, with u spanning 0.625 to 0.875 and v spanning 0.5 to 0.75.
   */
  protected float[] uvMap = new float[] {
    0.6875F, 0.75F, 0.6875F, 0.65625F, 0.75F, 0.65625F, 0.75F, 0.75F, 
    0.6875F, 0.65625F, 0.6875F, 0.5625F, 0.75F, 0.5625F, 0.75F, 0.65625F, 
    0.6875F, 0.5625F, 0.6875F, 0.5F, 0.75F, 0.5F, 0.75F, 0.5625F, 
    0.8125F, 0.5625F, 0.8125F, 0.5F, 0.75F, 0.5F, 0.75F, 0.5625F, 
    0.75F, 0.75F, 0.75F, 0.65625F, 0.8125F, 0.65625F, 0.8125F, 0.75F, 
    0.75F, 0.65625F, 0.75F, 0.5625F, 0.8125F, 0.5625F, 0.8125F, 0.65625F, 
    0.625F, 0.75F, 0.625F, 0.65625F, 0.6875F, 0.65625F, 0.6875F, 0.75F, 
    0.625F, 0.65625F, 0.625F, 0.5625F, 0.6875F, 0.5625F, 0.6875F, 0.65625F, 
    
    0.8125F, 0.75F, 0.8125F, 0.65625F, 0.875F, 0.65625F, 0.875F, 0.75F, 
    0.8125F, 0.65625F, 0.8125F, 0.5625F, 0.875F, 0.5625F, 0.875F, 0.65625F
  };
  
  public ArmOverlayModel() {
    super(4.2352943F, 12.705883F, 4.2352943F, -6.0F, 2.0F, 0.0F, 0.5F, 1.0F, 0.0F, 0.0F,
        10.0F, -10.0F, -1.0F, 20.0F, -20.0F, true, -1.0F);
    // Set after super returns, because field initialisers such as uvMap only run once the
    // superclass constructor has finished.
    this.setUvMap(uvMap);
  }
}
