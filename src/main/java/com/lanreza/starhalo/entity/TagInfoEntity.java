package com.lanreza.starhalo.entity;

import java.util.List;

/**
 * A topic (tag) with its page details: post count, description and notices.
 */
public class TagInfoEntity extends TagChildEntity {
  private long posts;
  private String desc;
  private List<TagNoticeEntity> notice;

  public long getPosts() {
    return posts;
  }

  public String getDesc() {
    return desc;
  }

  public List<TagNoticeEntity> getNotice() {
    return notice;
  }

  /**
   * A notice line on the topic page, opening deeplink.
   */
  public static class TagNoticeEntity {
    private String id;
    private String title;
    private String deeplink;

    public String getId() {
      return id;
    }

    public String getTitle() {
      return title;
    }

    public String getDeeplink() {
      return deeplink;
    }
  }
}
