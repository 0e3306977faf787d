/*
 * Holds one tag suggestion: its English and spelled forms, its language and hash, and counts of
 * pictures, videos and moments. It can cross component boundaries as a Parcel. As a search item it
 * reports the tag type, and getTotal sums its three counts. The Parcel writer and constructor
 * depend on the same field order.
 */
package com.lanreza.starhalo.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TagAssociationEntity implements Parcelable, ISearchItemType {
	private String tag_en;
	private String lang;
	private String tag;
	private String taghash;
	private String tag_spell;
	private int picture_size;	//集合图内容大小
	private int video_size;		//视频内容大小
	private int	moment_size;	//瞬间内容大小
	
	public String getTag_en() {
		return tag_en;
	}
	public void setTag_en(String tag_en) {
		this.tag_en = tag_en;
	}
	public String getLang() {
		return lang;
	}
	public void setLang(String lang) {
		this.lang = lang;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public String getTaghash() {
		return taghash;
	}
	public void setTaghash(String taghash) {
		this.taghash = taghash;
	}
	public String getTag_spell() {
		return tag_spell;
	}
	public void setTag_spell(String tag_spell) {
		this.tag_spell = tag_spell;
	}
	public int getPicture_size() {
		return picture_size;
	}
	public void setPicture_size(int picture_size) {
		this.picture_size = picture_size;
	}
	public int getVideo_size() {
		return video_size;
	}
	public void setVideo_size(int video_size) {
		this.video_size = video_size;
	}
	public int getMoment_size() {
		return moment_size;
	}
	public void setMoment_size(int moment_size) {
		this.moment_size = moment_size;
	}
	
	/**
	 * Adds the three counts as ints. For example, 3 pictures, 5 videos and 2 moments give 10. A
	 * sum past Integer.MAX_VALUE wraps to a negative number.
	 */
	public int getTotal() {
		return picture_size + video_size + moment_size;
	}
	@Override
	public String toString() {
		return "TagAssociationEntity{" +
				"tag_en='" + tag_en + '\'' +
				", lang='" + lang + '\'' +
				", tag='" + tag + '\'' +
				", taghash='" + taghash + '\'' +
				", tag_spell='" + tag_spell + '\'' +
				", picture_size=" + picture_size +
				", video_size=" + video_size +
				", moment_size=" + moment_size +
				'}';
	}

	public TagAssociationEntity() {

	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel p, int flags) {
		 p.writeString(tag_en);
	     p.writeString(lang);	
	     p.writeString(tag);
	     p.writeString(taghash);
	     p.writeString(tag_spell);
	     p.writeInt(picture_size);
	     p.writeInt(video_size);
	     p.writeInt(moment_size);
	}

	protected TagAssociationEntity(Parcel in) {
		tag_en = in.readString();
		lang = in.readString();
		tag = in.readString();
		taghash = in.readString();
		tag_spell = in.readString();
		picture_size = in.readInt();
		video_size = in.readInt();
		moment_size = in.readInt();
	}

	public static final Creator<TagAssociationEntity> CREATOR = new Creator<TagAssociationEntity>() {
		@Override
		public TagAssociationEntity createFromParcel(Parcel in) {
			return new TagAssociationEntity(in);
		}

		@Override
		public TagAssociationEntity[] newArray(int size) {
			return new TagAssociationEntity[size];
		}
	};

	@Override
	public int getSearchType() {
		return S_TYPE_TAG;
	}
}
