/*
 * Holds one upload waiting to be sent, with its media file paths, size and dimensions, tags, text,
 * and poll or repost data. Each instance is both a row keyed by createTime and a Parcelable that
 * Android components can pass between them. Room fills instances through the no-argument
 * constructor and the setters. The Parcel constructor and writeToParcel copy the same 24 fields in
 * one fixed order, so both must change together whenever a field is added. Two uploads are equal
 * when createTime matches and their file path, rich title or title also matches.
 */
package com.lanreza.starhalo.db;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.ixnobex.library.base.util.FormatUtils;

/**
 * Title: ContentUpload
 * <p>
 * Description: Entity, represent a table of content upload, use to save the content resource waiting
 * to upload into Room database.
 * </p>
 */

@Entity
public class ContentUpload implements Parcelable {

    /**
     * Values for contentType. TYPE_CONTENT_IMAGE and TYPE_CONTENT_TEXT hold the same strings as
     * POLL_TYPE_PICTURE and POLL_TYPE_TEXT below, so a bare value such as "text" does not show
     * which field it came from.
     */
    public static final String TYPE_CONTENT_IMAGE = "picture";//image
    public static final String TYPE_CONTENT_VIDEO = "video";//video
    public static final String TYPE_CONTENT_TEXT = "text";   //text
    public static final String TYPE_CONTENT_POLL = "poll";   //poll
    public static final String TYPE_CONTENT_REPOST = "repost";   //repost
    public static final String TYPE_CONTENT_PHOTOS = "photos";   //photos

    /**
     * Values for pollType. They share strings with the content type constants above.
     */
    public static final String POLL_TYPE_PICTURE = "picture";
    public static final String POLL_TYPE_TEXT = "text";
    public static final String FULL_TEXT_PLACEHOLDER = "blank";

    /**
     * Primary key and the only column the delete-by-entity statement matches on. The DAO inserts
     * with REPLACE, so saving a second upload with the same createTime (for example 42 twice)
     * overwrites the first row instead of adding a new one.
     */
    @PrimaryKey
    private int createTime;

    @ColumnInfo(name = "contentFilePath")
    private String contentFilePath;

    @ColumnInfo(name = "tags")
    private String tags;

    @ColumnInfo(name = "tagHash")
    private String tagHash;

    @ColumnInfo(name = "tagsEn")
    private String tagsEn;

    @ColumnInfo(name = "thumbFilePath")
    private String thumbFilePath;

    /**
     * duration, width, height and file_size are primitives, so an upload that never sets them is
     * stored and parcelled as 0, never NULL.
     */
    @ColumnInfo(name = "duration")
    private long duration;

    @ColumnInfo(name = "width")
    private int width;

    @ColumnInfo(name = "height")
    private int height;

    @ColumnInfo(name = "file_size")
    private long file_size;

    @ColumnInfo(name = "title")
    private String title;

    @ColumnInfo(name = "hasLocation")
    private int hasLocation;

    @ColumnInfo(name = "content_lang")
    private String contentLang;

    @ColumnInfo(name = "content_type")
    private String contentType;

    @ColumnInfo(name = "rich_title")
    private String richTitle;

    @ColumnInfo(name = "rich_info")
    private String richInfo;

    @ColumnInfo(name = "text_background")
    private String textBackground;

    @ColumnInfo(name = "poll_type")
    private String pollType;

    /**
     * A long that defaults to 0 when the upload is not a poll, because the insert always binds it
     * as a number.
     */
    @ColumnInfo(name = "poll_deadline")
    private long pollDeadline;

    @ColumnInfo(name = "poll_opt")
    private String pollOpt;

    @ColumnInfo(name = "post_entity")
    private String postEntity;

    @ColumnInfo(name = "repost_rid")
    private String repostRid;

    @ColumnInfo(name = "repost_type")
    private String repostType;

    @ColumnInfo(name = "photos_opt")
    private String photosOpt;

    /**
     * Room builds each row it reads through this constructor and then calls the setters. Until
     * they run, strings are null and numbers are zero.
     */
    public ContentUpload() {
    }

    @Ignore
    protected ContentUpload(Parcel in) {
        createTime = in.readInt();
        contentFilePath = in.readString();
        tags = in.readString();
        tagHash = in.readString();
        tagsEn = in.readString();
        thumbFilePath = in.readString();
        duration = in.readLong();
        width = in.readInt();
        height = in.readInt();
        file_size = in.readLong();
        title = in.readString();
        hasLocation = in.readInt();
        contentLang = in.readString();
        contentType = in.readString();
        richTitle = in.readString();
        richInfo = in.readString();
        textBackground = in.readString();
        pollType = in.readString();
        pollDeadline = in.readLong();
        pollOpt = in.readString();
        postEntity = in.readString();
        repostRid = in.readString();
        repostType = in.readString();
        photosOpt = in.readString();
    }

    /**
     * Must mirror the Parcel constructor field for field. Null strings are allowed because
     * Parcel.writeString and readString carry null through.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(createTime);
        dest.writeString(contentFilePath);
        dest.writeString(tags);
        dest.writeString(tagHash);
        dest.writeString(tagsEn);
        dest.writeString(thumbFilePath);
        dest.writeLong(duration);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(file_size);
        dest.writeString(title);
        dest.writeInt(hasLocation);
        dest.writeString(contentLang);
        dest.writeString(contentType);
        dest.writeString(richTitle);
        dest.writeString(richInfo);
        dest.writeString(textBackground);
        dest.writeString(pollType);
        dest.writeLong(pollDeadline);
        dest.writeString(pollOpt);
        dest.writeString(postEntity);
        dest.writeString(repostRid);
        dest.writeString(repostType);
        dest.writeString(photosOpt);
    }

    /**
     * The DAO implementation binds and fills every column through these accessors by name.
     * Renaming one means renaming its calls there too.
     */
    public int getCreateTime() {
        return createTime;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }

    public String getContentFilePath() {
        return contentFilePath;
    }

    public void setContentFilePath(String contentFilePath) {
        this.contentFilePath = contentFilePath;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getTagHash() {
        return tagHash;
    }

    public void setTagHash(String tagHash) {
        this.tagHash = tagHash;
    }

    public String getThumbFilePath() {
        return thumbFilePath;
    }

    public void setThumbFilePath(String thumbFilePath) {
        this.thumbFilePath = thumbFilePath;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * The accessor keeps the underscore of the file_size field, which is also the column name.
     */
    public long getFile_size() {
        return file_size;
    }

    public void setFile_size(long file_size) {
        this.file_size = file_size;
    }

    public String getTagsEn() {
        return tagsEn;
    }

    public void setTagsEn(String tagsEn) {
        this.tagsEn = tagsEn;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getHasLocation() {
        return hasLocation;
    }

    public void setHasLocation(int hasLocation) {
        this.hasLocation = hasLocation;
    }

    public String getContentLang() {
        return contentLang;
    }

    public void setContentLang(String contentLang) {
        this.contentLang = contentLang;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getRichTitle() {
        return richTitle;
    }

    public void setRichTitle(String richTitle) {
        this.richTitle = richTitle;
    }

    public String getRichInfo() {
        return richInfo;
    }

    public void setRichInfo(String richInfo) {
        this.richInfo = richInfo;
    }

    public String getTextBackground() {
        return textBackground;
    }

    public void setTextBackground(String textBackground) {
        this.textBackground = textBackground;
    }

    public String getPollType() {
        return pollType;
    }

    public void setPollType(String pollType) {
        this.pollType = pollType;
    }

    public long getPollDeadline() {
        return pollDeadline;
    }

    public void setPollDeadline(long pollDeadline) {
        this.pollDeadline = pollDeadline;
    }

    public String getPollOpt() {
        return pollOpt;
    }

    public void setPollOpt(String pollOpt) {
        this.pollOpt = pollOpt;
    }

    public String getPostEntity() {
        return postEntity;
    }

    public void setPostEntity(String postEntity) {
        this.postEntity = postEntity;
    }

    public String getRepostRid() {
        return repostRid;
    }

    public void setRepostRid(String repostRid) {
        this.repostRid = repostRid;
    }

    public String getRepostType() {
        return repostType;
    }

    public void setRepostType(String repostType) {
        this.repostType = repostType;
    }

    public String getPhotosOpt() {
        return photosOpt;
    }

    public void setPhotosOpt(String photosOpt) {
        this.photosOpt = photosOpt;
    }

    /**
     * The parcel holds only ints, longs and strings and no file descriptors, so there are no
     * special contents to report.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild a ContentUpload from a parcel through the protected
     * constructor, and to size arrays when reading several at once.
     */
    public static final Creator<ContentUpload> CREATOR = new Creator<ContentUpload>() {
        @Override
        public ContentUpload createFromParcel(Parcel in) {
            return new ContentUpload(in);
        }

        @Override
        public ContentUpload[] newArray(int size) {
            return new ContentUpload[size];
        }
    };

    /**
     * The hash of createTime, the one field that equals always requires to match (the others it
     * checks need not match), so equal uploads hash the same.
     */
    @Override
    public int hashCode() {
        return createTime;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (o == null || !(o instanceof ContentUpload)) {
            return false;
        }

        // A different createTime ends the check at once, whatever the other fields hold.
        if (createTime != ((ContentUpload) o).createTime) {
            return false;
        }

        // With createTime matched, the first of contentFilePath, richTitle and title that is
        // non-null here and equal to the other upload's value (as FormatUtils.isEqual decides)
        // makes the two equal. For example, both at createTime 42 with path "/a.mp4" gives true
        // without reaching the titles. A null path here moves the check on to richTitle.
        if (contentFilePath != null && FormatUtils.isEqual(contentFilePath, ((ContentUpload) o).contentFilePath)) {
            return true;
        }

        if (richTitle != null && FormatUtils.isEqual(richTitle, ((ContentUpload) o).richTitle)) {
            return true;
        }

        if (title != null && FormatUtils.isEqual(title, ((ContentUpload) o).title)) {
            return true;
        }

        // This line is reached only when o is not this, since that case returned at the top. So no
        // match among the three fields yields false.
        return o == this;
    }
}
