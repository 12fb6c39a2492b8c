/*
 * Drives MypageActivity through Robolectric with member "M7" stored in SHARE_PREF, checking bottom
 * navigation, the one-time welcome and join messages and the back-press toast. start() writes the
 * preferences before building the activity, because the activity reads them during setup, and then
 * drains the main looper. Messages are checked in two stores for the same room: remoteMessages()
 * reads the room's node in the Realtime Database and localMessages() counts rows in the local "DB"
 * table. The 30-second delay is reached with idleFor, which moves the paused looper's clock.
 */
package com.calrator.selancs.mobileepsapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.Looper;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MypageActivityTest {

    /**
     * The room code is the member code followed by the office code, so it matches the room the
     * activity writes for "M7".
     */
    private static final String ROOM = "M7poeaoffice2020";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences pref = app.getSharedPreferences("SHARE_PREF", Context.MODE_PRIVATE);

    private MypageActivity start(String welcomeCode) {
        // commit() writes synchronously, so memCode, memFcm and welcomeCode are in place before
        // setup reads them.
        pref.edit().putString("memCode", "M7").putString("memFcm", "tokenM7").putString("welcomeCode", welcomeCode).commit();
        MypageActivity activity = Robolectric.buildActivity(MypageActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Converts each child of the room's message node to MessagechatVar in snapshot order; the test
     * reads index 0 as the welcome message and index 1 as the join message.
     */
    private List<MessagechatVar> remoteMessages() {
        List<MessagechatVar> result = new ArrayList<>();
        for (DataSnapshot child : MemberActivityTest.read(
                FirebaseDatabase.getInstance().getReference().child("Message").child("chatmessage").child(ROOM)).getChildren()) {
            result.add(child.getValue(MessagechatVar.class));
        }
        return result;
    }

    private long localMessages() {
        try (DatabaseHelper helper = new DatabaseHelper(app, "DB", null, 1)) {
            return DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "liteChatMessage", "chatRoomCode=?", new String[]{ROOM});
        }
    }

    /**
     * Returns the class of the fragment now in R.id.mypage_layout; a null fragment there throws a
     * NullPointerException.
     */
    private Class<?> shown(MypageActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.mypage_layout).getClass();
    }

    // Messages tab first; each bottom item swaps in its fragment
    @Test
    public void messagesTabFirstAndEachBottomItemSwapsItsFragment() {
        MypageActivity activity = start("1");
        assertEquals(MypagenoticeFragment.class, shown(activity));

        BottomNavigationView bottom = activity.findViewById(R.id.nv_mypage_bottom);
        // items and fragments are parallel arrays, item i must show fragments[i]; the last pair
        // returns to the messages tab to check switching back as well.
        int[] items = {R.id.action_page_notice, R.id.action_page_application, R.id.action_page_mypage, R.id.action_page_message};
        Class<?>[] fragments = {MypageanounceFragment.class, MypageapplicationFragment.class, MypagemeFragment.class, MypagenoticeFragment.class};
        for (int i = 0; i < items.length; i++) {
            bottom.setSelectedItemId(items[i]);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(fragments[i], shown(activity));
        }
    }

    // welcomeCode "0" posts the welcome message, 30 s later the join message, stores "1" and pushes
    @Test
    public void welcomeThenJoinMessageStoredAndPushed() throws Exception {
        try (FcmReceiver receiver = FcmReceiver.start()) {
            // With welcomeCode "0", setup posts the welcome message at once, application code "0",
            // into both stores.
            start("0");
            List<MessagechatVar> messages = remoteMessages();
            assertEquals(1, messages.size());
            assertEquals("0", messages.get(0).getMessageApplicationCode());
            assertEquals(1, localMessages());

            // Moving the looper clock by 30 s runs the delayed join message, which also stores
            // welcomeCode "1".
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            messages = remoteMessages();
            assertEquals(2, messages.size());
            assertEquals("1", messages.get(1).getMessageApplicationCode());
            assertEquals("join_member", messages.get(1).getMessageConnectionCode());
            assertEquals(2, localMessages());
            assertEquals("1", pref.getString("welcomeCode", "N"));

            // The captured push is JSON; its "to" must be the memFcm stored by start().
            JSONObject push = receiver.next();
            assertEquals("tokenM7", push.getString("to"));
            assertEquals("POEA OFFICE Notice", push.getJSONObject("notification").getString("title"));
        }
    }

    // A home screen recreated within the 30 s still posts each message once
    @Test
    public void recreatedBeforeJoinPostsEachMessageOnce() throws Exception {
        try (FcmReceiver receiver = FcmReceiver.start()) {
            pref.edit().putString("memCode", "M7").putString("memFcm", "tokenM7").putString("welcomeCode", "0").commit();
            // recreate() replaces the first instance while the 30 s delay is pending; the counts
            // of 2 show neither message is posted twice.
            Robolectric.buildActivity(MypageActivity.class).setup().recreate();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            assertEquals(2, remoteMessages().size());
            assertEquals(2, localMessages());
            // Takes the push sent with the join message, as in the test above.
            receiver.next();
        }
    }

    // Once welcomeCode is "1" nothing is posted
    @Test
    public void noMessagesOnceWelcomeCodeIsOne() {
        start("1");
        // Even after the full 30 s, neither store receives a message for the room.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(remoteMessages().isEmpty());
        assertEquals(0, localMessages());
    }

    // One back press shows the toast and stays; a press more than 2 s later only shows it again
    // (two quick presses call System.exit(0), which would end the test JVM, so that path is not run)
    @Test
    public void backPressShowsToastAndStays() throws InterruptedException {
        MypageActivity activity = start("1");
        activity.onBackPressed();
        // The first press only shows the toast text; the activity keeps running.
        assertEquals("뒤로가기 버튼을 한번 더 누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        Thread.sleep(2100); // the app reads the real System.currentTimeMillis(), which Robolectric does not move
        activity.onBackPressed();
        // A second toast and no finishing show that a press more than 2 s after the first counts
        // as a first press again.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
    }
}
