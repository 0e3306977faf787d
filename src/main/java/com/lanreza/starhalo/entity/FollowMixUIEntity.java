/*
 * Wraps one row of a mixed follow list so posts, single users, groups of user cards and text lines
 * can sit side by side. Each static create method builds an empty instance and sets one of its
 * four fields, leaving the rest null, so with a non-null argument the row kind shows in which
 * getter returns non-null. No member here reads the VIEW_TYPE constants.
 */
package com.lanreza.starhalo.entity;

import java.util.List;

public class FollowMixUIEntity {
    public static final int VIEW_TYPE_USER_CARD = 100;
    public static final int VIEW_TYPE_USER_LIST = 101;
    public static final int VIEW_TYPE_TEXT_INFO = 102;

    private List<UserDetailInfo>   user_card;
    private UserDetailInfo userEntity;
    private String text_info;


    private PostEntity postEntity;
 /**
  * Leaves every field null; the factories below depend on that so only the one field they set is
  * present.
  */
 public FollowMixUIEntity(){

 }

    public PostEntity getPostEntity() {
        return postEntity;
    }

    public void setPostEntity(PostEntity postEntity) {
        this.postEntity = postEntity;
    }



    public List<UserDetailInfo> getUser_card() {
        return user_card;
    }

    public void setUser_card(List<UserDetailInfo> user_card) {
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


 public static FollowMixUIEntity createPostEntity(PostEntity postEntity){
     FollowMixUIEntity followMixUIEntity=new FollowMixUIEntity();

     followMixUIEntity.setPostEntity(postEntity);

   return followMixUIEntity;
 }

    public static FollowMixUIEntity createUserEntity( UserDetailInfo userEntity){
        FollowMixUIEntity followMixUIEntity=new FollowMixUIEntity();

        followMixUIEntity.setUserEntity(userEntity);

        return followMixUIEntity;
    }

    /**
     * Stores the caller's list reference as is, so later changes to that list show up in this row.
     */
    public static FollowMixUIEntity createUserCardEntity( List<UserDetailInfo> user_cards){
        FollowMixUIEntity followMixUIEntity=new FollowMixUIEntity();

        followMixUIEntity.setUser_card(user_cards);

        return followMixUIEntity;
    }

    /**
     * A null text_info yields a row with all four fields null, indistinguishable from one built by
     * the bare constructor.
     */
    public static FollowMixUIEntity createTextInfoEntity( String text_info){
        FollowMixUIEntity followMixUIEntity=new FollowMixUIEntity();

        followMixUIEntity.setText_info(text_info);

        return followMixUIEntity;
    }




}
