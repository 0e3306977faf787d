package com.lanreza.starhalo.entity;

import java.util.List;

/**
 * The topic home page: the topic, the viewer's membership (joined "yes"), the topic's review
 * status ("normal" / "reject"), counts, notices, star and new members, and whether it has a
 * featured tab (feature "yes").
 */
public class TopicHomeInfoEntity {
    private TopicEntity topic;
    private String joined;
    private String status;
    private String feature;
    private ActionDataEntity action_data;
    private List<TopicNoticeEntity> notice;
    private List<MemberEntity> rank_member;
    private List<MemberEntity> new_member;

    public TopicEntity getTopic() {
        return topic;
    }

    public boolean isJoined() {
        return "yes".equals(joined);
    }

    public boolean isStatusNormal() {
        return "normal".equals(status);
    }

    public boolean isStatusReject() {
        return "reject".equals(status);
    }

    public boolean hasFeature() {
        return "yes".equals(feature);
    }

    public ActionDataEntity getAction_data() {
        return action_data;
    }

    public List<TopicNoticeEntity> getNotice() {
        return notice;
    }

    public List<MemberEntity> getRank_member() {
        return rank_member;
    }

    public List<MemberEntity> getNew_member() {
        return new_member;
    }

    /**
     * The topic itself, with its introduction.
     */
    public static class TopicEntity extends TagChildEntity {
        private String introduction;

        public String getIntroduction() {
            return introduction;
        }
    }

    /**
     * Counts shown on the page: members, and the display forms of posts sent and members.
     */
    public static class ActionDataEntity {
        private int member;
        private String member_alias;
        private String all_content_send_alias;

        public int getMember() {
            return member;
        }

        public String getMember_alias() {
            return member_alias;
        }

        public String getAll_content_send_alias() {
            return all_content_send_alias;
        }
    }

    public static class TopicNoticeEntity {
        private String id;
        private String title;
        private String deeplink;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDeeplink() {
            return deeplink;
        }
    }

    /**
     * A member avatar: admin (is_admin "yes"), or rank position 1 to 3 (0 none).
     */
    public static class MemberEntity {
        private String uid;
        private String avatar;
        private String is_admin;
        private int position;

        public String getUid() {
            return uid;
        }

        public String getAvatar() {
            return avatar;
        }

        public boolean isAdmin() {
            return "yes".equals(is_admin);
        }

        public int getPosition() {
            return position;
        }
    }
}
