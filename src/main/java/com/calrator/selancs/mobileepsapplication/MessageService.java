package com.calrator.selancs.mobileepsapplication;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

/**
 * Started service that watches the stored member's chat rooms in the Realtime Database and copies
 * rooms and members into the local SQLite tables.
 */
public class MessageService extends Service {

    private static final String TAG ="MessageService: ";
    static SharedPreferences sharedPref;
    private String MEM_CODE;

    Getting mGetting = new Getting();

    //realtime database
    FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
    DatabaseReference databaseReference = firebaseDatabase.getReference();
    Query chatRoomQuery;
    ValueEventListener chatRoomListener;

    // Sqlite
    DatabaseQuery mDatabaseQuery = new DatabaseQuery(this);




    public MessageService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //shared Pref 정보 가져오기
        sharedPref = getSharedPreferences("SHARE_PREF", MODE_PRIVATE);
        // "N" is the fallback when no member code is saved, and the chat room query then runs
        // against chatMemCode "N".
        MEM_CODE = sharedPref.getString("memCode", "N");
    }


    /**
     * A null intent is the system restarting the service under START_STICKY. In that case no
     * listener is registered until the next start with an intent. Each non-null start replaces the
     * room listener of the start before.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand called");

        //intent가 null이면 START_STICKY return
        if(intent == null) {
            return Service.START_STICKY;


        }else {// null이 아니면 Service가 하는 일 진행


            //Service가 하는 일
            firebaseChatRoomListMemChat(MEM_CODE);


            // For current target SDKs the base class returns START_STICKY, so both branches ask to
            // be restarted.
            return super.onStartCommand(intent, flags, startId);
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (chatRoomListener != null) {
            chatRoomQuery.removeEventListener(chatRoomListener);
        }
        Log.d(TAG, "onDestroy called");
    }

    public void firebaseChatRoomListMemChat(final String _memCode) {
        Log.d(TAG, "firebaseChatRoomListMemChatOn");

        // addValueEventListener fires once now and again on every later change under this query,
        // re-running the whole loop each time, until onDestroy or the next start removes it.
        if (chatRoomListener != null) {
            chatRoomQuery.removeEventListener(chatRoomListener);
        }
        chatRoomQuery = databaseReference.child("Message").child("chatroom").orderByChild("chatMemCode").equalTo(_memCode);
        chatRoomListener = chatRoomQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for(DataSnapshot dataSnapshot1: dataSnapshot.getChildren()) {
                    ChatroomVar mChatroom = dataSnapshot1.getValue(ChatroomVar.class);
                    String chatCode=mChatroom.getChatCode();
                    String chatRoomCode=mChatroom.getChatRoomCode();
                    String chatMyMemCode=mChatroom.getChatMyMemCode();
                    String chatMemCode=mChatroom.getChatMemCode();
                    String chatName=mChatroom.getChatName();
                    String chatNew=mChatroom.getChatNew();

                    //chatMemCode vs chatMyMemCode 데이터 가져오기
                    firebaseMembermember(chatMemCode);
                    firebaseMembermember(chatMyMemCode);
                    // chatMemCode가 일치하고 로컬에 채팅방이 없으면 liteChatRoom에 추가
                    if(chatMemCode.equals(_memCode)) {
                        int iTotalChatRoom = mDatabaseQuery.isLiteChatRoom(chatRoomCode);

                        if(iTotalChatRoom==0) {
                            //Add into liteChatRoom
                            mDatabaseQuery.liteChatRoomInsert("liteChatRoom", chatCode, chatRoomCode, chatMyMemCode, chatMemCode, chatName, chatNew);

                        }

                    }


                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });




    }



    /**
     * Reads the member node with this memCode once and caches its chat-relevant fields in
     * liteChatMember. The room listener calls it again on every change.
     */
    public void firebaseMembermember(final String _memCodeStr) {

        databaseReference.child("Member").child("member").orderByChild("memCode").equalTo(_memCodeStr).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                for(DataSnapshot dataSnapshot1: dataSnapshot.getChildren()) {
                    MemberVar mMember = dataSnapshot1.getValue(MemberVar.class);

                    //채팅 멤버 아이템에 넣기
                    ChatMemberVar mChatMember = new ChatMemberVar();

                    mChatMember.setMemCode(mMember.getMemCode());
                    mChatMember.setMemName(mMember.getMemName());
                    mChatMember.setMemPhone(mMember.getMemPhone());

                    mChatMember.setMemFcm(mMember.getMemFcm());
                    mChatMember.setMemGubun(mMember.getMemGubun());

                    //Add into liteChatMember, If Not Exist
                    int isExistMember=0;
                    // Checked before each insert because the room listener reads the member again
                    // on every change. The check uses the argument, which equals the memCode of
                    // every node the query returns.
                    isExistMember=mDatabaseQuery.isLiteChatMember(_memCodeStr);
                    if(isExistMember==0) {
                        mDatabaseQuery.insertLiteChatMember("liteChatMember", mChatMember);

                    }


                    Log.d(TAG, "MemCode: " +  mMember.getMemCode());
                }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


}
