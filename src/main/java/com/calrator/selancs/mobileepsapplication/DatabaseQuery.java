/*
 * Wraps each read and write on the local chat database in one method per operation. Each method
 * builds a fresh DatabaseHelper for the "DB" file at version 1, opens it writable, runs one
 * insert, update, delete or count query, and closes both the database and the helper before
 * returning, so no connection stays open between calls. The count methods read the single row a
 * SELECT count(...) returns, which is 0 when nothing matches. Write methods take the table name
 * from the caller, while the reads name their tables in the SQL.
 */
package com.calrator.selancs.mobileepsapplication;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseQuery {

    private static final String TAG = "DatabaseQuery: ";

    private Context mContext;

    /**
     * Both fields are reassigned on every call and closed at its end, so after any call they refer
     * to closed objects.
     */
    private DatabaseHelper mDatabaseHelper;
    private SQLiteDatabase db;
    public DatabaseQuery(Context context) {
        this.mContext = context;
    }



    // 대화방 추가
    public void liteChatRoomInsert(String sTable,
                                   String sChatCode,
                                   String sChatRoomCode,
                                   String sChatMyMemCode,
                                   String sChatMemCode,
                                   String sChatName,
                                   String sChatNew) {
        // Opening a new helper per call means DatabaseHelper.onCreate runs on the very first call
        // if the file does not exist yet, before this insert.
        mDatabaseHelper = new DatabaseHelper(mContext, "DB", null, 1);
        db = mDatabaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("chatCode", sChatCode);
        values.put("chatRoomCode", sChatRoomCode);
        values.put("chatMyMemCode", sChatMyMemCode);
        values.put("chatMemCode",sChatMemCode);
        values.put("chatName",sChatName);
        values.put("chatNew", sChatNew);
        // insert reports failure by returning -1 instead of throwing, and that result is not read;
        // every column is NOT NULL, so a null argument leaves the table unchanged.
        db.insert(sTable, null, values);
        db.close();
        mDatabaseHelper.close();
    }

    // 대화방 업데이트
    // 파라미터 대화방 코드
    public void liteChatRoomUpdate(String sTable, String sChatRoomCode, String sData) {
        mDatabaseHelper = new DatabaseHelper(mContext, "DB", null, 1);
        db = mDatabaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("chatNew", sData);
        String[] whereArgs = {sChatRoomCode};
        // Updates every row with this room code, not just one, and touches only chatNew; an
        // unknown code updates nothing.
        db.update(sTable, values, "chatRoomCode = ?", whereArgs);
        db.close();
        mDatabaseHelper.close();
    }

    // 대화방 존재여부
    public int isLiteChatRoom(String sChatRoomCode) {
        mDatabaseHelper = new DatabaseHelper(mContext, "DB", null, 1);
        db = mDatabaseHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            String query = "select count(chatRoomCode) from liteChatRoom where chatRoomCode=?";
            cursor = db.rawQuery(query, new String[]{String.valueOf(sChatRoomCode)});
            cursor.moveToFirst();
            // Returns how many rows carry the room code, so a result above 1 means the room was
            // inserted more than once; callers test against 0.
            return cursor.getInt(0);
        }finally {
            if(cursor != null){
                cursor.close();
            }
            // The finally block runs after getInt has read the value, so the count is still
            // returned while the database closes on the way out.
            db.close();
            mDatabaseHelper.close();
        }
    }

    // 대화방 메시지 추가
    public void liteChatMessageInsert(String sTable,
                                      int sMessageNo,
                                      String sChatRoomCode,
                                      String sChatMyMemCode,
                                      String sChatMemCode,
                                      String sChatCode,
                                      String sMessageDate,
                                      String sMessageTime,
                                      String sMessageText) {
        mDatabaseHelper = new DatabaseHelper(mContext, "DB", null, 1);
        db = mDatabaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("messageNo", sMessageNo);
        values.put("chatRoomCode", sChatRoomCode);
        values.put("chatMyMemCode", sChatMyMemCode);
        values.put("chatMemCode", sChatMemCode);
        values.put("chatCode", sChatCode);
        values.put("messageDate", sMessageDate);
        values.put("messageTime", sMessageTime);
        values.put("messageText", sMessageText);
        db.insert(sTable, null, values);
        db.close();
        mDatabaseHelper.close();
    }

    public int maxChatMessage(String sChatRoomCode) {
        mDatabaseHelper = new DatabaseHelper(mContext, "DB", null, 1);
        db = mDatabaseHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            // Gives the next free message number for a room: with numbers 0 through 4 stored, Max
            // is 4 and the query yields 5; with no messages in the room the SQL value is NULL.
            String query = "select Max(messageNo)+1 from liteChatMessage where chatRoomCode=?";
            cursor = db.rawQuery(query, new String[]{String.valueOf(sChatRoomCode)});
            cursor.moveToFirst();
            // moveToFirst finds a row because an aggregate without GROUP BY returns exactly one.
            return cursor.getInt(0);
        }finally {
            if(cursor != null){
                cursor.close();
            }
            db.close();
            mDatabaseHelper.close();
        }
    }


    // 대화방 메시지 삭제
    public void liteChatMessageDelete(String sTable, String sChatRoomCode, int sMessageNo) {
        mDatabaseHelper = new DatabaseHelper(mContext, "DB", null, 1);
        db = mDatabaseHelper.getWritableDatabase();
        // Message numbers count per room, so the room code picks the one message.
        String[] whereArgs = {sChatRoomCode, String.valueOf(sMessageNo)};
        db.delete(sTable, "chatRoomCode = ? and messageNo = ?", whereArgs);
        db.close();
        mDatabaseHelper.close();
    }

    // 대화방 메시지 전체 삭제
    public void deleteLiteChatMessageAll(String sTable) {
        mDatabaseHelper = new DatabaseHelper(mContext, "DB", null, 1);
        db = mDatabaseHelper.getWritableDatabase();
        // A null where clause deletes all rows of whichever table is passed, not only chat
        // messages.
        db.delete(sTable, null ,null);
        db.close();
        mDatabaseHelper.close();
    }

    // 대화방 접속자
    public int chatRoomIs_chatMyMemCode(String sChatMyMemCode) {
        mDatabaseHelper = new DatabaseHelper(mContext, "DB", null, 1);
        db = mDatabaseHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            // Counts rooms in which this member is the local participant; 0 means none.
            String query = "select count(chatMyMemCode) from liteChatRoom where chatMyMemCode=?";
            cursor = db.rawQuery(query, new String[]{String.valueOf(sChatMyMemCode)});
            cursor.moveToFirst();
            return cursor.getInt(0);
        }finally {
            if(cursor != null){
                cursor.close();
            }
            db.close();
            mDatabaseHelper.close();
        }
    }

    // 대화방 대화상대자
    public int chatRoomIs_chatMemCode(String sChatMemCode) {
        mDatabaseHelper = new DatabaseHelper(mContext, "DB", null, 1);
        db = mDatabaseHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            // Counts rooms whose partner is this member, across all local participants.
            String query = "select count(chatMemCode) from liteChatRoom where chatMemCode=?";
            cursor = db.rawQuery(query, new String[]{String.valueOf(sChatMemCode)});
            cursor.moveToFirst();
            return cursor.getInt(0);
        }finally {
            if(cursor != null){
                cursor.close();
            }
            db.close();
            mDatabaseHelper.close();
        }
    }


    public int countLiteChatMember(String sMemCode) {
        mDatabaseHelper = new DatabaseHelper(mContext, "DB", null, 1);
        db = mDatabaseHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            // count(*) counts every matching row, so a member inserted twice reports 2.
            String query = "select count(*) from liteChatMember where memCode=?";
            cursor = db.rawQuery(query, new String[]{String.valueOf(sMemCode)});
            cursor.moveToFirst();
            return cursor.getInt(0);
        }finally {
            if(cursor != null){
                cursor.close();
            }
            db.close();
            mDatabaseHelper.close();
        }
    }

    /**
     * Copies the five ChatMemberVar values into the matching columns without looking for an
     * existing memCode, so callers check countLiteChatMember first, as makingChatRoom does.
     */
    public void insertLiteChatMember(String sTable, ChatMemberVar data) {
        mDatabaseHelper = new DatabaseHelper(mContext, "DB", null, 1);
        db = mDatabaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("memCode", data.getMemCode());
        values.put("memName", data.getMemName());
        values.put("memPhone", data.getMemPhone());
        values.put("memGubun", data.getMemGubun());
        values.put("memFcm", data.getMemFcm());
        db.insert(sTable, null, values);
        db.close();
        mDatabaseHelper.close();
    }

    public int isLiteChatMember(String sMemCode) {
        mDatabaseHelper = new DatabaseHelper(mContext, "DB", null, 1);
        db = mDatabaseHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            // Runs the same query as countLiteChatMember and returns the same number.
            String query = "select count(*) from liteChatMember where memCode=?";
            cursor = db.rawQuery(query, new String[]{String.valueOf(sMemCode)});
            cursor.moveToFirst();
            return cursor.getInt(0);
        }finally {
            if(cursor != null){
                cursor.close();
            }
            db.close();
            mDatabaseHelper.close();
        }
    }

}
