/*
 * Hosts the member page. When the device reports a connection, it reads the member's codes from
 * the SHARE_PREF preferences and swaps four fragments in one container from a bottom navigation
 * bar; otherwise it opens NointernetActivity. For a member whose welcomeCode is "0", it also
 * writes a welcome message to the member's room, both in Firebase and in the local table, and
 * schedules a join message thirty seconds later. That delayed task, which onDestroy cancels
 * through the shared handler field, stores welcomeCode "1" and sends a push notification. Pressing
 * back twice within two seconds ends the process.
 */
package com.calrator.selancs.mobileepsapplication;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class MypageActivity extends AppCompatActivity {
    private static final String TAG = "MypageActivity: ";
    private static String SHARE_NAME = "SHARE_PREF";
    private String MEM_CODE;
    private String WELCOME_CODE;
    private String MEM_FCM;
    private String APP_CODE;
    static SharedPreferences sharedPref;
    static SharedPreferences.Editor editor;
    FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
    /**
     * Root reference of the database; messages are written under Message/chatmessage/<room code>.
     */
    DatabaseReference databaseReference = firebaseDatabase.getReference();
    BottomNavigationView mBottomNavigationView;
    MypageanounceFragment mMypageanounceFragment;
    MypagenoticeFragment mMypagenoticeFragment;
    MypageapplicationFragment mMypageapplicationFragment;
    MypagemeFragment mMypagemeFragment;
    private Getting mGetting = new Getting();
    private Message mMessage = new Message();
    private DatabaseQuery mDatabaseQuery = new DatabaseQuery(this);

    private FirebaseAuth mAuth;
    private FcmSender senderFcm;
    /**
     * Starts at 0, so the first back press is always later than 0 + 2000 ms and only shows the
     * toast.
     */
    long backkeyPressedTime;
    /**
     * Assigned only in start(), so it stays null when the welcome flow does not run; onDestroy
     * checks for that.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);     // 세로 방향으로 고정
        setContentView(R.layout.activity_mypage);


        // Only status values 1 and 2 count as connected; any other value takes the else branch.
        int status = InternetStatus.getConnectivityStatus(getApplicationContext());
        // 인터넷에 연결된 경우
        if (status == 2 || status == 1) {
            mBottomNavigationView = findViewById(R.id.nv_mypage_bottom);
            mMypageanounceFragment = new MypageanounceFragment();
            mMypagenoticeFragment = new MypagenoticeFragment();
            mMypageapplicationFragment = new MypageapplicationFragment();
            mMypagemeFragment = new MypagemeFragment();
            sharedPref = getSharedPreferences(SHARE_NAME, Activity.MODE_PRIVATE);
            // Each key falls back to "N" when it is absent. With welcomeCode "N" the welcome flow
            // is skipped, and room codes are built as MEM_CODE followed by poeaoffice2020.
            MEM_CODE = sharedPref.getString("memCode", "N");
            MEM_FCM = sharedPref.getString("memFcm", "N");
            WELCOME_CODE = sharedPref.getString("welcomeCode", "N");
            APP_CODE = sharedPref.getString("appCode", "N");
            // The welcome flow runs only while welcomeCode is "0". The delayed task in start()
            // later stores "1", so the flow stops running once that task has completed. The
            // welcome message goes out once: a room that already holds messages has it.
            if (WELCOME_CODE.equals("0")) {
                ChatroomVar _data = new ChatroomVar();
                _data.setChatCode("poeaoffice2020");
                _data.setChatRoomCode(MEM_CODE+"poeaoffice2020");
                _data.setChatMyMemCode(MEM_CODE);
                _data.setChatMemCode("poeaoffice2020");
                _data.setChatName("POEA OFFICE");
                _data.setChatNew("N");
                // When this check passes the maximum is 0, so sendOrderMessage numbers the welcome
                // message 0.
                if (mDatabaseQuery.maxChatMessage(_data.getChatRoomCode()) == 0) {
                    sendOrderMessage(_data);
                }
                // Runs whenever welcomeCode is still "0", even when the welcome message was
                // skipped, so reopening the activity before the task completes schedules the join
                // message again.
                start();
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.mypage_layout, mMypagenoticeFragment).commitAllowingStateLoss();
            // 공지를 디폴트 값으로 설정
            mBottomNavigationView.setSelectedItemId(R.id.action_page_message);

            mBottomNavigationView.setOnNavigationItemSelectedListener(
                    new BottomNavigationView.OnNavigationItemSelectedListener() {
                        @Override
                        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                            // Tab IDs and fragments are paired as they stand: action_page_notice
                            // shows the anounce fragment and action_page_message shows the notice
                            // fragment. The same four fragment instances are reused on every
                            // switch.
                            switch (item.getItemId()) {
                                case R.id.action_page_notice: {
                                    getSupportFragmentManager().beginTransaction().replace(R.id.mypage_layout, mMypageanounceFragment).commitAllowingStateLoss();
                                    return true;
                                }
                                case R.id.action_page_message: {
                                    getSupportFragmentManager().beginTransaction().replace(R.id.mypage_layout, mMypagenoticeFragment).commitAllowingStateLoss();
                                    return true;
                                }
                                case R.id.action_page_application: {
                                    getSupportFragmentManager().beginTransaction().replace(R.id.mypage_layout, mMypageapplicationFragment).commitAllowingStateLoss();
                                    return true;
                                }
                                case R.id.action_page_mypage: {
                                    getSupportFragmentManager().beginTransaction().replace(R.id.mypage_layout, mMypagemeFragment).commitAllowingStateLoss();
                                    return true;
                                }
                            }
                            // Returning false for an unknown item leaves the previous tab
                            // selected.
                            return false;
                        }
                    });

        } else {
            // This activity is not finished here, and neither the fragments nor the navigation bar
            // are set up.
            startActivity(new Intent(MypageActivity.this, NointernetActivity.class));
        }
    }

    /**
     * Whatever fragment is passed, this shows the application fragment and selects its tab.
     * Because the listener is already set, the selection also triggers another replace with that
     * same fragment. It uses commit(), so it throws IllegalStateException if called after the
     * activity has saved its state.
     */
    public void replaceFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.mypage_layout, mMypageapplicationFragment).commit();
        mBottomNavigationView.setSelectedItemId(R.id.action_page_application);
    }

    /**
     * Builds the welcome message for the given room and stores it twice: pushed to Firebase with
     * all fields, and inserted into the local liteChatMessage table without the application,
     * attach and connection codes. Its application code "0" sets it apart from the join message,
     * which start() marks "1".
     */
    public void sendOrderMessage(ChatroomVar data) {
        MessagechatVar mData = new MessagechatVar();
        mData.setChatRoomCode(data.getChatRoomCode());
        mData.setMessageNo(mDatabaseQuery.maxChatMessage(data.getChatRoomCode()));
        mData.setChatMyMemCode(MEM_CODE);
        mData.setChatMemCode(data.getChatMemCode());
        mData.setChatCode(data.getChatCode());
        mData.setMessageDate(mGetting.gettingDate() );
        mData.setMessageTime(mGetting.gettingTime());
        mData.setMessageText("EPS-TOPIK Online Application System (OASYS-MEPS)에 오신 것을 환영합니다. \n \u1021\u1016\u103d\u1032\u1037\u101d\u1004\u103a\u1015\u103c\u102f\u101c\u102f\u1015\u103a\u101b\u1014\u103a\u1021\u1010\u103d\u1000\u103a \u1005\u102c\u1010\u102d\u102f \u1015\u1031\u1038\u1015\u102d\u102f\u1037\u1015\u102b\u1019\u100a\u103a\u104b \u1001\u1031\u1010\u1039\u1010\u1001\u100f \u1005\u1031\u102c\u1004\u1037\u103a\u1006\u102d\u102f\u1004\u103a\u1038\u1015\u102b\u104b");
        mData.setMessageApplicationCode("0");
        mData.setMessageAttachCode(MEM_CODE);
        mData.setMessageConnectionCode("welcome_member");
        // push() creates a new generated key, so each call adds a message rather than overwriting
        // one.
        databaseReference.child("Message").child("chatmessage").child(mData.getChatRoomCode()).push().setValue(mData);
        mDatabaseQuery.liteChatMessageInsert("liteChatMessage", mData.getMessageNo(),
                mData.getChatRoomCode(), mData.getChatMyMemCode(), mData.getChatMemCode(), mData.getChatCode(), mData.getMessageDate(),
                mData.getMessageTime(), mData.getMessageText());
    }
    @Override
    public void onRestart() {
        super.onRestart();
        // Only APP_CODE is refreshed on return; the member code, FCM token and welcomeCode keep
        // their onCreate values.
        int status = InternetStatus.getConnectivityStatus(getApplicationContext());
        if (status == 2 || status == 1) {
            sharedPref = getSharedPreferences(SHARE_NAME, Activity.MODE_PRIVATE);
            APP_CODE = sharedPref.getString("appCode", "N");
        } else {
            startActivity(new Intent(MypageActivity.this, NointernetActivity.class));
        }
    }

    @Override
    public void onBackPressed() {
        // For example, a press at 10000 ms stores 10000 and shows the toast. A press at 11500 is
        // not later than 12000, so the app exits. A press at 12500 would instead show the toast
        // again.
        if(System.currentTimeMillis() > backkeyPressedTime + 2000) {
            backkeyPressedTime = System.currentTimeMillis();
            Toast.makeText(this, "뒤로가기 버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT).show();
        } else {
            AppFished();
        }
    }

    public void AppFished() {
        // Closes every activity in this task, then System.exit(0) ends the process, so code after
        // a call to this method does not run.
        finishAffinity();
        System.runFinalization();
        System.exit(0);
    }

    /**
     * A join message still waiting when the activity is destroyed is dropped; the next onCreate,
     * with welcomeCode still "0", waits for it again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void start() {
        // The Handler binds to the looper of the thread calling start(), which here is the main
        // thread from onCreate, so the task runs there after 30000 ms.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                String chatCode = "poeaoffice2020";
                String receiveRoomCode = MEM_CODE+chatCode;
                MessagechatVar mData = new MessagechatVar();
                mData.setChatRoomCode(receiveRoomCode);
                // Recomputed when the task runs, after the welcome insert, so it reflects the
                // room's maximum at that moment.
                mData.setMessageNo(mDatabaseQuery.maxChatMessage(receiveRoomCode));
                mData.setChatMyMemCode(MEM_CODE);
                mData.setChatMemCode("poeaoffice2020");
                mData.setChatCode(chatCode);
                mData.setMessageDate(mGetting.gettingDate());
                mData.setMessageTime(mGetting.gettingTime());
                mData.setMessageText("여기를 클릭하여 회원가입 페이지로 이동합니다. POEA의 개인정보 수집 및 이용에 대한 정책을 자세히 검토하여 주시기 바랍니다. \n" +
                        " \u1024 \u1014\u1031\u101b\u102c\u1000\u102d\u102f \u1014\u103e\u102d\u1015\u103a\u104d \u1021\u1016\u103d\u1032\u1037\u101d\u1004\u103a\u1015\u103c\u102f\u101c\u102f\u1015\u103a\u101e\u100a\u1037\u103a \u1005\u102c\u1019\u103b\u1000\u103a\u1014\u103e\u102c\u101e\u102d\u102f\u1037 \u1000\u1030\u1038\u1015\u103c\u1031\u102c\u1004\u103a\u1038\u1015\u102b\u1019\u100a\u103a\u104b POEA\u104f \u1000\u102d\u102f\u101a\u103a\u101b\u1031\u1038\u1021\u1001\u103b\u1000\u103a\u1021\u101c\u1000\u103a \u101c\u1000\u103a\u1001\u1036\u101b\u101a\u1030\u1001\u103c\u1004\u103a\u1038\u104a \u1021\u101e\u102f\u1036\u1038\u1015\u103c\u102f\u1001\u103c\u1004\u103a\u1038\u1014\u103e\u1004\u1037\u103a \u1015\u1010\u103a\u101e\u1000\u103a\u101e\u1031\u102c \u1015\u103c\u100c\u102c\u1014\u103a\u1038\u1001\u103b\u1000\u103a\u1019\u103b\u102c\u1038\u1000\u102d\u102f \u1021\u101e\u1031\u1038\u1005\u102d\u1010\u103a \u1005\u102d\u1005\u1005\u103a\u1015\u1031\u1038\u1015\u102b\u104b");
                mData.setMessageApplicationCode("1");
                mData.setMessageAttachCode(MEM_CODE);
                mData.setMessageConnectionCode("join_member");
                databaseReference.child("Message").child("chatmessage").child(mData.getChatRoomCode()).push().setValue(mData);
                mDatabaseQuery.liteChatMessageInsert("liteChatMessage", mData.getMessageNo(),
                        mData.getChatRoomCode(), mData.getChatMyMemCode(), mData.getChatMemCode(), mData.getChatCode(), mData.getMessageDate(),
                        mData.getMessageTime(), mData.getMessageText());
                // Stores the message's application code "1" as welcomeCode; commit() writes it
                // synchronously before the push is sent.
                sharedPref = getSharedPreferences(SHARE_NAME, Activity.MODE_PRIVATE);
                editor = sharedPref.edit();
                editor.putString("welcomeCode", mData.getMessageApplicationCode());
                editor.commit();
                senderFcm = new FcmSender();
                // Sends the join text as a push to the token read from memFcm at creation; if that
                // token was missing, "N" is passed here.
                senderFcm.FcmSend(MEM_FCM, mData.getMessageText(),"POEA OFFICE Notice", "join_member");
            }
        }, 30000);
    }
}
