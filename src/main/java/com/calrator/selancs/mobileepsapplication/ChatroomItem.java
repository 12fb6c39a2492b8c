/*
 * Holds one chat room list entry: identifying codes, a display name, memo and time text, an image
 * as an Android Uri and a new-message marker, all stored as given and null until set.
 */
package com.calrator.selancs.mobileepsapplication;

import android.net.Uri;

public class ChatroomItem {

    private String mCode;
    private String mName;
    private String mMemo;
    private String mTime;
    /**
     * Only the image is a Uri rather than a String, so callers must pass a parsed Uri, not its
     * text form.
     */
    private Uri mImg;
    private String mChatRoomCode;
    private String mChatCode;
    /**
     * The new-message marker is a String, not a boolean, so its meaning rests on the values
     * callers write.
     */
    private String mChatNew;


    public String getCode() {
        return mCode;
    }

    public void setCode(String mCode) {
        this.mCode = mCode;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getMemo() {
        return mMemo;
    }

    public void setMemo(String mMemo) {
        this.mMemo = mMemo;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String mTime) {
        this.mTime = mTime;
    }

    public Uri getImg() {
        return mImg;
    }

    public void setImg(Uri mImg) {
        this.mImg = mImg;
    }

    public String getChatRoomCode() {
        return mChatRoomCode;
    }

    public void setChatRoomCode(String mChatRoomCode) {
        this.mChatRoomCode = mChatRoomCode;
    }

    public String getChatCode() {
        return mChatCode;
    }

    public void setChatCode(String mChatCode) {
        this.mChatCode = mChatCode;
    }

    public String getChatNew() {
        return mChatNew;
    }

    public void setChatNew(String mChatNew) {
        this.mChatNew = mChatNew;
    }

}
