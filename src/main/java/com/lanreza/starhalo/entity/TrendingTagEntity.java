/*
 * Holds one trending tag: its language, its category in two forms, the tag in several forms, a
 * score, a linked item id and image, a hot flag and per-kind content counts. It travels as a
 * Parcel. writeToParcel and the Parcel constructor walk all fourteen fields in one fixed order.
 */
package com.lanreza.starhalo.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TrendingTagEntity implements Parcelable {
	private String lang;//语言
	private String cate_en;	//分类英文
	private String category;
	private String tag;
	private String tag_en;
	private String taghash;
	private String tag_spell;
	private int score;
	private String item_id;
	private String img;
	private int ishot; //是否为热门
	private int picture_size;
	private int video_size;
	private int moment_size;
	
	public TrendingTagEntity() {

	}
	
	public String getLang() {
		return lang;
	}
	public void setLang(String lang) {
		this.lang = lang;
	}
	public String getCate_en() {
		return cate_en;
	}
	public void setCate_en(String cate_en) {
		this.cate_en = cate_en;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public String getTag_en() {
		return tag_en;
	}
	public void setTag_en(String tag_en) {
		this.tag_en = tag_en;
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
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public String getItem_id() {
		return item_id;
	}
	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}

	public int getIshot() {
		return ishot;
	}
	public void setIshot(int ishot) {
		this.ishot = ishot;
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

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel p, int flags) {
		 p.writeString(lang);
	     p.writeString(cate_en);	
	     p.writeString(category);
	     p.writeString(tag);
	     p.writeString(tag_en);
	     p.writeString(taghash);
	     p.writeString(tag_spell);
	     p.writeInt(score);
	     p.writeString(item_id);
	     p.writeString(img);
	     p.writeInt(ishot);
	     p.writeInt(picture_size);
	     p.writeInt(video_size);
	     p.writeInt(moment_size);
	}

	protected TrendingTagEntity(Parcel in) {
		// Mirrors the write order above. A mismatch raises no error; it just puts values into the
		// wrong fields.
		lang = in.readString();
		cate_en = in.readString();
		category = in.readString();
		tag = in.readString();
		tag_en = in.readString();
		taghash = in.readString();
		tag_spell = in.readString();
		score = in.readInt();
		item_id = in.readString();
		img = in.readString();
		ishot = in.readInt();
		picture_size = in.readInt();
		video_size = in.readInt();
		moment_size = in.readInt();
	}

	/**
	 * createFromParcel hands the Parcel to the protected constructor. newArray returns an array of
	 * the given size filled with nulls.
	 */
	public static final Creator<TrendingTagEntity> CREATOR = new Creator<TrendingTagEntity>() {
		@Override
		public TrendingTagEntity createFromParcel(Parcel in) {
			return new TrendingTagEntity(in);
		}

		@Override
		public TrendingTagEntity[] newArray(int size) {
			return new TrendingTagEntity[size];
		}
	};
}
