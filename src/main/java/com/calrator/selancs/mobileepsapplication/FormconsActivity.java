/*
 * Collects one construction-sector application on a single screen, prefilled from the member
 * values stored in shared preferences. Submitting checks the fields in a fixed order and asks for
 * confirmation before anything is saved. SaveReceipt then fills mReceiptVar, records it through
 * ReceiptClass and calls sendOrderMessage. That method writes a chat message to Firebase and to a
 * local table, sends a push message and closes the screen. A separate image path, from camera or
 * album to crop to onActivityResult, shows a thumbnail, uploads the cropped file to Firebase
 * Storage and keeps a local copy. photoUri and imgGubun carry that path's state between its steps,
 * and the recCode set at the end of onCreate names every file, upload and saved record.
 */
package com.calrator.selancs.mobileepsapplication;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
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
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import static android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION;
import static android.content.Intent.FLAG_GRANT_WRITE_URI_PERMISSION;

public class FormconsActivity extends AppCompatActivity {
    private static final String TAG = "FormconsActivity: ";

    /**
     * Request codes passed to startActivityForResult. onActivityResult uses them to tell a gallery
     * pick, a camera shot and a finished crop apart; they must stay distinct, because its three
     * branches are separate ifs rather than an else-if chain.
     */
    private static final int PICK_FROM_ALBUM = 1;
    private static final int PICK_FROM_CAMERA = 2;
    private static final int CROP_FROM_CAMERA = 3;

    private CheckBox ckPermission1, ckPermission2, ckPermission3;
    private TextView tvFormName;
    private EditText etName, etPassport, etPhone;
    private Spinner spDay, spMonth, spYear;
    private RadioGroup rdpGender, rdpCons;
    private RadioButton rdbMale, rdbWood, rdbRebar;

    private ImageView ivPhoto, ivPassport;
    /**
     * Selects which image the crop flow is handling. cropImage and the CROP_FROM_CAMERA branch of
     * onActivityResult act only on the exact values "photo" and "passport", so any other value
     * makes both of them do nothing.
     */
    private String imgGubun;

    private Button btSubmit;

    /**
     * sharedPref and editor are static, so every instance of this activity shares them. They are
     * re-read from SHARE_NAME before each write, so a handle left over from an earlier instance is
     * never the one used for a commit.
     */
    private static String SHARE_NAME = "SHARE_PREF";
    static SharedPreferences sharedPref;
    static SharedPreferences.Editor editor;
    /**
     * The rec* values are filled only by the spinner and radio-group listeners in onCreate. The
     * submit checks and SaveReceipt read these fields, not the widgets.
     */
    private String MEM_CODE, recDay, recMonth, recYear, recGender, recSector, recGubun;
    private File tempFile;
    /**
     * Holds the content URI the current image step works on. takePhoto and takeAlbum set it, a
     * gallery result replaces it with the picked item, and cropImage replaces it again with the
     * crop output file. onActivityResult and uploadFile then read whatever value it holds at that
     * moment.
     */
    private Uri photoUri;
    private String appName, appCode, MEM_FCM;
    private String memName, memBirthDay, memBirthMonth, memBirthYear, memPhone, memPassport;
    private FcmSender senderFcm;

    private static final int MULTIPLE_PERMISSIONS = 101;
    /**
     * onRequestPermissionsResult matches returned names against indexes 0, 1 and 2 of this array,
     * so the order and count here must agree with that method.
     */
    private String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    /**
     * Index 0 of day, month and year is a placeholder that the submit checks reject. Real values
     * start at index 1, so spinner positions map straight onto array indexes.
     */
    final String[] day = new String[]{"Day", "01", "02", "03", "04", "05", "06", "07",
            "08", "09", "10", "11", "12", "13", "14",
            "15", "16", "17", "18", "19", "20", "21", "22",
            "23", "24", "25", "26", "27", "28", "29", "30",
            "31"};

    final String[] month = new String[]{"Month", "01", "02", "03", "04", "05", "06", "07",
            "08", "09", "10", "11", "12"};

    /**
     * Birth years are limited to 1983 through 2004. A stored birth year outside this range leaves
     * the year spinner on its placeholder.
     */
    final String[] year = new String[]{"Year", "1983", "1984", "1985", "1986", "1987", "1988", "1989",
            "1990", "1991", "1992", "1993", "1994", "1995", "1996",
            "1997", "1998", "1999", "2000", "2001", "2002", "2003",
            "2004"};

    private Getting mGetting = new Getting();

    /**
     * A single receipt object per activity instance. onCreate sets appCode and recCode on it, the
     * image methods read recCode from it, and SaveReceipt fills the rest before it is saved.
     */
    private ReceiptVar mReceiptVar = new ReceiptVar();
    private ReceiptClass mReceiptClass = new ReceiptClass();

    /**
     * This must stay declared above the storage fields below. Field initializers run in textual
     * order, so those fields call getStoragePath on this object while the activity is being
     * constructed, before onCreate runs.
     */
    private ClsStorage mClsStorage = new ClsStorage();

    //Firebase start
    FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
    /**
     * Root of the Realtime Database; sendOrderMessage writes chat messages below it.
     */
    DatabaseReference databaseReference = firebaseDatabase.getReference();

    // Create a storage reference from our app
    FirebaseStorage storage = FirebaseStorage.getInstance(mClsStorage.getStoragePath());
    StorageReference storageRef = storage.getReference();
    /**
     * Assigned in onCreate to the member photo object, which is used only to look up a download
     * URL.
     */
    StorageReference imageRef ;
    //Firebase end


    FirebaseStorage storagePassport = FirebaseStorage.getInstance(mClsStorage.getStoragePath());
    /**
     * A second reference built the same way, used only for the member passport image lookup in
     * onCreate.
     */
    StorageReference storageRefPassport = storagePassport.getReference();
    StorageReference imageRefPassport ;

    /**
     * Sets up the form, wires listeners that copy every choice into the rec* fields, prefills from
     * preferences, and starts two asynchronous image lookups. Its last step sets appCode and
     * recCode on mReceiptVar. Everything that builds a file name, an upload path or the saved
     * record relies on recCode having been set here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_formcons);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        //지정 이름으로 Shared 읽어오기
        sharedPref = getSharedPreferences(SHARE_NAME, MODE_PRIVATE);
        // Each preference missing from storage reads as "N". For example, a missing memBirthDay
        // stays "N", matches no day entry, and leaves that spinner on its placeholder.
        MEM_CODE = sharedPref.getString("memCode", "N");//키값, default값
        MEM_FCM = sharedPref.getString("memFcm", "N");//키값, default값

        memName = sharedPref.getString("memName", "N");
        memBirthDay = sharedPref.getString("memBirthDay", "N");
        memBirthMonth = sharedPref.getString("memBirthMonth", "N");
        memBirthYear = sharedPref.getString("memBirthYear", "N");
        memPhone = sharedPref.getString("memPhone", "N");
        memPassport = sharedPref.getString("memPassport", "N");

        // intent로 데이터 받기
        Intent intent = getIntent();
        // appName becomes the form title and the chat code in sendOrderMessage. appCode goes into
        // the receipt, the preferences and the upload path. Both come only from the launching
        // intent.
        appName = intent.getStringExtra("extra_formconsactivity_appname");
        appCode = intent.getStringExtra("extra_formconsactivity_appcode");

        tvFormName = (TextView) findViewById(R.id.tv_formname_formcons);
        etName = (EditText) findViewById(R.id.et_name_formcons);
        spDay = (Spinner) findViewById(R.id.sp_day_formcons);
        spMonth = (Spinner) findViewById(R.id.sp_month_formcons);
        spYear = (Spinner) findViewById(R.id.sp_year_formcons);
        rdpGender = (RadioGroup) findViewById(R.id.rdp_gender_formcons);
        rdbMale = (RadioButton) findViewById(R.id.rdb_male_formcons);
        etPassport = (EditText) findViewById(R.id.et_passport_formcons);
        rdpCons = (RadioGroup) findViewById(R.id.rdp_cons_formcons);
        rdbWood = (RadioButton) findViewById(R.id.rdb_wood_formcons);
        rdbRebar = (RadioButton) findViewById(R.id.rdb_rebar_formcons);
        etPhone = (EditText) findViewById(R.id.et_phone_formcons);
        ivPhoto = (ImageView) findViewById(R.id.iv_photo_formcons);

        ivPassport = (ImageView) findViewById(R.id.iv_passport_formcons);
        btSubmit = (Button) findViewById(R.id.bt_submit_formcons);
        ckPermission1 = (CheckBox) findViewById(R.id.ck_Permission1_formcons);
        ckPermission2 = (CheckBox) findViewById(R.id.ck_Permission2_formcons);
        ckPermission3 = (CheckBox) findViewById(R.id.ck_Permission3_formcons);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_formcons);
        setSupportActionBar(toolbar);
        // Throws if the layout's toolbar did not produce an action bar. The up arrow enabled here
        // is handled by onOptionsItemSelected.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        ArrayAdapter<String> adapterDay = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, day);
        adapterDay.setDropDownViewResource(android.R.layout.simple_spinner_item);
        spDay.setAdapter(adapterDay);

        ArrayAdapter<String> adapterMonth = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, month);
        adapterMonth.setDropDownViewResource(android.R.layout.simple_spinner_item);
        spMonth.setAdapter(adapterMonth);

        ArrayAdapter<String> adapterYear = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, year);
        adapterYear.setDropDownViewResource(android.R.layout.simple_spinner_item);
        spYear.setAdapter(adapterYear);

        spDay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes the same array the adapter shows, so recDay always holds
                // the displayed text, placeholder included.
                recDay = day[position];

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                recMonth = month[position];

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                recYear = year[position];

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        rdpGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // A checked id matching neither button leaves recGender unchanged. A form
                // submitted without a gender choice keeps null here, and SaveReceipt fills it in.
                if (checkedId == R.id.rdb_male_formcons) {
                    recGender = "남성";
                } else if (checkedId == R.id.rdb_female_formcons) {
                    recGender = "여성";
                }
            }
        });

        rdpCons.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Both buttons set the same sector and differ only in recGubun. The submit check
                // therefore looks at recGubun alone to decide whether a sector was chosen.
                if (checkedId == R.id.rdb_wood_formcons) {
                    recSector = "건설업";
                    recGubun = "목공";
                } else if (checkedId == R.id.rdb_rebar_formcons) {
                    recSector = "건설업";
                    recGubun = "철근";
                }
            }
        });

        // Runs the checks one after another and stops at the first failure. Each failure shows a
        // toast and, for input fields, moves focus there. Only when every check passes is the
        // confirmation dialog built.
        btSubmit.setOnClickListener(new SingleClickListener() {
            @Override
            public void performClick(View v) {

                if (etName.getText().toString().equals("")) {
                    Toast.makeText(FormconsActivity.this, "Please Type Name.", Toast.LENGTH_SHORT).show();
                    etName.requestFocus();
                    return;
                }

                // These compare against the index-0 placeholders, so a spinner left on "Day",
                // "Month" or "Year" blocks submission.
                if (recDay.equals("Day")) {
                    Toast.makeText(FormconsActivity.this, "Please Select Day.", Toast.LENGTH_SHORT).show();
                    spDay.requestFocus();
                    return;
                }

                if (recMonth.equals("Month")) {
                    Toast.makeText(FormconsActivity.this, "Please Select Month.", Toast.LENGTH_SHORT).show();
                    spMonth.requestFocus();
                    return;
                }

                if (recYear.equals("Year")) {
                    Toast.makeText(FormconsActivity.this, "Please Select Year.", Toast.LENGTH_SHORT).show();
                    spYear.requestFocus();
                    return;
                }

                if (etPassport.getText().toString().equals("")) {
                    Toast.makeText(FormconsActivity.this, "Please Type Passport number.", Toast.LENGTH_SHORT).show();
                    etPassport.requestFocus();
                    return;
                }

                if (etPhone.getText().toString().equals("")) {
                    Toast.makeText(FormconsActivity.this, "Please Type Phone number.", Toast.LENGTH_SHORT).show();
                    etPhone.requestFocus();
                    return;
                }

                // Only the rdpCons listener sets recGubun, so null here means neither sector
                // button has been checked yet.
                if (recGubun == null) {
                    Toast.makeText(FormconsActivity.this, "Please Select Sector.", Toast.LENGTH_SHORT).show();
                    rdpCons.requestFocus();
                    return;
                }

                // All three agreement boxes must be ticked, and each failure shows the same
                // message. Gender is the one input that is never checked.
                if (!ckPermission1.isChecked()) {
                    Toast.makeText(FormconsActivity.this, "Please check agreement item.", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!ckPermission2.isChecked()) {
                    Toast.makeText(FormconsActivity.this, "Please check agreement item.", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!ckPermission3.isChecked()) {
                    Toast.makeText(FormconsActivity.this, "Please check agreement item.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Only the positive button calls SaveReceipt. The negative button just closes the
                // dialog and leaves the form as it is.
                AlertDialog.Builder ad = new AlertDialog.Builder(FormconsActivity.this);
                ad.setTitle("주의사항").setMessage("다른 업종에 대한 추가 원서접수는 불가능합니다. 입력한 내용을 다시한번 정확히 확인하여 주시기 바랍니다. \n" +
                        "သတိပြုလိုက်နာရမည့်အချက် - အခြား လုပ်ငန်းအမျိုးအစားဖြင့် ထပ်မံ စာမေးပွဲဖြေဆိုခွင့်လျှောက်တင်၍ မရပါ။ ဖြည့်စွက်ခဲ့သော အကြောင်းအရာများကို နောက်တစ်ကြိမ် သေချာစွာ စစ်ဆေးပေးပါ။");
                ad.setPositiveButton("예", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        SaveReceipt();

                    }
                });
                ad.setNegativeButton("아니요", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                    }
                });
                ad.create().show();

            }
        });

        // Fills the form from the values read from preferences. These may be the "N" default when
        // a value was never stored.
        tvFormName.setText(appName);
        etName.setText(memName);
        etPassport.setText(memPassport);
        etPhone.setText(memPhone);

        // Finds the entry equal to the stored value and selects it. For example, a stored
        // memBirthMonth of "03" equals month[3], so the month spinner moves to position 3. When
        // nothing matches, the spinner keeps position 0.
        for (int i = 0; i < day.length; i++) {
            if (memBirthDay.equals(day[i])) {
                spDay.setSelection(i);
            }
        }

        for (int i = 0; i < month.length; i++) {
            if (memBirthMonth.equals(month[i])) {
                spMonth.setSelection(i);
            }
        }

        for (int i = 0; i < year.length; i++) {
            if (memBirthYear.equals(year[i])) {
                spYear.setSelection(i);
            }
        }


        // Existing member images are looked up by MEM_CODE under calrator/member/. Uploads from this
        // screen go under the application code and recCode instead.
        String photoFileName = MEM_CODE + ".jpg";

        // The same drawable instance is set as background on both image views, which are clipped
        // to its outline.
        GradientDrawable drawable = (GradientDrawable) getApplication().getDrawable(R.drawable.biz_box_round);
        ivPhoto.setBackground(drawable);
        ivPhoto.setClipToOutline(true);

        ivPassport.setBackground(drawable);
        ivPassport.setClipToOutline(true);

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("로딩중입니다...\nလုပ်ဆောင်နေပါတယ်။");
        progressDialog.setCanceledOnTouchOutside(false);
        // This dialog is dismissed only in the passport lookup's completion listener. It closes
        // when that lookup ends, whether it succeeds or fails, regardless of when the photo lookup
        // finishes.
        progressDialog.show();
        // Existing member images live at calrator/member/photo or passport, under MEM_CODE +
        // ".jpg".
        imageRef = storageRef.child("calrator/member/photo/" + photoFileName);

        // Retrieve the download URL
        imageRef.getDownloadUrl().addOnCompleteListener(new OnCompleteListener<android.net.Uri>() {
            @Override
            public void onComplete(@NonNull Task<android.net.Uri> task) {

                // On failure, such as no stored object, the view simply keeps its background with
                // no image.
                if (task.isSuccessful()) {
                    Glide.with(FormconsActivity.this).load(task.getResult()).fitCenter().into(ivPhoto);
                }
            }
        });

        imageRefPassport = storageRefPassport.child("calrator/member/passport/" + photoFileName);

        // Retrieve the download URL
        imageRefPassport.getDownloadUrl().addOnCompleteListener(new OnCompleteListener<android.net.Uri>() {
            @Override
            public void onComplete(@NonNull Task<android.net.Uri> task) {

                if (task.isSuccessful()) {
                    Glide.with(FormconsActivity.this).load(task.getResult()).fitCenter().into(ivPassport);
                }
                // Runs on both success and failure, so the loading dialog cannot stay open once
                // the passport lookup has completed.
                progressDialog.dismiss();
            }
        });

        mReceiptVar.setAppCode(appCode);

        // The code returned by mGetting.gettingCode() becomes recCode. It names the temp image
        // files, the uploaded objects and the saved receipt, and it is written to preferences on
        // save.
        mReceiptVar.setRecCode(mGetting.gettingCode());

    }

    //it's for the Toolbar 'back' button
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow arrives as android.R.id.home and simply closes the screen. All
        // other items go to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Copies the validated form into mReceiptVar, stores selected keys in preferences, saves the
     * receipt and sends the chat notice. A loading dialog is shown at the start and dismissed at
     * the end. It is reached only from the confirm button of the submit dialog, after every check
     * has passed.
     */
    private void SaveReceipt() {

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("로딩중입니다...\nလုပ်ဆောင်နေပါတယ်။");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        mReceiptVar.setRecName(etName.getText().toString());
        mReceiptVar.setRecDay(recDay);
        mReceiptVar.setRecMonth(recMonth);
        mReceiptVar.setRecYear(recYear);
        // When no gender button was chosen, this fills the value the male button sets.
        if(recGender == null){
            recGender = "남성";
        }
        mReceiptVar.setRecGender(recGender);
        mReceiptVar.setRecPassNo(etPassport.getText().toString());
        mReceiptVar.setRecPhone(etPhone.getText().toString());
        mReceiptVar.setRecSector(recSector);
        mReceiptVar.setRecGubun(recGubun);
        // Date and time come from mGetting at the moment of saving, not from when the screen was
        // opened.
        mReceiptVar.setRecDate(mGetting.gettingMMDDYYYY());
        mReceiptVar.setRecTime(mGetting.gettingTime());

        // Both file names are recCode + ".jpg". uploadFile keeps them apart by putting them in
        // separate "photo" and "passport" folders of the storage path.
        mReceiptVar.setRecPhotoFile(mReceiptVar.getRecCode() + ".jpg");
        mReceiptVar.setRecPassFile(mReceiptVar.getRecCode() + ".jpg");

        // recNo and recAppNo get fixed initial values here. recAppNo is also written to
        // preferences below.
        mReceiptVar.setRecNo("W");

        mReceiptVar.setMemCode(MEM_CODE);

        mReceiptVar.setRecAppNo("0");

        // commit writes synchronously, so these keys are stored before the receipt is saved and
        // the message is sent.
        sharedPref = getSharedPreferences(SHARE_NAME, MODE_PRIVATE);
        editor = sharedPref.edit();
        editor.putString("appCode", mReceiptVar.getAppCode());
        editor.putString("recCode", mReceiptVar.getRecCode());
        editor.putString("recSector", mReceiptVar.getRecSector());
        editor.putString("welcomeCode", "8");
        editor.putString("recAppNo", mReceiptVar.getRecAppNo());
        editor.commit();

        // The whole receipt is handed to ReceiptClass. This method does not wait for or check any
        // result from that call.
        mReceiptClass.saveReceipt(mReceiptVar);

        // sendOrderMessage ends by calling finish(). finish only schedules the close, so the
        // dismiss and toast below still run.
        sendOrderMessage();

        progressDialog.dismiss();
        Toast toast = Toast.makeText(FormconsActivity.this, "접수가 완료되었습니다.\nလျှောက်တင်မှုပြီးဆုံးပါပြီ။",
                Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 1, 16);
        toast.show();

    }

    /**
     * Created along with the activity and given a reference to it. sendOrderMessage uses it for
     * the next message number and for the local copy of each message.
     */
    private DatabaseQuery mDatabaseQuery = new DatabaseQuery(this);

    /**
     * Builds one chat message about the completed application and writes it to two places: the
     * Firebase chat room and the local liteChatMessage table. It then stores welcomeCode, sends a
     * push message with the text cut to at most 79 characters, and closes the activity.
     */
    public void sendOrderMessage() {

        MessagechatVar mMessagechatVar = new MessagechatVar();
        // The room code is the member code followed by a fixed partner code, so each member has
        // exactly one room with that partner. The same partner code is set as the other party
        // below.
        String ROOM_CODE = MEM_CODE + "poeaoffice2020";

        mMessagechatVar.setChatRoomCode(ROOM_CODE);                             //[고유코드 + 상대방고유코드] 생성
        // The message number is whatever maxChatMessage returns for this room from the local
        // database. The same number goes into the local insert below.
        mMessagechatVar.setMessageNo(mDatabaseQuery.maxChatMessage(ROOM_CODE));
        mMessagechatVar.setChatMyMemCode(MEM_CODE);                             //채팅 내 고유코드
        mMessagechatVar.setChatMemCode("poeaoffice2020");                  //상대방고유코드
        mMessagechatVar.setChatCode(appName);                                 //문의관련 코드
        mMessagechatVar.setMessageDate(mGetting.gettingDate());                 //메세지 생성 날짜
        mMessagechatVar.setMessageTime(mGetting.gettingTime());                 //메세지 생성 시간
        mMessagechatVar.setMessageText("건설업 EPS-TOPIK 응시접수가 완료되었습니다. 응시번호는 접수기간이 종료 되는 후에 발급됩니다.\n" +
                "ဆောက်လုပ်ရေးလုပ်ငန်း EPS-TOPIKစာမေးပွဲ လျှောက်တင်ခြင်း ပြီးဆုံးပါပြီ။ စာမေးပွဲဖြေဆိုခွင့်နံပါတ်ကို စာမေးပွဲဖြေဆိုခွင့်လျှောက်တင်ရမည့် သတ်မှတ်ရက် ပြည့်ပြီးနောက် ပေးပို့ပါမည်။");
        mMessagechatVar.setMessageApplicationCode("8");
        mMessagechatVar.setMessageAttachCode(appCode);                //첨부파일 코드
        mMessagechatVar.setMessageConnectionCode("Construction");

        // push() creates a new child key for each call, so every application adds a new message
        // and never overwrites an earlier one.
        databaseReference.child("Message").child("chatmessage").child(mMessagechatVar.getChatRoomCode()).push().setValue(mMessagechatVar);
        // Mirrors the Firebase message into the local table, using the same room, member codes,
        // chat code, date, time and text.
        mDatabaseQuery.liteChatMessageInsert("liteChatMessage", mMessagechatVar.getMessageNo(), mMessagechatVar.getChatRoomCode(),
                mMessagechatVar.getChatMyMemCode(), mMessagechatVar.getChatMemCode(), mMessagechatVar.getChatCode(),
                mMessagechatVar.getMessageDate(), mMessagechatVar.getMessageTime(), mMessagechatVar.getMessageText());

        sharedPref = getSharedPreferences(SHARE_NAME, MODE_PRIVATE);
        editor = sharedPref.edit();
        // Writes the message's application code "8", the same welcomeCode value SaveReceipt has
        // just committed.
        editor.putString("welcomeCode", mMessagechatVar.getMessageApplicationCode());
        editor.commit();

        String msg = mMessagechatVar.getMessageText();
        //메세지 내용이 80자가 넘으면
        if(msg.length() > 80) {
            // substring(0, 79) keeps the first 79 characters. For example, a 200-character message
            // is sent as characters 0 through 78, while an 80-character one is sent whole.
            msg = msg.substring(0, 79);
        }

        senderFcm = new FcmSender();
        // The push goes to the token read from preferences as memFcm. If that key was never
        // stored, the token is the "N" default.
        senderFcm.FcmSend(MEM_FCM, msg, "건축업 응시접수 완료", "메시지");

        // Closes the form after the message is sent. SaveReceipt's remaining lines still run,
        // because finish only schedules the close.
        finish();

    }

    /**
     * Starts the camera with an output file from createImageFile. The camera writes the full image
     * to the URI passed in EXTRA_OUTPUT, and the result comes back as PICK_FROM_CAMERA.
     */
    private void takePhoto() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        //Find the path where the photo should be saved
        File photoFile = null;

        try {
            photoFile = createImageFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // If createImageFile threw, the exception is printed and the camera is never started, so
        // the user sees no reaction.
        if (photoFile != null) {

            // FileProvider turns the file into a content URI under the authority from mClsStorage.
            // That authority must match a provider the app declares, or getUriForFile throws.
            photoUri = FileProvider.getUriForFile(this, mClsStorage.getStorageProvider(), photoFile);

            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

            startActivityForResult(intent, PICK_FROM_CAMERA);

        }
    }

    /**
     * Opens the gallery picker for images. The URI prepared here is replaced in onActivityResult
     * by the item the user picks, and the result returns as PICK_FROM_ALBUM.
     */
    private void takeAlbum() {

        //앨범 호출
        Intent intent = new Intent(Intent.ACTION_PICK);
        //Find the path where the photo should be saved

        File photoFile = null;

        try {

            photoFile = createImageFile();

        } catch (IOException e) {
            e.printStackTrace();
        }

        if (photoFile != null) {

            photoUri = FileProvider.getUriForFile(this, mClsStorage.getStorageProvider(), photoFile);

            // Restricts the picker to image items. The temp file URI is not passed to the picker.
            intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
            startActivityForResult(intent, PICK_FROM_ALBUM);
        }
    }

    /**
     * Creates /calrator and /calrator/application on external storage if they are missing, then
     * creates a new empty .jpg there named from recCode.
     */
    private File createImageFile() throws IOException {

        // Creates the parent folder with mkdir before storageDir below uses mkdirs. Any failure
        // here is printed and ignored.
        File dir = new File(Environment.getExternalStorageDirectory() + "/calrator");

        try {
            if (!dir.exists()) {
                dir.mkdir();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // recCode becomes the file prefix. File.createTempFile rejects prefixes shorter than three
        // characters with IllegalArgumentException.
        String imageFileName = mReceiptVar.getRecCode();


        File storageDir = new File(Environment.getExternalStorageDirectory() + "/calrator/application");

        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        // createTempFile inserts a generated number between the prefix and ".jpg" and creates the
        // empty file. Each call therefore returns a new file rather than reusing recCode + ".jpg".
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return image;
    }

    /**
     * Moves the image flow forward. A gallery pick or camera shot leads to cropImage. A finished
     * crop is decoded, shrunk to a thumbnail, shown, uploaded and saved locally as recCode +
     * ".jpg", with imgGubun choosing which of the two images is handled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any cancelled or failed result, from any of the three request codes, ends here with a
        // toast. tempFile, if one is held, is deleted and cleared only when the delete succeeds.
        if (resultCode != RESULT_OK) {
            Toast.makeText(FormconsActivity.this, "취소 되었습니다.\nပယ်ဖျက်ခဲ့ပါတယ်။",
                    Toast.LENGTH_SHORT).show();

            if (tempFile != null) {
                if (tempFile.exists()) {
                    if (tempFile.delete()) {
                        Log.e(TAG, tempFile.getAbsolutePath() + " 삭제 성공");
                        tempFile = null;
                    }
                }
            }
            return;
        }

        // request codes are distinct, so at most one of the following three blocks runs per call.
        if (requestCode == PICK_FROM_ALBUM) {

            if (data == null) {
                return;
            }

            // photoUri now points at the picked gallery item, which cropImage uses as its source.
            photoUri = data.getData();

            // 이미지 크롭 요청
            cropImage();
        }

        // On this path photoUri still holds the FileProvider URI that takePhoto gave the camera.
        // The scan callback does nothing.
        if (requestCode == PICK_FROM_CAMERA) {

            //should be called in order for the image to appear in the Gallery app
            MediaScannerConnection.scanFile(this, new String[]{photoUri.getPath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });

            // 이미지 크롭 요청
            cropImage();
        }

        // By now cropImage has pointed photoUri at the crop output file, so the bitmap read here
        // is the cropped image.
        if (requestCode == CROP_FROM_CAMERA) {

            if (imgGubun.equals("photo")) {


                try {
                    Bitmap mFinalPhoto = null;

                    mFinalPhoto = MediaStore.Images.Media.getBitmap(getContentResolver(), photoUri);

                    // extractThumbnail center-crops and scales to exactly 110 by 150, the same
                    // size cropImage requests for a photo.
                    Bitmap image_bitmap = ThumbnailUtils.extractThumbnail(mFinalPhoto, 110, 150);

                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    image_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

                    GradientDrawable drawablePhoto = (GradientDrawable) getDrawable(R.drawable.box_round);
                    ivPhoto.setBackground(drawablePhoto);
                    ivPhoto.setClipToOutline(true);
                    // The view switches to the box_round background and shows the thumbnail. The
                    // upload that follows sends the crop output file at photoUri, not this
                    // thumbnail.
                    ivPhoto.setImageBitmap(image_bitmap);

                    // 파일 업로드
                    uploadFile(imgGubun);

                    // Photo and passport thumbnails are both written to
                    // /calrator/application/<recCode>.jpg, so whichever is cropped later replaces
                    // the other's local copy.
                    File path = new File(Environment.getExternalStorageDirectory() + "/calrator/application");
                    File f = new File(path, mReceiptVar.getRecCode() + ".jpg"); // 파일명까지 포함함 경로의 File 객체 선언

                    // 폴더 부터 생성하고
                    if (!path.exists())
                        path.mkdir();

                    // createNewFile leaves an existing file in place, and the FileOutputStream
                    // then truncates it, so each save fully replaces recCode + ".jpg".
                    FileOutputStream out = null;
                    try {

                        // 파일이 없을 때는 파일 만들기를 해야된다.
                        f.createNewFile();
                        // 만들어 놨으면 outputStream을 만들고 직접 파일 만들기 시작.
                        out = new FileOutputStream(f);

                        // 파일로 복사할 때는 이넘을 이용해야 한다.
                        image_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    } catch (Exception e) {

                        e.printStackTrace();
                    } finally {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception error) {
                    Log.e("ERROR", String.valueOf(error.getMessage()));
                }
                // Withdraws the read and write grants that cropImage gave the crop app for the
                // current photoUri. This runs even when decoding or saving above failed.
                revokeUriPermission(photoUri, FLAG_GRANT_WRITE_URI_PERMISSION
                        | FLAG_GRANT_READ_URI_PERMISSION);

            }
            // Same steps as the photo branch, but at passport size and shown in ivPassport.
            if (imgGubun.equals("passport")) {


                try {
                    Bitmap mFinalPhoto = null;

                    mFinalPhoto = MediaStore.Images.Media.getBitmap(getContentResolver(), photoUri);

                    // 610 by 410 matches the output size cropImage requests for a passport.
                    Bitmap image_bitmap = ThumbnailUtils.extractThumbnail(mFinalPhoto, 610, 410);

                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    image_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

                    GradientDrawable drawablePhoto = (GradientDrawable) getDrawable(R.drawable.box_round);
                    ivPassport.setBackground(drawablePhoto);
                    ivPassport.setClipToOutline(true);
                    ivPassport.setImageBitmap(image_bitmap);

                    // 파일 업로드
                    uploadFile(imgGubun);

                    File path = new File(Environment.getExternalStorageDirectory() + "/calrator/application");
                    File f = new File(path, mReceiptVar.getRecCode() + ".jpg"); // 파일명까지 포함함 경로의 File 객체 선언

                    // 폴더 부터 생성하고
                    if (!path.exists())
                        path.mkdir();

                    OutputStream out = null;
                    try {

                        // 파일이 없을 때는 파일 만들기를 해야된다.
                        f.createNewFile();
                        // 만들어 놨으면 outputStream을 만들고 직접 파일 만들기 시작.
                        out = new FileOutputStream(f);

                        // 파일로 복사할 때는 이넘을 이용해야 한다.
                        image_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    } catch (Exception e) {

                        e.printStackTrace();
                    } finally {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception error) {
                    Log.e("ERROR", String.valueOf(error.getMessage()));
                }
                revokeUriPermission(photoUri, FLAG_GRANT_WRITE_URI_PERMISSION
                        | FLAG_GRANT_READ_URI_PERMISSION);

            }
        }
    }

    /**
     * Sends photoUri to the first activity that answers the crop action and requests the output
     * size for imgGubun: 110 by 150 for a photo, 610 by 410 for a passport. It creates a new
     * output file, points photoUri at it, grants the crop app read and write access to both source
     * and output, and waits for CROP_FROM_CAMERA.
     */
    public void cropImage() {

        if (imgGubun.equals("photo")) {

            final Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(photoUri, "image/*");

            // Lists every activity able to handle the crop intent. The first entry is used; the
            // user is not given a choice.
            final List<ResolveInfo> mResItems = getPackageManager().queryIntentActivities(intent, 0);

            int mSize = mResItems.size();
            // With no crop activity installed, the flow stops here with a toast, and photoUri
            // stays on the uncropped source.
            if (mSize == 0) {
                Toast.makeText(FormconsActivity.this, "취소 되었습니다.\nပယ်ဖျက်ခဲ့ပါတယ်။",
                        Toast.LENGTH_SHORT).show();
            } else {
                // The crop app needs read access to the source URI, which may be one of this app's
                // FileProvider URIs.
                grantUriPermission(mResItems.get(0).activityInfo.packageName, photoUri, FLAG_GRANT_WRITE_URI_PERMISSION
                        | FLAG_GRANT_READ_URI_PERMISSION);
                Toast.makeText(FormconsActivity.this, "용량이 큰 사진의 경우 시간이 오래 걸릴 수 있습니다.\n" +
                                "အရွယ်အစားကြီးသော ဓာတ်ပုံဖြစ်ပါက အချိန်ကြာမြင့်နိုင်ပါတယ်။",
                        Toast.LENGTH_SHORT).show();

                // CROP할 이미지의 크기와 비율 지정
                intent.putExtra("outputX", 110);
                intent.putExtra("outputY", 150);
                // An aspect of 11 to 15 matches the 110 by 150 output, so the crop frame and the
                // result keep the same proportions.
                intent.putExtra("aspectX", 11);
                intent.putExtra("aspectY", 15);
                intent.putExtra("scale", true);
                intent.putExtra("return-data", true);
                File photoFile = null;
                try {
                    // 이미지를 담아 놓을 임시파일을 하나 만든다.
                    photoFile = createImageFile(); // 임시파일 생성

                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Rebuilds the folder createImageFile used, so file names the same path as
                // photoFile.
                File paht = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/calrator/application");
                File file = new File(paht.toString(), photoFile.getName());

                // From here photoUri names the crop output, which onActivityResult later decodes
                // and uploadFile sends.
                photoUri = FileProvider.getUriForFile(this, mClsStorage.getStorageProvider(), file);

                // This put replaces the earlier "return-data" true, so the cropped image is
                // written to EXTRA_OUTPUT instead of coming back inside the result intent.
                intent.putExtra("return-data", false);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                Intent i = new Intent(intent);
                ResolveInfo res = mResItems.get(0);
                grantUriPermission(res.activityInfo.packageName, photoUri, FLAG_GRANT_WRITE_URI_PERMISSION
                        | FLAG_GRANT_READ_URI_PERMISSION);
                // Addresses the copied intent to the chosen crop activity explicitly, so the
                // system does not show a chooser.
                i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                // The write grant on the output URI above must already exist when the crop app
                // starts, or it cannot write its result.
                startActivityForResult(i, CROP_FROM_CAMERA);


            }
        }

        if (imgGubun.equals("passport")) {

            final Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(photoUri, "image/*");

            final List<ResolveInfo> mResItems = getPackageManager().queryIntentActivities(intent, 0);

            int mSize = mResItems.size();
            if (mSize == 0) {
                Toast.makeText(FormconsActivity.this, "취소 되었습니다.\nပယ်ဖျက်ခဲ့ပါတယ်။",
                        Toast.LENGTH_SHORT).show();
            } else {
                grantUriPermission(mResItems.get(0).activityInfo.packageName, photoUri, FLAG_GRANT_WRITE_URI_PERMISSION
                        | FLAG_GRANT_READ_URI_PERMISSION);
                Toast.makeText(FormconsActivity.this, "용량이 큰 사진의 경우 시간이 오래 걸릴 수 있습니다.\n" +
                                "အရွယ်အစားကြီးသော ဓာတ်ပုံဖြစ်ပါက အချိန်ကြာမြင့်နိုင်ပါတယ်။",
                        Toast.LENGTH_SHORT).show();

                // CROP할 이미지의 크기와 비율 지정
                intent.putExtra("outputX", 610);
                intent.putExtra("outputY", 410);
                // An aspect of 61 to 41 matches the 610 by 410 passport output.
                intent.putExtra("aspectX", 61);
                intent.putExtra("aspectY", 41);
                intent.putExtra("scale", true);
                intent.putExtra("return-data", true);
                File photoFile = null;
                try {
                    // 이미지를 담아 놓을 임시파일을 하나 만든다.
                    photoFile = createImageFile(); // 임시파일 생성

                } catch (IOException e) {
                    e.printStackTrace();
                }

                File paht = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/calrator/application");
                File file = new File(paht.toString(), photoFile.getName());

                photoUri = FileProvider.getUriForFile(this, mClsStorage.getStorageProvider(), file);

                intent.putExtra("return-data", false);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                Intent i = new Intent(intent);
                ResolveInfo res = mResItems.get(0);
                grantUriPermission(res.activityInfo.packageName, photoUri, FLAG_GRANT_WRITE_URI_PERMISSION
                        | FLAG_GRANT_READ_URI_PERMISSION);
                i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                startActivityForResult(i, CROP_FROM_CAMERA);


            }
        }

    }

    /**
     * Uploads the file at photoUri to calrator/<appCode>/<gubun>/<recCode>.jpg in Firebase
     * Storage. A dialog shows progress and is dismissed on success or failure, followed by a
     * toast. When photoUri is null, nothing happens.
     */
    private void uploadFile(String gubun) {

        //업로드할 파일이 있으면 수행
        if (photoUri != null) {

            Log.d(TAG, "filePath : " + photoUri);

            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("업로드 중...");
            progressDialog.show();

            // The object path is calrator/<appCode>/<gubun>/<recCode>.jpg, so uploading the same
            // kind of image again in this screen replaces the earlier object instead of adding a
            // new one.
            String imgName = mReceiptVar.getRecCode() + ".jpg";

            Log.d(TAG, "imgName: " + imgName);

            //storage
            FirebaseStorage storage = FirebaseStorage.getInstance();

            //storage 주소와 폴더 파일명을 지정해 준다.
            StorageReference storageRef = storage.getReferenceFromUrl(mClsStorage.getStoragePath())
                    .child("calrator/" + mReceiptVar.getAppCode() + "/" + gubun + "/" + imgName);

            // Upload runs asynchronously. This method returns right away, and the caller goes on
            // to write the local copy while the upload is still in progress.
            storageRef.putFile(photoUri)
                    //성공시
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            progressDialog.dismiss(); //업로드 진행 Dialog 상자 닫기
                            Toast.makeText(getApplicationContext(), "업로드가 완료되었습니다.\n" +
                                    "တင်ပြီးပါပြီ။", Toast.LENGTH_SHORT).show();
                        }
                    })
                    //실패시
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            progressDialog.dismiss();
                            Log.d(TAG, "fail: " + e);
                            Toast.makeText(getApplicationContext(), "업로드가 실패되었습니다.\n" +
                                    "တင်သွင်းခြင်းမအောင်မြင်ပါ။", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                            //실시간 퍼센트 표시함
                            double progress = (100 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                            // The percentage is computed in long arithmetic and truncated before
                            // becoming a double. For example, 250000 of 1000000 bytes gives 25,
                            // and 999 of 1000 bytes gives 99, not 99.9.
                            progressDialog.setMessage("Uploaded " + ((int) progress) + "%...");
                        }
                    });
        }
    }

    /**
     * Collects whichever of the three permissions are not yet granted and requests all of them in
     * one dialog. Nothing is requested when all are already granted. Results arrive in
     * onRequestPermissionsResult with MULTIPLE_PERMISSIONS.
     */
    private void checkPermissions() {

        List<String> permissionList = new ArrayList<>();

        for (String pm : permissions) {

            int result = ContextCompat.checkSelfPermission(this, pm);

            if (result != PackageManager.PERMISSION_GRANTED) {

                permissionList.add(pm);

            }
        }

        if (!permissionList.isEmpty()) {

            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), MULTIPLE_PERMISSIONS);

        }
    }

    /**
     * Checks each returned permission against the three in the permissions field and shows the
     * same toast for every one that was denied. Two denials give two toasts. Results for other
     * request codes are not handled here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == MULTIPLE_PERMISSIONS) {

            // An empty result array, as when the request is interrupted, is treated as a denial.
            if (grantResults.length > 0) {

                // This loop uses the parameter array, while the comparisons below use
                // this.permissions. The parameter shadows the field, so both names are needed.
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
            return;
        }
    }

    /**
     * A short toast telling the user the permissions are required and can be allowed in settings.
     * It does not stop the screen or disable any feature.
     */
    private void showNoPermissionToast() {

        Toast.makeText(this, "권한 요청에 동의 해주셔야 이용 가능합니다. 설정에서 권한 허용 하시기 바랍니다.\n" +
                "တောင်းဆိုချက်များအတိုင်း အဘောတူလုပ်ဆောင်မှသာ အသုံးပြုနိုင်မှာဖြစ်ပါတယ်။ ဆက်လက်လုပ်ဆောင်နိုင်ရန် " +
                "ခွင့်ပြုပေးပါ။", Toast.LENGTH_SHORT).show();

    }

}
