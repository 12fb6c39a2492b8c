/*
 * Defines the local SQLite schema for chat rooms, messages and members, and lets SQLiteOpenHelper
 * create it on first open and rebuild it on a version change; DatabaseQuery opens it as "DB" at
 * version 1 for every operation.
 */
package com.calrator.selancs.mobileepsapplication;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    // Table names
    final static String TABLE_NAME1 = "liteChatRoom";
    final static String TABLE_NAME2 = "liteChatMessage";
    final static String TABLE_NAME3 = "liteChatMember";

    /**
     * No table has a primary key or unique constraint, so duplicate rows are possible; callers
     * such as makingChatRoom check counts like isLiteChatRoom before inserting.
     */
    String create_liteChatRoom = "CREATE TABLE " + TABLE_NAME1 + "( " +
            "chatCode TEXT NOT NULL, " +
            "chatRoomCode TEXT NOT NULL, " +
            "chatMyMemCode TEXT NOT NULL, " +
            "chatMemCode TEXT NOT NULL, " +
            "chatName TEXT NOT NULL, " +
            "chatNew TEXT NOT NULL " +
            ");";

    /**
     * messageNo is a per-room number supplied by the caller; maxChatMessage gives the next value
     * for a room.
     */
    String create_liteChatMessage = "CREATE TABLE " + TABLE_NAME2 + "( " +
            "messageNo INTEGER NOT NULL, " +
            "chatRoomCode TEXT NOT NULL, " +
            "chatMyMemCode TEXT NOT NULL, " +
            "chatMemCode TEXT NOT NULL, " +
            "chatCode TEXT NOT NULL, " +
            "messageDate TEXT NOT NULL, " +
            "messageTime TEXT NOT NULL, " +
            "messageText TEXT NOT NULL " +
            ");";

    String create_liteChatMember = "CREATE TABLE " + TABLE_NAME3 + "( " +
            "memCode TEXT NOT NULL, " +
            "memName TEXT NOT NULL, " +
            "memPhone TEXT NOT NULL, " +
            "memGubun TEXT NOT NULL, " +
            "memFcm TEXT NOT NULL " +
            ");";

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(create_liteChatRoom);
        db.execSQL(create_liteChatMessage);
        db.execSQL(create_liteChatMember);
    }

    /**
     * Drops all three tables and recreates them, so any version change loses every stored room,
     * message and member instead of migrating them.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME1);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME2);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME3);
        onCreate(db);
    }
}
