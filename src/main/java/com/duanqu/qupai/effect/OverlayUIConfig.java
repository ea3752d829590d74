/*
 * Holds the display settings for one overlay: layout, text and its colors, font, resource URI, id,
 * and flags for full-time, text-only and attach-to-user. Values are set through the chained
 * setters of OverlayUIConfigBuilder, and get() copies them into an object whose fields cannot
 * change. Fields left unset keep Java's defaults of 0, false or null. The getters are
 * package-private, so only classes in this package read the settings.
 */
package com.duanqu.qupai.effect;

public class OverlayUIConfig {
  
  private final int overlayLayout;
  private final boolean isOverlayFullTime;
  private final int textLabelColor;
  private final String overlayText;
  
  private final int overlayTextColor;
  private final int overlayTextStrokeColor;
  private final long overlayFont;
  
  private final String overlayResourceUri;
  
  private final long overlayId;
  private final boolean isTextOnly;
  private final boolean isAttachTouser;
  
  /**
   * Only the builder can call this, and the values are copied at that moment, so changing the
   * builder afterwards leaves an existing config as it was.
   */
  private OverlayUIConfig(OverlayUIConfigBuilder builder){
    overlayLayout = builder.overlayLayout;
    isOverlayFullTime = builder.isOverlayFullTime;
    textLabelColor = builder.textLabelColor;
    overlayText = builder.overlayText;
    
    overlayTextColor = builder.overlayTextColor;
    overlayTextStrokeColor = builder.overlayTextStrokeColor;
    overlayFont = builder.overlayFont;
    overlayResourceUri = builder.overlayResourceUri;
    
    overlayId = builder.overlayId;
    isTextOnly = builder.isTextOnly;
    isAttachTouser = builder.isAttachToUser;
    
    
  }
  
  long getOverlayFont() {
    return overlayFont;
  }

  long getOverlayId() {
    return overlayId;
  }

  int getOverlayLayout() {
    return this.overlayLayout;
  }

  String getOverlayResourceUri() {
    return this.overlayResourceUri;
  }

  String getOverlayText() {
    return this.overlayText;
  }
  
  int getOverlayTextColor() {
    return overlayTextColor;
  }

  int getOverlayTextStrokeColor() {
    return overlayTextStrokeColor;
  }



  int getTextLabelColor() {
    return this.textLabelColor;
  }

  /**
   * Returns the value set through the builder's setAttachToUser.
   */
  boolean isAttachTouser() {
    return isAttachTouser;
  }

  boolean isOverlayFullTime() {
    return this.isOverlayFullTime;
  }

  boolean isTextOnly() {
    return this.isTextOnly;
  }
  
  /**
   * A builder can be reused: each get() returns a new config built from its current values.
   * Setters overwrite rather than merge, so the last call for a field wins.
   */
  public static class OverlayUIConfigBuilder{
    private int overlayLayout;
    private boolean isOverlayFullTime;
    private int textLabelColor;
    private String overlayText;
    
    private int overlayTextColor;
    private int overlayTextStrokeColor;
    private long overlayFont;
    private String overlayResourceUri;
    private long overlayId;
    private boolean isTextOnly;
    private boolean isAttachToUser;
    
    /**
     * No field is checked here, so a config with a null text or URI is built just as it is.
     */
    public OverlayUIConfig get(){
      return new OverlayUIConfig(this);
    }

    public OverlayUIConfigBuilder setAttachToUser(boolean isAttachToUser) {
      this.isAttachToUser = isAttachToUser;
      return this;
    }

    public OverlayUIConfigBuilder setOverlayFont(long overlayFont) {
      this.overlayFont = overlayFont;
      return this;
    }
    public OverlayUIConfigBuilder setOverlayFullTime(boolean isOverlayFullTime) {
      this.isOverlayFullTime = isOverlayFullTime;
      return this;
    }
    public OverlayUIConfigBuilder setOverlayId(long overlayId) {
      this.overlayId = overlayId;
      return this;
    }
    public OverlayUIConfigBuilder setOverlayLayout(int overlayLayout) {
      this.overlayLayout = overlayLayout;
      return this;
    }
    public OverlayUIConfigBuilder setOverlayResourceUri(String overlayResourceUri) {
      this.overlayResourceUri = overlayResourceUri;
      return this;
    }
    public OverlayUIConfigBuilder setOverlayText(String overlayText) {
      this.overlayText = overlayText;
      return this;
    }
    
    public OverlayUIConfigBuilder setOverlayTextColor(int overlayTextColor) {
      this.overlayTextColor = overlayTextColor;
      return this;
    }

    public OverlayUIConfigBuilder setOverlayTextStrokeColor(int overlayTextStrokeColor) {
      this.overlayTextStrokeColor = overlayTextStrokeColor;
      return this;
    }

    public OverlayUIConfigBuilder setTextLabelColor(int textLabelColor) {
      this.textLabelColor = textLabelColor;
      return this;
    }
    public OverlayUIConfigBuilder setTextOnly(boolean isTextOnly) {
      this.isTextOnly = isTextOnly;
      return this;
    }
  }
  

}
