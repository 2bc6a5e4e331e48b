/*
 * Holds one comment or review: its type, author name, creation time, text, separate positive and
 * negative review texts, a rating, a recommendation flag and the id in inReplayTo. All fields are
 * set and read through plain accessors with no validation.
 */
package com.talrabex.price.dao;

import com.talrabex.price.typeclass.BOOL;

import java.util.Date;

public class CommentModel {

    /**
     * These are the possible values for commentType; setCommentType does not check that a value is
     * one of them.
     */
    public static final String COMMENT_TYPE_COMMENT = "comment";
    public static final String COMMENT_TYPE_REVIEW  = "review";
    public static final String COMMENT_TYPE_REPLAY_TO = "replayto";

    private int commentId;
    private String commentType;
    /**
     * Null until set; the same Date object is stored and returned, not a copy.
     */
    private Date createAt;
    /**
     * Primitive int, so it reads 0 until set.
     */
    private int inReplayTo;
    private String nagativeReview;
    private String name;
    private String positiveReview;
    private int rating;
    /**
     * Typed as BOOL rather than boolean, so it stays null until set.
     */
    private BOOL recommended;
    private String text;

    public int getCommentId() {
        return commentId;
    }

    public String getCommentType() {
        return commentType;
    }

    public Date getCreateAt() {
        return createAt;
    }

    public int getInReplayTo() {
        return inReplayTo;
    }

    public String getNagativeReview() {
        return nagativeReview;
    }

    public String getName() {
        return name;
    }

    public String getPositiveReview() {
        return positiveReview;
    }

    public int getRating() {
        return rating;
    }

    public BOOL getRecommended() {
        return recommended;
    }

    public String getText() {
        return text;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public void setCommentType(String commentType) {
        this.commentType = commentType;
    }

    public void setCreateAt(Date createAt) {
        this.createAt = createAt;
    }

    public void setInReplayTo(int inReplayTo) {
        this.inReplayTo = inReplayTo;
    }

    public void setNagativeReview(String nagativeReview) {
        this.nagativeReview = nagativeReview;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPositiveReview(String positiveReview) {
        this.positiveReview = positiveReview;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setRecommended(BOOL recommended) {
        this.recommended = recommended;
    }

    public void setText(String text) {
        this.text = text;
    }
}
