package com.elravo.sdk.business.ad;

import com.elravo.api.AdSize;

/**
 * 广告包装类
 */
public class AdWrapper {
  protected final AdProduct source;

  public AdWrapper(AdProduct source) {
    this.source = source;
  }

  /**
   * Expected size of a slot; size is built from the same width and height, so both forms agree.
   */
  public static final class AdSize2 {
    public final String placementId;
    public final int width;
    public final int height;
    public final AdSize size;

    public AdSize2(String slotKey, int expectedWidth, int expectedHeight) {
      this.placementId = slotKey;
      this.width = expectedWidth;
      this.height = expectedHeight;
      this.size = new AdSize(expectedWidth, expectedHeight);
    }
  }


}
