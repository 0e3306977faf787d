/*
 * Single-field entity carrying a feedback_id string through its getter and setter.
 */
package com.lanreza.starhalo.entity;

public class FeedbackDataEntity {

    private String feedback_id;

    public String getFeedback_id() {
        return feedback_id;
    }

    public void setFeedback_id(String feedback_id) {
        this.feedback_id = feedback_id;
    }
}
