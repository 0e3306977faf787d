/*
 * Holds one element of a follow feed response as Gson maps it by field name, so post_list,
 * user_list or user_card is filled only when the JSON object has a key of that exact name and
 * otherwise stays null. Data wraps the top-level "data" array, and jsonTest runs a sample through
 * it.
 */
package com.lanreza.starhalo.entity;

import com.google.gson.Gson;

import java.util.List;

public class FollowMixEntity {
	private List<PostEntity> post_list;
	private List<UserDetailInfo> user_list;
	private List<UserDetailInfo> user_card;


	public List<PostEntity> getPost_list() {
		return post_list;
	}

	public void setPost_list(List<PostEntity> post_list) {
		this.post_list = post_list;
	}
	public List<UserDetailInfo> getUser_list() {
		return user_list;
	}

	public void setUser_list(List<UserDetailInfo> user_list) {
		this.user_list = user_list;
	}
	public List<UserDetailInfo> getUser_card() {
		return user_card;
	}

	public void setUser_card(List<UserDetailInfo> user_card) {
		this.user_card = user_card;
	}

	public class Data{
		private List<FollowMixEntity> data;

        public List<FollowMixEntity> getData() {
            return data;
        }

        public void setData(List<FollowMixEntity> data) {
            this.data = data;
        }
	}

	// Parses a fixed sample payload
	public static  List<FollowMixEntity> jsonTest(){
		String text="{\"data\":[{\"video_card\":[{\"itemid\":\"xx\",\"ctype\":\"xx\"},{\"itemid\":\"xx\",\"ctype\":\"xx\"}]},{\"picture_card\":[{\"itemid\":\"xx\",\"ctype\":\"pic\"},{\"itemid\":\"xx\",\"ctype\":\"pic\"}]},{\"moment_card\":[{\"itemid\":\"xx\",\"ctype\":\"xxx\"},{\"itemid\":\"xx\",\"type\":\"moment\"}]},\n" +
				"{\"post_list\":[{\"itemid\":\"xx\",\"type\":\"video\"},{\"itemid\":\"xx\",\"type\":\"moment\"}]},{\"user_list\":[{\"uid\":\"bbb\",\"isfollowing\":1}]}]}";
         // Of the five parsed elements only the fourth fills post_list and the fifth user_list;
         // the first three use keys with no matching field, so every field stays null.
         return new Gson().fromJson(text, Data.class).getData();
	}

}
