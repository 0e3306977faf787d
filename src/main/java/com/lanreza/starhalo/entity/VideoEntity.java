/*
 * Serves as the single item type of the feed lists. Real content keeps its media fields, while the
 * static factories build local rows with only ctype and their payload set. isAdType,
 * isMomentListType and isImageListType tell those rows apart and return false on null. The
 * PostEntity constructor copies a post by writing it to a Parcel and reading the common fields
 * back through the base Parcel constructor, then takes its media from the post's resource item.
 * resourceItem exposes this item's own fields through IResourceItem, so code written against posts
 * can read a VideoEntity the same way.
 */
package com.lanreza.starhalo.entity;

import android.os.Parcel;
import android.text.TextUtils;

import com.ixnobex.feature.ad.mediator.publish.adinfo.NativeAdInfo;
import com.lanreza.starhalo.db.ContentUpload;

/**
 * A feed item: a video, moment, gif or picture with its media fields, or a local row of a feed
 * told apart by ctype: "ad" (an operation slot, adEntity), "native_ad" (nativeAd, userType),
 * "moment_card" / "image_card" (contentCardEntity), "history_divider". An item made from an
 * upload carries the ContentUpload. The ad, native ad and local play position do not travel in
 * a Parcel.
 */
public class VideoEntity extends BaseContentEntity implements ISearchItemType {
    public static final String TYPE_AD = "ad";
    public static final String TYPE_NATIVE_AD = "native_ad";
    public static final String TYPE_MOMENT_CARD = "moment_card";
    public static final String TYPE_IMAGE_CARD = "image_card";
    public static final String TYPE_HISTORY_DIVIDER = "history_divider";

    private String img;
    private String img_big;
    private String gif;
    private String url;
    private int width;
    private int height;
    private int duration;
    private long fsize;

    /**
     * contentCardEntity and contentUpload are written to the Parcel; the transient fields below
     * are not, so a copy made from a Parcel has no ad, native ad, user type, play position or more
     * flag.
     */
    private ContentCardEntity contentCardEntity;
    private ContentUpload contentUpload;
    private transient AdEntity adEntity;
    private transient NativeAdInfo nativeAd;
    private transient int userType;
    private transient int videoPosition;
    private transient boolean moreItem;

    public VideoEntity() {
    }

    /**
     * An item for a local upload. Only the thumbnail path is set as img, so the media size,
     * duration and urls stay 0 or null until the server's item replaces it.
     */
    public VideoEntity(ContentUpload contentUpload) {
        this.contentUpload = contentUpload;
        img = contentUpload.getThumbFilePath();
    }

    /** The post's common fields, its sub type as ctype, and the media of its first attachment. */
    public VideoEntity(PostEntity post) {
        // Java allows no statements before this(...), so the Parcel is prepared in a static helper
        // inside the argument list.
        this(baseFieldsOf(post), post);
    }

    private VideoEntity(Parcel base, PostEntity post) {
        // The base constructor reads the common fields from the head of the post's Parcel. This
        // only works while the post writes those fields first, in the order the base constructor
        // reads them.
        super(base);
        // The Parcel came from the pool in baseFieldsOf and is returned here once the base fields
        // are read; it must not be used after this line.
        base.recycle();
        // The post's sub type becomes this item's ctype, which getSubCtype then returns unchanged.
        setCtype(post.getSubCtype());
        IResourceItem item = post.getResourceItem();
        // A post with no resource item keeps all media fields at null or 0.
        if (item != null) {
            img = item.getImg();
            img_big = item.getImgBig();
            gif = item.getGif();
            url = item.getVideoUrl();
            width = item.getMediaWidth();
            height = item.getMediaHeight();
            // The long duration is cut to int; values above Integer.MAX_VALUE would wrap.
            duration = (int) item.getVideoDuration();
            fsize = item.getFileSize();
        }
    }

    private static Parcel baseFieldsOf(PostEntity post) {
        Parcel parcel = Parcel.obtain();
        post.writeToParcel(parcel, 0);
        // writeToParcel leaves the position at the end, so it is rewound to 0 for the constructor
        // to read from the start.
        parcel.setDataPosition(0);
        return parcel;
    }

    /**
     * Reads the base fields first, then this class's fields, in the same order writeToParcel
     * writes them.
     */
    protected VideoEntity(Parcel in) {
        super(in);
        img = in.readString();
        img_big = in.readString();
        gif = in.readString();
        url = in.readString();
        width = in.readInt();
        height = in.readInt();
        duration = in.readInt();
        fsize = in.readLong();
        contentCardEntity = in.readParcelable(ContentCardEntity.class.getClassLoader());
        contentUpload = in.readParcelable(ContentUpload.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(img);
        dest.writeString(img_big);
        dest.writeString(gif);
        dest.writeString(url);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(duration);
        dest.writeLong(fsize);
        dest.writeParcelable(contentCardEntity, flags);
        dest.writeParcelable(contentUpload, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoEntity> CREATOR = new Creator<VideoEntity>() {
        @Override
        public VideoEntity createFromParcel(Parcel in) {
            return new VideoEntity(in);
        }

        @Override
        public VideoEntity[] newArray(int size) {
            return new VideoEntity[size];
        }
    };

    /**
     * Only ctype is set; every media field stays null or 0.
     */
    private static VideoEntity ofType(String ctype) {
        VideoEntity entity = new VideoEntity();
        entity.setCtype(ctype);
        return entity;
    }

    public static VideoEntity newAdEntity(AdEntity adEntity) {
        VideoEntity entity = ofType(TYPE_AD);
        entity.adEntity = adEntity;
        return entity;
    }

    public static VideoEntity newNativeAdEntity(NativeAdInfo nativeAd, int userType) {
        VideoEntity entity = ofType(TYPE_NATIVE_AD);
        entity.nativeAd = nativeAd;
        entity.userType = userType;
        return entity;
    }

    public static VideoEntity newMomentCardEntity(ContentCardEntity card) {
        VideoEntity entity = ofType(TYPE_MOMENT_CARD);
        entity.contentCardEntity = card;
        return entity;
    }

    public static VideoEntity newImageCardEntity(ContentCardEntity card) {
        VideoEntity entity = ofType(TYPE_IMAGE_CARD);
        entity.contentCardEntity = card;
        return entity;
    }

    public static VideoEntity newHistoryDividerEntity() {
        return ofType(TYPE_HISTORY_DIVIDER);
    }

    public static boolean isAdType(BaseContentEntity entity) {
        return entity != null && TYPE_AD.equals(entity.getCtype());
    }

    public static boolean isMomentListType(BaseContentEntity entity) {
        return entity != null && TYPE_MOMENT_CARD.equals(entity.getCtype());
    }

    public static boolean isImageListType(BaseContentEntity entity) {
        return entity != null && TYPE_IMAGE_CARD.equals(entity.getCtype());
    }

    @Override
    public String getDownloadId() {
        return getItem_id();
    }

    @Override
    public int getSearchType() {
        return S_TYPE_VIDEO;
    }

    @Override
    public String getSubCtype() {
        return getCtype();
    }

    @Override
    public IResourceItem getResourceItem() {
        return resourceItem;
    }

    /** This item's own media as an IResourceItem. */
    private final transient IResourceItem resourceItem = new IResourceItem() {
        @Override public String getCtype() { return VideoEntity.this.getCtype(); }
        @Override public String getSource() { return url; }
        @Override public String getImg() { return img; }
        @Override public String getGif() { return gif; }
        @Override public String getVideoUrl() { return url; }
        // Picks the first non-empty of url, gif and img_big. For example, url "" with gif "a.gif"
        // gives "a.gif"; if all three are empty it returns img_big, which may be null or empty.
        @Override public String getDownloadUrl() { return !TextUtils.isEmpty(url) ? url : !TextUtils.isEmpty(gif) ? gif : img_big; }
        @Override public String getResourceId() { return getItem_id(); }
        @Override public long getVideoDuration() { return duration; }
        @Override public int getMediaWidth() { return width; }
        @Override public int getMediaHeight() { return height; }
        // A VideoEntity never carries a reposted post.
        @Override public PostEntity getRepostData() { return null; }
        @Override public String getText() { return getTitle(); }
        @Override public String getTextBackground() { return null; }
        @Override public String getImgBig() { return img_big; }
        @Override public long getFileSize() { return fsize; }
    };

    public String getImg() {
        return img;
    }

    public String getImg_big() {
        return img_big;
    }

    public String getGif() {
        return gif;
    }

    /** A picture that has a gif to show. */
    public boolean isGif() {
        // True for any non-empty gif path, whatever the item's ctype.
        return !TextUtils.isEmpty(gif);
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getDuration() {
        return duration;
    }

    public long getFsize() {
        return fsize;
    }

    public AdEntity getAdEntity() {
        return adEntity;
    }

    public NativeAdInfo getNativeAd() {
        return nativeAd;
    }

    public int getUserType() {
        return userType;
    }

    public ContentCardEntity getContentCardEntity() {
        return contentCardEntity;
    }

    public ContentUpload getContentUpload() {
        return contentUpload;
    }

    public int getVideoPosition() {
        return videoPosition;
    }

    public void setVideoPosition(int videoPosition) {
        this.videoPosition = videoPosition;
    }

    public boolean isMoreItem() {
        return moreItem;
    }

    public void setMoreItem(boolean moreItem) {
        this.moreItem = moreItem;
    }
}
