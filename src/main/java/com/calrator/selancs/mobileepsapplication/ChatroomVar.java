/*
 * Carries one chat room's record between callers and the local database: MainActivity fills one in
 * makingChatRoom, passes its getters in column order to DatabaseQuery.liteChatRoomInsert, and
 * hands the same object to mMessage.saveChatRoom.
 */
package com.calrator.selancs.mobileepsapplication;

public class ChatroomVar {

    // 대화방코드
    private String chatRoomCode;
    // 대화방메시지코드
    private String chatCode;
    // 대화방 접속자 코드
    private String chatMyMemCode;
    // 대화방 유저코드
    private String chatMemCode;
    // 채팅방 이름
    private String chatName;
    // 신규 메시지 표시
    private String chatNew;
    // 대화방 접속자 폰
    private String chatPhone;

    public String getChatCode() {
        return chatCode;
    }

    public void setChatCode(String chatCode) {
        this.chatCode = chatCode;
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

    public String getChatNew() {
        return chatNew;
    }

    /**
     * MainActivity sets "N" for a new room; liteChatRoomUpdate later overwrites the stored chatNew
     * column by room code.
     */
    public void setChatNew(String chatNew) {
        this.chatNew = chatNew;
    }

    public String getChatName() {
        return chatName;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    public String getChatPhone() {
        return chatPhone;
    }

    /**
     * chatPhone has no column in the liteChatRoom table, so liteChatRoomInsert does not store it.
     */
    public void setChatPhone(String chatPhone) {
        this.chatPhone = chatPhone;
    }
}
