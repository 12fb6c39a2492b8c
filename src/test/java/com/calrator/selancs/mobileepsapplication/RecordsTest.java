/*
 * Checks how Member, Message and ReceiptClass write records to the Realtime Database and
 * Firestore: saving, merging on update, deleting by code, and keeping one Firestore document per
 * receipt code. Each write is followed by idle() so its completion callbacks have run before
 * reading. read() collects a node's children as field maps keyed by child key, and byField() finds
 * the child whose field matches, so the tests never depend on how child keys are generated.
 * member() and room() fill every field, so a test can see which values an update keeps.
 */
package com.calrator.selancs.mobileepsapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Member, chat room and receipt records in the Realtime Database and Firestore stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    @Test
    public void memberIsSavedMergedOnUpdateAndDeletedByCode() {
        Member member = new Member();
        // Two members are saved so the delete below can be shown to remove only M1.
        member.saveMember(member("M1", "Aung"));
        member.saveMember(member("M2", "Hla"));
        idle();

        // Only name, the three birth fields, phone and division are passed; passport and FCM token
        // must keep their saved values, showing the update merges fields instead of replacing the
        // node.
        member.updateMember("M1", "Aung Min", "09", "10", "1991", "0999", "Manufacturing");
        idle();
        Map<String, Map<String, Object>> nodes = read("Member", "member");
        Map<String, Object> m1 = byField(nodes, "memCode", "M1");
        assertEquals("Aung Min", m1.get("memName"));
        assertEquals("1991", m1.get("memBirthYear"));
        assertEquals("Manufacturing", m1.get("memDivision"));
        assertEquals("MA-M1", m1.get("memPassport"));
        assertEquals("token-M1", m1.get("memFcm"));

        member.deleteMember("M1");
        idle();
        nodes = read("Member", "member");
        // Exactly one node left, and it is M2's with its name unchanged.
        assertEquals(1, nodes.size());
        assertNull(byField(nodes, "memCode", "M1"));
        assertEquals("Hla", byField(nodes, "memCode", "M2").get("memName"));
    }

    @Test
    public void firestoreMemberIsUpdatedByItsMemCode() {
        Member member = new Member();
        member.saveMemberfirestore(member("M1", "Aung"));
        member.saveMemberfirestore(member("M2", "Hla"));
        idle();

        // The Firestore update finds the document by its memCode field; a single M1 result
        // afterwards shows it changed that document rather than adding one.
        member.updateMemeberFindKey("M1", "Aung Min", "09", "10", "1991", "0999", "Manufacturing");
        idle();
        List<MemberVar> m1 = members("M1");
        assertEquals(1, m1.size());
        assertEquals("Aung Min", m1.get(0).getMemName());
        assertEquals("0999", m1.get(0).getMemPhone());
        assertEquals("MA-M1", m1.get(0).getMemPassport());
        assertEquals("Hla", members("M2").get(0).getMemName());
    }

    @Test
    public void chatRoomIsSavedMarkedNewAndDeleted() {
        Message message = new Message();
        message.saveChatRoom(room("M1poeaoffice2020"));
        message.saveChatRoom(room("M2poeaoffice2020"));
        idle();

        // Only the named room gets chatNew "Y"; its chatName stays and the M2 room keeps "N".
        message.updateChatRoomNew("M1poeaoffice2020");
        idle();
        Map<String, Map<String, Object>> rooms = read("Message", "chatroom");
        assertEquals("Y", byField(rooms, "chatRoomCode", "M1poeaoffice2020").get("chatNew"));
        assertEquals("POEA OFFICE", byField(rooms, "chatRoomCode", "M1poeaoffice2020").get("chatName"));
        assertEquals("N", byField(rooms, "chatRoomCode", "M2poeaoffice2020").get("chatNew"));

        message.deleteChatRoom("M1poeaoffice2020");
        idle();
        rooms = read("Message", "chatroom");
        assertEquals(1, rooms.size());
        assertNull(byField(rooms, "chatRoomCode", "M1poeaoffice2020"));
    }

    @Test
    public void receiptIsWrittenToBothStoresOneDocumentPerRecCode() {
        ReceiptVar receipt = new ReceiptVar();
        receipt.setAppCode("APP1");
        receipt.setRecCode("R1");
        receipt.setRecName("Aung");
        receipt.setRecSector("Agriculture");
        receipt.setRecGubun("Crop");
        receipt.setMemCode("M1");
        assertEquals("", new ReceiptClass().saveReceipt(receipt));
        idle();

        // The receipt is stored under Application/APP1 in the Realtime Database, one child per
        // save so far.
        Map<String, Map<String, Object>> saved = read("Application", "APP1");
        assertEquals(1, saved.size());
        assertEquals("Crop", byField(saved, "recCode", "R1").get("recGubun"));

        // A second save with the same recCode "R1" must overwrite, not add: Firestore keeps one
        // document whose id is the recCode, now with the new name.
        receipt.setRecName("Aung Min");
        new ReceiptClass().saveReceipt(receipt);
        idle();
        // getResult() is read right away, so it relies on idle() having completed the query task.
        QuerySnapshot docs = FirebaseFirestore.getInstance().collection("APP1").get().getResult();
        assertEquals(1, docs.size());
        QueryDocumentSnapshot doc = docs.iterator().next();
        assertEquals("R1", doc.getId());
        assertEquals("Aung Min", doc.toObject(ReceiptVar.class).getRecName());
        assertEquals("M1", doc.toObject(ReceiptVar.class).getMemCode());
    }

    /**
     * Passport "MA-" plus code and token "token-" plus code let each member's untouched fields be
     * told apart after an update.
     */
    private static MemberVar member(String code, String name) {
        MemberVar m = new MemberVar();
        m.setMemCode(code);
        m.setMemName(name);
        m.setMemBirthDay("05");
        m.setMemBirthMonth("07");
        m.setMemBirthYear("1990");
        m.setMemPassport("MA-" + code);
        m.setMemPhone("0912");
        m.setMemDivision("Agriculture");
        m.setMemJoinDate("2026-01-01");
        m.setMemJoinTime("10:00");
        m.setMemFcm("token-" + code);
        m.setMemGubun("member");
        return m;
    }

    private static ChatroomVar room(String roomCode) {
        ChatroomVar r = new ChatroomVar();
        r.setChatCode("poeaoffice2020");
        r.setChatRoomCode(roomCode);
        // The first two characters of the room code are the owner, e.g. "M1poeaoffice2020" gives
        // "M1".
        r.setChatMyMemCode(roomCode.substring(0, 2));
        r.setChatMemCode("poeaoffice2020");
        r.setChatName("POEA OFFICE");
        r.setChatPhone("0");
        r.setChatNew("N");
        return r;
    }

    /**
     * Returns every Firestore "Member" document with this memCode, so a test can assert there is
     * exactly one.
     */
    private static List<MemberVar> members(String memCode) {
        List<MemberVar> out = new ArrayList<>();
        for (QueryDocumentSnapshot d : FirebaseFirestore.getInstance().collection("Member")
                .whereEqualTo("memCode", memCode).get().getResult()) {
            out.add(d.toObject(MemberVar.class));
        }
        return out;
    }

    /**
     * Linear scan returning the first node whose field equals value, or null; a node without the
     * field never matches because value.equals(null) is false.
     */
    private static Map<String, Object> byField(Map<String, Map<String, Object>> nodes, String field, String value) {
        for (Map<String, Object> node : nodes.values()) {
            if (value.equals(node.get(field))) {
                return node;
            }
        }
        return null;
    }

    /** The children of a Realtime Database node, read once as an admin would. */
    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, Object>> read(String... path) {
        // Walks the path one segment at a time, e.g. read("Message", "chatroom") reaches
        // /Message/chatroom; the TreeMap keeps children sorted by key.
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
        for (String p : path) {
            ref = ref.child(p);
        }
        Map<String, Map<String, Object>> out = new TreeMap<>();
        for (DataSnapshot child : MemberActivityTest.read(ref).getChildren()) {
            out.put(child.getKey(), child.getValue(Map.class));
        }
        return out;
    }

    /**
     * Runs every task already due on the paused main looper, letting database callbacks finish
     * before the next read.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
