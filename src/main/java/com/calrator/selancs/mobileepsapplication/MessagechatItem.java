/*
 * Holds the values of one chat row. MessagechatAdapter.addMessage fills the sender code, date,
 * time, text, side type and three routing codes, and getView and the activity's tap handler read
 * them back through the getters.
 */
package com.calrator.selancs.mobileepsapplication;

public class MessagechatItem {
    /**
     * The code of the member who wrote the message; MessagechatActivity compares it with the
     * stored member code to choose the row's side.
     */
    private String chatCode;
    private String messageDate;
    private String messageTime;
    private String messageText;
    /**
     * 0 shows the row on the left with the date above, 1 on the right with the date below; getView
     * sets neither layout for any other value.
     */
    private int mType;

    /**
     * These four values are never set by addMessage, so adapter rows keep 0 and null here.
     */
    private int messageNo;
    private String chatRoomCode;
    private String chatMyMemCode;
    private String chatMemCode;

    //앱과 연관된 코드 저장하는 변수
    private String messageApplicationCode;

    //앱과 연관된 첨부파일 저장하는 변수
    private String messageAttachCode;

    //연관된 앱의 연결 행위를 저장하는 변수
    private String messageConnectionCode;

    public int getMessageNo() {
        return messageNo;
    }

    public void setMessageNo(int messageNo) {
        this.messageNo = messageNo;
    }

    public String getChatRoomCode() {
        return chatRoomCode;
    }

    public void setChatRoomCode(String chatRoomCode) {
        this.chatRoomCode = chatRoomCode;
    }

    public String getChatMyMemCode() {
        return chatMyMemCode;
    }

    public void setChatMyMemCode(String chatMyMemCode) {
        this.chatMyMemCode = chatMyMemCode;
    }

    public String getChatMemCode() {
        return chatMemCode;
    }

    public void setChatMemCode(String chatMemCode) {
        this.chatMemCode = chatMemCode;
    }

    public String getChatCode() {
        return chatCode;
    }

    public void setChatCode(String chatCode) {
        this.chatCode = chatCode;
    }

    public String getMessageDate() {
        return messageDate;
    }

    public void setMessageDate(String messageDate) {
        this.messageDate = messageDate;
    }

    public String getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(String messageTime) {
        this.messageTime = messageTime;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public String getMessageApplicationCode() {
        return messageApplicationCode;
    }

    public void setMessageApplicationCode(String messageApplicationCode) {
        this.messageApplicationCode = messageApplicationCode;
    }

    public String getMessageAttachCode() {
        return messageAttachCode;
    }

    public void setMessageAttachCode(String messageAttachCode) {
        this.messageAttachCode = messageAttachCode;
    }

    public String getMessageConnectionCode() {
        return messageConnectionCode;
    }

    public void setMessageConnectionCode(String messageConnectionCode) {
        this.messageConnectionCode = messageConnectionCode;
    }
}
