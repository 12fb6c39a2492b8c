/*
 * Runs a member sign-up form that collects text fields, spinner choices and two cropped images (a
 * portrait and a passport scan), then saves the member and opens a welcome chat. Spinner listeners
 * copy each choice into a field and into mMemberVar. The gallery buttons set imgGubun and launch
 * the picker. onActivityResult passes the picked image to cropImage, and the crop result is
 * thumbnailed, shown, uploaded and written to a local JPEG. imgGubun and photoUri are shared
 * across these asynchronous steps, so each step reads what the previous one left there. SaveMember
 * accepts the form only after both crop results have set imgPhoto and imgPassport; it then saves,
 * stores preferences, calls makingChatRoom, which calls sendOrderMessage, and finishes.
 */
package com.calrator.selancs.mobileepsapplication;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Every view field is assigned only inside the connectivity branch of onCreate, so the handlers
 * and SaveMember depend on that branch having run.
 */
public class MemberActivity extends AppCompatActivity{

    private static final String TAG = "MemberActivity: ";

    private Button btSave;
    private Button btAskPhoto,btGalPhoto;
    private Button btAskPassport, btGalPassport;

    private EditText etDate;
    private EditText etTime;
    private EditText etName;
    private Spinner spDay,spMonth,spYear,spPassport;
    private EditText etPassport;
    private EditText etPhone;
    private Spinner spDivision;
    private CheckBox chkPermission;

    private TextView tvPolicy;

    /**
     * Both codes are read from preferences in onCreate and default to "N". MEM_CODE becomes the
     * temp-file prefix, the uploaded object name, part of the chat room code and the message
     * sender code.
     */
    private String MEM_CODE;
    private String MEM_FCM;

    private Getting mGetting = new Getting();
    private Member mMember = new Member();
    private MemberVar mMemberVar = new MemberVar();
    private ClsStorage storageurl = new ClsStorage();
    private Message mMessage = new Message();

    /**
     * These hold the text of the current spinner selection. SaveMember compares them against each
     * array's first placeholder entry to tell whether the user has chosen anything.
     */
    private String memBirthDay;
    private String memBirthMonth;
    private String memBirthYear;
    private String memDivision;
    private String memPass;

    /**
     * Index 0 is the placeholder, so spinner position i maps straight to the value; for example,
     * position 5 gives "05". Day is not checked against the month, so "31" with "02" is accepted.
     */
    final String [] day = {"Day","01","02","03","04","05","06","07","08","09","10","11","12","13","14"
                          ,"15","16","17","18","19","20","21","22","23","24","25","26","27","28","29","30","31"};
    final String [] month = {"Month","01","02","03","04","05","06","07","08","09","10","11","12"};
    /**
     * The list holds the placeholder plus the years 1982 to 2004, giving 24 entries in all.
     */
    final String [] year = {"Year","1982","1983","1984","1985","1986","1987","1988","1989","1990"
            ,"1991","1992","1993","1994","1995","1996","1997","1998","1999","2000"
            ,"2001","2002","2003","2004"};
    /**
     * This array has no placeholder, so the first entry is preselected and SaveMember never checks
     * the division.
     */
    final String [] division = {"Naypyidaw","Ayeyarwady Division","Bago Division","Chin State","Kachin State","Kayah State","Kayin State"
                             ,"Magway Division","Mandalay Division","Mon State","Rakhine State","Sagaing Division","Shan State","Tanintharyi Division"
                             ,"Yagon Division"};
    /**
     * The chosen prefix is joined in front of the typed number at save time, for example "MA" +
     * "123456" gives "MA123456". "Select" is the placeholder that SaveMember rejects.
     */
    final String [] passport = {"Select","M","MA","MB","MC","MD","ME","MF","MG","MH"};

    /**
     * The preferences and editor are static and are fetched again before each write, so they are
     * shared across instances of this activity.
     */
    private static String SHARE_NAME = "SHARE_PREF";
    static SharedPreferences sharedPref;
    static SharedPreferences.Editor editor;

    private ImageView ivPhoto;
    private ImageView ivPassport;

    /**
     * imgGubun is "photo" or "passport", as set by takeAlbum, and it decides which branch
     * cropImage and the crop result take. imgPhoto and imgPassport stay "" until a successful crop
     * result copies imgGubun into them, and SaveMember only tests them for non-empty.
     */
    private String imgGubun = "";
    private String imgPhoto = "";
    private String imgPassport = "";

    private DatabaseQuery mDatabaseQuery;
    private FcmSender senderFcm;

    private File tempFile;
    /**
     * These request codes route results in onActivityResult; a crop always returns with
     * CROP_FROM_CAMERA, whichever image it is for.
     */
    private static final int PICK_FROM_ALBUM = 1;
    private static final int PICK_FROM_CAMERA = 2;
    private static final int CROP_FROM_CAMERA = 3;
    /**
     * photoUri is reassigned at each stage: a FileProvider URI in takeAlbum, the picker's content
     * URI on return, then the crop output URI in cropImage. The crop result and uploadFile read
     * whichever value is current.
     */
    private Uri photoUri;

    private FirebaseAuth mAuth;

    /**
     * These Firebase handles are created when the activity object is constructed, before onCreate
     * runs.
     */
    FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
    DatabaseReference databaseReference = firebaseDatabase.getReference();

    ClsStorage mClsStorage = new ClsStorage();
    /**
     * The storage instance is bound to the bucket path supplied by ClsStorage.
     */
    FirebaseStorage storage = FirebaseStorage.getInstance(mClsStorage.getStoragePath());
    StorageReference storageRef = storage.getReference();
    private StorageReference imageRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is fixed so rotation does not recreate the activity while picker or crop
        // results are still pending.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_member);

        // Pan mode moves the window to keep the focused field visible instead of resizing the
        // form.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Only the values 1 and 2 let the form be built. Any other value opens NointernetActivity
        // without finishing this one, so the views here stay unbound.
        int status = InternetStatus.getConnectivityStatus(getApplicationContext());

        if (status == 2 || status == 1) {
            etDate = findViewById(R.id.et_date_memberactivity);
            etTime = findViewById(R.id.et_time_memberactivity);
            etName = findViewById(R.id.et_name_memberactivity);
            spDay = findViewById(R.id.sp_day_memberactivity);
            spMonth = findViewById(R.id.sp_month_memberactivity);
            spYear = findViewById(R.id.sp_year_memberactivity);
            spPassport = findViewById(R.id.sp_passport_memberactivity);
            etPassport = findViewById(R.id.et_passport_memberactivity);
            etPhone = findViewById(R.id.et_phone_memberactivity);
            spDivision = findViewById(R.id.sp_division_memberactivity);
            chkPermission = findViewById(R.id.ck_permission_memberactivity);

            btSave = findViewById(R.id.bt_save_memberActivity);

            btAskPhoto = findViewById(R.id.bt_askphoto_memberactivity);
            btGalPhoto = findViewById(R.id.bt_photo_memberactivity);
            ivPhoto = findViewById(R.id.iv_photo_memberactivity);

            btAskPassport = findViewById(R.id.bt_askpassport_memberactivity);
            btGalPassport = findViewById(R.id.bt_passport_memberactivity);
            ivPassport = findViewById(R.id.iv_passport_memberactivity);

            tvPolicy = findViewById(R.id.tv_policy_memberactivity);

            // Each spinner uses the same simple layout for its closed view and its drop-down rows,
            // backed by the matching array.
            ArrayAdapter<String> adapterspDay = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, day);
            adapterspDay.setDropDownViewResource(android.R.layout.simple_spinner_item);
            spDay.setAdapter(adapterspDay);

            ArrayAdapter<String> adapterspMonth = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, month);
            adapterspMonth.setDropDownViewResource(android.R.layout.simple_spinner_item);
            spMonth.setAdapter(adapterspMonth);

            ArrayAdapter<String> adapterspYear = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, year);
            adapterspYear.setDropDownViewResource(android.R.layout.simple_spinner_item);
            spYear.setAdapter(adapterspYear);

            ArrayAdapter<String> adapterspDivision = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, division);
            adapterspDivision.setDropDownViewResource(android.R.layout.simple_spinner_item);
            spDivision.setAdapter(adapterspDivision);

            ArrayAdapter<String> adapterspPassport = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, passport);
            adapterspPassport.setDropDownViewResource(android.R.layout.simple_spinner_item);
            spPassport.setAdapter(adapterspPassport);

            sharedPref = getSharedPreferences(SHARE_NAME, Activity.MODE_PRIVATE);

            // "N" is what both codes hold when no earlier step stored them.
            MEM_CODE = sharedPref.getString("memCode", "N");
            MEM_FCM = sharedPref.getString("memFcm", "N");

            // Join date and time are taken once when the form opens, not when Save is pressed.
            etDate.setText(mGetting.gettingDate());
            etTime.setText(mGetting.gettingTime());

            // Each listener indexes the same array given to its adapter, so position i is always a
            // valid index. It updates both the field SaveMember checks and the matching mMemberVar
            // property.
            spDay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    memBirthDay = day[i];
                    mMemberVar.setMemBirthDay(memBirthDay);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            spMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    memBirthMonth = month[i];
                    mMemberVar.setMemBirthMonth(memBirthMonth);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            spYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    memBirthYear = year[i];
                    mMemberVar.setMemBirthYear(memBirthYear);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            spDivision.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    memDivision = division[i];
                    mMemberVar.setMemDivision(memDivision);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            // Only memPass changes here; mMemberVar gets the passport value in SaveMember, already
            // joined with the typed number.
            spPassport.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    memPass = passport[i];
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            // SaveMember runs from performClick rather than onClick.
            btSave.setOnClickListener(new SingleClickListener() {
                @Override
                public void performClick(View v) {
                    SaveMember();
                }
            });

            btAskPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MemberActivity.this,JoininfoActivity.class);
                    startActivity(intent);
                }
            });

            // checkPermissions only sends a request, whose answer comes back later in
            // onRequestPermissionsResult, and takeAlbum starts the picker right away without
            // waiting for it.
            btGalPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkPermissions();
                    takeAlbum("photo");
                }
            });


            btAskPassport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

            // This follows the same path as the photo button; only the imgGubun value differs.
            btGalPassport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkPermissions();
                    takeAlbum("passport");
                }
            });

            tvPolicy.setOnClickListener(new SingleClickListener() {
                @Override
                public void performClick(View view) {
                    Intent Main = new Intent(MemberActivity.this, MemberpolicyActivity.class);
                    startActivity(Main);
                }
            });
        }else{
            Intent Main = new Intent(MemberActivity.this,NointernetActivity.class);
            startActivity(Main);
        }
    }

    /**
     * Connectivity is checked again each time the activity returns from the background, and the
     * no-internet screen is opened if the check fails.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        int status = InternetStatus.getConnectivityStatus(getApplicationContext());

        if (status == 2 || status == 1) {
            return;
        } else {
            Intent Main = new Intent(MemberActivity.this,NointernetActivity.class);
            startActivity(Main);
        }
    }

    /**
     * The checks run in a fixed order: name, day, month, year, passport type, passport number,
     * phone, photo, passport image, agreement. The first failure shows a toast and, for input
     * fields, moves focus there, and nothing is saved. Text fields are compared with "" exactly,
     * so a value of spaces passes.
     */
    private void SaveMember(){
        if(etName.getText().toString().equals("")){
            Toast.makeText(this, "Please Type Name.", Toast.LENGTH_SHORT).show();
            etName.requestFocus();
        }else{
            if(memBirthDay.equals("Day")){
                Toast.makeText(this, "Please Select Day.", Toast.LENGTH_SHORT).show();
                spDay.requestFocus();
            }else{
                if(memBirthMonth.equals("Month")){
                    Toast.makeText(this, "Please Select Month.", Toast.LENGTH_SHORT).show();
                    spMonth.requestFocus();
                }else{
                    if(memBirthYear.equals("Year")){
                        Toast.makeText(this, "Please Select Year.", Toast.LENGTH_SHORT).show();
                        spYear.requestFocus();
                    }else{
                        if(memPass.equals("Select")){
                            Toast.makeText(this, "Please Select Passport type.", Toast.LENGTH_SHORT).show();
                            spPassport.requestFocus();
                        }else{
                            if(etPassport.getText().toString().equals("")){
                                Toast.makeText(this, "Please Type Passport number.", Toast.LENGTH_SHORT).show();
                                etPassport.requestFocus();
                            }else{
                                if(etPhone.getText().toString().equals("")){
                                    Toast.makeText(this, "Please Type Phone number.", Toast.LENGTH_SHORT).show();
                                    etPhone.requestFocus();
                                }else{
                                    if(imgPhoto.equals("")){
                                        Toast.makeText(this, "Please attach photo.", Toast.LENGTH_SHORT).show();
                                    }else{
                                        if(imgPassport.equals("")){
                                            Toast.makeText(this, "Please attach Passport.", Toast.LENGTH_SHORT).show();
                                        }else{
                                            if(chkPermission.isChecked()){
                                                // Every property is filled before the two save
                                                // calls, so both receive the same complete object;
                                                // the "W" code is a fixed value.
                                                mMemberVar.setMemCode(MEM_CODE);
                                                mMemberVar.setMemJoinDate(etDate.getText().toString());
                                                mMemberVar.setMemJoinTime(etTime.getText().toString());
                                                mMemberVar.setMemName(etName.getText().toString());
                                                mMemberVar.setMemPassport(memPass + etPassport.getText().toString());
                                                mMemberVar.setMemPhone(etPhone.getText().toString());
                                                mMemberVar.setMemGubun("W");
                                                mMemberVar.setMemFcm(MEM_FCM);

                                                mMember.saveMember(mMemberVar);
                                                mMember.saveMemberfirestore(mMemberVar);

                                                // commit writes synchronously, so the stored profile
                                                // is on disk before the chat setup and finish run.
                                                sharedPref = getSharedPreferences(SHARE_NAME, Activity.MODE_PRIVATE);

                                                editor = sharedPref.edit();
                                                editor.putString("memName", mMemberVar.getMemName());
                                                editor.putString("memBirthDay", mMemberVar.getMemBirthDay());
                                                editor.putString("memBirthMonth", mMemberVar.getMemBirthMonth());
                                                editor.putString("memBirthYear", mMemberVar.getMemBirthYear());
                                                editor.putString("memPassport", mMemberVar.getMemPassport());
                                                editor.putString("memPhone", mMemberVar.getMemPhone());
                                                editor.putString("memDivision", mMemberVar.getMemDivision());
                                                editor.commit();

                                                // The room code built from these is MEM_CODE
                                                // followed by the fixed office code, for example
                                                // "abc" gives "abc" plus that code.
                                                String chatCode = "poeaoffice2020";
                                                String chatName = "POEA OFFICE";
                                                String chatMemCode = "poeaoffice2020";
                                                String chatMyMemCode = MEM_CODE;

                                                //  POEA Office 에게 message 보내기
                                                makingChatRoom(chatMyMemCode, chatMemCode, chatName, chatCode);

                                                Toast.makeText(this, "회원가입이 완료 되었습니다.", Toast.LENGTH_SHORT).show();
                                                // finish runs right after makingChatRoom returns;
                                                // the upload and database writes started earlier
                                                // carry on through their own callbacks.
                                                finish();
                                            }else{
                                                Toast.makeText(this, "Please check agreement item.", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A DatabaseQuery is created here and kept in the field, which sendOrderMessage then reads.
     * The local office member row is added only when none exists. The room is written locally and
     * remotely only when the local lookup finds it missing, while the welcome message is sent on
     * every call.
     */
    private void makingChatRoom(String chatMyMemCode, String chatMemCode, String chatName, String chatCode){
        mDatabaseQuery = new DatabaseQuery(this);

        String tempRoomCode = chatMyMemCode + chatMemCode;

        // The count is keyed by chatMemCode, but the inserted row uses the literal office code;
        // they match because SaveMember passes that same code.
        if(mDatabaseQuery.countLiteChatMember(chatMemCode) == 0){
            ChatMemberVar mChatMemberVar = new ChatMemberVar();
            mChatMemberVar.setMemCode("poeaoffice2020");
            mChatMemberVar.setMemName("POEA OFFICE");
            mChatMemberVar.setMemPhone("");
            mChatMemberVar.setMemFcm("");
            mChatMemberVar.setMemGubun("poea");

            mDatabaseQuery.insertLiteChatMember("liteChatMember", mChatMemberVar);
        }

        ChatroomVar mChatroomvar = new ChatroomVar();
        mChatroomvar.setChatCode(chatCode);
        mChatroomvar.setChatRoomCode(tempRoomCode);
        mChatroomvar.setChatMyMemCode(chatMyMemCode);
        mChatroomvar.setChatMemCode(chatMemCode);
        mChatroomvar.setChatName(chatName);
        // "N" is stored as the new-room flag value for a room created at sign-up.
        mChatroomvar.setChatNew("N");
        //여기서 체크하고 없으면 생성을 해준다.
        if(mDatabaseQuery.isLiteChatRoom(tempRoomCode) == 0){
            mDatabaseQuery.liteChatRoomInsert("liteChatRoom", mChatroomvar.getChatCode(), mChatroomvar.getChatRoomCode(), mChatroomvar.getChatMyMemCode(), mChatroomvar.getChatMemCode(), mChatroomvar.getChatName(), mChatroomvar.getChatNew());
            mMessage.saveChatRoom(mChatroomvar);
        }
        //보내졌다는 메세지를 여기서 보내준다.
        sendOrderMessage(mChatroomvar);

    }

    /**
     * The message is built from the room record, pushed to the remote database, and copied into
     * the local table. The application code is saved to preferences, and a shortened notification
     * is sent. It needs mDatabaseQuery from makingChatRoom, since that field is assigned nowhere
     * else.
     */
    public void sendOrderMessage(ChatroomVar datas) {

        MessagechatVar mMessagechat = new MessagechatVar();

        mMessagechat.setChatRoomCode(datas.getChatRoomCode());
        // The message number comes from maxChatMessage for this room, and the same number is
        // written to the local table below.
        mMessagechat.setMessageNo(mDatabaseQuery.maxChatMessage(datas.getChatRoomCode()));
        // The member is recorded as the sender, and the office code from the room is the
        // recipient.
        mMessagechat.setChatMyMemCode(MEM_CODE);
        mMessagechat.setChatMemCode(datas.getChatMemCode());
        mMessagechat.setChatCode(datas.getChatCode());
        mMessagechat.setMessageDate(mGetting.gettingDate());
        String CurrTime = mGetting.gettingTime();
        mMessagechat.setMessageTime(CurrTime);

        // The text is a fixed literal; the same string is stored remotely, stored locally and used
        // as the notification body.
        String tempMessage = "\ud68c\uc6d0\uac00\uc785\uc774 \uc644\ub8cc\ub418\uc5c8\uc2b5\ub2c8\ub2e4. \uacc4\uc18d\uc801\uc778 EPS-TOPIK \uc751\uc2dc\uc811\uc218\uc5d0 \ub300\ud55c \uacf5\uace0\ubb38\uc740 \uba54\uc2dc\uc9c0\ub85c \uc54c\ub824\ub4dc\ub9bd\ub2c8\ub2e4. \n \u1021\u1016\u103d\u1032\u1037\u101d\u1004\u103a\u1015\u103c\u102f\u101c\u102f\u1015\u103a\u1001\u103c\u1004\u103a\u1038 \u1015\u103c\u102e\u1038\u1006\u102f\u1036\u1038\u1015\u102b\u1015\u103c\u102e\u104b \n " +
                "EPS-TOPIK \u1005\u102c\u1019\u1031\u1038\u1015\u103d\u1032\u1016\u103c\u1031\u1006\u102d\u102f\u1001\u103d\u1004\u1037\u103a\u101c\u103b\u103e\u1031\u102c\u1000\u103a\u1010\u1004\u103a\u1001\u103c\u1004\u103a\u1038\u1006\u102d\u102f\u1004\u103a\u101b\u102c \u101c\u1019\u103a\u1038\u100a\u103d\u103e\u1014\u103a\u1001\u103b\u1000\u103a\u1000\u102d\u102f \u1005\u102c\u1010\u102d\u102f\u1016\u103c\u1004\u1037\u103a \u1021\u101e\u102d\u1015\u1031\u1038\u1016\u1031\u102c\u103a\u1015\u103c\u101e\u103d\u102c\u1038\u1015\u102b\u1019\u100a\u103a\u104b";
        mMessagechat.setMessageText(tempMessage);
        // These three codes tag the message with application code "2", the member code as
        // attachment and "join_member" as the connection, and travel with it in the remote record.
        mMessagechat.setMessageApplicationCode("2");
        mMessagechat.setMessageAttachCode(MEM_CODE);
        mMessagechat.setMessageConnectionCode("join_member");
        // push creates a new unique child key under Message/chatmessage/<roomCode> on each call,
        // so repeated calls add messages rather than overwrite them.
        databaseReference.child("Message").child("chatmessage").child(mMessagechat.getChatRoomCode()).push().setValue(mMessagechat);
        mDatabaseQuery.liteChatMessageInsert("liteChatMessage", mMessagechat.getMessageNo(),mMessagechat.getChatRoomCode(),mMessagechat.getChatMyMemCode(), mMessagechat.getChatMemCode(),mMessagechat.getChatCode(),mMessagechat.getMessageDate(),mMessagechat.getMessageTime(),mMessagechat.getMessageText());

        sharedPref = getSharedPreferences(SHARE_NAME, Activity.MODE_PRIVATE);

        editor = sharedPref.edit();
        // welcomeCode stores the message's application code, "2".
        editor.putString("welcomeCode", mMessagechat.getMessageApplicationCode());
        editor.commit();

        String FcmMessage = mMessagechat.getMessageText();
        // Text longer than 80 characters is cut to its first 79, since substring's end index is
        // exclusive; a 120-character text becomes 79. Text of exactly 80 characters is left whole.
        if(FcmMessage.length() > 80){
            FcmMessage = FcmMessage.substring(0,79);
        }

        senderFcm = new FcmSender();
        // The target token is mMemberVar's FCM value, which SaveMember set to MEM_FCM, and the
        // room name is passed along with the text.
        senderFcm.FcmSend(mMemberVar.getMemFcm(), FcmMessage, datas.getChatName(), "메시지");

    }

    private void takePhoto(){

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File photoFile = null;

        try{
            photoFile = createImageFile();
        }catch(IOException e){
            Toast.makeText(MemberActivity.this, "이미지 처리 오류! 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

        if(photoFile != null){
            photoUri = FileProvider.getUriForFile(this, storageurl.getStorageProvider(), photoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent,  PICK_FROM_CAMERA);
        }
    }

    /**
     * The intent is an ACTION_PICK for images. If createImageFile throws, the picker is never
     * started and the button appears to do nothing. The FileProvider URI made here is replaced by
     * the picker's own URI when the result comes back.
     */
    private void takeAlbum(String fgImgGubun) {

        imgGubun = fgImgGubun;

        Intent intent = new Intent(Intent.ACTION_PICK);

        File photoFile = null;

        try{
            photoFile = createImageFile();
        }catch(IOException e){
            e.printStackTrace();
        }

        if(photoFile != null){

            photoUri = FileProvider.getUriForFile(this, storageurl.getStorageProvider(), photoFile);

            intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
            startActivityForResult(intent, PICK_FROM_ALBUM);
        }
    }

    /**
     * Each call creates a new empty file under <external storage>/calrator/member, named with the
     * MEM_CODE prefix, a generated number and ".jpg". File.createTempFile requires a prefix of at
     * least three characters.
     */
    private File createImageFile() throws IOException {

        String fileName = MEM_CODE;

        File folder = new File(Environment.getExternalStorageDirectory()+"/calrator");

        try {
            if (!folder.exists()) {
                // The mkdirs call below would also create this parent, so this step only matters
                // for the first directory.
                folder.mkdir();
            }
        }catch(Exception e) {
            e.printStackTrace();
        }

        File folder2 = new File(Environment.getExternalStorageDirectory()+"/calrator/member");

        // mkdirs also creates any missing parents, so the directory exists before createTempFile
        // uses it.
        if(!folder2.exists()){
            folder2.mkdirs();
        }

        File imageFile = null;
        imageFile = File.createTempFile(fileName, ".jpg", folder2);
        return imageFile;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any non-OK result, from the picker or the crop, shows the cancel toast and returns
        // before the request code is examined. The image flags therefore stay as they were.
        if (resultCode != Activity.RESULT_OK) {

            Toast.makeText(this, "\ucde8\uc18c \ub418\uc5c8\uc2b5\ub2c8\ub2e4.\n\u1015\u101a\u103a\u1016\u103b\u1000\u103a\u1001\u1032\u1037\u1015\u102b\u1010\u101a\u103a\u104b", Toast.LENGTH_SHORT).show();

            if(tempFile != null){
                if(tempFile.exists()){
                    if(tempFile.delete()){
                        Log.e(TAG, tempFile.getAbsolutePath() + " 삭제 성공");
                        tempFile = null;
                    }
                }
            }
            return;
        }

        if(requestCode == PICK_FROM_ALBUM){
            // A picker result without data is ignored silently, with no toast.
            if(data == null){
                return;
            }

            // From here on photoUri is the picked image's content URI, which cropImage uses as the
            // crop source.
            photoUri = data.getData();

            cropImage();
        }

        if(requestCode == PICK_FROM_CAMERA){
            MediaScannerConnection.scanFile(this, new String[]{photoUri.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });

            cropImage();
        }

        // The flag is set before decoding, so SaveMember counts this image as attached as soon as
        // any OK crop result arrives.
        if (requestCode == CROP_FROM_CAMERA) {
            if(imgGubun.equals("photo")){
                imgPhoto = imgGubun;
                try {
                    // photoUri now points to the crop output file that cropImage chose as
                    // EXTRA_OUTPUT.
                    Bitmap thumbImage = MediaStore.Images.Media.getBitmap(this.getContentResolver(), photoUri);

                    // extractThumbnail scales and centre-crops to 110 by 150, the same size
                    // requested from the crop activity.
                    Bitmap bitmap = ThumbnailUtils.extractThumbnail(thumbImage,110, 150);

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                    // setClipToOutline trims the drawn image to the view's outline shape.
                    ivPhoto.setClipToOutline(true);
                    ivPhoto.setImageBitmap(bitmap);

                    // The upload reads photoUri, the crop output, and stores it at
                    // calrator/member/<gubun>/<MEM_CODE>.jpg. A second crop of the same kind for the
                    // same member replaces that object.
                    uploadFile(imgGubun);

                    // The local copy is named imgGubun + MEM_CODE + ".jpg", for example
                    // "photoabc.jpg" for member "abc", so each new crop overwrites the same file.
                    File fileCacheItemDirectory = new File(Environment.getExternalStorageDirectory()+"/calrator/member");
                    File file = new File(fileCacheItemDirectory, imgGubun + MEM_CODE + ".jpg");

                    //폴더가 없다면 폴더 생성
                    if(!fileCacheItemDirectory.exists()){
                        fileCacheItemDirectory.mkdir();
                    }

                    //파일 아웃풋 스트림
                    FileOutputStream fos = null;
                    try {
                        // createNewFile returns false when the file already exists, and the stream
                        // then truncates it before the JPEG is written at quality 100.
                        file.createNewFile();
                        fos = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception ex) {
                    // An exception from decoding, upload setup or writing is only logged; the view
                    // may keep the previous image while the flag stays set.
                    Log.e("ERROR", String.valueOf(ex.getMessage()));
                }
                // Revoke permission on the earlier Uri
                revokeUriPermission(photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            if(imgGubun.equals("passport")){
                imgPassport = imgGubun;
                try {
                    Bitmap thumbImage = MediaStore.Images.Media.getBitmap(this.getContentResolver(), photoUri);

                    // Passport scans are thumbnailed to 600 by 400, matching the size requested in
                    // the passport crop.
                    Bitmap bitmap = ThumbnailUtils.extractThumbnail(thumbImage,600, 400);

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                    ivPassport.setClipToOutline(true);
                    ivPassport.setImageBitmap(bitmap);

                    uploadFile(imgGubun);

                    File fileCacheItemDirectory = new File(Environment.getExternalStorageDirectory()+"/calrator/member");
                    File file = new File(fileCacheItemDirectory, imgGubun + MEM_CODE + ".jpg");

                    //폴더가 없다면 폴더 생성
                    if(!fileCacheItemDirectory.exists()){
                        fileCacheItemDirectory.mkdir();
                    }

                    //파일 아웃풋 스트림
                    FileOutputStream fos = null;
                    try {
                        file.createNewFile();
                        fos = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception ex) {
                    Log.e("ERROR", String.valueOf(ex.getMessage()));
                }
                // Revoke permission on the earlier Uri
                revokeUriPermission(photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }


        }
    }

    /**
     * The crop intent is resolved before it is sent. With no matching activity a toast appears and
     * nothing is cropped, so the image flag stays unset. Otherwise the first match gets read and
     * write access to the source, a new output file is created, and photoUri is switched to that
     * file. The intent is then copied as an explicit intent and started for CROP_FROM_CAMERA.
     * Values of imgGubun other than "photo" and "passport" do nothing here.
     */
    public void cropImage(){
        if(imgGubun.equals("photo")){
            Intent cropIntent = new Intent("com.android.camera.action.CROP");

            cropIntent.setDataAndType(photoUri, "image/*");

            List<ResolveInfo> list = getPackageManager().queryIntentActivities(cropIntent, 0);

            if(list.size() == 0){
                Toast.makeText(this,"\ucde8\uc18c \ub418\uc5c8\uc2b5\ub2c8\ub2e4.\n\u1015\u101a\u103a\u1016\u103b\u1000\u103a\u1001\u1032\u1037\u1015\u102b\u1010\u101a\u103a\u104b", Toast.LENGTH_SHORT).show();
                return;
            }
            else{
                Toast.makeText(this,"\uc6a9\ub7c9\uc774 \ud070 \uc0ac\uc9c4\uc758 \uacbd\uc6b0 \uc2dc\uac04\uc774 \uc624\ub798 \uac78\ub9b4 \uc218 \uc788\uc2b5\ub2c8\ub2e4.\n\u1021\u101b\u103d\u101a\u103a\u1021\u1005\u102c\u1038\u1000\u103c\u102e\u1038\u101e\u1031\u102c \u1013\u102c\u1010\u103a\u1015\u102f\u1036\u1016\u103c\u1005\u103a\u1015\u102b\u1000 \u1021\u1001\u103b\u102d\u1014\u103a\u1000\u103c\u102c\u1019\u103c\u1004\u1037\u103a\u1014\u102d\u102f\u1004\u103a\u1015\u102b\u1010\u101a\u103a\u104b", Toast.LENGTH_SHORT).show();
            }

            grantUriPermission(list.get(0).activityInfo.packageName, photoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION |Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // The aspect of 11:15 is 110:150 reduced by 10, so the crop frame matches the
            // requested output size.
            cropIntent.putExtra("outputX", 110);
            cropIntent.putExtra("outputY", 150);
            cropIntent.putExtra("aspectX", 11);
            cropIntent.putExtra("aspectY", 15);
            cropIntent.putExtra("scale", true);
            // A later putExtra with the same key replaces this value, so the crop activity
            // receives false.
            cropIntent.putExtra("return-data", true);

            File photoFile = null;

            try{
                photoFile = createImageFile();
            }catch(IOException e){
                e.printStackTrace();
            }

            // The file is rebuilt from the directory plus the created file's name; because
            // createImageFile writes into that same directory, it is the same path.
            File fileCacheItemDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/calrator/member");
            File file = new File(fileCacheItemDirectory.toString(), photoFile.getName());

            photoUri = FileProvider.getUriForFile(this, mClsStorage.getStorageProvider(), file);

            cropIntent.putExtra("return-data", false);
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri); // 크랍된 이미지를 해당 경로에 저장
            // JPEG.toString() gives the enum constant name "JPEG".
            cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

            Intent i = new Intent(cropIntent);
            ResolveInfo res = list.get(0);

            // The copy is pinned to the first crop activity found, which is the same package
            // granted access before and after this point. Another package resolving the intent
            // would hold no URI grant.
            i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));

            // The output URI is a new URI, so it needs its own grant; the earlier grant covered
            // only the source.
            grantUriPermission(res.activityInfo.packageName, photoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION |Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivityForResult(i, CROP_FROM_CAMERA);
        }

        // This mirrors the photo branch; only the requested size and aspect differ.
        if(imgGubun.equals("passport")){
            Intent cropIntent = new Intent("com.android.camera.action.CROP");

            cropIntent.setDataAndType(photoUri, "image/*");


            List<ResolveInfo> list = getPackageManager().queryIntentActivities(cropIntent, 0);

            if(list.size() == 0){
                Toast.makeText(this,"\ucde8\uc18c \ub418\uc5c8\uc2b5\ub2c8\ub2e4.\n\u1015\u101a\u103a\u1016\u103b\u1000\u103a\u1001\u1032\u1037\u1015\u102b\u1010\u101a\u103a\u104b", Toast.LENGTH_SHORT).show();
                return;
            }
            else{
                Toast.makeText(this,"\uc6a9\ub7c9\uc774 \ud070 \uc0ac\uc9c4\uc758 \uacbd\uc6b0 \uc2dc\uac04\uc774 \uc624\ub798 \uac78\ub9b4 \uc218 \uc788\uc2b5\ub2c8\ub2e4.\n\u1021\u101b\u103d\u101a\u103a\u1021\u1005\u102c\u1038\u1000\u103c\u102e\u1038\u101e\u1031\u102c \u1013\u102c\u1010\u103a\u1015\u102f\u1036\u1016\u103c\u1005\u103a\u1015\u102b\u1000 \u1021\u1001\u103b\u102d\u1014\u103a\u1000\u103c\u102c\u1019\u103c\u1004\u1037\u103a\u1014\u102d\u102f\u1004\u103a\u1015\u102b\u1010\u101a\u103a\u104b", Toast.LENGTH_SHORT).show();
            }

            grantUriPermission(list.get(0).activityInfo.packageName, photoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION |Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // The aspect of 60:40 reduces to 3:2, the same ratio as 600 by 400.
            cropIntent.putExtra("outputX", 600);
            cropIntent.putExtra("outputY", 400);
            cropIntent.putExtra("aspectX", 60);
            cropIntent.putExtra("aspectY", 40);
            cropIntent.putExtra("scale", true);
            cropIntent.putExtra("return-data", true);

            //crop한 이미지를 저장할 파일을 만들어준다.
            File imgFile = null;

            try{
                imgFile = createImageFile();
            }catch(IOException e){
                e.printStackTrace();
            }

            File fileCacheItemDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/calrator/member");
            File file = new File(fileCacheItemDirectory.toString(), imgFile.getName());

            photoUri = FileProvider.getUriForFile(this, mClsStorage.getStorageProvider(), file);

            cropIntent.putExtra("return-data", false);
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri); // 크랍된 이미지를 해당 경로에 저장
            cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

            Intent i = new Intent(cropIntent);
            ResolveInfo res = list.get(0);

            i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));

            grantUriPermission(res.activityInfo.packageName, photoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION |Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivityForResult(i, CROP_FROM_CAMERA);
        }

    }

    /**
     * gubun chooses the storage folder. Nothing is uploaded and no dialog is shown when
     * photoUri is null.
     */
    private void uploadFile(String gubun) {
        //업로드할 파일이 있으면 수행

        if(photoUri != null) {
            Log.d(TAG, "filePath : " + photoUri);
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("업로드 중...");
            progressDialog.show();
            String tempImg = MEM_CODE + ".jpg";

            Log.d(TAG, "imgName: " + tempImg);

            //storage
            FirebaseStorage storage = FirebaseStorage.getInstance();

            //storage 주소와 폴더 파일명을 지정해 준다.
            storage.getReferenceFromUrl(mClsStorage.getStoragePath()).child("calrator/member/" + gubun + "/" + tempImg).putFile(photoUri)
                    //성공시
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                            // The dialog is dismissed on both success and failure, so it never
                            // stays open after the task finishes.
                            progressDialog.dismiss();

                            Toast.makeText(getApplicationContext(), "\uc5c5\ub85c\ub4dc\uac00 \uc644\ub8cc\ub418\uc5c8\uc2b5\ub2c8\ub2e4.\n\u1010\u1004\u103a\u1015\u103c\u102e\u1038\u1015\u102b\u1015\u103c\u102e\u104b", Toast.LENGTH_SHORT).show();

                        }
                    })
                    //실패시
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            progressDialog.dismiss();
                            Log.d(TAG, "fail: " + e);
                            Toast.makeText(getApplicationContext(), "\uc5c5\ub85c\ub4dc\uac00 \uc2e4\ud328\ub418\uc5c8\uc2b5\ub2c8\ub2e4.\n\u1010\u1004\u103a\u101e\u103d\u1004\u103a\u1038\u1001\u103c\u1004\u103a\u1038\u1019\u1021\u1031\u102c\u1004\u103a\u1019\u103c\u1004\u103a\u1015\u102b\u104b", Toast.LENGTH_SHORT).show();
                        }
                    })
                    //진행중
                    .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                            // Both operands are longs, so the division truncates before the value
                            // becomes a double; 512000 of 2048000 bytes gives 25.
                            double progress = (100 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                            //dialog 에 진행률을 퍼센트로 출력해 준다
                            progressDialog.setMessage("Uploaded " + ((int) progress) + "%...");
                        }
                    });
        }
    }

    /**
     * 101 is the request code that onRequestPermissionsResult checks for.
     */
    private static final int MULTIPLE_PERMISSIONS = 101;
    private String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    /**
     * Only permissions not yet granted are requested, and nothing is requested when all three are
     * held; the answer arrives asynchronously.
     */
    private void checkPermissions() {
        int result;
        List<String> permissionList = new ArrayList<>();
        for (String pm : permissions) {
            result = ContextCompat.checkSelfPermission(this, pm);
            if (result != PackageManager.PERMISSION_GRANTED) { //사용자가 해당 권한을 가지고 있지 않을 경우 리스트에 해당 권한명 추가
                permissionList.add(pm);
            }
        }
        if (!permissionList.isEmpty()) { //권한이 추가되었으면 해당 리스트가 empty가 아니므로 request 즉 권한을 요청합니다.
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), MULTIPLE_PERMISSIONS);
        }
    }

    /**
     * Each returned permission that matches one of the three and was denied shows the toast once,
     * so several denials mean several toasts. An empty result, as after an interrupted request,
     * also shows it. The picker launched earlier is not stopped by a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == MULTIPLE_PERMISSIONS) {
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals(this.permissions[0])) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            showNoPermissionToast();
                        }
                    } else if (permissions[i].equals(this.permissions[1])) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            showNoPermissionToast();
                        }
                    } else if (permissions[i].equals(this.permissions[2])) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            showNoPermissionToast();
                        }
                    }
                }
            } else {
                showNoPermissionToast();
            }
        }
    }

    /**
     * One toast text, a fixed literal, serves every denial case.
     */
    private void showNoPermissionToast() {
        Toast.makeText(this, "\uad8c\ud55c \uc694\uccad\uc5d0 \ub3d9\uc758 \ud574\uc8fc\uc154\uc57c \uc774\uc6a9 \uac00\ub2a5\ud569\ub2c8\ub2e4. \uc124\uc815\uc5d0\uc11c \uad8c\ud55c \ud5c8\uc6a9 \ud558\uc2dc\uae30 \ubc14\ub78d\ub2c8\ub2e4.\n\u1010\u1031\u102c\u1004\u103a\u1038\u1006\u102d\u102f\u1001\u103b\u1000\u103a\u1019\u103b\u102c\u1038\u1021\u1010\u102d\u102f\u1004\u103a\u1038 \u1021\u1018\u1031\u102c\u1010\u1030\u101c\u102f\u1015\u103a\u1006\u1031\u102c\u1004\u103a\u1019\u103e\u101e\u102c \u1021\u101e\u102f\u1036\u1038\u1015\u103c\u102f\u1014\u102d\u102f\u1004\u103a\u1019\u103e\u102c\u1016\u103c\u1005\u103a\u1015\u102b\u1010\u101a\u103a\u104b \u1006\u1000\u103a\u101c\u1000\u103a\u101c\u102f\u1015\u103a\u1006\u1031\u102c\u1004\u103a\u1014\u102d\u102f\u1004\u103a\u101b\u1014\u103a \u1001\u103d\u1004\u1037\u103a\u1015\u103c\u102f\u1015\u1031\u1038\u1015\u102b\u104b", Toast.LENGTH_SHORT).show();
    }
}
