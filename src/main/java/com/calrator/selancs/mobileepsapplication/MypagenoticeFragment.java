/*
 * Lists the chat rooms stored in the local SQLite database for one fixed member code, showing each
 * room's other party with their name, image, last message text and time. onCreate starts an
 * anonymous Firebase sign-in and loads the member fields from shared preferences, and onCreateView
 * then builds the list through MessageRoomList. For each room it attaches a realtime listener that
 * copies remote messages into the local message table, and it adds the row once a Storage download
 * URL for the party's image has been requested. Tapping a row clears the room's new flag remotely
 * and locally, then opens the chat screen. Every registered listener is kept in chatListeners so
 * onDestroyView can detach it.
 */
package com.calrator.selancs.mobileepsapplication;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class MypagenoticeFragment extends Fragment {
    private static final String TAG = "MypagenoticeFragment: ";

    /**
     * Built once per fragment instance and kept across view recreation, so it is cleared before
     * each listing to avoid doubled rows.
     */
    MypagenoticeAdapter mMypagenoticeAdapter = new MypagenoticeAdapter();
    Getting mGetting = new Getting();
    DatabaseQuery mDatabaseQuery;
    private ListView lvList;
    ViewGroup viewGroup;
    /**
     * Static, so it is shared by every instance of this fragment; each onCreate reassigns it.
     */
    static SharedPreferences sharedPref;
    /**
     * Each value falls back to "N" when its key is absent; MEM_CODE decides which side of a room
     * is the other party.
     */
    private String MEM_CODE, MEM_DIVISION, MEM_NAME, MEM_PHONE, MEM_BIRTHDAY, MEM_BIRTHMONTH, MEM_BIRTHYEAR;
    private FirebaseAuth mAuth;
    private DatabaseHelper mDatabaseHelper;
    private SQLiteDatabase db;

    FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
    DatabaseReference databaseReference = firebaseDatabase.getReference();

    ClsStorage mClsStorage = new ClsStorage();
    FirebaseStorage storage = FirebaseStorage.getInstance(mClsStorage.getStoragePath());
    StorageReference storageRef = storage.getReference();

    /**
     * Reassigned for every room in the loop; the download callbacks capture only final locals, so
     * a later reassignment does not change an earlier row.
     */
    private StorageReference imageRef;
    private final Map<Query, ValueEventListener> chatListeners = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAuth = FirebaseAuth.getInstance();
        // Asynchronous: the result is only logged, and onCreate carries on reading preferences
        // without waiting for it.
        mAuth.signInAnonymously()
                .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            //로그인 성공
                            Log.d(TAG, "signInAnonymously:success");
                            FirebaseUser user = mAuth.getCurrentUser();
                            Log.d(TAG, "log: " + user);
                        } else {
                            //로그인 실패 또는 에러가 발생하였을 때
                            Log.w(TAG, "signInAnonymously:failure", task.getException());
                        }
                    }
                });

        // requireNonNull throws a NullPointerException if the fragment has no activity at this
        // point.
        sharedPref = Objects.requireNonNull(getActivity()).getSharedPreferences("SHARE_PREF", Context.MODE_PRIVATE);
        MEM_CODE = sharedPref.getString("memCode", "N");
        MEM_NAME = sharedPref.getString("memName", "N");
        MEM_PHONE = sharedPref.getString("memPhone", "N");
        MEM_BIRTHDAY = sharedPref.getString("memBirthDay", "N");
        MEM_BIRTHMONTH = sharedPref.getString("memBirthMonth", "N");
        MEM_BIRTHYEAR = sharedPref.getString("memBirthYear", "N");
        MEM_BIRTHYEAR = sharedPref.getString("memBirthYear", "N");
        MEM_DIVISION = sharedPref.getString("memDivision", "N");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_mypage_notice, container, false);
        lvList = (ListView) viewGroup.findViewById(R.id.lv_list_mypagenotice);
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's values come from the adapter item at the tapped position.
                String _RoomCode = mMypagenoticeAdapter.getItem(position).getChatRoomCode();
                String _ChatCode = mMypagenoticeAdapter.getItem(position).getChatCode();
                String _Name = mMypagenoticeAdapter.getItem(position).getName();
                String _Code = mMypagenoticeAdapter.getItem(position).getCode();

                // The remote clear runs asynchronously behind a spinner, the local clear runs
                // right away, and the chat screen is started without waiting for the remote write.
                firebaseChatRoomUpdateN(_RoomCode);
                mDatabaseQuery = new DatabaseQuery(getActivity());
                mDatabaseQuery.liteChatRoomUpdate("liteChatRoom", _RoomCode, "N");

                Intent i = new Intent(getActivity(), MessagechatActivity.class);
                i.putExtra("extra_messagechatactivity_chatroomcode", _RoomCode);
                i.putExtra("extra_messagechatactivity_memname", _Name);
                // The item's code is passed under both the memcode and membercode keys.
                i.putExtra("extra_messagechatactivity_memcode", _Code);
                i.putExtra("extra_messagechatactivity_membercode", _Code);
                i.putExtra("extra_messagechatactivity_chatcode", _ChatCode);

                startActivity(i);
            }
        });

        mMypagenoticeAdapter.clearItem();
        lvList.setAdapter(mMypagenoticeAdapter);
        // The rooms are queried by this fixed code rather than by MEM_CODE.
        MessageRoomList("liteChatRoom", "poeaoffice2020");

        return viewGroup;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView registers the room listeners again.
        for (Map.Entry<Query, ValueEventListener> chatListener : chatListeners.entrySet()) {
            chatListener.getKey().removeEventListener(chatListener.getValue());
        }
        chatListeners.clear();
    }

    /**
     * Sorting on chatNew descending puts "Y" before "N" as text, so rooms flagged new come first
     * in the cursor; rows can still show up in another order, because each row is added only when
     * its image request completes.
     */
    private void MessageRoomList(final String tableName, final String myCode) {
        // Its own helper and database: the member and message lookups below reuse the fields.
        DatabaseHelper mDatabaseHelper = new DatabaseHelper(getContext(), "DB", null, 1);
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            // The table name is joined into the SQL text, while myCode is bound as a parameter.
            String query = "select * from " + tableName + " where chatMemCode= ? order by chatNew desc ";
            cursor = db.rawQuery(query, new String[]{myCode});

            mMypagenoticeAdapter.clearItem();
            if (cursor != null) {
                Log.d(TAG, "count: " + cursor.getCount());
                while (cursor.moveToNext()) {
                    String chatCode = cursor.getString(cursor.getColumnIndex("chatCode"));
                    String chatMemCode = cursor.getString(cursor.getColumnIndex("chatMemCode"));
                    String chatMyMemCode = cursor.getString(cursor.getColumnIndex("chatMyMemCode"));
                    String chatRoomCode = cursor.getString(cursor.getColumnIndex("chatRoomCode"));
                    String chatNew = cursor.getString(cursor.getColumnIndex("chatNew"));
                    // The listener fires asynchronously, so the last memo and time read just below
                    // come from whatever messages are already stored locally.
                    firebaseChatMessage(chatRoomCode);

                    Log.d(TAG, "_chatRoomCode: " + chatRoomCode);
                    Log.d(TAG, "_chatMemCode: " + chatMemCode);
                    Log.d(TAG, "_chatMyMemCode: " + chatMyMemCode);

                    final String _chatRoomCode = chatRoomCode;
                    final String _selectedCode;
                    // Each of these lookups opens and closes its own database connection, so one
                    // room costs several opens.
                    final String _memMemo = MessageChatLastMemo(chatRoomCode);
                    final String _memTime = MessageChatLastTime(chatRoomCode);
                    final String _memName;
                    final String _memImg;
                    final String _memGubun;
                    final String _chatCode = chatCode;
                    final String _chatNew = chatNew;

                    // When this member is chatMemCode, the other party is chatMyMemCode, but the
                    // gubun is looked up for MEM_CODE; otherwise the other party is chatMemCode.
                    if (chatMemCode.equals(MEM_CODE)) {
                        _memName = memberName(chatMyMemCode);
                        _memImg = memberImg(chatMyMemCode);
                        _memGubun = memberGubun(MEM_CODE);
                        _selectedCode = chatMyMemCode;
                    } else {
                        _memName = memberName(chatMemCode);
                        _memGubun = memberGubun(chatMemCode);

                        // A "poea" member gets a fixed image file name with no lookup; an empty
                        // gubun from a missing row falls through to memberImg.
                        if (_memGubun.equals("poea")) {
                            _memImg = "poea.png";
                        } else {
                            _memImg = memberImg(chatMemCode);
                        }

                        _selectedCode = chatMemCode;
                    }
                    Log.d(TAG, "_memName: " + _memName);

                    // An empty image name from a missing row gives a path ending at the member
                    // folder.
                    imageRef = storageRef.child("calrator/member/" + _memImg);

                    imageRef.getDownloadUrl().addOnCompleteListener(new OnCompleteListener<Uri>() {
                        @Override
                        public void onComplete(@NonNull Task<Uri> task) {
                            // The list is gone once the screen was left; onCreateView lists again.
                            if (getView() == null) {
                                return;
                            }
                            if (task.isSuccessful()) {
                                Glide.with(Objects.requireNonNull(getContext()));
                                // The adapter is set again before every add, and rows are added in
                                // the order the downloads complete.
                                lvList.setAdapter(mMypagenoticeAdapter);
                                mMypagenoticeAdapter.addItem(task.getResult(), _memName, _memMemo, _memTime, _chatRoomCode, _selectedCode, _chatCode, _chatNew);
                            } else {
                                lvList.setAdapter(mMypagenoticeAdapter);
                                // A failed download still adds the row, with a null image URI.
                                mMypagenoticeAdapter.addItem(null, _memName, _memMemo, _memTime, _chatRoomCode, _selectedCode, _chatCode, _chatNew);
                            }
                        }
                    });

                }
            }
        } finally {
            // The database and helper are closed on both branches, so they are released even if
            // rawQuery returned no cursor.
            if (cursor != null) {
                cursor.close();
                db.close();
                mDatabaseHelper.close();
            } else {
                db.close();
                mDatabaseHelper.close();
            }
        }
    }

    /**
     * Returns memName for the given memCode. If no row matches, getString throws on the empty
     * cursor and "" is returned in place of a name.
     */
    private String memberName(String chatMemCode) {
        // Overwrites the shared fields on each call; this is sound only while the lookups run one
        // after another, since each call closes what it opened.
        mDatabaseHelper = new DatabaseHelper(getContext(), "DB", null, 1);
        db = mDatabaseHelper.getWritableDatabase();

        String _data;
        Cursor cursor = null;
        try {
            String query = "select memName from liteChatMember where memCode=?";
            cursor = db.rawQuery(query, new String[]{chatMemCode});
            cursor.moveToFirst();
            _data = cursor.getString(0);
        } catch (Exception e) {
            _data = "";
        } finally {
            if (cursor != null) cursor.close();
            db.close();
            mDatabaseHelper.close();
        }
        return _data;
    }

    /**
     * Same pattern as memberName: a missing row or any other exception gives "" rather than an
     * image name.
     */
    private String memberImg(String chatMemCode) {
        mDatabaseHelper = new DatabaseHelper(getContext(), "DB", null, 1);
        db = mDatabaseHelper.getWritableDatabase();

        String _data;
        Cursor cursor = null;
        try {
            String query = "select memImg from liteChatMember where memCode=?";
            cursor = db.rawQuery(query, new String[]{chatMemCode});
            cursor.moveToFirst();
            _data = cursor.getString(0);
        } catch (Exception e) {
            _data = "";
        } finally {
            if (cursor != null) cursor.close();
            db.close();
            mDatabaseHelper.close();
        }
        return _data;
    }

    /**
     * Returns memGubun for the code, or "" if no row matches or the query throws.
     */
    private String memberGubun(String chatMemCode) {
        mDatabaseHelper = new DatabaseHelper(getContext(), "DB", null, 1);
        db = mDatabaseHelper.getWritableDatabase();

        String _data;
        Cursor cursor = null;
        try {
            String query = "select memGubun from liteChatMember where memCode=?";
            cursor = db.rawQuery(query, new String[]{chatMemCode});
            cursor.moveToFirst();
            _data = cursor.getString(0);
        } catch (Exception e) {
            _data = "";
        } finally {
            if (cursor != null) cursor.close();
            db.close();
            mDatabaseHelper.close();
        }
        return _data;
    }

    /**
     * The query has no ORDER BY, so the loop keeps the text of the last row in cursor order; with
     * no rows the result stays "".
     */
    private String MessageChatLastMemo(String chatRoomCode) {
        mDatabaseHelper = new DatabaseHelper(getContext(), "DB", null, 1);
        db = mDatabaseHelper.getWritableDatabase();

        String _data = "";
        Cursor cursor = null;
        try {
            String query = "select messageText from liteChatMessage where chatRoomCode = ?";
            cursor = db.rawQuery(query, new String[]{chatRoomCode});

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    _data = cursor.getString(cursor.getColumnIndex("messageText"));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                db.close();
                mDatabaseHelper.close();
            } else {
                db.close();
                mDatabaseHelper.close();
            }
        }
        return _data;
    }

    /**
     * Like MessageChatLastMemo, the last row in cursor order wins; date "D" and time "T" give "D
     * T", and no rows give "".
     */
    private String MessageChatLastTime(String chatRoomCode) {
        mDatabaseHelper = new DatabaseHelper(getContext(), "DB", null, 1);
        db = mDatabaseHelper.getWritableDatabase();

        String _date = "";
        String _time = "";
        String _dataTime = "";
        Cursor cursor = null;
        try {
            String query = "select messageDate, messageTime from liteChatMessage where chatRoomCode = ?";
            cursor = db.rawQuery(query, new String[]{chatRoomCode});

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    _date = cursor.getString(cursor.getColumnIndex("messageDate"));
                    _time = cursor.getString(cursor.getColumnIndex("messageTime"));
                    _dataTime = _date + " " + _time;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                db.close();
                mDatabaseHelper.close();
            } else {
                db.close();
                mDatabaseHelper.close();
            }
        }
        return _dataTime;
    }

    /**
     * The callback reads the mDatabaseQuery field when it fires, so it uses whichever
     * DatabaseQuery was assigned last, including one set by a row tap.
     */
    private void firebaseChatMessage(final String uKey) {
        mDatabaseQuery = new DatabaseQuery(getContext());
        Query chatQuery;

        // Reads under Message/chatmessage/<room code> and also filters the children on
        // chatRoomCode equal to that same code.
        chatQuery = databaseReference.child("Message").child("chatmessage").child(uKey).orderByChild("chatRoomCode").equalTo(uKey);
        // addValueEventListener returns the listener it registered; keeping it paired with its
        // query lets onDestroyView detach it.
        chatListeners.put(chatQuery, chatQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A value listener first fires with all current children and then again on every
                // change, so each fire inserts every message in the snapshot again.
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    MessagechatItem messagechatItem = snapshot.getValue(MessagechatItem.class);

                    mDatabaseQuery.liteChatMessageInsert("liteChatMessage", messagechatItem.getMessageNo(), messagechatItem.getChatRoomCode(), messagechatItem.getChatMyMemCode(), messagechatItem.getChatMemCode(), messagechatItem.getChatCode(), messagechatItem.getMessageDate(), messagechatItem.getMessageTime(), messagechatItem.getMessageText());
                }
            }

            // Read errors are dropped without logging.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }

        }));
    }


    /**
     * Shows a blocking spinner and does one read of the chat rooms whose chatRoomCode equals uKey,
     * then sets chatNew to "N" on each room still flagged "Y"; the spinner is dismissed on every
     * outcome.
     */
    private void firebaseChatRoomUpdateN(final String uKey) {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("로딩중입니다...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        databaseReference.child("Message").child("chatroom").orderByChild("chatRoomCode").equalTo(uKey).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // For example, zero matching rooms gives "0", so the spinner closes and nothing is
                // written.
                String chatRoomCount = String.valueOf(dataSnapshot.getChildrenCount());
                if (chatRoomCount.equals("0")) {
                    progressDialog.dismiss();
                    return;
                }

                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    ChatroomVar _chatroomVar = snapshot.getValue(ChatroomVar.class);
                    if (_chatroomVar.getChatNew().equals("Y")) {
                        final String _dataKey = snapshot.getKey();
                        Map<String, Object> chatroomUpdate = new HashMap<>();
                        chatroomUpdate.put("chatNew", "N");

                        // updateChildren touches only chatNew; the write is not awaited before the
                        // spinner is dismissed below.
                        databaseReference.child("Message").child("chatroom").child(_dataKey).updateChildren(chatroomUpdate);
                    }
                }

                progressDialog.dismiss();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                progressDialog.dismiss();
            }
        });


    }
}
