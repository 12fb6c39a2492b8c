/*
 * Robolectric tests for DatabaseQuery over the app's local SQLite file DB, and for Getting's
 * string helpers. Each test writes through DatabaseQuery, then reads back either through its count
 * methods or through raw SQL on a fresh DatabaseHelper. rows() turns the raw rows into a=b, pairs,
 * so one string comparison checks both content and order.
 */
package com.calrator.selancs.mobileepsapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The local SQLite store, and Getting's code and date shapes. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseQueryTest {

    /**
     * Room codes join a member code and the office code, here M1 followed by poeaoffice2020.
     */
    private static final String ROOM = "M1poeaoffice2020";

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final DatabaseQuery mQuery = new DatabaseQuery(mContext);

    @Test
    public void roomsAreCountedAndMarkedByTheirCodes() {
        mQuery.liteChatRoomInsert("liteChatRoom", "poeaoffice2020", ROOM, "M1", "poeaoffice2020", "POEA OFFICE", "N");
        mQuery.liteChatRoomInsert("liteChatRoom", "poeaoffice2020", "M2poeaoffice2020", "M2", "poeaoffice2020", "POEA OFFICE", "N");

        // isLiteChatRoom gives the number of rows with that room code: 1 for ROOM and 0 for a room
        // never inserted.
        assertEquals(1, mQuery.isLiteChatRoom(ROOM));
        assertEquals(0, mQuery.isLiteChatRoom("M3poeaoffice2020"));
        assertEquals(1, mQuery.chatRoomIs_chatMyMemCode("M1"));
        // Both rooms share poeaoffice2020 as chatMemCode, hence 2.
        assertEquals(2, mQuery.chatRoomIs_chatMemCode("poeaoffice2020"));

        // Only ROOM's chatNew flag becomes Y; the other row keeps N.
        mQuery.liteChatRoomUpdate("liteChatRoom", ROOM, "Y");
        assertEquals("M1poeaoffice2020=Y,M2poeaoffice2020=N,",
                rows("select chatRoomCode, chatNew from liteChatRoom order by chatRoomCode"));
    }

    @Test
    public void nextMessageNumberIsOnePastTheRoomsHighest() {
        // An empty room gives 0; with numbers 1, 2 and 5 the result is 5 + 1 = 6, and the 9 in
        // room M2 does not count.
        assertEquals(0, mQuery.maxChatMessage(ROOM));
        for (int no : new int[]{1, 2, 5}) {
            message(ROOM, no);
        }
        message("M2poeaoffice2020", 9);
        assertEquals(6, mQuery.maxChatMessage(ROOM));
    }

    @Test
    public void messagesAreDeletedByRoomAndNumberThenAll() {
        message(ROOM, 1);
        message(ROOM, 2);
        message("M2poeaoffice2020", 2);

        // Deletes only message 2 of ROOM; message 2 of the M2 room stays.
        mQuery.liteChatMessageDelete("liteChatMessage", ROOM, 2);
        assertEquals("M1poeaoffice2020=1,M2poeaoffice2020=2,",
                rows("select chatRoomCode, messageNo from liteChatMessage order by chatRoomCode"));

        mQuery.deleteLiteChatMessageAll("liteChatMessage");
        assertEquals("", rows("select chatRoomCode, messageNo from liteChatMessage"));
    }

    @Test
    public void membersAreInsertedAndCounted() {
        ChatMemberVar member = new ChatMemberVar();
        member.setMemCode("poeaoffice2020");
        member.setMemName("POEA OFFICE");
        member.setMemPhone("0");
        member.setMemGubun("admin");
        member.setMemFcm("token-office");
        mQuery.insertLiteChatMember("liteChatMember", member);

        assertEquals(1, mQuery.countLiteChatMember("poeaoffice2020"));
        assertEquals(1, mQuery.isLiteChatMember("poeaoffice2020"));
        assertEquals(0, mQuery.isLiteChatMember("M1"));
        assertEquals("poeaoffice2020=token-office,", rows("select memCode, memFcm from liteChatMember"));
    }

    @Test
    public void gettingGivesCodeAndDateShapes() {
        Getting getting = new Getting();
        String date = getting.gettingDate();
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), date);
        assertTrue(date, date.matches("\\d{4}-\\d{2}-\\d{2}"));

        String code = getting.gettingCode();
        // 25 characters beginning with today's yyyyMMdd, and two calls in a row return different
        // codes.
        assertEquals(25, code.length());
        assertEquals(date.replace("-", ""), code.substring(0, 8));
        assertNotEquals(code, getting.gettingCode());

        // The expected value moves the year to the end of yyyy-MM-dd, giving MM-dd-yyyy.
        assertEquals(date.substring(5) + "-" + date.substring(0, 4), getting.gettingMMDDYYYY());
        // gettingTime must be 24-hour HH:mm.
        assertTrue(getting.gettingTime(), getting.gettingTime().matches("([01]\\d|2[0-3]):[0-5]\\d"));
    }

    private void message(String room, int no) {
        mQuery.liteChatMessageInsert("liteChatMessage", no, room, "M1", "poeaoffice2020",
                "poeaoffice2020", "2026-01-01", "10:00", "text " + no);
    }

    /** The rows of a query as "a=b," pairs, read straight from the app's database. */
    private String rows(String sql) {
        // Opens the same DB file, version 1, that the app writes; the finally block closes it even
        // if the query throws.
        DatabaseHelper helper = new DatabaseHelper(mContext, "DB", null, 1);
        StringBuilder out = new StringBuilder();
        try (Cursor c = helper.getReadableDatabase().rawQuery(sql, null)) {
            while (c.moveToNext()) {
                // Each row adds column 0, '=', column 1 and ','; a query with no rows gives an
                // empty string.
                out.append(c.getString(0)).append('=').append(c.getString(1)).append(',');
            }
        } finally {
            helper.close();
        }
        return out.toString();
    }
}
