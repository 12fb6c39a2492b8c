/*
 * Carries one chat message as a mutable bean. MypageActivity fills its fields through the setters,
 * then hands the object to the Firebase setValue call, which serializes it through its public
 * getters. It also copies part of the message into the local liteChatMessage table. Because
 * Firebase derives the stored keys from getter names, renaming a getter changes the key written
 * under the room's message list.
 */
package com.calrator.selancs.mobileepsapplication;

public class MessagechatVar {
    /**
     * Holds the value returned by DatabaseQuery.maxChatMessage for the room when the message is
     * built, and defaults to 0 if never set.
     */
    private int    messageNo;
    /**
     * In the messages built by MypageActivity, chatRoomCode is chatMyMemCode followed by chatCode;
     * for example, member code M1 with chat code poeaoffice2020 gives M1poeaoffice2020.
     */
    private String chatRoomCode, chatMyMemCode, chatMemCode;
    private String chatCode;
    private String messageDate;
    private String messageTime;
    private String messageText;
    /**
     * Only Firebase receives this code and the next two; the local liteChatMessage insert leaves
     * them out.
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
