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
   * An image's url and size; size is built from the same width and height, so both forms agree.
   */
  public static final class AdSize2 {
    public final String url;
    public final int width;
    public final int height;
    public final AdSize size;

    public AdSize2(String url, int expectedWidth, int expectedHeight) {
      this.url = url;
      this.width = expectedWidth;
      this.height = expectedHeight;
      this.size = new AdSize(expectedWidth, expectedHeight);
    }
  }


}
