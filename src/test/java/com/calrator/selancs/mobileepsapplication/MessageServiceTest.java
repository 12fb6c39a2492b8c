/*
 * Seeds the Realtime Database with two office rooms, one for member M7 and one for X9, plus three
 * member records, then starts MessageService and checks what it copies into liteChatRoom and
 * liteChatMember of the local DB database. The tests expect only rooms whose member is the stored
 * memCode to be copied, together with the two members of such a room. Each record is expected once
 * even when listeners fire again, nothing is expected after destroy, and nothing is expected to be
 * registered on a null restart intent. Listener callbacks only run when the main looper is idled.
 */
package com.calrator.selancs.mobileepsapplication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final DatabaseReference root = FirebaseDatabase.getInstance().getReference();
    /**
     * Kept so a test can change the M7 room after the service has copied it.
     */
    private DatabaseReference mRoom;

    /**
     * Takes key, value, key, value, ...; map("a", "1", "b", "2") gives {a=1, b=2}, and an odd
     * count throws on the last key.
     */
    private static Map<String, Object> map(String... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private long rows(String table, String where, String... args) {
        try (DatabaseHelper helper = new DatabaseHelper(app, "DB", null, 1)) {
            return DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), table, where, args);
        }
    }

    // Rooms and members as the office would have them remotely: one room for M7, one for another member X9
    @Before
    public void seed() {
        // Mode 0 is MODE_PRIVATE; M7 becomes the member whose rooms the service follows.
        app.getSharedPreferences("SHARE_PREF", 0).edit().putString("memCode", "M7").commit();
        // push creates a fresh child key, so each room is a separate record under chatroom.
        mRoom = root.child("Message").child("chatroom").push();
        mRoom.setValue(map("chatCode", "poeaoffice2020", "chatRoomCode", "poeaoffice2020M7", "chatMyMemCode", "poeaoffice2020",
                "chatMemCode", "M7", "chatName", "POEA OFFICE", "chatNew", "Y"));
        root.child("Message").child("chatroom").push().setValue(map("chatCode", "poeaoffice2020", "chatRoomCode", "poeaoffice2020X9",
                "chatMyMemCode", "poeaoffice2020", "chatMemCode", "X9", "chatName", "POEA OFFICE", "chatNew", "Y"));
        for (String code : new String[]{"M7", "poeaoffice2020", "X9"}) {
            member(code, "Name " + code);
        }
    }

    private void member(String code, String name) {
        // Every field is derived from the code, for example memPhone "0917M7" and memFcm "fcmM7",
        // so assertions can rebuild them.
        root.child("Member").child("member").push().setValue(map("memCode", code, "memName", name,
                "memPhone", "0917" + code, "memGubun", "g" + code, "memFcm", "fcm" + code, "memDivision", "1"));
    }

    private void room(String roomCode) {
        root.child("Message").child("chatroom").push().setValue(map("chatCode", "poeaoffice2020", "chatRoomCode", roomCode,
                "chatMyMemCode", "poeaoffice2020", "chatMemCode", "M7", "chatName", "POEA OFFICE", "chatNew", "Y"));
    }

    // Each of the member's rooms and both members' records are copied locally once, even when the listeners fire again
    @Test
    public void memberRoomsAndBothMembersCopiedOnce() {
        // A second room for M7, so two local rooms are expected.
        room("poeaoffice2020M7second");
        // Flags 0 and start id 1.
        Robolectric.buildService(MessageService.class, new Intent()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Both changes fire the listeners again: the room's chatNew flips and a second M7 record
        // named "Again" appears.
        mRoom.child("chatNew").setValue("N");
        member("M7", "Again");
        shadowOf(Looper.getMainLooper()).idle();

        // Two rooms, both M7's; X9's room is not copied.
        assertEquals(2, rows("liteChatRoom", null));
        assertEquals(1, rows("liteChatRoom", "chatRoomCode=? and chatMyMemCode=? and chatMemCode=? and chatName=?",
                "poeaoffice2020M7", "poeaoffice2020", "M7", "POEA OFFICE"));
        // Only M7 and the office are stored, each with its first record's values, so neither the
        // "Again" record nor X9 adds a row.
        assertEquals(2, rows("liteChatMember", null));
        for (String code : new String[]{"M7", "poeaoffice2020"}) {
            assertEquals(1, rows("liteChatMember", "memCode=? and memName=? and memPhone=? and memGubun=? and memFcm=?",
                    code, "Name " + code, "0917" + code, "g" + code, "fcm" + code));
        }
    }

    // Started twice, then destroyed: no listener is left to copy a room added afterwards
    @Test
    public void nothingCopiedAfterDestroy() {
        // Started twice with start ids 1 and 2.
        ServiceController<MessageService> service = Robolectric.buildService(MessageService.class, new Intent())
                .create().startCommand(0, 1).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // One room despite two starts, so the second start adds no duplicate copy.
        assertEquals(1, rows("liteChatRoom", null));
        service.destroy();
        // Added after destroy; the count staying at 1 shows no listener remains.
        room("poeaoffice2020M7later");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows("liteChatRoom", null));
    }

    // A restart with a null intent (START_STICKY) registers no listener
    @Test
    public void nullIntentRegistersNothing() {
        MessageService service = Robolectric.buildService(MessageService.class).create().get();
        // Called directly with a null intent; it must still return START_STICKY.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows("liteChatRoom", null));
        assertEquals(0, rows("liteChatMember", null));
    }
}
