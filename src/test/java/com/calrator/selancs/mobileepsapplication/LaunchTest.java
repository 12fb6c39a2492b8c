/*
 * Launches MainActivity under Robolectric and checks what a first start leaves behind. It expects
 * a generated member code and push token in the SHARE_PREF preferences, an office member and one
 * room in the local SQLite database named DB, and the same room under Message/chatroom in the
 * Realtime Database. It also expects MessageService to be started and MypageActivity to open only
 * after a delay. The first two tests build the activity through launch and then inspect state with
 * rows and remoteRooms; the third calls InternetStatus directly. The main looper is idled or
 * advanced by hand, so work the activity posts runs only when a test lets it.
 */
package com.calrator.selancs.mobileepsapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * The tests rely on each test method starting with empty preferences and an empty database,
     * since Robolectric gives every test its own application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Same preference file and mode the app code is expected to write; assertions read it directly
     * rather than through any app class.
     */
    private final SharedPreferences pref = app.getSharedPreferences("SHARE_PREF", Context.MODE_PRIVATE);

    private MainActivity launch() {
        // The package's launcher intent is used, so the activity receives the same intent as a
        // start from the home screen.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // idle runs only tasks already due; anything posted with a delay stays queued until the
        // clock is advanced, which the first test depends on.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Counts rows matching an optional where clause; a null where counts the whole table, as in
     * rows("liteChatRoom", null).
     */
    private long rows(String table, String where, String... args) {
        // Opens the database named DB at version 1, and try-with-resources closes the helper after
        // each count.
        try (DatabaseHelper helper = new DatabaseHelper(app, "DB", null, 1)) {
            return DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), table, where, args);
        }
    }

    private DataSnapshot remoteRooms() {
        // Reads synchronously through MemberActivityTest.read, which idles the looper and returns
        // null if no answer arrived.
        return MemberActivityTest.read(FirebaseDatabase.getInstance().getReference().child("Message").child("chatroom"));
    }

    // First launch stores the member, makes the office member and room, starts the service, opens Mypage after 3 s
    @Test
    public void firstLaunchStoresMemberAndRoomThenOpensMypage() {
        MainActivity main = launch();

        // The default "N" is one character long, so a missing code fails the length check below
        // instead of throwing.
        String memCode = pref.getString("memCode", "N");
        assertEquals(25, memCode.length());
        // The stored token must be exactly the instance ID token the Firebase library hands out.
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), pref.getString("memFcm", "N"));
        assertEquals("0", pref.getString("welcomeCode", "N"));
        assertEquals(1, rows("liteChatMember", "memCode=? and memName=? and memGubun=?", "poeaoffice2020", "POEA OFFICE", "poea"));
        // The room code is the member code followed by "poeaoffice2020"; with a code C the
        // expected room is C + "poeaoffice2020".
        String room = memCode + "poeaoffice2020";
        assertEquals(1, rows("liteChatRoom", "chatRoomCode=? and chatMyMemCode=? and chatMemCode=?", room, memCode, "poeaoffice2020"));
        DataSnapshot rooms = remoteRooms();
        assertEquals(1, rooms.getChildrenCount());
        ChatroomVar remote = rooms.getChildren().iterator().next().getValue(ChatroomVar.class);
        assertEquals(room, remote.getChatRoomCode());
        assertEquals(memCode, remote.getChatMyMemCode());

        // The service start is checked before the activity start so that both queues are inspected
        // independently.
        assertEquals(MessageService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // No activity has started yet because the switch to Mypage is posted with a delay.
        assertNull(shadowOf(main).getNextStartedActivity());
        // Advancing the clock three seconds runs the delayed task that starts MypageActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MypageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());

        // a second launch keeps the code and makes no new room
        launch();
        // A second launch in the same test shares the preferences and database, so the code must
        // be unchanged.
        assertEquals(memCode, pref.getString("memCode", "N"));
        // Still exactly one room locally and remotely, so a repeat launch must not add a
        // duplicate.
        assertEquals(1, rows("liteChatRoom", null));
        assertEquals(1, remoteRooms().getChildrenCount());
    }

    // With no connection MainActivity opens NointernetActivity and stores nothing
    @Test
    public void noConnectionOpensNointernetAndStoresNothing() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how these tests model having no connection at all.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = launch();

        assertEquals(NointernetActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Nothing may be stored, not even the member code, and no service may be started.
        assertFalse(pref.contains("memCode"));
        assertEquals(0, rows("liteChatRoom", null));
        assertNull(shadowOf(app).getNextStartedService());

        // Built on its own because the activity started above exists only as an intent.
        NointernetActivity none = Robolectric.buildActivity(NointernetActivity.class).setup().get();
        ViewGroup content = none.findViewById(android.R.id.content);
        // Expects the first child of the layout root to be the message TextView; the check uses
        // startsWith, so text may follow.
        TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertTrue(text.getText().toString().startsWith("No internet connection"));
    }

    // InternetStatus: Wi-Fi 1, mobile 2, disconnected or none 3
    @Test
    public void internetStatusAnswersWifiMobileNone() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(1, InternetStatus.getConnectivityStatus(app));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(2, InternetStatus.getConnectivityStatus(app));
        // A disconnected network answers 3 even though its type is Wi-Fi, the same as no network
        // at all.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals(3, InternetStatus.getConnectivityStatus(app));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(3, InternetStatus.getConnectivityStatus(app));
    }
}
