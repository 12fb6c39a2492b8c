/*
 * Splash screen that, when online, sets up the local member identity and moves to MypageActivity
 * after three seconds. On the first launch it creates and saves a member code, creates the local
 * chat room with the office member, and asks Firebase for a messaging token, which it saves along
 * with a flag marking setup as done. On every online launch it signs in anonymously, starting
 * MessageService on success, and subscribes to two messaging topics; all of these run
 * asynchronously while the delay counts down. When offline it opens NointernetActivity instead.
 */
package com.calrator.selancs.mobileepsapplication;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity: ";

    private FirebaseAuth mAuth;

    private Getting mGetting = new Getting();
    private Message mMessage = new Message();

    private DatabaseQuery mDatabaseQuery;

    private String MEM_CODE;
    private String MEM_FCM;

    /**
     * Preferences and editor are static, so the token callback reassigns the same shared fields
     * that onCreate set.
     */
    static SharedPreferences sharedPref;
    static SharedPreferences.Editor editor;
    private static String SHARE_NAME = "SHARE_PREF";

    private String WELCOME_CODE;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);


    // 인터넷 체크
    int status = InternetStatus.getConnectivityStatus(getApplicationContext());
    // Only status values 1 and 2 continue; any other value from InternetStatus sends the user to
    // NointernetActivity.
    if (status==2 || status==1) {

        // 어플에 사용될 SharedPreferences 생성
        sharedPref = this.getSharedPreferences(SHARE_NAME, MODE_PRIVATE);
        // 저장된 데이터 가져오기
        MEM_CODE = sharedPref.getString("memCode", "N");
        MEM_FCM = sharedPref.getString("memFcm", "N");
        WELCOME_CODE = sharedPref.getString("welcomeCode", "N");

        // Stays "N" until the token callback writes "0". If the token fetch fails, the next launch
        // keeps the member code saved here, and with it the chat room.
        if(WELCOME_CODE.equals("N")) {

            // A code saved on an earlier launch is reused, otherwise the newly generated one is
            // taken; gettingCode runs either way because the default argument is evaluated before
            // the lookup.
            MEM_CODE = sharedPref.getString("memCode", mGetting.gettingCode());
            // commit writes synchronously, so the code is stored before the chat room is built
            // from it.
            sharedPref.edit().putString("memCode", MEM_CODE).commit();

            // 최초 접속, ChatRoom 생성
            makingChatRoom(MEM_CODE, "poeaoffice2020", "POEA", "poeaoffice2020");

            // FCM 토큰 가져오기
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(@NonNull Task<InstanceIdResult> task) {
                            if (!task.isSuccessful()) {
                                Log.w(TAG, "getInstanceId failed", task.getException());
                                return;
                            }

                            // Get new Instance ID token
                            MEM_FCM = task.getResult().getToken();

                            // Save and log
                            sharedPref = getSharedPreferences(SHARE_NAME, MODE_PRIVATE);
                            editor = sharedPref.edit();
                            editor.putString("memCode", MEM_CODE);
                            editor.putString("memFcm", MEM_FCM);
                            editor.putString("welcomeCode", "0");
                            editor.commit();
                            Log.d(TAG, "fcm: " + MEM_FCM);
                        }
                    });
        }

        // 파이어베이스 user 생성
        mAuth = FirebaseAuth.getInstance();
        // The listener is bound to this activity, and Tasks removes activity-scoped listeners when
        // the activity stops; start() finishes it after three seconds, so MessageService starts
        // only if sign-in completes before then.
        mAuth.signInAnonymously()
        .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
            if (task.isSuccessful()) {
                // Sign in success
                Log.d(TAG, "createUserWithEmail:success");
                mAuth.getCurrentUser();

                // 메시지 서비스 시작
                Intent intent = new Intent(getApplicationContext(), MessageService.class);
                startService(intent);

            } else {
                // Sign in failed, log the error
                Log.w(TAG, "createUserWithEmail:failure", task.getException());
            }
            }
        });

        // 공지 토픽 구독
        FirebaseMessaging.getInstance().subscribeToTopic("notice")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                    }
                });

        // 회원가입 토픽 구독
        FirebaseMessaging.getInstance().subscribeToTopic("joinmember")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                    }
                });


        doFullScreen();
        start();

    } else {

        // 네트워크 페이지로...
        Intent intent = new Intent(MainActivity.this, NointernetActivity.class);
        startActivity(intent);

    }
    }

    //Do full screen by using View
    private void doFullScreen() {

    // IMMERSIVE with both hide flags keeps the status and navigation bars hidden until the user
    // swipes from an edge; the LAYOUT flags lay content out as if the bars were absent, so it does
    // not jump when they appear.
    int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
    flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
    flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;        // hide nav bar
    flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;             // hide status bar
    flags |= View.SYSTEM_UI_FLAG_IMMERSIVE;

    getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    private void start()
    {
        // 3초 로딩 화면
        Handler handler = new Handler();
        // The no-argument Handler binds to the main thread's looper, so the navigation runs on the
        // UI thread after 3000 ms; finish() removes this screen from the back stack.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                Intent intent = new Intent(MainActivity.this
                        ,MypageActivity.class);
                startActivity(intent);
                finish();
            }

        }, 3000);

    }


    /**
     * Builds the room between the local member and a partner, creating the partner member record
     * and the room row only when they are missing.
     */
    private void makingChatRoom(String sChatMyMemCode, String sChatMemCode, String sChatRoomName, String sChatMsgCode) {

    mDatabaseQuery = new DatabaseQuery(MainActivity.this);

    // 대화방 코드는 나와 대화 상대와의 Key 로써 만들어지게 된다
    String sChatRoomCode = sChatMyMemCode+sChatMemCode;

    // Member 존재여부
    if(mDatabaseQuery.countLiteChatMember(sChatMemCode)==0) {
        // Member 생성
        ChatMemberVar addChatmember = new ChatMemberVar();
        // The inserted member is the fixed office entry whatever sChatMemCode holds; the only call
        // shown passes that same code.
        addChatmember.setMemCode("poeaoffice2020");
        addChatmember.setMemName("POEA OFFICE");
        addChatmember.setMemPhone("");
        addChatmember.setMemFcm("");
        addChatmember.setMemGubun("poea");
        mDatabaseQuery.insertLiteChatMember("liteChatMember", addChatmember);
    }

    ChatroomVar room = new ChatroomVar();
    room.setChatCode(sChatMsgCode);
    room.setChatRoomCode(sChatRoomCode);
    room.setChatMyMemCode(sChatMyMemCode);
    room.setChatMemCode(sChatMemCode);
    room.setChatName(sChatRoomName);
    room.setChatNew("N");

    // Only a new room is inserted locally and passed to mMessage.saveChatRoom, so repeated calls
    // for the same pair do neither.
    if(mDatabaseQuery.isLiteChatRoom(sChatRoomCode)==0) {
            mDatabaseQuery.liteChatRoomInsert("liteChatRoom", room.getChatCode(), room.getChatRoomCode(), room.getChatMyMemCode(), room.getChatMemCode(), room.getChatName(), room.getChatNew());
            mMessage.saveChatRoom(room);
        }
    }
}
