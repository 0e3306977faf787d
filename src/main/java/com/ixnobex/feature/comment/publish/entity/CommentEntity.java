/*
 * Holds one comment as a Parcelable: its text, ids, author, optional image, counters, reply links
 * and nested replies, with the replies parcelled recursively through the same CREATOR. Equality
 * and hashing depend on cid alone, which lets CommentAdapter find and remove a comment through any
 * instance carrying the same id. addCommentToReplys puts each new reply at the front and raises
 * reply_num, so the list and the count change together.
 */
package com.ixnobex.feature.comment.publish.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixnobex.feature.base.host.entity.UserEntity;
import com.ixnobex.library.base.entity.Image;
import com.ixnobex.library.base.util.FormatUtils;

import java.util.ArrayList;
import java.util.List;

public class CommentEntity implements Parcelable {

    private String body;
    private String cid;
    private long tm;
    private String uid;
    private String vid;
    private UserEntity userinfo;
    /**
     * Null until the first addCommentToReplys call or setReplys. Replies added through
     * addCommentToReplys sit newest first.
     */
    private List<CommentEntity> replys;
    private Image img;
    private int up;
    private int had_up;
    /**
     * Cid of the comment this one replies to. CommentAdapter matches it against parent cids and
     * treats an empty ref as a top-level comment.
     */
    private String ref;
    private String refuid;
    /**
     * Cleared for direct replies to the parent comment, so no reply-to name is shown for them.
     */
    private UserEntity replyto;
    /**
     * Kept separately from replys.size(). addCommentToReplys adds one, and CommentAdapter lowers
     * it on removal, never below zero.
     */
    private int reply_num;
    private String refroot;
    private String rating;
    private String vuid;

    public CommentEntity() {
    }

    /**
     * Read order must match writeToParcel field for field, or later fields get shifted values.
     */
    protected CommentEntity(Parcel in) {
        body = in.readString();
        cid = in.readString();
        tm = in.readLong();
        uid = in.readString();
        vid = in.readString();
        userinfo = in.readParcelable(UserEntity.class.getClassLoader());
        // Reads the nested replies with this class's own CREATOR, recursing into each reply's
        // replies. A list written as null comes back null.
        replys = in.createTypedArrayList(CREATOR);
        img = in.readParcelable(Image.class.getClassLoader());
        up = in.readInt();
        had_up = in.readInt();
        replyto = in.readParcelable(UserEntity.class.getClassLoader());
        ref = in.readString();
        refuid = in.readString();
        refroot = in.readString();
        reply_num = in.readInt();
        vuid = in.readString();
        rating = in.readString();
    }

    /**
     * Required by Parcelable; the Parcel constructor above does all the field reads.
     */
    public static final Creator<CommentEntity> CREATOR = new Creator<CommentEntity>() {
        @Override
        public CommentEntity createFromParcel(Parcel in) {
            return new CommentEntity(in);
        }

        @Override
        public CommentEntity[] newArray(int size) {
            return new CommentEntity[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in exactly the order the Parcel constructor reads them. Null parcelables
     * and a null reply list are written in a form that reads back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(body);
        dest.writeString(cid);
        dest.writeLong(tm);
        dest.writeString(uid);
        dest.writeString(vid);
        dest.writeParcelable(userinfo, flags);
        dest.writeTypedList(replys);
        dest.writeParcelable(img, flags);
        dest.writeInt(up);
        dest.writeInt(had_up);
        dest.writeParcelable(replyto, flags);
        dest.writeString(ref);
        dest.writeString(refuid);
        dest.writeString(refroot);
        dest.writeInt(reply_num);
        dest.writeString(vuid);
        dest.writeString(rating);
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public long getTm() {
        return tm;
    }

    public void setTm(long tm) {
        this.tm = tm;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public UserEntity getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(UserEntity userinfo) {
        this.userinfo = userinfo;
    }

    public List<CommentEntity> getReplys() {
        return replys;
    }

    public void setReplys(List<CommentEntity> replys) {
        this.replys = replys;
    }

    public Image getImg() {
        return img;
    }

    public void setImg(Image img) {
        this.img = img;
    }

    public int getUp() {
        return up;
    }

    public void setUp(int up) {
        this.up = up;
    }

    public int getHad_up() {
        return had_up;
    }

    public void setHad_up(int had_up) {
        this.had_up = had_up;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public String getRefuid() {
        return refuid;
    }

    public void setRefuid(String refuid) {
        this.refuid = refuid;
    }

    public UserEntity getReplyto() {
        return replyto;
    }

    public void setReplyto(UserEntity replyto) {
        this.replyto = replyto;
    }

    public int getReply_num() {
        return reply_num;
    }

    public void setReply_num(int reply_num) {
        this.reply_num = reply_num;
    }

    public String getRefroot() {
        return refroot;
    }

    public void setRefroot(String refroot) {
        this.refroot = refroot;
    }

    public String getVuid() {
        return vuid;
    }

    public void setVuid(String vuid) {
        this.vuid = vuid;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    /**
     * Includes only body, cid, tm, uid, vid, userinfo and replys. Replies print through their own
     * toString.
     */
    @Override
    public String toString() {
        return "CommentEntity{" +
                "body='" + body + '\'' +
                ", cid='" + cid + '\'' +
                ", tm='" + tm + '\'' +
                ", uid='" + uid + '\'' +
                ", vid='" + vid + '\'' +
                ", userinfo=" + userinfo +
                ", replys=" + replys +
                '}';
    }

    /**
     * The same instance, null, or an object of another type falls back to Object.equals, which is
     * identity. Otherwise two comments are equal only when this cid is non-null and equals the
     * other's cid, so two distinct entities with a null cid are never equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj || obj == null || !(obj instanceof CommentEntity)) {
            return super.equals(obj);
        }

        if (cid == null) {
            return false;
        }

        return cid.equals(((CommentEntity) obj).cid);
    }

    /**
     * Consistent with equals: uses the cid hash when cid is present, and the identity hash
     * otherwise.
     */
    @Override
    public int hashCode() {
        return cid != null ? cid.hashCode() : super.hashCode();
    }

    /**
     * Creates the list on first use, inserts the reply at index 0 so the newest comes first, and
     * adds one to reply_num; for example, 4 becomes 5.
     */
    public void addCommentToReplys(CommentEntity comment) {
        if (replys == null) {
            replys = new ArrayList<>();
        }

        // if it's reply to origin cmm, then do not show the reply to name.
        if (FormatUtils.isEqual(comment.getRef(), cid)) {
            comment.setReplyto(null);
        }
        replys.add(0, comment);
        reply_num += 1;
    }

}
