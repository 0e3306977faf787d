/*
 * Models one content post for feeds: it extends BaseContentEntity with times, location, comments,
 * attachments and topics, and decides how a post is shown from its first attachment. getLocalType
 * returns a type set by hand, such as an upload or history placeholder, or else derives one from
 * review status, item id and getSubCtype. Static helpers copy a post for sharing, test for poll or
 * full-text posts and build a display title. The class also crosses Parcels, with the Parcel
 * constructor and writeToParcel kept in matching order.
 */
package com.lanreza.starhalo.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixnobex.feature.comment.publish.entity.CommentEntity;
import com.ixnobex.library.base.util.FormatUtils;

import java.util.List;

/**
 * content的实体类，使用localType字段来划分类型
 */
public class PostEntity extends BaseContentEntity implements Parcelable {

    /**
     * LOCAL_TYPE_DEFAULT, 0, doubles as "not set": getLocalType only derives a type when localType
     * holds 0.
     */
    public static final int LOCAL_TYPE_DEFAULT = 0;
    //普通视频动态
    public static final int LOCAL_TYPE_VIDEO = 1;
    //图片动态
    public static final int LOCAL_TYPE_IMAGE = 2;
    //moment 动态
    public static final int LOCAL_TYPE_MOMENT = 3;
    //GIF动态
    public static final int LOCAL_TYPE_GIF = 4;
    public static final int LOCAL_TYPE_TEXT = 5;
    public static final int LOCAL_TYPE_POLL = 6;
    public static final int LOCAL_TYPE_REPOST = 7;
    public static final int LOCAL_TYPE_ARTICLE = 9;
    public static final int LOCAL_TYPE_PHOTOS = 8;
    public static final int LOCAL_TYPE_NOT_SUPPORT = -1; // 不支持的类型
    public static final int LOCAL_TYPE_OFFLINE = -2;     // 下线的

    /**
     * The derivation in getLocalType never returns these values; they come from the create
     * factories or setLocalType.
     */
    public static final int LOCAL_TYPE_HISTORY = 100; //历史记录
    public static final int LOCAL_TYPE_UPLOAD = 101;  //本地正在发送

    /**
     * Compared with getReview_status; only STATUS_OFFLINE changes what getLocalType returns.
     */
    public static final int STATUS_REVIEWING = -1;
    public static final int STATUS_OFFLINE = -2;
    public static final int STATUS_ONLINE = 0;
    private int localType;

    private int ctime; // create time: 创建时间
    private int utime; // update time: 更新时间
    private String city;
    private long distance;
    private String cf;
    private String province;
    private String state;
    private List<CommentEntity> hot_comments;
    private List<AttachmentEntity> attachments;
    private List<TagChildEntity> recall_topic;
    private VideoEntity uploadData;

    /**
     * A placeholder row for a post still sending has no item id or attachments, so localType is
     * set to LOCAL_TYPE_UPLOAD, which getLocalType returns before it would reach the NOT_SUPPORT
     * branch.
     */
    public static PostEntity createLocalUploadingPost(VideoEntity uploadData) {
        PostEntity postEntity = new PostEntity();
        postEntity.setUploadData(uploadData);
        postEntity.localType = LOCAL_TYPE_UPLOAD;
        return postEntity;
    }

    public static PostEntity createLocalHistoryPost() {
        PostEntity postEntity = new PostEntity();
        postEntity.localType = LOCAL_TYPE_HISTORY;
        return postEntity;
    }


    /**
     * Copies the post by writing it to JSON with Gson and parsing it back, so the returned object
     * is separate and setSupportDownload(true) leaves the original untouched; fields Gson does not
     * serialize are not carried over. Returns null for null input.
     */
    public static PostEntity createSharePost(PostEntity postEntity) {
        if (postEntity == null) {
            return null;
        }
        Gson mGsonParser = new Gson();
        String json = mGsonParser.toJson(postEntity);
        PostEntity entity = mGsonParser.fromJson(json, PostEntity.class);
        entity.setSupportDownload(true);
        return entity;
    }

    public void setLocalType(int localType) {
        this.localType = localType;
    }

    /**
     * Resolution order: an explicit nonzero localType wins; then review status STATUS_OFFLINE
     * gives LOCAL_TYPE_OFFLINE; then an empty item id gives NOT_SUPPORT; then missing attachments
     * or an empty sub-type gives DEFAULT; otherwise the sub-type picks the type, and unknown
     * strings give NOT_SUPPORT.
     */
    public int getLocalType() {
        if (localType != LOCAL_TYPE_DEFAULT) {
            return localType;
        }

        if (getReview_status() == STATUS_OFFLINE) {
            return LOCAL_TYPE_OFFLINE;
        }

        if (!TextUtils.isEmpty(getItemId())) {
            // The isEmpty check on getSubCtype also keeps a null ctype out of the switch, since
            // switching on a null String throws NullPointerException.
            if (getAttachments() == null || getAttachments().isEmpty() || TextUtils.isEmpty(getSubCtype())) {
                return LOCAL_TYPE_DEFAULT;
            } else {
                // Example: a first attachment of ctype "picture" whose src is "photos" with three
                // children makes getSubCtype return "photos", so this returns 8; with one child it
                // stays "picture" and returns 2.
                switch (getSubCtype()) {
                    case "video":
                        return LOCAL_TYPE_VIDEO;
                    case "picture":
                        return LOCAL_TYPE_IMAGE;
                    case "article":
                        return LOCAL_TYPE_ARTICLE;
                    case "moment":
                        return LOCAL_TYPE_MOMENT;
                    case "gif":
                        return LOCAL_TYPE_GIF;
                    case "text":
                        return LOCAL_TYPE_TEXT;
                    case "poll":
                        return LOCAL_TYPE_POLL;
                    case "repost":
                        return LOCAL_TYPE_REPOST;
                    case "photos":
                        return LOCAL_TYPE_PHOTOS;
                    default:
                        return LOCAL_TYPE_NOT_SUPPORT;
                }
            }
        } else {
            return LOCAL_TYPE_NOT_SUPPORT;
        }

    }


    public PostEntity() {

    }

    public int getCtime() {
        return ctime;
    }

    public void setCtime(int ctime) {
        this.ctime = ctime;
    }

    public int getUtime() {
        return utime;
    }

    public void setUtime(int utime) {
        this.utime = utime;
    }

    public long getDistance() {
        return distance;
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }

    public String getCf() {
        return cf;
    }

    public void setCf(String cf) {
        this.cf = cf;
    }

    public List<CommentEntity> getHot_comments() {
        return hot_comments;
    }

    public void setHot_comments(List<CommentEntity> hot_comments) {
        this.hot_comments = hot_comments;
    }

    public List<AttachmentEntity> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<AttachmentEntity> attachments) {
        this.attachments = attachments;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public VideoEntity getUploadData() {
        return uploadData;
    }

    public void setUploadData(VideoEntity uploadData) {
        this.uploadData = uploadData;
    }


    /**
     * Returns "" when there are no attachments; otherwise returns the first attachment's ctype,
     * except that a picture whose src has ctype "photos" and more than one child attachment is
     * reported as "photos". The result is null when that attachment's ctype is null.
     */
    @Override
    public String getSubCtype() {
        if (attachments == null || attachments.isEmpty()) {
            return "";
        }

        AttachmentEntity attachmentEntity = attachments.get(0);
        String ctype = attachmentEntity.getCtype();

        //picture 中带有多于一张图片的 photos 来源时视为图集
        if ("picture".equals(ctype)) {
            AttachmentEntity.SrcEntity src = attachmentEntity.getSrc();
            if (src != null && "photos".equals(src.getCtype())) {
                List<AttachmentEntity> childList = src.getAttachments();
                if (null != childList && childList.size() > 1) {
                    ctype = "photos";
                }
            }
        }
        return ctype;
    }

    @Override
    public IResourceItem getResourceItem() {
        if (attachments == null || attachments.isEmpty()) {
            return null;
        }

        return attachments.get(0);
    }

    @Override
    public String getDownloadId() {
        if (attachments == null || attachments.isEmpty() || TextUtils.isEmpty(attachments.get(0).getResourceId())) {
            return getItem_id();
        }
        return attachments.get(0).getResourceId();
    }

    public List<TagChildEntity> getRecall_topic() {
        return recall_topic;
    }

    public void setRecall_topic(List<TagChildEntity> recall_topic) {
        this.recall_topic = recall_topic;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the base class fields first, then this class's fields in the order writeToParcel
     * writes them; any change to one side needs the same change on the other. localType travels
     * too, so upload and history placeholders keep their type.
     */
    protected PostEntity(Parcel in) {
        super(in);
        ctime = in.readInt();
        utime = in.readInt();
        city = in.readString();
        province = in.readString();
        state = in.readString();
        distance = in.readLong();
        cf = in.readString();
        hot_comments = in.createTypedArrayList(CommentEntity.CREATOR);
        attachments = in.createTypedArrayList(AttachmentEntity.CREATOR);
        recall_topic = in.createTypedArrayList(TagChildEntity.CREATOR);
        localType = in.readInt();
        uploadData = in.readParcelable(VideoEntity.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(ctime);
        dest.writeInt(utime);
        dest.writeString(city);
        dest.writeString(province);
        dest.writeString(state);
        dest.writeLong(distance);
        dest.writeString(cf);
        dest.writeTypedList(hot_comments);
        dest.writeTypedList(attachments);
        dest.writeTypedList(recall_topic);
        dest.writeInt(localType);
        dest.writeParcelable(uploadData, flags);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (obj instanceof PostEntity) {
            return FormatUtils.isEqual(getItem_id(), ((PostEntity) obj).getItem_id());
        }
        return false;
    }

    public static final Creator<PostEntity> CREATOR = new Creator<PostEntity>() {
        @Override
        public PostEntity createFromParcel(Parcel in) {
            return new PostEntity(in);
        }

        @Override
        public PostEntity[] newArray(int size) {
            return new PostEntity[size];
        }
    };

    /**
     * True only when the first attachment's ctype is "poll"; later attachments are not checked.
     */
    public static boolean isPollType(PostEntity postEntity) {

        if (postEntity == null) {
            return false;
        }

        if (postEntity.getAttachments() == null || postEntity.getAttachments().size() == 0) {
            return false;
        }
        AttachmentEntity attachmentEntity = postEntity.getAttachments().get(0);

        return "poll".equals(attachmentEntity.getCtype());
    }

    /**
     * True only for a first attachment of ctype "text" with background "blank"; a null post or no
     * attachments gives false.
     */
    public static boolean isFullTextType(PostEntity postEntity) {

        if (postEntity == null) {
            return false;
        }

        if (postEntity.getAttachments() == null || postEntity.getAttachments().size() == 0) {
            return false;
        }
        AttachmentEntity attachmentEntity = postEntity.getAttachments().get(0);

        if ("text".equals(attachmentEntity.getCtype()) && "blank".equals(attachmentEntity.getBackground())) {
            return true;
        }
        return false;
    }

    /**
     * When a rich title exists, the plain title is returned alone, without tags. Otherwise each
     * non-empty tag becomes "#tag" plus two spaces, followed by the title: tags "a" and "b" with
     * title "Hi" give "#a  #b  Hi". No title and no tags give "".
     */
    public static String getCompatibleTitle(PostEntity postEntity) {
        if (postEntity == null) {
            return "";
        }

        if (!TextUtils.isEmpty(postEntity.getRich_title())) {
            return postEntity.getTitle();
        }

        String title = postEntity.getTitle();
        List<TagChildEntity> ntags = postEntity.getNtags();

        if (TextUtils.isEmpty(title) && (ntags == null || ntags.size() == 0)) {
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder();
        if (ntags != null) {
            for (TagChildEntity tagEntity : ntags) {
                String tag = tagEntity.getTag();
                if (TextUtils.isEmpty(tag)) {
                    continue;
                }
                stringBuilder.append("#" + tag);
                stringBuilder.append("  ");
            }
        }

        if (!TextUtils.isEmpty(title)) {
            stringBuilder.append(title);
        }
        return stringBuilder.toString();
    }
}
