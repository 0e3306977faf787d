/*
 * Describes one attachment of a post: picture, GIF, video, text card, poll or repost, with its
 * URLs, size and poll options. Data enters through setters or, via the Parcelable CREATOR, from a
 * Parcel whose field order writeToParcel fixes. The @Override getters expose the same fields under
 * interface names. getDownloadUrl picks one URL by ctype and looks into a nested SrcEntity when a
 * picture wraps a single GIF. The poll helpers sum scores, compare the expiry second with the
 * clock and look for an option flagged has_poll.
 */
package com.lanreza.starhalo.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

public class AttachmentEntity implements Parcelable, IResourceItem {
    private String resource_id; // 媒体ID
    private String url; // 视频播放地址
    private String img;
    private String img_big;
    private String gif; // GIF地址
    /**
     * Content type string; the code below tests it against "picture", "gif", "text" and "poll",
     * and tests SrcEntity.ctype against "photos".
     */
    private String ctype;
    private String source; // 来源
    private long duration; // 视频时长
    private int width; // 媒体宽度
    private int height; // 媒体高度
    private long fsize; // 文件大小
    private String background;  // 文本背景图
    private String color;   // 文本颜色
    private String text;    // 文本帖子内容
    private String template;
    /**
     * When non-empty, this URL wins over every ctype-based choice in getDownloadUrl.
     */
    private String durl;
    private String poll_type;
    /**
     * Poll expiry as epoch seconds, compared against the clock in isPollOverdue; -1 means the poll
     * never expires.
     */
    private long effective_time;
    /**
     * Poll options; may be null, and every poll helper below treats null as no options.
     */
    private List<PollOpt> opt;
    // 转发
    private String item_rid;
    private PostEntity repost_data;
    /**
     * Source attachments of this item, consulted by getDownloadUrl to detect a picture that stands
     * for a single GIF.
     */
    private SrcEntity src;

    public AttachmentEntity() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; the two methods must change
     * together or later fields read garbage.
     */
    protected AttachmentEntity(Parcel in) {
        resource_id = in.readString();
        url = in.readString();
        img = in.readString();
        img_big = in.readString();
        gif = in.readString();
        ctype = in.readString();
        source = in.readString();
        duration = in.readLong();
        width = in.readInt();
        height = in.readInt();
        fsize = in.readLong();
        background = in.readString();
        color = in.readString();
        text = in.readString();
        template = in.readString();
        durl = in.readString();
        poll_type = in.readString();
        effective_time = in.readLong();
        // createTypedArrayList returns null when writeTypedList was given null, so opt keeps its
        // null-ness across the parcel.
        opt = in.createTypedArrayList(PollOpt.CREATOR);
        item_rid = in.readString();
        // The nested objects come last; writeParcelable stores their class names and preserves
        // null.
        repost_data = in.readParcelable(PostEntity.class.getClassLoader());
        src = in.readParcelable(SrcEntity.class.getClassLoader());
    }

    public static final Creator<AttachmentEntity> CREATOR = new Creator<AttachmentEntity>() {
        @Override
        public AttachmentEntity createFromParcel(Parcel in) {
            return new AttachmentEntity(in);
        }

        @Override
        public AttachmentEntity[] newArray(int size) {
            return new AttachmentEntity[size];
        }
    };

    public String getResource_id() {
        return resource_id;
    }

    public void setResource_id(String resource_id) {
        this.resource_id = resource_id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getImg_big() {
        return img_big;
    }

    public void setImg_big(String img_big) {
        this.img_big = img_big;
    }

    public void setGif(String gif) {
        this.gif = gif;
    }

    public void setCtype(String ctype) {
        this.ctype = ctype;
    }

    public void setSource(String source) {
        this.source = source;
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

    public long getFsize() {
        return fsize;
    }

    public void setFsize(long fsize) {
        this.fsize = fsize;
    }

    public String getDurl() {
        return durl;
    }

    public void setDurl(String durl) {
        this.durl = durl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resource_id);
        dest.writeString(url);
        dest.writeString(img);
        dest.writeString(img_big);
        dest.writeString(gif);
        dest.writeString(ctype);
        dest.writeString(source);
        dest.writeLong(duration);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(fsize);
        dest.writeString(background);
        dest.writeString(color);
        dest.writeString(text);
        dest.writeString(template);
        dest.writeString(durl);
        dest.writeString(poll_type);
        dest.writeLong(effective_time);
        dest.writeTypedList(opt);
        dest.writeString(item_rid);
        dest.writeParcelable(repost_data, flags);
        dest.writeParcelable(src, flags);
    }

    /**
     * Returns the same value as getResource_id; this name overrides the supertype method, while
     * the underscore name remains as a bean getter.
     */
    @Override
    public String getResourceId() {
        return resource_id;
    }

    @Override
    public String getImg() {
        return img;
    }

    @Override
    public String getImgBig() {
        return img_big;
    }

    @Override
    public String getGif() {
        return gif;
    }

    @Override
    public String getCtype() {
        return ctype;
    }

    @Override
    public String getSource() {
        return source;
    }

    /**
     * Chooses the URL to download: durl if non-empty, otherwise by ctype. For example, ctype
     * "picture" with a src of ctype "photos" holding one attachment of ctype "gif" yields that
     * attachment's gif URL, and any other picture yields img_big. "gif" yields gif, "text" yields
     * the background image, and every other type falls back to url.
     */
    @Override
    public String getDownloadUrl() {
        String url;
        if (!TextUtils.isEmpty(durl)) {
            // 若有存在, 则优先考虑读durl字段
            url = durl;
        } else {
            if ("picture".equals(ctype)) {
                // All four tests must hold; a photos source with two or more attachments, or with
                // one non-GIF attachment, drops to img_big.
                if (src != null
                        && "photos".equals(src.ctype)
                        && src.getAttachments().size() == 1
                        && "gif".equals(src.getAttachments().get(0).getCtype())) {
                    url = src.getAttachments().get(0).getGif();
                } else {
                    url = img_big;
                }
            } else if ("gif".equals(ctype)) {
                url = gif;
            } else if ("text".equals(ctype)) {
                url = background;
            } else {
                url = this.url;
            }
        }
        return url;
    }

    @Override
    public String getVideoUrl() {
        // Returns the raw url field without the durl preference that getDownloadUrl applies.
        return url;
    }

    @Override
    public long getVideoDuration() {
        return duration;
    }

    @Override
    public int getMediaWidth() {
        return width;
    }

    @Override
    public int getMediaHeight() {
        return height;
    }

    @Override
    public long getFileSize() {
        return fsize;
    }

    @Override
    public String getTextBackground() {
        return background;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public PostEntity getRepostData() {
        return repost_data;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPoll_type() {
        return poll_type;
    }

    public void setPoll_type(String poll_type) {
        this.poll_type = poll_type;
    }

    public long getEffective_time() {
        return effective_time;
    }

    public void setEffective_time(long effective_time) {
        this.effective_time = effective_time;
    }

    public List<PollOpt> getOpt() {
        return opt;
    }

    public void setOpt(List<PollOpt> opt) {
        this.opt = opt;
    }

    public String getItem_rid() {
        return item_rid;
    }

    public void setItem_rid(String item_rid) {
        this.item_rid = item_rid;
    }

    public PostEntity getRepost_data() {
        return repost_data;
    }

    public void setRepost_data(PostEntity repost_data) {
        this.repost_data = repost_data;
    }

    public SrcEntity getSrc() {
        return src;
    }

    public void setSrc(SrcEntity src) {
        this.src = src;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    /**
     * 投票帖(ctype="poll"):
     * 各选项得分之和
     *
     * @return 总票得分
     */
    public int getPollTotalScore() {
        // Starts at zero, so a null or empty option list gives a total of 0; with scores 3, 5 and
        // 2 the result is 10.
        int totalScore = 0;
        if (opt != null) {
            for (PollOpt pollOpt : opt) {
                totalScore += pollOpt.getScore();
            }
        }

        return totalScore;
    }

    /**
     * 投票贴是否过期
     */
    public boolean isPollOverdue() {
        // Any attachment whose ctype is not "poll" reports overdue.
        if (!"poll".equals(ctype)) {
            return true;
        }

        // -1 is the never-expires marker and is checked before the clock comparison, which would
        // otherwise treat it as long past.
        if (effective_time == -1) {
            return false;
        }

        // Converts the current time from milliseconds to seconds to match effective_time. With
        // effective_time 1000 and the clock at 990 s, remain is 10 and the poll is still open; at
        // 1000 s remain is 0 and it counts as overdue.
        long remain = effective_time - System.currentTimeMillis() / 1000;

        return remain <= 0;
    }

    /**
     * 是否有选项带有 has_poll 标记
     */
    public boolean isPollAdd() {
        // Stops at the first option whose poll_flag equals "has_poll"; a null list or no match
        // returns false.
        if (opt != null) {
            for (PollOpt pollOpt : opt) {
                if ("has_poll".equals(pollOpt.getPoll_flag())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Wrapper for source attachments; its fields are package-private, and getDownloadUrl reads
     * ctype directly. attachments holds full AttachmentEntity objects, so parcelling recurses
     * through this class.
     */
    public static class SrcEntity implements Parcelable {
        String ctype;
        List<AttachmentEntity> attachments;

        /**
         * The only constructor reads from a Parcel, in the same order writeToParcel below writes.
         */
        protected SrcEntity(Parcel in) {
            ctype = in.readString();
            attachments = in.createTypedArrayList(AttachmentEntity.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(ctype);
            dest.writeTypedList(attachments);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<SrcEntity> CREATOR = new Creator<SrcEntity>() {
            @Override
            public SrcEntity createFromParcel(Parcel in) {
                return new SrcEntity(in);
            }

            @Override
            public SrcEntity[] newArray(int size) {
                return new SrcEntity[size];
            }
        };

        public String getCtype() {
            return ctype;
        }

        public void setCtype(String ctype) {
            this.ctype = ctype;
        }

        public List<AttachmentEntity> getAttachments() {
            return attachments;
        }

        public void setAttachments(List<AttachmentEntity> attachments) {
            this.attachments = attachments;
        }
    }

    /**
     * Public constants whose strings also appear among the ctype values tested in getDownloadUrl.
     */
    public static final String POLL_TYPE_TEXT = "text";
    public static final String POLL_TYPE_PICTURE = "picture";
}
