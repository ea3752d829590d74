/*
 * Holds one liked-comment row, made of a row id and the comment's id, and converts it to
 * ContentValues for writing and back from a Cursor for reading. Both directions use the DAO's
 * column names, so a row written by convertToContents can be read back by initFromCursor.
 */
package com.cyvolio.shortvideo.provider.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyvolio.shortvideo.provider.AbsCursorHelper;

import java.io.Serializable;

public class CommentLike extends AbsCursorHelper implements Serializable {

    private Long id;
    private String commentId;

    public CommentLike() {
    }

    public CommentLike(Long id) {
        this.id = id;
    }

    public CommentLike(Long id, String commentId) {
        this.id = id;
        this.commentId = commentId;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public ContentValues convertToContents() {
        ContentValues cv = new ContentValues();
        // A null id is put as a null value rather than being left out of the values.
        cv.put(CommentLikeDao.Properties.Id.columnName, getId());
        cv.put(CommentLikeDao.Properties.CommentId.columnName, getCommentId());
        return cv;
    }

    @Override
    public void initFromCursor(Cursor cursor) {
        // Both columns must be in the cursor's projection; getLong returns a primitive, so the id
        // read back is never null, even when the stored value is.
        setId(cursor.getLong(cursor.getColumnIndex(CommentLikeDao.Properties.Id.columnName)));
        setCommentId(cursor.getString(cursor.getColumnIndex(CommentLikeDao.Properties.CommentId.columnName)));
    }
}
