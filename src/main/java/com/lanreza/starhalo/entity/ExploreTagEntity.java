/*
 * Holds one tag with its hash, new and hot flags, per-kind content counts and a list of
 * VideoEntity items, and passes it between components as a Parcel. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order. Both end with the typed list, which
 * is read back through VideoEntity.CREATOR.
 */
package com.lanreza.starhalo.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ExploreTagEntity implements Parcelable {

	private String tag;
	private String tag_hash;
	/**
	 * The flags are ints, not booleans, so they travel through the Parcel with writeInt and
	 * readInt.
	 */
	private int is_new;
	private int is_hot;
	private int	picture_size;
	private int video_size;
	private int	moment_size;
	private List<VideoEntity> items;
	
	public ExploreTagEntity() {
		
	}
	
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public String getTag_hash() {
		return tag_hash;
	}
	public void setTag_hash(String tag_hash) {
		this.tag_hash = tag_hash;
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
	public List<VideoEntity> getItems() {
		return items;
	}
	public void setItems(List<VideoEntity> items) {
		this.items = items;
	}
	
	
	public int getIs_new() {
		return is_new;
	}
	public void setIs_new(int is_new) {
		this.is_new = is_new;
	}
	public int getIs_hot() {
		return is_hot;
	}
	public void setIs_hot(int is_hot) {
		this.is_hot = is_hot;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel p, int flags) {
		 p.writeString(tag);
	     p.writeString(tag_hash);
	     p.writeInt(is_new);
	     p.writeInt(is_hot);
	     p.writeInt(picture_size);
	     p.writeInt(video_size);
	     p.writeInt(moment_size);
	     // The list goes last, written as typed entries. A null list is read back by
	     // createTypedArrayList as null, not as an empty list.
	     p.writeTypedList(items);
	}

	/**
	 * Reads each field in the exact order writeToParcel wrote it. Moving a line in either method
	 * shifts every later value into the wrong field.
	 */
	protected ExploreTagEntity(Parcel in) {
		tag = in.readString();
		tag_hash = in.readString();
		is_new = in.readInt();
		is_hot = in.readInt();
		picture_size = in.readInt();
		video_size = in.readInt();
		moment_size = in.readInt();
		items = in.createTypedArrayList(VideoEntity.CREATOR);
	}

	/**
	 * Android rebuilds instances from a Parcel through the field named CREATOR. newArray returns
	 * an array of the given size filled with nulls.
	 */
	public static final Creator<ExploreTagEntity> CREATOR = new Creator<ExploreTagEntity>() {
		@Override
		public ExploreTagEntity createFromParcel(Parcel in) {
			return new ExploreTagEntity(in);
		}

		@Override
		public ExploreTagEntity[] newArray(int size) {
			return new ExploreTagEntity[size];
		}
	};
}
