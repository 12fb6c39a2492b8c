/*
 * Exercises the messages tab of MypageActivity under Robolectric by seeding the local SQLite
 * tables through DatabaseQuery and the Realtime Database through Message, then building the
 * activity and reading rows back through its list adapter. The helpers share one setup: every room
 * is owned by "M1" and points at members stored under the same "DB" file that the app reads. Each
 * step that sets off asynchronous work is followed by idle(), so listeners and callbacks have run
 * before anything is asserted. The first test depends on order: it checks the list, then taps a
 * row, then leaves the tab, then posts a late message.
 */
package com.calrator.selancs.mobileepsapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The messages tab, the first tab of MypageActivity. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTabTest {

    /**
     * The memo is cut to 25 characters plus "...", so this 26-letter value must lose its last
     * letter and gain the dots.
     */
    private static final String LONG = "abcdefghijklmnopqrstuvwxyz"; // 26 characters

    @Test
    public void roomsListedWithCutMemoBoldUnreadAndTapMarksReadAndOpensChat() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Uploads an empty temp file at the office member's image path, so that an image load for
        // the office has an object to fetch while the tab is later detached and replaced.
        FirebaseStorage.getInstance(new ClsStorage().getStoragePath()).getReference()
                .child("calrator/member/poea.png").putFile(Uri.fromFile(File.createTempFile("poea", ".png")));
        // commit() writes synchronously, so "M1" is the stored member code before the activity
        // reads it during setup.
        app.getSharedPreferences("SHARE_PREF", Context.MODE_PRIVATE).edit().putString("memCode", "M1").commit();
        DatabaseQuery q = new DatabaseQuery(app);
        office(q, "poea");
        room(q, "M1poeaoffice2020", "poeaoffice2020", "Y");
        room(q, "M2poeaoffice2020", "poeaoffice2020", "N");
        // Only two of these three rooms are expected in the list: the room whose counterpart is
        // "other" has no member row inserted by office().
        room(q, "M1other", "other", "Y");
        q.liteChatMessageInsert("liteChatMessage", 1, "M1poeaoffice2020", "M1", "poeaoffice2020", "poeaoffice2020", "01-02-2021", "10:00", "old");
        // Of the two messages in this room, the row is expected to show this later one (index 2,
        // with LONG as text), not "old".
        q.liteChatMessageInsert("liteChatMessage", 2, "M1poeaoffice2020", "M1", "poeaoffice2020", "poeaoffice2020", "01-03-2021", "11:30", LONG);
        q.liteChatMessageInsert("liteChatMessage", 1, "M2poeaoffice2020", "M2", "poeaoffice2020", "poeaoffice2020", "02-04-2021", "09:15", "short one");
        // A copy of the unread room in the Realtime Database, so the tap can be checked to clear
        // chatNew there as well as in SQLite.
        ChatroomVar remote = new ChatroomVar();
        remote.setChatCode("poeaoffice2020");
        remote.setChatRoomCode("M1poeaoffice2020");
        remote.setChatMyMemCode("M1");
        remote.setChatMemCode("poeaoffice2020");
        remote.setChatName("POEA OFFICE");
        remote.setChatNew("Y");
        new Message().saveChatRoom(remote);

        MypageActivity activity = Robolectric.buildActivity(MypageActivity.class).setup().get();
        idle();
        ListView lv = activity.findViewById(R.id.lv_list_mypagenotice);
        assertEquals(2, lv.getAdapter().getCount());
        // unread first (order by chatNew desc)
        View unread = lv.getAdapter().getView(0, null, lv);
        // A null convertView makes the adapter inflate a fresh row each call, so unread and read
        // are separate views.
        View read = lv.getAdapter().getView(1, null, lv);
        assertEquals("POEA OFFICE", text(unread, R.id.tv_name_messageroomadapter));
        assertEquals(LONG.substring(0, 25) + "...", text(unread, R.id.tv_memo_messageroomadapter));
        assertEquals("01-03-2021 11:30", text(unread, R.id.tv_time_messageroomadapter));
        assertEquals("POEA OFFICE", text(read, R.id.tv_name_messageroomadapter));
        assertEquals("short one", text(read, R.id.tv_memo_messageroomadapter));
        assertEquals("02-04-2021 09:15", text(read, R.id.tv_time_messageroomadapter));
        // bold() accepts either a bold typeface or fake-bold paint, so this holds whichever way
        // the adapter emboldens the name.
        assertTrue(bold(unread));
        assertFalse(bold(read));
        // a row view that showed an unread room, reused for a read one, shows it as read
        View reused = lv.getAdapter().getView(1, lv.getAdapter().getView(0, null, lv), lv);
        assertFalse(bold(reused));
        assertEquals(((TextView) read.findViewById(R.id.tv_name_messageroomadapter)).getCurrentTextColor(),
                ((TextView) reused.findViewById(R.id.tv_name_messageroomadapter)).getCurrentTextColor());

        // The tap is expected to start MessagechatActivity with the room code and to set chatNew
        // to "N" locally and remotely.
        lv.performItemClick(unread, 0, 0);
        idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessagechatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("M1poeaoffice2020", next.getStringExtra("extra_messagechatactivity_chatroomcode"));
        assertEquals("N", localChatNew(app, "M1poeaoffice2020"));
        String remoteNew = null;
        // Only one chatroom node was written, so the last child read is this room's; if none
        // exists remoteNew stays null and the assertion fails.
        for (DataSnapshot s : MemberActivityTest.read(
                FirebaseDatabase.getInstance().getReference().child("Message").child("chatroom")).getChildren()) {
            remoteNew = s.getValue(ChatroomVar.class).getChatNew();
        }
        assertEquals("N", remoteNew);

        // leaving the tab before the office image arrives is safe
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment notice = fm.findFragmentById(R.id.mypage_layout);
        // Detach then attach tears down and rebuilds the notice fragment's view, and the replace
        // removes it, possibly while the storage image load is still pending.
        fm.beginTransaction().detach(notice).attach(notice).commitNow();
        fm.beginTransaction().replace(R.id.mypage_layout, new MypageanounceFragment()).commitNow();
        idle();
        // and once it is left, its rooms no longer copy new messages
        MessagechatActivityTest.post("M1poeaoffice2020", 3, "poeaoffice2020", "late", "3", "request_photo");
        idle();
        try (DatabaseHelper helper = new DatabaseHelper(app, "DB", null, 1)) {
            assertEquals(0, DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "liteChatMessage", "messageText=?", new String[]{"late"}));
        }
    }

    // A room whose member is not stored as "poea" is listed too
    @Test
    public void roomOfAnotherGubunListed() {
        Context app = RuntimeEnvironment.getApplication();
        DatabaseQuery q = new DatabaseQuery(app);
        // The office member is stored with gubun "admin" rather than "poea", yet its room is still
        // expected, shown with the office's name.
        office(q, "admin");
        room(q, "M1poeaoffice2020", "poeaoffice2020", "N");

        MypageActivity activity = Robolectric.buildActivity(MypageActivity.class).setup().get();
        idle();
        ListView lv = activity.findViewById(R.id.lv_list_mypagenotice);
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("POEA OFFICE", text(lv.getAdapter().getView(0, null, lv), R.id.tv_name_messageroomadapter));
    }

    /**
     * Inserts the only member the rooms point at, "poeaoffice2020", with empty phone and FCM
     * token; only its gubun changes between tests.
     */
    private static void office(DatabaseQuery q, String gubun) {
        ChatMemberVar office = new ChatMemberVar();
        office.setMemCode("poeaoffice2020");
        office.setMemName("POEA OFFICE");
        office.setMemPhone("");
        office.setMemFcm("");
        office.setMemGubun(gubun);
        q.insertLiteChatMember("liteChatMember", office);
    }

    /**
     * Every room has owner "M1", chat code "poeaoffice2020" and name "POEA OFFICE"; memCode picks
     * the counterpart and chatNew "Y" or "N" marks the room unread or read.
     */
    private static void room(DatabaseQuery q, String roomCode, String memCode, String chatNew) {
        q.liteChatRoomInsert("liteChatRoom", "poeaoffice2020", roomCode, "M1", memCode, "POEA OFFICE", chatNew);
    }

    private static boolean bold(View row) {
        TextView name = row.findViewById(R.id.tv_name_messageroomadapter);
        Typeface tf = name.getTypeface();
        return (tf != null && (tf.getStyle() & Typeface.BOLD) != 0) || name.getPaint().isFakeBoldText();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Reads the first matching row from the same "DB" file; a missing room leaves moveToFirst
     * false and getString throws, failing the test, and db is closed in finally because the helper
     * itself is not in the try.
     */
    private static String localChatNew(Context app, String roomCode) {
        SQLiteDatabase db = new DatabaseHelper(app, "DB", null, 1).getReadableDatabase();
        try (Cursor c = db.rawQuery("select chatNew from liteChatRoom where chatRoomCode=?", new String[]{roomCode})) {
            c.moveToFirst();
            return c.getString(0);
        } finally {
            db.close();
        }
    }

    /**
     * Runs every task already due on the paused main looper without moving its clock, so delayed
     * tasks stay pending.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
