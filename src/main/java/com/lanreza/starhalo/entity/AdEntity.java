package com.lanreza.starhalo.entity;

/**
 * An operation slot of a feed (the "opdata" list): shown as a card at position rank (1-based),
 * and on a click it opens, by jump_type, a content item, a tag, an in-app web page (jump_info
 * is the URL) or a deep link (jump_info is the URI).
 */
public class AdEntity {
    public static final int JUMP_TYPE_CONTENT = 1;
    public static final int JUMP_TYPE_TAG = 2;
    public static final int JUMP_TYPE_EXTERNAL_PAGE = 3;
    public static final int JUMP_TYPE_DEEP_LINK = 4;

    private String adid;
    private String title;
    private String picture;
    private int rank;
    private int jump_type;
    private String jump_info;
    private VideoEntity item;
    private TagChildEntity tag;

    public String getAdid() {
        return adid;
    }

    public String getTitle() {
        return title;
    }

    public String getPicture() {
        return picture;
    }

    public int getRank() {
        return rank;
    }

    public String getJump_info() {
        return jump_info;
    }

    public VideoEntity getItem() {
        return item;
    }

    public TagChildEntity getTag() {
        return tag;
    }

    public boolean isContentType() {
        return jump_type == JUMP_TYPE_CONTENT;
    }

    public boolean isTagType() {
        return jump_type == JUMP_TYPE_TAG;
    }

    public boolean isExternalPageType() {
        return jump_type == JUMP_TYPE_EXTERNAL_PAGE;
    }

    public boolean isDeepLinkType() {
        return jump_type == JUMP_TYPE_DEEP_LINK;
    }
}
