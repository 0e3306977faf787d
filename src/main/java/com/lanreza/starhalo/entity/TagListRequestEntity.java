/*
 * Extends BaseRequestEntity typed with a list of TagEntity categories and adds a separate list of
 * hot TagChildEntity tags.
 */
package com.lanreza.starhalo.entity;

import com.ixnobex.library.base.entity.BaseRequestEntity;

import java.util.List;

public class TagListRequestEntity  extends BaseRequestEntity<List<TagEntity>> {
  private List<TagChildEntity> hot_tag;

  public List<TagChildEntity> getHot_tag() {
    return hot_tag;
  }

  public void setHot_tag(List<TagChildEntity> hot_tag) {
    this.hot_tag = hot_tag;
  }
}
