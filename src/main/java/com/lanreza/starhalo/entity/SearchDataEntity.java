/*
 * Groups search results by kind: three lists of VideoEntity for videos, pictures and moments, a
 * list of tags and a list of users. It also keeps one int per kind except video. Accessors are
 * plain reads and writes with no copying or checks, so an unset list is null and an unset index is
 * 0.
 */
package com.lanreza.starhalo.entity;

import java.util.List;

public class SearchDataEntity {
  /**
   * All three media lists share the element type VideoEntity; only the field a list sits in tells
   * videos, pictures and moments apart.
   */
  private List<VideoEntity> video_data;
  private List<VideoEntity> picture_data;
  private List<VideoEntity> moment_data;
  private List<TagChildEntity> tag_data;
  private List<SearchUserEntity> user_data;
  /**
   * There are separate int fields for pictures, moments, tags and users, each 0 until set; video
   * results have no matching field.
   */
  private int picture_index;
  private int moment_index;
  private int tag_index;
  private int user_index;

  public List<VideoEntity> getVideo_data() {
    return video_data;
  }

  public void setVideo_data(List<VideoEntity> video_data) {
    this.video_data = video_data;
  }

  public List<VideoEntity> getPicture_data() {
    return picture_data;
  }

  public void setPicture_data(List<VideoEntity> picture_data) {
    this.picture_data = picture_data;
  }

  public List<VideoEntity> getMoment_data() {
    return moment_data;
  }

  public void setMoment_data(List<VideoEntity> moment_data) {
    this.moment_data = moment_data;
  }

  public List<TagChildEntity> getTag_data() {
    return tag_data;
  }

  public void setTag_data(List<TagChildEntity> tag_data) {
    this.tag_data = tag_data;
  }

  public int getPicture_index() {
    return picture_index;
  }

  public void setPicture_index(int picture_index) {
    this.picture_index = picture_index;
  }

  public int getMoment_index() {
    return moment_index;
  }

  public void setMoment_index(int moment_index) {
    this.moment_index = moment_index;
  }

  public int getTag_index() {
    return tag_index;
  }

  public void setTag_index(int tag_index) {
    this.tag_index = tag_index;
  }

  public List<SearchUserEntity> getUser_data() {
    return user_data;
  }

  public void setUser_data(List<SearchUserEntity> user_data) {
    this.user_data = user_data;
  }

  public int getUser_index() {
    return user_index;
  }

  public void setUser_index(int user_index) {
    this.user_index = user_index;
  }
}
