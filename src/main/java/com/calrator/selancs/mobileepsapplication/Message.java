/*
 * Writes chat-room records to the Realtime Database under Message/chatroom and changes or removes
 * existing ones by their chatRoomCode field. saveChatRoom takes its values from a ChatroomVar and
 * saveNoticeChatRoom from separate strings; both copy them into the instance fields and push the
 * same seven-key map under a new generated key. updateChatRoomNew sets chatNew to "Y", and
 * deleteChatRoom removes the records, each acting on every record with a given chatRoomCode after
 * a single read. MessageService keeps a listener on the records whose chatMemCode equals the
 * stored member code, so writes made here reach it.
 */
package com.calrator.selancs.mobileepsapplication;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

public class Message {

    private static final String TAG ="Message: ";
    /**
     * Overwritten by each save call and left holding the last values; the update and delete
     * methods never read them.
     */
    private String chatCode, chatRoomCode, chatMyMemCode, chatMemCode, chatName, chatPhone, chatNew;

    //realtime database
    FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
    /**
     * Root reference from which every path in this class is built.
     */
    DatabaseReference databaseReference = firebaseDatabase.getReference();

    /**
     * Returns an empty string unless building or starting the write threw; the write itself
     * finishes after the return.
     */
    public String saveChatRoom (ChatroomVar mChat) {
        String sResult = "";
        try {

            chatCode = mChat.getChatCode();
            chatRoomCode = mChat.getChatRoomCode();
            chatMyMemCode = mChat.getChatMyMemCode();
            chatMemCode = mChat.getChatMemCode();
            chatNew = mChat.getChatNew();
            chatName = mChat.getChatName();
            chatPhone = mChat.getChatPhone();


            // saveNoticeChatRoom builds the same seven keys, so a change to one key set has to be
            // made in both methods to keep the records alike.
            Map<String, Object> chatroom = new HashMap<>();
            chatroom.put("chatCode",chatCode);
            chatroom.put("chatRoomCode",chatRoomCode);
            chatroom.put("chatMyMemCode",chatMyMemCode);
            chatroom.put("chatMemCode",chatMemCode);
            chatroom.put("chatNew",chatNew);
            chatroom.put("chatName",chatName);
            chatroom.put("chatPhone",chatPhone);




            // push() makes a new generated key each time, so saving the same chatRoomCode twice
            // gives two records, and the two update/delete methods then act on both.
            databaseReference.child("Message").child("chatroom").push().setValue(chatroom);



        } catch (Exception e) {
            sResult = e.getMessage();
        }

        return sResult;
    }

// Auto Chat Room
    public String saveNoticeChatRoom (String _chatCode, String _chatRoomCode, String _chatMyMemCode, String _chatMemCode, String _chatNew, String _chatName, String _chatPhone) {
        // Same result rule as saveChatRoom: the string is empty unless starting the write threw.
        String sResult = "";
        try {

            chatCode = _chatCode;
            chatRoomCode = _chatRoomCode;
            chatMyMemCode = _chatMyMemCode;
            chatMemCode = _chatMemCode;
            chatNew = _chatNew;
            chatName = _chatName;
            chatPhone = _chatPhone;



            Map<String, Object> chatroom = new HashMap<>();
            chatroom.put("chatCode",chatCode);
            chatroom.put("chatRoomCode",chatRoomCode);
            chatroom.put("chatMyMemCode",chatMyMemCode);
            chatroom.put("chatMemCode",chatMemCode);
            chatroom.put("chatNew",chatNew);
            chatroom.put("chatName",chatName);
            chatroom.put("chatPhone",chatPhone);




            // Stored at the same path as saveChatRoom's records, so the two kinds are queried
            // together and cannot be told apart by location.
            databaseReference.child("Message").child("chatroom").push().setValue(chatroom);



        } catch (Exception e) {
            sResult = e.getMessage();
        }

        return sResult;
    }

    /**
     * Returns nothing, so the caller cannot tell whether any record matched or whether the write
     * succeeded.
     */
    public void updateChatRoomNew(String _chatRoomCode) {

        // The single-value listener reads the matching nodes once and is then dropped, so later
        // records with this code are not changed.
        databaseReference.child("Message").child("chatroom").orderByChild("chatRoomCode").equalTo(_chatRoomCode).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Each matching record is updated; with no match the loop body never runs.
                for (DataSnapshot snapshot: dataSnapshot.getChildren()) {
                    String mChatroomKey = snapshot.getKey();

                    Map<String, Object> chatroomUpdate = new HashMap<>();

                    // Only chatNew is written, always as "Y"; updateChildren keeps the record's
                    // other six keys.
                    chatroomUpdate.put("chatNew", "Y");


                    databaseReference.child("Message").child("chatroom").child(mChatroomKey).updateChildren(chatroomUpdate);
                }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }



    /**
     * Removes every record with this chatRoomCode, and returns before the removal finishes.
     */
    public void deleteChatRoom(String _chatRoomCode) {

        databaseReference.child("Message").child("chatroom").orderByChild("chatRoomCode").equalTo(_chatRoomCode).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Each match is removed through its own reference, so duplicate records go away
                // together.
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    snapshot.getRef().removeValue();
                }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }











}
