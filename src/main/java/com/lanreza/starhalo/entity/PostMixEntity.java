/*
 * Groups the parts of one mixed follow-feed entry: two post lists, post_list and post_top_list,
 * user details, user cards and a single topic card. The getters hand back the stored lists
 * themselves, so any part the data lacks is null and callers must check before iterating, and
 * changes to a returned list change this entity.
 */
package com.lanreza.starhalo.entity;

import com.ixnobex.feature.base.host.entity.UserEntity;

import java.util.List;

/************************
 * 关注混合数据结构
 */

public class PostMixEntity {
    public List<PostEntity> getPost_list() {
        return post_list;
    }

    public void setPost_list(List<PostEntity> postList) {
        this.post_list = postList;
    }

    public List<UserDetailInfo> getUser_list() {
        return user_list;
    }

    public void setUser_list(List<UserDetailInfo> userList) {
        this.user_list = userList;
    }

    public List<UserEntity> getUser_card() {
        return user_card;
    }

    public void setUser_card(List<UserEntity> user_card) {
        this.user_card = user_card;
    }

    public List<PostEntity> getPost_top_list() {
        return post_top_list;
    }

    public void setPost_top_list(List<PostEntity> post_top_list) {
        this.post_top_list = post_top_list;
    }

    public TopicCardEntity getTopic_card() {
        return topic_card;
    }

    public void setTopic_card(TopicCardEntity topic_card) {
        this.topic_card = topic_card;
    }

    private List<PostEntity> post_list;
    private List<UserDetailInfo> user_list;
    private List<UserEntity> user_card;
    private List<PostEntity> post_top_list;
    private TopicCardEntity topic_card;
}
