/*
 * Shows one chat room's messages from the Firebase Realtime Database path
 * Message/chatmessage/<room code>, where the room code comes from the launching intent. onCreate
 * reads member values from shared preferences, makes the input bar read-only and sets up row taps.
 * It then starts two independent reads of the same path. firemessageList keeps a child listener
 * that adds and removes rows in MessagechatAdapter and saves each added message's application code
 * under "welcomeCode". firebaseChatMessage copies any message not yet stored into the SQLite table
 * liteChatMessage, and onDestroy detaches the child listener.
 */
package com.calrator.selancs.mobileepsapplication;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

public class MessagechatActivity extends AppCompatActivity {
    private static final String TAG = "MessagechatActivity: ";
    /**
     * One adapter instance is shared by onCreate, the row click listener and the Firebase
     * callbacks, so rows added by the listener are the rows the click handler reads by position.
     */
    MessagechatAdapter mMessagechatAdapter = new MessagechatAdapter();
    Getting mGetting = new Getting();
    /**
     * Used only by firebaseChatMessage to insert rows into the local liteChatMessage table.
     */
    DatabaseQuery mDatabaseQuery = new DatabaseQuery(this);

    //firebase실시간DB
    FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
    /**
     * Root reference; every path in this class is built from it with child calls.
     */
    DatabaseReference databaseReference = firebaseDatabase.getReference();//databasereference에 firebase가 연결된다.
    /**
     * Both fields are assigned in firemessageList and stay null until it runs, which is why
     * onDestroy checks the listener before removing it.
     */
    DatabaseReference messageReference;
    ChildEventListener messageListener;

    /***fcm전송***/
    FcmSender sender;
    /**
     * Supplies the storage location passed to FirebaseStorage.getInstance.
     */
    ClsStorage mClsStorage = new ClsStorage();
    //파이어베이스Storage
    FirebaseStorage storage = FirebaseStorage.getInstance(mClsStorage.getStoragePath());
    StorageReference storageRef = storage.getReference();
    StorageReference imageRef;
    //sharedpreferences
    static SharedPreferences sharedPref;
    /**
     * Static and reassigned in addChatMessage on every added message; used to write the
     * "welcomeCode" key.
     */
    static SharedPreferences.Editor editor;
    /**
     * The same preferences file holds the member values read in onCreate and the "welcomeCode"
     * written by addChatMessage.
     */
    String SHARE_NAME = "SHARE_PREF";

    /***전역변수생성***/
    private ListView lvMessage;
    private LinearLayout layEdit;
    private Button btAddButton;
    private EditText etMemo;
    private Button btSend;
    private LinearLayout layButton;
    private Button btImgAdd;

    /***member정보할당변수***/
    private String MEM_CODE;
    private String MEM_NAME;
    private String MEM_PHONE;
    private String MEM_BIRTHDAY;
    private String MEM_BIRTHMONTH;
    private String MEM_BIRTHYEAR;
    private String MEM_DIVISION;
    /**
     * Starts as whatever "welcomeCode" was left in preferences, or "N" if the key is absent, and
     * is replaced each time onChildAdded runs.
     */
    private String WELCOME_CODE;

    /**SQLite를 위한 설정**/
    private DatabaseHelper mDatabaseHelper;
    /**
     * Opened and closed inside each chatMessageCodeCount call, so it is never held open between
     * calls.
     */
    private SQLiteDatabase db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messagechat);
        //memberinfo

        sharedPref = getApplication().getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
        // "N" is the fallback for every missing key. MEM_CODE is later compared with each
        // message's chatCode to choose the row side, so with no stored member code only a chatCode
        // of "N" counts as the user's own.
        MEM_CODE = sharedPref.getString("memCode","N");
        MEM_NAME = sharedPref.getString("memName","N");
        MEM_PHONE = sharedPref.getString("memPhone","N");
        MEM_BIRTHDAY = sharedPref.getString("memBirthDay","N");
        MEM_BIRTHMONTH = sharedPref.getString("memBirthMonth","N");
        MEM_BIRTHYEAR = sharedPref.getString("memBirthYear","N");
        MEM_BIRTHYEAR = sharedPref.getString("memBirthYear","N");
        MEM_DIVISION = sharedPref.getString("memDivision","N");
        // Until the first onChildAdded callback, taps are routed with this stored value.
        WELCOME_CODE = sharedPref.getString("welcomeCode","N");

        /***전역변수와 factory 객체의 변수 연결시키기***/
        lvMessage = (ListView) findViewById(R.id.lv_message_messagechat);
        layEdit = (LinearLayout) findViewById(R.id.lay_edit_messagechat);
        btAddButton = (Button) findViewById(R.id.bt_addbutton_messagechat);
        etMemo = (EditText) findViewById(R.id.et_memo_messagechat);
        btSend = (Button) findViewById(R.id.bt_send_messagechat);
        layButton = (LinearLayout) findViewById(R.id.lay_button_messagechat);
        btImgAdd = (Button) findViewById(R.id.bt_imgadd_messagechat);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_messagechat);
        // After setSupportActionBar the support action bar exists, so getSupportActionBar is not
        // null here; the up arrow it enables is handled as android.R.id.home in
        // onOptionsItemSelected.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        /***버튼숨기기***/
        layButton.setVisibility(View.GONE);
        /***메시지창역할을xx***/
        btAddButton.setEnabled(false);
        etMemo.setEnabled(false);
        etMemo.setText("Chat is unavailable with this Channel");
        btSend.setEnabled(false);

        Log.d(TAG, "welcomeCode: " + WELCOME_CODE);

        // Each tap reads four codes from the tapped row; the branch taken comes from WELCOME_CODE.
        lvMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String chatcode = mMessagechatAdapter.getItem(position).getChatCode();
                String applicationcode = mMessagechatAdapter.getItem(position).getMessageApplicationCode();
                String messageattachcode = mMessagechatAdapter.getItem(position).getMessageAttachCode();
                String messageconnectioncode = mMessagechatAdapter.getItem(position).getMessageConnectionCode();
                Log.d(TAG, "chatcode: " + chatcode);
                Log.d(TAG, "messageApplicationCode: " + applicationcode);
                Log.d(TAG, "messageAttachCode: " + messageattachcode);
                Log.d(TAG, "messageConnectionCode: " + messageconnectioncode);
                Log.d(TAG, "welcomeCode: " + WELCOME_CODE);
                // WELCOME_CODE is the application code of the most recently added message, because
                // addChatMessage stores it and onChildAdded reads it back. So routing depends on
                // the latest message, not on the tapped row. Values other than 1, 3, 5, 7, 9 and
                // 11 do nothing. For 1, 3, 5 and 7 a row without a connection code does nothing.
                if(WELCOME_CODE.equals("1")){
                    if ("join_member".equals(messageconnectioncode)){
                        Intent intent = new Intent(MessagechatActivity.this,MemberActivity.class);
                        intent.putExtra("extra_memberactivity_chatcode",chatcode);
                        intent.putExtra("extra_memberactivity_messageapplicationcode",applicationcode);
                        intent.putExtra("extra_memberactivity_messageattachcode",messageattachcode);
                        intent.putExtra("extra_memberactivity_messageconnectioncode",messageconnectioncode);
                        startActivity(intent);
                    }
                }
                else if(WELCOME_CODE.equals("3")){
                    if("request_photo".equals(messageconnectioncode)){
                        Intent intent = new Intent(MessagechatActivity.this, UploadphotoActivity.class);
                        intent.putExtra("extra_uploadphotoactivity_chatcode",chatcode);
                        intent.putExtra("extra_uploadphotoactivity_messageapplicationcode",applicationcode);
                        intent.putExtra("extra_uploadphotoactivity_messageattachcode",messageattachcode);
                        intent.putExtra("extra_uploadphotoactivity_messageconnectioncode",messageconnectioncode);
                        startActivity(intent);
                    }
                }
                else if (WELCOME_CODE.equals("5")){
                    if("request_passport".equals(messageconnectioncode)) {
                        Intent intent = new Intent(MessagechatActivity.this, UploadpassportActivity.class);
                        intent.putExtra("extra_uploadpassportactivity_chatcode",chatcode);
                        intent.putExtra("extra_uploadpassportactivity_messageapplicationcode",applicationcode);
                        intent.putExtra("extra_uploadpassportactivity_messageattachcode",messageattachcode);
                        intent.putExtra("extra_uploadpassportactivity_messageconnectioncode",messageconnectioncode);
                        startActivity(intent);
                    }
                }
                else if (WELCOME_CODE.equals("7")){
                    // Under code "7" the connection code picks one of three form screens. In each,
                    // the attach code is sent as the app code and the chat code as the app name.
                    if("Agriculture".equals(messageconnectioncode)) {
                        Intent intent = new Intent(MessagechatActivity.this, FormagriActivity.class);
                        intent.putExtra("extra_formagriactivity_appcode",messageattachcode);
                        intent.putExtra("extra_formagriactivity_appname",chatcode);
                        intent.putExtra("extra_formagriactivity_messageapplicationcode",applicationcode);
                        intent.putExtra("extra_formagriactivity_messageconnectioncode",messageconnectioncode);
                        // Only the agriculture form receives a date, taken from mGetting at tap
                        // time.
                        intent.putExtra("extra_formagriactivity_appdate",mGetting.gettingMMDDYYYY());
                        startActivity(intent);
                    }
                    else if("Construction".equals(messageconnectioncode)){
                        Intent intent = new Intent(MessagechatActivity.this, FormconsActivity.class);
                        intent.putExtra("extra_formconsactivity_appcode",messageattachcode);
                        intent.putExtra("extra_formconsactivity_appname",chatcode);
                        intent.putExtra("extra_formconsactivity_messageapplicationcode",applicationcode);
                        intent.putExtra("extra_formconsactivity_messageconnectioncode",messageconnectioncode);
                        startActivity(intent);
                    }
                    else if("Manufacturing".equals(messageconnectioncode)){
                        Intent intent = new Intent(MessagechatActivity.this, FormmanuActivity.class);
                        intent.putExtra("extra_formmanuactivity_appcode",messageattachcode);
                        intent.putExtra("extra_formmanuactivity_appname",chatcode);
                        intent.putExtra("extra_formmanuactivity_messageapplicationcode",applicationcode);
                        intent.putExtra("extra_formmanuactivity_messageconnectioncode",messageconnectioncode);
                        startActivity(intent);
                    }
                }
                else if (WELCOME_CODE.equals("9")){
                    // Unlike "3" and "5", codes "9" and "11" open their upload screen for any
                    // tapped row, with no connection-code check.
                    Intent intent = new Intent(MessagechatActivity.this, UploadphotoActivity.class);
                    intent.putExtra("extra_uploadphotoactivity_chatcode",chatcode);
                    intent.putExtra("extra_uploadphotoactivity_messageapplicationcode",applicationcode);
                    intent.putExtra("extra_uploadphotoactivity_messageattachcode",messageattachcode);
                    intent.putExtra("extra_uploadphotoactivity_messageconnectioncode",messageconnectioncode);
                    startActivity(intent);
                }
                else if (WELCOME_CODE.equals("11")){
                    Intent intent = new Intent(MessagechatActivity.this, UploadpassportActivity.class);
                    intent.putExtra("extra_uploadpassportactivity_chatcode",chatcode);
                    intent.putExtra("extra_uploadpassportactivity_messageapplicationcode",applicationcode);
                    intent.putExtra("extra_uploadpassportactivity_messageattachcode",messageattachcode);
                    intent.putExtra("extra_uploadpassportactivity_messageconnectioncode",messageconnectioncode);
                    startActivity(intent);
                }
            }
        });


        //chatroom액티비티에서 데이터 받기
        Intent intent = getIntent();
        // This one room code keys both the live listener and the one-time SQLite copy below.
        String chatRoomCode = intent.getStringExtra("extra_messagechatactivity_chatroomcode");
        Log.d(TAG, "chatRoomCode: " + chatRoomCode);

        // The list is emptied before it is attached. A Firebase child listener reports every
        // existing child through onChildAdded before any new ones, so the list is refilled from
        // the server.
        mMessagechatAdapter.clearMessage();
        lvMessage.setAdapter(mMessagechatAdapter);

        //firebase메시지읽어와서 디스플레이하기
        firemessageList(chatRoomCode);
        //firebase메시지읽어와서 메시지DB만들기
        firebaseChatMessage(chatRoomCode);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener stops later Firebase callbacks from touching this activity's views
        // after it is destroyed.
        if (messageListener != null) {
            messageReference.removeEventListener(messageListener);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int menuitemId = menuItem.getItemId();
        switch (menuitemId){
            // Tapping the up arrow enabled in onCreate closes this screen and returns to whatever
            // started it.
            case android.R.id.home:
                //support액션바에서 뒤로가기 버튼 이벤트
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    //firebase의 채팅데이터를 가져와서 SQLite에 데이터 넣기
    public void firebaseChatMessage(String chatRoomCode) {
        //firebase DB Message-chatmessage-chatroomCode에있는 메시지를 불러와서 sqlite에 넣기
        databaseReference.child("Message").child("chatmessage").child(chatRoomCode).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                    // Each child is mapped onto MessagechatVar, whose room code and message number
                    // decide whether it is stored.
                    MessagechatVar messagechatVar = postSnapshot.getValue(MessagechatVar.class);
                    //DB(chatMessage)에 메시지 데이터가 넣어지기 전에 RoomCode,메시지No가 DB(chatMessage)에 없으면 insert한다.
                    if (chatMessageCodeCount(messagechatVar.getChatRoomCode(), messagechatVar.getMessageNo()) == 0) {
                        //채팅방DB에 메시지를 넣는다.
                        mDatabaseQuery.liteChatMessageInsert("liteChatMessage", messagechatVar.getMessageNo(), messagechatVar.getChatRoomCode(), messagechatVar.getChatMyMemCode(), messagechatVar.getChatMemCode()
                                , messagechatVar.getChatCode(), messagechatVar.getMessageDate(), messagechatVar.getMessageTime(), messagechatVar.getMessageText());
                    }
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    //전송된 메시지 카운트
    public int chatMessageCodeCount(String chatRoomCode, int messageNo) {
        // Each call opens a new helper and database and closes both in finally, so copying a room
        // opens and closes the database once per message.
        Cursor cursor = null;
        mDatabaseHelper = new DatabaseHelper(getApplication(), "DB", null, 1);
        db = mDatabaseHelper.getWritableDatabase();
        try {
            // Only the room code is bound as a parameter; the int message number is joined into
            // the text. For room "R1" and message 7, the query is "... chatRoomCode=? and
            // messageNo=7" with ? bound to "R1".
            String sql = "select" + " count(*) from liteChatMessage where chatRoomCode=? and messageNo=" + messageNo;
            cursor = db.rawQuery(sql, new String[]{String.valueOf(chatRoomCode)});
            // A count(*) query always returns exactly one row, so moving to the first row and
            // reading column 0 gives the count, which is 0 when nothing matches.
            cursor.moveToFirst();

            int cnt = cursor.getInt(0);
            return cnt;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            mDatabaseHelper.close();
        }
    }

    /**
     * Registers a child listener that keeps the adapter in step with Firebase while the activity
     * lives. Additions and removals are applied one child at a time; changes and moves are
     * ignored.
     */
    public void firemessageList(String chatRoomCode){
        // Kept in a field so onDestroy can remove the listener from this exact reference.
        messageReference = databaseReference.child("Message").child("chatmessage").child(chatRoomCode);
        messageListener = messageReference.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                // The adapter never notifies the list, so it is re-attached to make the ListView
                // read it again. The selection index is computed before the new row is added, so
                // with 4 rows it targets index 3, the row that was last until now.
                lvMessage.setAdapter(mMessagechatAdapter);
                lvMessage.setSelection(mMessagechatAdapter.getCount() - 1);
                //메시지addchild
                addChatMessage(snapshot, mMessagechatAdapter);
                //저장된 welcome코드를 다시 읽어온다.
                sharedPref = getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
                WELCOME_CODE = sharedPref.getString("welcomeCode", "N");
                Log.d(TAG, "welcome_code: "+WELCOME_CODE);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {
                // Same refresh as in onChildAdded, followed by removal of the matching row.
                lvMessage.setAdapter(mMessagechatAdapter);
                lvMessage.setSelection(mMessagechatAdapter.getCount() - 1);
                //메시지remove
                removeChatMessage(snapshot, mMessagechatAdapter);
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Converts one Firebase child into an adapter row and records its application code in
     * preferences as a side effect.
     */
    private void addChatMessage(DataSnapshot snapshot, MessagechatAdapter adapter){
        MessagechatValue messagechatValue = snapshot.getValue(MessagechatValue.class);
        //데이터받기
        String chatCode = messagechatValue.getChatCode();
        String messageDate = messagechatValue.getMessageDate();
        String messageTime = messagechatValue.getMessageTime();
        String messageText = messagechatValue.getMessageText();
        String applicationCode = messagechatValue.getMessageApplicationCode();
        String messageAttachCode = messagechatValue.getMessageAttachCode();
        String messageConnectionCode = messagechatValue.getMessageConnectionCode();
        /** welcomeCode를 watch하기 위해 sharedpreferences에 저장하고 추적** **/
        sharedPref = getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
        editor = sharedPref.edit();
        // On a SharedPreferences editor, putString with a null value removes the key. A message
        // with no application code therefore makes the next read fall back to "N", which matches
        // no tap branch.
        editor.putString("welcomeCode", applicationCode);
        // commit writes synchronously, so the getString in onChildAdded right after this call sees
        // the new value.
        editor.commit();

        //메시지전달
        int chatYouNO = 0;
        int chatMyNO = 1;
        int chatType = chatYouNO;
        if (chatCode.equals(MEM_CODE)) {
            chatType = chatMyNO;
        }
        //adapter.addMessage 순서대로 messageDate(날짜), messageTime(시간), messageText(채팅메시지), chatType(내 메시지 여부), applicationCode(앱관련 코드), messageAttachCode(첨부파일등 관련코드), messageConnectionCode(연결코드), chatCode(입력한mem코드)를 chatadapter에 전달
        adapter.addMessage(messageDate, messageTime, messageText, chatType,applicationCode,messageAttachCode,messageConnectionCode,chatCode);
    }

    /**
     * Rebuilds the same eight values that addChatMessage passed to the adapter, so removeMessage
     * can find the row that was made from this child. It does not touch "welcomeCode", so
     * WELCOME_CODE stays that of the last added message.
     */
    private void removeChatMessage(DataSnapshot snapshot, MessagechatAdapter adapter){
        MessagechatValue messagechatValue = snapshot.getValue(MessagechatValue.class);
        //데이터받기
        String chatCode = messagechatValue.getChatCode();
        String messageDate = messagechatValue.getMessageDate();
        String messageTime = messagechatValue.getMessageTime();
        String messageText = messagechatValue.getMessageText();
        String applicationCode = messagechatValue.getMessageApplicationCode();
        String messageAttachCode = messagechatValue.getMessageAttachCode();
        String messageConnectionCode = messagechatValue.getMessageConnectionCode();

        //메시지전달
        int chatYouNO = 0;
        int chatMyNO = 1;
        int chatType = chatYouNO;
        // The type must be derived exactly as in addChatMessage. removeMessage compares it too,
        // and a different value would match no row.
        if (chatCode.equals(MEM_CODE)) {
            chatType = chatMyNO;
        }
        //adapter.removeMessage 순서대로 messageDate(날짜), messageTime(시간), messageText(채팅메시지), chatType(내 메시지 여부), applicationCode(앱관련 코드), messageAttachCode(첨부파일등 관련코드), messageConnectionCode(연결코드), chatCode(입력한mem코드)를 chatadapter에 전달
        adapter.removeMessage(messageDate, messageTime, messageText, chatType,applicationCode,messageAttachCode,messageConnectionCode,chatCode);
    }
}
