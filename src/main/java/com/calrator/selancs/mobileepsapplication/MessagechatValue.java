/*
 * Holds the fields of one chat message as a mutable bean, with one private field per value and a
 * plain getter and setter for each. No setter checks, trims or converts its argument, so null and
 * empty strings are stored exactly as given. Its fields and accessor names are identical to those
 * of MessagechatVar, so values can be copied across field by field.
 */
package com.calrator.selancs.mobileepsapplication;

public class MessagechatValue {
    /**
     * Defaults to 0 until setMessageNo is called, since an int field cannot be null.
     */
    private int messageNo;
    private String chatRoomCode;
    private String chatMyMemCode;
    private String chatMemCode;
    private String chatCode;
    /**
     * Date and time are kept as two separate strings in whatever format the caller supplies;
     * nothing here parses or validates them.
     */
    private String messageDate;
    private String messageTime;
    private String messageText;
    /**
     * The application, attach and connection codes are free-form strings, and this bean gives no
     * meaning to any of their values.
     */
    private String messageApplicationCode;
    private String messageAttachCode;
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
