/*
 * Wraps one item of a mixed feed and holds its payload in one of several nullable fields. The
 * payload is a post, a user, a titled list of users, a line of text, a native ad with a user type,
 * a banner or a topic card. Each static factory builds a fresh instance and fills only the fields
 * for its kind, leaving the rest null or 0. A reader can therefore tell the kind by which field is
 * set. The integer view-type codes are shared constants, and instances do not store one.
 */
package com.lanreza.starhalo.entity;

import com.ixnobex.feature.ad.mediator.publish.adinfo.NativeAdInfo;
import com.ixnobex.feature.base.host.entity.UserEntity;

import java.util.List;

public class PostMixUIEntity  {


  /**
   * The six codes run consecutively from 10000 to 10005 and are distinct from one another.
   */
  public final static int VIEW_TYPE_USER_CARD = 10000;
  public final static int VIEW_TYPE_USER_LIST = 10001;
  public final static int VIEW_TYPE_TEXT_INFO = 10002;
  public final static int VIEW_TYPE_TOPIC_CARD = 10003;
  public final static int VIEW_TYPE_BANNER = 10004;
  public final static int VIEW_TYPE_NATIVE_AD = 10005;

  private PostEntity postEntity;
  private UserDetailInfo userEntity;
  private List<UserEntity> user_card;
  private NativeAdInfo nativeAd;
  private TrendingBannerEntity bannerEntity;
  private TopicCardEntity topicCardEntity;
  private String text_info;
  private String cardTitle;
  /**
   * Stays 0 unless createNativeAdEntity or setUserType sets it.
   */
  private int userType;

  public PostEntity getPostEntity() {
    return postEntity;
  }

  public void setPostEntity(PostEntity postEntity) {
    this.postEntity = postEntity;
  }

  public List<UserEntity> getUser_card() {
    return user_card;
  }

  public void setUser_card(
      List<UserEntity> user_card) {
    this.user_card = user_card;
  }

  public UserDetailInfo getUserEntity() {
    return userEntity;
  }

  public void setUserEntity(UserDetailInfo userEntity) {
    this.userEntity = userEntity;
  }

  public String getText_info() {
    return text_info;
  }

  public void setText_info(String text_info) {
    this.text_info = text_info;
  }


  public String getCardTitle() {
    return cardTitle;
  }

  public void setCardTitle(String cardTitle) {
    this.cardTitle = cardTitle;
  }

  public NativeAdInfo getNativeAd() {
    return nativeAd;
  }

  public void setNativeAd(NativeAdInfo nativeAd) {
    this.nativeAd = nativeAd;
  }

  public int getUserType() {
    return userType;
  }

  public void setUserType(int userType) {
    this.userType = userType;
  }

  public TrendingBannerEntity getBannerEntity() {
    return bannerEntity;
  }

  public void setBannerEntity(
      TrendingBannerEntity bannerEntity) {
    this.bannerEntity = bannerEntity;
  }

  public TopicCardEntity getTopicCardEntity() {
    return topicCardEntity;
  }

  public void setTopicCardEntity(
      TopicCardEntity topicCardEntity) {
    this.topicCardEntity = topicCardEntity;
  }

  /**
   * Only postEntity is set; every other payload field stays null and userType stays 0.
   */
  public static PostMixUIEntity createPostEntity(PostEntity postEntity){
    PostMixUIEntity entity = new PostMixUIEntity();
    entity.setPostEntity(postEntity);
    return entity;
  }

  public static PostMixUIEntity createUserEntity(UserDetailInfo userEntity){
    PostMixUIEntity entity = new PostMixUIEntity();
    entity.setUserEntity(userEntity);
    return entity;
  }

  /**
   * Writes the title straight to the field, which has the same effect as setCardTitle. The list is
   * stored by reference, so later changes to the caller's list show through this entity.
   */
  public static PostMixUIEntity createUserCardEntity(List<UserEntity> user_card, String title){
    PostMixUIEntity entity = new PostMixUIEntity();
    entity.cardTitle = title;
    entity.setUser_card(user_card);
    return entity;
  }

  public static PostMixUIEntity createTextInfoEntity(String content){
    PostMixUIEntity entity = new PostMixUIEntity();
    entity.setText_info(content);
    return entity;
  }

  /**
   * Besides the ad, stores the caller's user type; this is the only factory that sets userType.
   */
  public static PostMixUIEntity createNativeAdEntity(NativeAdInfo nativeAdInfo, int userType){
    PostMixUIEntity entity = new PostMixUIEntity();
    entity.setNativeAd(nativeAdInfo);
    entity.setUserType(userType);
    return entity;
  }

  public static PostMixUIEntity createBannerEntity(TrendingBannerEntity bannerEntity){
    PostMixUIEntity entity = new PostMixUIEntity();
    entity.setBannerEntity(bannerEntity);
    return entity;
  }

  public static PostMixUIEntity createTopicCardEntity(TopicCardEntity topicCardEntity){
    PostMixUIEntity entity = new PostMixUIEntity();
    entity.setTopicCardEntity(topicCardEntity);
    return entity;
  }


}
