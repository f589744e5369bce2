/*
 * Serializable value object for one comment entry, built with an icon string, a name and the text;
 * the setters allow later edits.
 */
package com.fentedex.jisbsq.bean;

import java.io.Serializable;

public class CommentBean implements Serializable {

    private String topIcon;
    private String topName;
    private String commentText;

    /**
     * There is no no-arg constructor, so every instance needs all three values up front, and a
     * null argument is stored as given.
     */
    public CommentBean(String topIcon, String topName, String commentText) {
        this.topIcon = topIcon;
        this.topName = topName;
        this.commentText = commentText;
    }

    public String getCommentText() {
        return commentText;
    }

    public String getTopIcon() {
        return topIcon;
    }

    public String getTopName() {
        return topName;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public void setTopIcon(String topIcon) {
        this.topIcon = topIcon;
    }

    public void setTopName(String topName) {
        this.topName = topName;
    }
}
