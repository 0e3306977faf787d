/*
 * Models a piece of feed content: server fields such as counts, author, tags and moderation flags,
 * plus static helpers that classify an item by comparing a type string with the TYPE_ constants.
 * Most helpers ask the subclass for getSubCtype, so the concrete type decides the kind, while
 * isPostType reads the stored ctype instead. Items travel between components as Parcelables, so
 * the Parcel constructor must read fields in exactly the order writeToParcel writes them.
 * Subclasses supply describeContents, the CREATOR and the three abstract methods.
 * getCompatibleTitle builds a display title from tags and title, and hashCode keys on item_id.
 */
package com.lanreza.starhalo.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixnobex.feature.base.host.entity.UserEntity;

import java.util.List;

public abstract class BaseContentEntity implements Parcelable{

    /**
     * Type strings compared by the static checks: TYPE_POST is matched against ctype, the others
     * against the subclass's getSubCtype or against attachment ctypes in isGifPictureType.
     */
    public static final String TYPE_MOMENT = "moment";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_PHOTOS = "photos";
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_GIF = "gif";
    public static final String TYPE_POLL = "poll";
    public static final String TYPE_ARTICLE = "article";
    public static final String TYPE_PICTURE = "picture";
    public static final String TYPE_REPOST = "repost";
    public static final String TYPE_POST = "post";

    /**
     * item_id is the identity hashCode uses; getItem_id and getItemId both return it.
     */
    private String item_id;
    private String title;
    private int show_title;
    private String ctype;
    private String lang;
    private String cate1;
    private String cate2;
    private int dislike;
    private int report;
    private int barrage;
    private int ptime;
    private String abTag;
    private int audit_status;
    private String route;
    private int like;
    private int comment;
    private int share;
    private int download;
    private int view;
    private boolean islike;
    private boolean isFromFb;
    private boolean isRecommend;
    private boolean isClickFavorite;
    private boolean isStickyOnTop;
    private boolean isSupportDownload;

    private UserEntity author;
    private List<TagChildEntity> ntags;

    private int review_status;
    private String debug_info;
    private boolean isFeedRcm;

    private String rich_title;
    private String rich_info;
    private int repost;
    private String recall_desc;

    /**
     * True for both the video and the moment sub type, so callers can treat the two kinds alike;
     * null gives false.
     */
    public static boolean isAllVideoType(BaseContentEntity contentEntity) {
        if (contentEntity == null) {
            return false;
        }
        return TYPE_VIDEO.equals(contentEntity.getSubCtype()) || TYPE_MOMENT.equals(contentEntity.getSubCtype());
    }

    /**
     * Matches video only; a moment item fails here although isAllVideoType accepts it.
     */
    public static boolean isVideoType(BaseContentEntity contentEntity) {
        if (contentEntity == null) {
            return false;
        }
        return TYPE_VIDEO.equals(contentEntity.getSubCtype());
    }

    public static boolean isMomentType(BaseContentEntity contentEntity) {
        if (contentEntity == null) {
            return false;
        }
        return TYPE_MOMENT.equals(contentEntity.getSubCtype());
    }

    public static boolean isPictureType(BaseContentEntity contentEntity) {
        if (contentEntity == null) {
            return false;
        }
        return TYPE_PICTURE.equals(contentEntity.getSubCtype());
    }

    public static boolean isTextType(BaseContentEntity contentEntity){
        if (contentEntity == null) {
            return false;
        }
        return TYPE_TEXT.equals(contentEntity.getSubCtype());
    }

    public static boolean isPollType(BaseContentEntity contentEntity){
        if (contentEntity == null) {
            return false;
        }
        return TYPE_POLL.equals(contentEntity.getSubCtype());
    }

    public static boolean isGifType(BaseContentEntity contentEntity){
        if (contentEntity == null) {
            return false;
        }
        return TYPE_GIF.equals(contentEntity.getSubCtype());
    }



    /**
     * Unlike the other checks, this one compares the entity's own ctype field, so a subclass's
     * getSubCtype has no effect on the result.
     */
    public static boolean isPostType(BaseContentEntity contentEntity){
        if (contentEntity == null) {
            return false;
        }
        return TYPE_POST.equals(contentEntity.getCtype());
    }

    public static boolean isRepostType(BaseContentEntity contentEntity){
        if (contentEntity == null) {
            return false;
        }
        return TYPE_REPOST.equals(contentEntity.getSubCtype());
    }

    public static boolean isPhotosType(BaseContentEntity contentEntity){
        if (contentEntity == null) {
            return false;
        }
        return TYPE_PHOTOS.equals(contentEntity.getSubCtype());
    }

    /**
     * True only when the item is a PostEntity of sub type picture whose first attachment has a src
     * of ctype photos, and that src's first attachment has ctype gif. For example, a picture post
     * wrapping a photos set whose first image is a gif returns true. A null src, an empty outer
     * list or an empty inner list returns false.
     */
    public static boolean isGifPictureType(BaseContentEntity contentEntity){
        if (contentEntity == null) {
            return false;
        }
        if (BaseContentEntity.isPictureType(contentEntity) && contentEntity instanceof PostEntity) {
            PostEntity postEntity = (PostEntity) contentEntity;
            if (postEntity.getAttachments() != null && postEntity.getAttachments().size() > 0) {
                // The src must be a photos item before its own attachments are inspected.
                if (postEntity.getAttachments().get(0).getSrc() != null && TYPE_PHOTOS.equals(postEntity.getAttachments().get(0).getSrc().getCtype())) {
                    if (postEntity.getAttachments().get(0).getSrc().getAttachments().size() > 0 && postEntity.getAttachments().get(0).getSrc().getAttachments().get(0) != null && BaseContentEntity.TYPE_GIF.equals(postEntity.getAttachments().get(0).getSrc().getAttachments().get(0).getCtype())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public BaseContentEntity() {

    }

    /**
     * Reads fields in the same sequence writeToParcel writes them; reordering, adding or dropping
     * a field on one side only shifts every later read. Booleans travel as single bytes, non-zero
     * meaning true. isSupportDownload is not part of the stream, so a rebuilt entity has it false.
     */
    protected BaseContentEntity(Parcel in) {
        item_id = in.readString();
        title = in.readString();
        show_title = in.readInt();
        ctype = in.readString();
        lang = in.readString();
        cate1 = in.readString();
        cate2 = in.readString();
        dislike = in.readInt();
        report = in.readInt();
        barrage = in.readInt();
        ptime = in.readInt();
        like = in.readInt();
        comment = in.readInt();
        share = in.readInt();
        download = in.readInt();
        view = in.readInt();
        // author is unparcelled with UserEntity's class loader, and ntags is rebuilt through
        // TagChildEntity.CREATOR as a new list, or null when null was written.
        author = in.readParcelable(UserEntity.class.getClassLoader());
        ntags = in.createTypedArrayList(TagChildEntity.CREATOR);
        route = in.readString();
        abTag = in.readString();
        audit_status = in.readInt();
        islike = in.readByte() != 0;
        debug_info = in.readString();
        isClickFavorite = in.readByte() != 0;
        isFromFb = in.readByte() != 0;
        isRecommend = in.readByte() != 0;
        review_status = in.readInt();
        isStickyOnTop = in.readByte() != 0;
        isFeedRcm = in.readByte() != 0;
        rich_title = in.readString();
        rich_info = in.readString();
        repost = in.readInt();
        recall_desc = in.readString();
    }

    /**
     * This order is the wire format; keep it in step with the Parcel constructor field by field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(item_id);
        dest.writeString(title);
        dest.writeInt(show_title);
        dest.writeString(ctype);
        dest.writeString(lang);
        dest.writeString(cate1);
        dest.writeString(cate2);
        dest.writeInt(dislike);
        dest.writeInt(report);
        dest.writeInt(barrage);
        dest.writeInt(ptime);
        dest.writeInt(like);
        dest.writeInt(comment);
        dest.writeInt(share);
        dest.writeInt(download);
        dest.writeInt(view);
        dest.writeParcelable(author, flags);
        dest.writeTypedList(ntags);
        dest.writeString(route);
        dest.writeString(abTag);
        dest.writeInt(audit_status);
        dest.writeByte((byte) (islike ? 1 : 0));
        dest.writeString(debug_info);
        dest.writeByte((byte) (isClickFavorite ? 1 : 0));
        dest.writeByte((byte) (isFromFb ? 1 : 0));
        dest.writeByte((byte) (isRecommend ? 1 : 0));
        dest.writeInt(review_status);
        dest.writeByte((byte) (isStickyOnTop ? 1 : 0));
        dest.writeByte((byte) (isFeedRcm ? 1 : 0));
        dest.writeString(rich_title);
        dest.writeString(rich_info);
        dest.writeInt(repost);
        dest.writeString(recall_desc);
    }




    /**
     * Each subclass decides these three: the id used for downloads, the sub type that most static
     * type checks compare against, and the resource item.
     */
    public abstract String getDownloadId();

    public abstract String getSubCtype();

    public abstract IResourceItem getResourceItem();


    /**
     * Negative counts are clamped to zero and the field is overwritten, so a like value of -3 is
     * returned as 0 and stays 0 afterwards.
     */
    public int getLike() {
        if (like < 0) {
            like = 0;
        }
        return like;
    }

    /**
     * Same clamp on write: setLike(-1) stores 0. Share, download and view have no such clamp.
     */
    public void setLike(int like) {
        if (like < 0) {
            like = 0;
        }
        this.like = like;
    }

    /**
     * Clamps negative comment counts to zero and stores the result, as getLike does.
     */
    public int getComment() {
        if (comment < 0) {
            comment = 0;
        }
        return comment;
    }

    public void setComment(int comment) {
        if (comment < 0) {
            comment = 0;
        }
        this.comment = comment;
    }

    public int getShare() {
        return share;
    }

    public void setShare(int share) {
        this.share = share;
    }

    public int getDownload() {
        return download;
    }

    public void setDownload(int download) {
        this.download = download;
    }

    public int getView() {
        return view;
    }

    public void setView(int view) {
        this.view = view;
    }

    public UserEntity getAuthor() {
        return author;
    }

    public void setAuthor(UserEntity author) {
        this.author = author;
    }

    public List<TagChildEntity> getNtags() {
        return ntags;
    }

    public void setNtags(List<TagChildEntity> ntags) {
        this.ntags = ntags;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    /**
     * A null abTag becomes "" so callers can use it without a null check; the field itself stays
     * null.
     */
    public String getAbTag() {
        if (abTag == null) {
            return "";
        }
        return abTag;
    }

    public void setAbTag(String abTag) {
        this.abTag = abTag;
    }

    public boolean isIslike() {
        return islike;
    }

    public void setIslike(boolean islike) {
        this.islike = islike;
    }

    public boolean isClickFavorite() {
        return isClickFavorite;
    }

    public void setClickFavorite(boolean clickFavorite) {
        isClickFavorite = clickFavorite;
    }

    public boolean isFromFb() {
        return isFromFb;
    }

    public void setFromFb(boolean fromFb) {
        isFromFb = fromFb;
    }

    public boolean isRecommend() {
        return isRecommend;
    }

    public void setRecommend(boolean recommend) {
        isRecommend = recommend;
    }

    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getShow_title() {
        return show_title;
    }

    public void setShow_title(int show_title) {
        this.show_title = show_title;
    }

    public void setCtype(String ctype) {
        this.ctype = ctype;
    }

    public String getCtype() {
        return ctype;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getCate1() {
        return cate1;
    }

    public void setCate1(String cate1) {
        this.cate1 = cate1;
    }

    public String getCate2() {
        return cate2;
    }

    public void setCate2(String cate2) {
        this.cate2 = cate2;
    }

    public int getDislike() {
        return dislike;
    }

    public void setDislike(int dislike) {
        this.dislike = dislike;
    }

    public int getReport() {
        return report;
    }

    public void setReport(int report) {
        this.report = report;
    }

    public int getBarrage() {
        return barrage;
    }

    public void setBarrage(int barrage) {
        this.barrage = barrage;
    }

    public int getPtime() {
        return ptime;
    }

    public void setPtime(int ptime) {
        this.ptime = ptime;
    }

    public int getAudit_status() {
        return audit_status;
    }

    public void setAudit_status(int audit_status) {
        this.audit_status = audit_status;
    }

    /**
     * Returns the author's uid, or "" when there is no author.
     */
    public String getAuthorId() {
        if (author != null) {
            return author.getUid();
        }
        return "";
    }

    /**
     * Returns the same value as getItem_id.
     */
    public String getItemId() {
        return item_id;
    }

    public int getReview_status() {
        return review_status;
    }

    public void setReview_status(int review_status) {
        this.review_status = review_status;
    }

    public boolean isStickyOnTop() {
        return isStickyOnTop;
    }

    public void setStickyOnTop(boolean stickyOnTop) {
        isStickyOnTop = stickyOnTop;
    }

    /**
     * A null or empty debug_info yields the text "no debug info" rather than an empty value.
     */
    public String getDebug_info() {

        if (TextUtils.isEmpty(debug_info)) {
            return "no debug info";
        }

        return debug_info;
    }

    /**
     * When rich_title is non-empty, the plain title is returned as is, possibly null. Otherwise
     * each non-empty tag becomes "#tag" followed by two spaces, and the title is appended last.
     * For example, tags "a", "", "b" with title "hi" give "#a  #b  hi". No title and no tags give
     * "".
     */
    public static String getCompatibleTitle(BaseContentEntity baseContentEntity) {

        if (baseContentEntity == null) {
            return "";
        }

        if (!TextUtils.isEmpty(baseContentEntity.getRich_title())) {
            return baseContentEntity.getTitle();
        } else {
            String title = baseContentEntity.getTitle();
            List<TagChildEntity> tagChildEntities = baseContentEntity.getNtags();
            if (TextUtils.isEmpty(title) && (tagChildEntities == null || tagChildEntities.size() == 0)) {
                return "";
            } else {
                StringBuilder sb = new StringBuilder();
                if (tagChildEntities != null) {
                    for (TagChildEntity entity : tagChildEntities) {
                        String tag = entity.getTag();
                        // Empty tags are skipped so no lone "#" is emitted.
                        if (TextUtils.isEmpty(tag)) {
                            continue;
                        }
                        sb.append("#" + tag);
                        sb.append("  ");
                    }
                }

                if (!TextUtils.isEmpty(title)) {
                    sb.append(title);
                }

                return sb.toString();
            }
        }
    }

    public String getRich_title() {
        return rich_title;
    }

    public void setRich_title(String rich_title) {
        this.rich_title = rich_title;
    }

    public String getRich_info() {
        return rich_info;
    }

    public void setRich_info(String rich_info) {
        this.rich_info = rich_info;
    }

    public int getRepost() {
        return repost;
    }

    public void setRepost(int repost) {
        this.repost = repost;
    }

    public String getRecall_desc() {
        return recall_desc;
    }

    public void setRecall_desc(String recall_desc) {
        this.recall_desc = recall_desc;
    }

    public boolean isFeedRcm() {
        return isFeedRcm;
    }

    public void setFeedRcm(boolean feedRcm) {
        isFeedRcm = feedRcm;
    }

    public boolean isSupportDownload() {
        return isSupportDownload;
    }

    public void setSupportDownload(boolean supportDownload) {
        isSupportDownload = supportDownload;
    }

    /**
     * Uses item_id's hash when it is present, so two entities with the same id hash alike; with no
     * id it falls back to the identity hash.
     */
    @Override
    public int hashCode() {
        if (TextUtils.isEmpty(item_id)) {
            return super.hashCode();
        } else {
            return item_id.hashCode();
        }
    }
}
