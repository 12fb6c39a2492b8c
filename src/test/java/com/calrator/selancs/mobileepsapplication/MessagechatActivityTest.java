/*
 * Opens MessagechatActivity for a room whose messages were first posted under
 * Message/chatmessage/<room> in the Realtime Database. It checks how the list shows them, that
 * they are copied to liteChatMessage, that later additions and removals follow, and where a tap on
 * a message leads. The first test covers placement and live updates, with memCode M1 so messages
 * whose chatCode is M1 count as the member's own. The second walks a table of application and
 * connection codes and checks the started activity and its extras. Data posted before open arrives
 * on the idle that open performs after setup.
 */
package com.calrator.selancs.mobileepsapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The chat screen, its placement of messages and its routing by welcomeCode. */
@RunWith(RobolectricTestRunner.class)
public class MessagechatActivityTest {

    /**
     * The member code M1 followed by "poeaoffice2020", the same room form the other tests build.
     */
    private static final String ROOM = "M1poeaoffice2020";

    @Test
    public void messagesShownLiveOwnRightOthersLeftCopiedLocallyTypingOff() {
        Context app = RuntimeEnvironment.getApplication();
        prefs(app).edit().putString("memCode", "M1").commit();
        // post always sets chatMyMemCode to M1, so sender is told apart only by chatCode: the
        // office's message here, the member's own next.
        post(ROOM, 1, "poeaoffice2020", "Welcome", "0", "welcome_member");
        post(ROOM, 2, "M1", "Mine", "2", "member_done");
        ActivityController<MessagechatActivity> controller = open(ROOM);
        MessagechatActivity activity = controller.get();

        ListView lv = activity.findViewById(R.id.lv_message_messagechat);
        assertEquals(2, lv.getAdapter().getCount());
        // A null convertView makes the adapter inflate a fresh row for each position.
        View other = lv.getAdapter().getView(0, null, lv);
        View own = lv.getAdapter().getView(1, null, lv);
        assertEquals("Welcome", text(other, R.id.tv_memo_messagechatadapter));
        // Only the horizontal bits are compared, since the box may also carry vertical gravity.
        assertEquals(Gravity.LEFT, ((LinearLayout) other.findViewById(R.id.lay_box_messagechatadapter)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        // Others' messages show the day line above and use inbox2; own messages below show it
        // underneath and use outbox2.
        assertEquals(View.VISIBLE, other.findViewById(R.id.tv_dayup_messagechatadapter).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.tv_daydown_messagechatadapter).getVisibility());
        assertEquals(R.drawable.inbox2, shadowOf(other.findViewById(R.id.tv_memo_messagechatadapter).getBackground()).getCreatedFromResId());
        assertEquals("Mine", text(own, R.id.tv_memo_messagechatadapter));
        assertEquals(Gravity.RIGHT, ((LinearLayout) own.findViewById(R.id.lay_box_messagechatadapter)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(View.GONE, own.findViewById(R.id.tv_dayup_messagechatadapter).getVisibility());
        assertEquals(View.VISIBLE, own.findViewById(R.id.tv_daydown_messagechatadapter).getVisibility());
        // Date and time are joined by a space; post sets the time to "10:0" + number, so message 2
        // shows 10:02.
        assertEquals("01-02-2021 10:02", text(own, R.id.tv_daydown_messagechatadapter));
        assertEquals(R.drawable.outbox2, shadowOf(own.findViewById(R.id.tv_memo_messagechatadapter).getBackground()).getCreatedFromResId());
        assertEquals(2, localCount(app, ROOM));
        // Typing and sending are expected to be off on this screen.
        assertFalse(activity.findViewById(R.id.et_memo_messagechat).isEnabled());
        assertFalse(activity.findViewById(R.id.bt_send_messagechat).isEnabled());

        // a message pushed while the screen is open appears, and its code becomes welcomeCode
        DatabaseReference photo = post(ROOM, 3, "poeaoffice2020", "Send your photo", "3", "request_photo");
        idle();
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals("Send your photo", text(lv.getAdapter().getView(2, null, lv), R.id.tv_memo_messagechatadapter));
        assertEquals("3", prefs(app).getString("welcomeCode", null));

        // a message removed remotely leaves the list
        photo.removeValue();
        idle();
        // Removing message 3 leaves two rows with the original order kept.
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("Mine", text(lv.getAdapter().getView(1, null, lv), R.id.tv_memo_messagechatadapter));

        // The home button finishes the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
        // once the screen is gone, a new message no longer reaches it
        controller.destroy();
        post(ROOM, 4, "poeaoffice2020", "Send your passport", "5", "request_passport");
        idle();
        // welcomeCode stays "3" after destroy, showing the listener was removed with the screen.
        assertEquals("3", prefs(app).getString("welcomeCode", null));
    }

    @Test
    public void tapRoutesByLatestApplicationCodeAndConnectionCode() {
        Context app = RuntimeEnvironment.getApplication();
        prefs(app).edit().putString("memCode", "M1").putString("memBirthDay", "05")
                .putString("memBirthMonth", "03").putString("memBirthYear", "1990").commit();
        // Each row holds application code, connection code, expected activity and extra prefix; a
        // null activity means a tap must start nothing, as with code 1 without a connection, code
        // 3 with join_member, or code 2.
        Object[][] routes = {
                {"1", "join_member", MemberActivity.class, "extra_memberactivity_"},
                {"1", null, null, null},
                {"3", "request_photo", UploadphotoActivity.class, "extra_uploadphotoactivity_"},
                {"5", "request_passport", UploadpassportActivity.class, "extra_uploadpassportactivity_"},
                {"7", "Agriculture", FormagriActivity.class, "extra_formagriactivity_"},
                {"7", "Construction", FormconsActivity.class, "extra_formconsactivity_"},
                {"7", "Manufacturing", FormmanuActivity.class, "extra_formmanuactivity_"},
                {"9", "any", UploadphotoActivity.class, "extra_uploadphotoactivity_"},
                {"11", "any", UploadpassportActivity.class, "extra_uploadpassportactivity_"},
                {"3", "join_member", null, null},
                {"2", "member_done", null, null},
        };
        for (int i = 0; i < routes.length; i++) {
            String code = (String) routes[i][0], conn = (String) routes[i][1];
            // A separate room per row, so each screen holds only its one message at position 0.
            String room = "R" + i;
            post(room, 1, "poeaoffice2020", "msg", code, conn);
            MessagechatActivity activity = open(room).get();
            ListView lv = activity.findViewById(R.id.lv_message_messagechat);
            lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
            Intent next = shadowOf(activity).getNextStartedActivity();
            String label = code + "+" + conn;
            if (routes[i][2] == null) {
                assertNull(label, next);
                continue;
            }
            assertEquals(label, ((Class<?>) routes[i][2]).getName(), next.getComponent().getClassName());
            String prefix = (String) routes[i][3];
            // Every extra name starts with the row's prefix.
            assertEquals(label, code, next.getStringExtra(prefix + "messageapplicationcode"));
            assertEquals(label, conn, next.getStringExtra(prefix + "messageconnectioncode"));
            // Code 7 rows get appcode and appname instead of messageattachcode and chatcode;
            // attach codes are "A" + code, so row "3" expects "A3".
            assertEquals(label, "A" + code, next.getStringExtra(prefix + (code.equals("7") ? "appcode" : "messageattachcode")));
            assertEquals(label, "poeaoffice2020", next.getStringExtra(prefix + (code.equals("7") ? "appname" : "chatcode")));
            if (conn.equals("Agriculture")) {
                // the form must get a date it can parse against the stored birth date
                assertNotNull(Robolectric.buildActivity(FormagriActivity.class, next).setup().get());
                // Runs work the form posted during setup, so a failure in that work shows up in
                // this row.
                idle();
            }
        }
    }

    /** Pushes a message to the room as the office would. */
    static DatabaseReference post(String room, int no, String chatCode, String text, String appCode, String conn) {
        // Every field except room, number, sender, text and codes is fixed, so only those vary
        // between messages.
        MessagechatVar m = new MessagechatVar();
        m.setChatRoomCode(room);
        m.setMessageNo(no);
        m.setChatMyMemCode("M1");
        m.setChatMemCode("poeaoffice2020");
        m.setChatCode(chatCode);
        m.setMessageDate("01-02-2021");
        m.setMessageTime("10:0" + no);
        m.setMessageText(text);
        m.setMessageApplicationCode(appCode);
        m.setMessageAttachCode("A" + appCode);
        m.setMessageConnectionCode(conn);
        // push gives each message its own key under the room.
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("Message").child("chatmessage").child(room).push();
        ref.setValue(m);
        return ref;
    }

    private static ActivityController<MessagechatActivity> open(String room) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MessagechatActivity.class);
        // The room is passed in the extra the activity reads; idle then delivers messages already
        // posted.
        i.putExtra("extra_messagechatactivity_chatroomcode", room);
        ActivityController<MessagechatActivity> c = Robolectric.buildActivity(MessagechatActivity.class, i).setup();
        idle();
        return c;
    }

    private static int localCount(Context app, String room) {
        SQLiteDatabase db = new DatabaseHelper(app, "DB", null, 1).getReadableDatabase();
        try (Cursor c = db.rawQuery("select count(*) from liteChatMessage where chatRoomCode=?", new String[]{room})) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            // Closes the database after the cursor so each count releases what it opened.
            db.close();
        }
    }

    private static android.content.SharedPreferences prefs(Context app) {
        return app.getSharedPreferences("SHARE_PREF", Context.MODE_PRIVATE);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
