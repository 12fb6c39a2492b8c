/*
 * Lets a member fill in and submit an exam application form, with images fetched from and uploaded
 * to Firebase Storage. onCreate pre-fills the name, passport, phone and birth-date spinners from
 * shared preferences, loads the member's stored photo and passport images, and creates the receipt
 * code that later names every uploaded or saved image. Submitting validates the fields and asks
 * for confirmation. SaveReceipt then fills mReceiptVar, hands it to ReceiptClass and calls
 * sendOrderMessage, whose writeToMessage posts a chat message, sends a push notice and finishes
 * the activity. The image path runs from takePhoto or takeAlbum through onActivityResult into
 * cropImage and back, with photoUri and imgGubun carrying state between the steps, and ends in
 * uploadFile and a local JPEG copy.
 */
package com.calrator.selancs.mobileepsapplication;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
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
import androidx.appcompat.app.ActionBar;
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

public class FormmanuActivity extends AppCompatActivity {

    private TextView tvFormName;
    private EditText etName;
    private Spinner spDay, spMonth, spYear;
    private RadioGroup rdpGender, rdpManu;
    private RadioButton rdbMale, rdbMensuration, rdbJoin, rdbAssembly;
    private EditText etPassport, etPhone;
    private ImageView ivPhoto, ivPassport;
    private Button btSubmit;
    private CheckBox ckPermission1, ckPermission2, ckPermission3;

    /**
     * Request codes given to startActivityForResult and matched in onActivityResult: both pick
     * codes lead into cropImage, and CROP_FROM_CAMERA leads to the thumbnail, upload and
     * local-save step.
     */
    private static final int PICK_FROM_ALBUM = 1;
    private static final int PICK_FROM_CAMERA = 2;
    private static final int CROP_FROM_CAMERA = 3;
    /**
     * Only read on a non-OK activity result, where it is deleted and reset to null, and only if it
     * is non-null and the file exists.
     */
    private File tempFile;
    /**
     * Shared by the whole image chain and reassigned along it. It is first the temp file's content
     * URI, then the gallery's picked URI for album results, then the crop output URI set in
     * cropImage. uploadFile uploads whatever it holds at that moment.
     */
    private Uri photoUri;
    /**
     * Request code passed to requestPermissions and matched by the switch in
     * onRequestPermissionsResult.
     */
    private static final int MULTIPLE_PERMISSIONS = 101;

    private static final String TAG = "FormmanuActivity: ";
    /**
     * Storage locations of the member's existing photo and passport images, read once in onCreate
     * to show them in the form.
     */
    private StorageReference imageRef;
    private StorageReference imageRefPassport;

    /**
     * Selects the branch in cropImage and in the crop-result handling, and becomes the folder
     * segment of the upload path. Only "photo" and "passport" are handled; any other value runs
     * neither branch.
     */
    private String imgGubun;

    /**
     * Form values captured by the spinner and radio listeners and copied into mReceiptVar by
     * SaveReceipt; recGubun stays null until a sector radio is checked, which the submit check
     * relies on.
     */
    private String recDay;
    private String recMonth;
    private String recYear;
    private String recGender;
    private String recGubun;
    private String recSector;

    /**
     * Order matters: onRequestPermissionsResult compares results against entries 0, 1 and 2 of
     * this array.
     */
    private String[] permissions= {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };//권한설정 변수

    /**
     * Entry 0 of each array is a placeholder, and spinner positions map one-to-one onto array
     * indexes. Choosing position 0 therefore stores "Day", "Month" or "Year", which the submit
     * checks reject. Years run from 1983 to 2004.
     */
    final String[] day = { "Day", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31",};
    final String[] month = { "Month", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", };
    final String[] year = { "Year", "1983", "1984", "1985", "1986", "1987", "1988", "1989", "1990", "1991", "1992", "1993", "1994", "1995", "1996", "1997", "1998", "1999", "2000", "2001", "2002", "2003", "2004",};

    //member code & fcm code 전역변수로
    private String MEM_CODE;
    /**
     * Device token that writeToMessage uses as the push notification target.
     */
    private String MEM_FCM;

    private Getting mGetting = new Getting();

    private ReceiptVar mReceiptVar = new ReceiptVar();
    private ReceiptClass mReceiptClass = new ReceiptClass();

    private ClsStorage mClsStorage = new ClsStorage();

    /**
     * Built during construction with the activity itself as its argument, before onCreate runs.
     */
    private DatabaseQuery mDatabaseQuery = new DatabaseQuery(this);

    private FcmSender senderFcm;

    /**
     * Created when the activity is constructed; writeToMessage writes chat messages under this
     * root reference.
     */
    FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
    DatabaseReference databaseReference = firebaseDatabase.getReference();

    /**
     * Both storage handles are built from the same mClsStorage path and are only used to read the
     * member's images in onCreate; uploadFile resolves its own reference.
     */
    FirebaseStorage storage = FirebaseStorage.getInstance(mClsStorage.getStoragePath());
    StorageReference storageRef = storage.getReference();

    FirebaseStorage storagePassport = FirebaseStorage.getInstance(mClsStorage.getStoragePath());
    StorageReference storageRefPassport = storagePassport.getReference();

    //SharedPreferences 초기화
    private static String SHARE_NAME = "SHARE_PREF";
    /**
     * Static and reassigned in onCreate, SaveReceipt and writeToMessage, so each use reopens the
     * same "SHARE_PREF" file before editing it.
     */
    static SharedPreferences sharedPref;
    static SharedPreferences.Editor editor;

    /**
     * appName and appCode come from the launching intent; the mem* values are pre-fill data read
     * from preferences, each defaulting to "N" when missing.
     */
    private String appName;
    private String appCode;
    private String memName;
    private String memBirthDay;
    private String memBirthMonth;
    private String memBirthYear;
    private String memPhone;
    private String memPassport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the form to portrait so a rotation does not rebuild it and lose typed values or
        // the receipt code.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_formmanu);
        // Pans the window rather than resizing it, so the keyboard slides the form up over focused
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        sharedPref = getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
        // MEM_CODE names the member's images and forms the chat room code; with no saved value
        // both use "N", giving for example the image name "N.jpg".
        MEM_CODE = sharedPref.getString("memCode", "N");
        MEM_FCM = sharedPref.getString("memFcm", "N");

        memName = sharedPref.getString("memName", "N");
        memBirthDay = sharedPref.getString("memBirthDay", "N");
        memBirthMonth = sharedPref.getString("memBirthMonth", "N");
        memBirthYear = sharedPref.getString("memBirthYear", "N");
        memPhone = sharedPref.getString("memPhone", "N");
        memPassport = sharedPref.getString("memPassport", "N");

        Intent intent = getIntent();
        // appName becomes the form title and the chat code; appCode goes into the receipt and into
        // the upload folder path.
        appName = intent.getStringExtra("extra_formmanuactivity_appname");
        appCode = intent.getStringExtra("extra_formmanuactivity_appcode");

        tvFormName = (TextView) findViewById(R.id.tv_formname_formmanu);
        etName = (EditText) findViewById(R.id.et_name_formmanu);
        spDay = (Spinner) findViewById(R.id.sp_day_formmanu);
        spMonth = (Spinner) findViewById(R.id.sp_month_formmanu);
        spYear = (Spinner) findViewById(R.id.sp_year_formmanu);
        rdpGender = (RadioGroup) findViewById(R.id.rdp_gender_formmanu);
        rdbMale = (RadioButton) findViewById(R.id.rdb_male_formmanu);
        etPassport = (EditText) findViewById(R.id.et_passport_formmanu);
        rdpManu = (RadioGroup) findViewById(R.id.rdp_manu_formmanu);
        rdbMensuration = (RadioButton) findViewById(R.id.rdb_mensuration_formmanu);
        rdbJoin = (RadioButton) findViewById(R.id.rdb_join_formmanu);
        rdbAssembly = (RadioButton) findViewById(R.id.rdb_assembly_formmanu);
        etPhone = (EditText) findViewById(R.id.et_phone_formmanu);
        ivPhoto = (ImageView) findViewById(R.id.iv_photo_formmanu);
        ivPassport = (ImageView) findViewById(R.id.iv_passport_formmanu);
        btSubmit = (Button) findViewById(R.id.bt_submit_formmanu);

        ckPermission1 = (CheckBox) findViewById(R.id.ck_Permission1_formmanu);
        ckPermission2 = (CheckBox) findViewById(R.id.ck_Permission2_formmanu);
        ckPermission3 = (CheckBox) findViewById(R.id.ck_Permission3_formmanu);


        //상단바 구역
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar_formmanu);
        setSupportActionBar(myToolbar);

        ActionBar actionBar = getSupportActionBar();
        // requireNonNull turns a missing action bar into an immediate NullPointerException instead
        // of a later one; the toolbar set just above supplies it.
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);
        //상단바 구역

        ArrayAdapter<String> arrayAdapter1 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, day);
        // The dropdown rows reuse the closed spinner's item layout.
        arrayAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_item);
        spDay.setAdapter(arrayAdapter1);

        ArrayAdapter<String> arrayAdapter2 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, month);
        arrayAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_item);
        spMonth.setAdapter(arrayAdapter2);

        ArrayAdapter<String> arrayAdapter3 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, year);
        arrayAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_item);
        spYear.setAdapter(arrayAdapter3);

        //spinner 구역
        spDay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The value is read from the same array that backs the adapter, so position 0
                // yields the "Day" placeholder that the submit check refuses.
                recDay = day[position];
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                recMonth = month[position];
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                recYear = year[position];
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //spinner 구역

        rdpGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup rg, int checkedId) {
                // Only the two gender ids change recGender; if no button is checked it stays null
                // until SaveReceipt substitutes a default.
                if(checkedId == R.id.rdb_male_formmanu){
                    recGender = "남성";
                } else if(checkedId == R.id.rdb_female_formmanu){
                    recGender = "여성";
                }
            }
        });

        rdpManu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup rg, int checkedId) {
                // All three options set the same sector and differ only in recGubun, which is the
                // value the submit check tests for null.
                if(checkedId == R.id.rdb_mensuration_formmanu){
                    recSector = "제조업";
                    recGubun = "계량";
                } else if(checkedId == R.id.rdb_join_formmanu){
                    recSector = "제조업";
                    recGubun = "접합";
                } else if(checkedId == R.id.rdb_assembly_formmanu){
                    recSector = "제조업";
                    recGubun = "조립";
                }
            }
        });

        // Checks run top to bottom, and the first failure shows a toast, focuses the offending
        // field where there is one, and returns without saving.
        btSubmit.setOnClickListener(new SingleClickListener() {
            @Override
            public void performClick(View view) {
                // Only a completely empty field is rejected; text made of spaces passes, and so
                // does the "N" pre-fill written when preferences held no value.
                if (etName.getText().toString().equals("")) {
                    Toast.makeText(FormmanuActivity.this, "Please Type Name.", Toast.LENGTH_SHORT).show();
                    etName.requestFocus();
                    return;
                }
                // Compares against the placeholder stored for spinner position 0, so a real date
                // part must be chosen in each spinner.
                if (recDay.equals("Day")) {
                    Toast.makeText(FormmanuActivity.this, "Please Select Day.", Toast.LENGTH_SHORT).show();
                    spDay.requestFocus();
                    return;
                }
                if (recMonth.equals("Month")) {
                    Toast.makeText(FormmanuActivity.this, "Please Select Month.", Toast.LENGTH_SHORT).show();
                    spMonth.requestFocus();
                    return;
                }
                if (recYear.equals("Year")) {
                    Toast.makeText(FormmanuActivity.this, "Please Select Year.", Toast.LENGTH_SHORT).show();
                    spYear.requestFocus();
                    return;
                }
                if (etPassport.getText().toString().equals("")) {
                    Toast.makeText(FormmanuActivity.this, "Please Type Passport number.", Toast.LENGTH_SHORT).show();
                    etPassport.requestFocus();
                    return;
                }
                if (etPhone.getText().toString().equals("")) {
                    Toast.makeText(FormmanuActivity.this, "Please Type Phone number.", Toast.LENGTH_SHORT).show();
                    etPhone.requestFocus();
                    return;
                }
                // The sector group has no default, so recGubun is null until the user checks one
                // of its three buttons.
                if (recGubun == null) {
                    Toast.makeText(FormmanuActivity.this, "Please Select Sector.", Toast.LENGTH_SHORT).show();
                    rdpManu.requestFocus();
                    return;
                }

                // All three agreement boxes must be ticked, and each missing one shows the same
                // message.
                if (!ckPermission1.isChecked()) {
                    Toast.makeText(FormmanuActivity.this, "Please check agreement item.", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!ckPermission2.isChecked()) {
                    Toast.makeText(FormmanuActivity.this, "Please check agreement item.", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!ckPermission3.isChecked()) {
                    Toast.makeText(FormmanuActivity.this, "Please check agreement item.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Nothing is saved until the user confirms; only the positive button calls
                // SaveReceipt, and the negative button just closes the dialog.
                AlertDialog.Builder SaveDlg = new AlertDialog.Builder(FormmanuActivity.this);
                SaveDlg.setTitle("주의사항")
                        .setMessage("다른 업종에 대한 추가 원서접수는 불가능합니다. " +
                                "입력한 내용을 다시한번 정확히 확인하여 주시기 바랍니다. " + "\n" +
                                "သတိပြုလိုက်နာရမည့်အချက် - အခြား လုပ်ငန်းအမျိုးအစားဖြင့် ထပ်မံ စာမေးပွဲဖြေဆိုခွင့်လျှောက်တင်၍ မရပါ။ ဖြည့်စွက်ခဲ့သော အကြောင်းအရာများကို နောက်တစ်ကြိမ် သေချာစွာ စစ်ဆေးပေးပါ။")
                        .setPositiveButton("예", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                SaveReceipt();
                            }
                        })
                        .setNegativeButton("아니요", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .create()
                        .show();

            }
        });

        // Pre-fill runs after the listeners are attached; a missing preference shows the literal
        // "N" in the text field.
        tvFormName.setText(appName);
        etName.setText(memName);
        etPassport.setText(memPassport);
        etPhone.setText(memPhone);

        // Each loop walks its array with a counter that advances on every entry and selects the
        // matching index. For example, memBirthMonth "03" selects index 3. A value with no match,
        // such as "N", leaves the spinner on the placeholder at index 0.
        int counter1 = 0;
        for (String s : day) {
            if (memBirthDay.equals(s)) {
                spDay.setSelection(counter1);
            }counter1++;
        }
        int counter2 = 0;
        for (String s : month) {
            if (memBirthMonth.equals(s)) {
                spMonth.setSelection(counter2);
            }counter2++;
        }
        int counter3 = 0;
        for (String s : year) {
            if (memBirthYear.equals(s)) {
                spYear.setSelection(counter3);
            }counter3++;
        }

        String imgName = MEM_CODE + ".jpg";

        // The same drawable instance backs both image views, and clipping to the outline makes the
        // loaded images follow its rounded shape.
        GradientDrawable shape = (GradientDrawable) getApplication().getDrawable(R.drawable.biz_box_round);
        ivPhoto.setBackground(shape);
        ivPhoto.setClipToOutline(true);
        ivPassport.setBackground(shape);
        ivPassport.setClipToOutline(true);

        // Blocks outside taps while the stored images load; only the passport lookup callback
        // below dismisses it.
        final ProgressDialog progDialog = new ProgressDialog(this);
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        progDialog.setMessage("로딩중입니다...\n" + "လုပ်ဆောင်နေပါတယ်။");
        progDialog.setCanceledOnTouchOutside(false);
        progDialog.show();

        //사진 가져오기
        imageRef = storageRef.child("calrator/member/photo/" + imgName);
        // The photo is shown only when its download URL resolves; a failed lookup leaves the view
        // empty without a message.
        imageRef.getDownloadUrl().addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(@NonNull Task<Uri> task) {
                if (task.isSuccessful()) {
                    Glide.with(FormmanuActivity.this)
                            .load(task.getResult())
                            .fitCenter()
                            .into(ivPhoto);
                }
            }
        });

        //사진 가져오기
        imageRefPassport = storageRefPassport.child("calrator/member/passport/" + imgName);
        imageRefPassport.getDownloadUrl().addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(@NonNull Task<Uri> task) {
                if (task.isSuccessful()) {
                    Glide.with(FormmanuActivity.this)
                            .load(task.getResult())
                            .fitCenter()
                            .into(ivPassport);
                }
                // Runs on success or failure of the passport lookup, so the dialog closes when
                // that lookup completes, whether or not the photo has finished loading.
                progDialog.dismiss();
            }

        });

        //코드 생성 코너
        mReceiptVar.setAppCode(appCode);
        // The receipt code is created once per activity instance. It later serves as the receipt
        // key, the temp file prefix, the local JPEG name and the uploaded image name, so it must
        // be set before any image step runs.
        mReceiptVar.setRecCode(mGetting.gettingCode());

    }

    //상단바 기능  -- 뒤돌아가기 기능
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and simply finishes the activity;
        // other items go to the default handling.
        int id = item.getItemId();

        //뒤돌아가기
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        //뒤돌아가기

        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies the form into mReceiptVar, stores its codes in preferences, and saves the receipt
     * through ReceiptClass. It then calls sendOrderMessage, which finishes the activity, so the
     * closing toast is shown while the activity is already finishing.
     */
    private void SaveReceipt() {

        final ProgressDialog progDialog = new ProgressDialog(this);
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        progDialog.setMessage("로딩중입니다...\n" + "လုပ်ဆောင်နေပါတယ်။");
        progDialog.setCanceledOnTouchOutside(false);
        progDialog.show();

        // The text fields are read here, at save time, while the spinner and radio values come
        // from the fields their listeners filled in.
        mReceiptVar.setRecName(etName.getText().toString());
        mReceiptVar.setRecDay(recDay);
        mReceiptVar.setRecMonth(recMonth);
        mReceiptVar.setRecYear(recYear);
        // An untouched gender group records the male value, "남성".
        if (recGender == null) recGender = "남성";
        mReceiptVar.setRecGender(recGender);
        mReceiptVar.setRecPassNo(etPassport.getText().toString());
        mReceiptVar.setRecPhone(etPhone.getText().toString());
        mReceiptVar.setRecSector(recSector);
        mReceiptVar.setRecGubun(recGubun);
        mReceiptVar.setRecDate(mGetting.gettingMMDDYYYY());
        mReceiptVar.setRecTime(mGetting.gettingTime());
        // Photo and passport files share the name recCode + ".jpg"; uploadFile keeps them apart by
        // the photo or passport folder in the storage path.
        mReceiptVar.setRecPhotoFile(mReceiptVar.getRecCode() + ".jpg");
        mReceiptVar.setRecPassFile(mReceiptVar.getRecCode() + ".jpg");
        // The receipt is stored with "W" as its number and "0" as its application number (set
        // below); nothing in this class assigns other values.
        mReceiptVar.setRecNo("W");//접수번호 여부
        mReceiptVar.setMemCode(MEM_CODE);
        mReceiptVar.setRecAppNo("0");

        sharedPref = getSharedPreferences(SHARE_NAME , Context.MODE_PRIVATE);
        editor = sharedPref.edit();
        // These codes and a welcomeCode of "8" go to preferences before the receipt is saved.
        // commit writes synchronously, and its boolean result is not checked.
        editor.putString("appCode", mReceiptVar.getAppCode());
        editor.putString("recCode", mReceiptVar.getRecCode());
        editor.putString("recSector", mReceiptVar.getRecSector());
        editor.putString("welcomeCode", "8");
        editor.putString("recAppNo", mReceiptVar.getRecAppNo());
        editor.commit();

        //파이어베이스 원서 접수
        mReceiptClass.saveReceipt(mReceiptVar);
        sendOrderMessage();

        progDialog.dismiss();
        Toast toast = Toast.makeText(this, "접수가 완료되었습니다.\n" + "လျှောက်တင်မှုပြီးဆုံးပါပြီ။", Toast.LENGTH_SHORT);
        // Centres the completion toast, shifted by 1 on x and 16 on y.
        toast.setGravity(Gravity.CENTER,1/*x축*/,16/*y축*/);
        toast.show();

    }

    public void sendOrderMessage() {
        MessagechatVar messagechatVar = new MessagechatVar();
        // The room code joins the member code and the fixed peer code, so a member code "M01"
        // gives "M01poeaoffice2020"; the same string is the Firebase child key and the local room
        // key.
        String chatRoomCode = MEM_CODE + "poeaoffice2020";

        messagechatVar.setChatRoomCode(chatRoomCode);
        // The message number comes from the local database's maximum for this room, computed
        // before the message is written.
        messagechatVar.setMessageNo(mDatabaseQuery.maxChatMessage(chatRoomCode));
        messagechatVar.setChatMyMemCode(MEM_CODE);
        messagechatVar.setChatMemCode("poeaoffice2020");
        // The chat code carries the form's application name received from the launching intent.
        messagechatVar.setChatCode(appName);
        messagechatVar.setMessageDate(mGetting.gettingDate());
        messagechatVar.setMessageTime(mGetting.gettingTime());

        writeToMessage(messagechatVar);
    }

    /**
     * Fills in the fixed bilingual text and the application, attach and connection codes, then
     * posts the message to Firebase and mirrors it into the local table. It also records
     * welcomeCode, sends a shortened copy as a push notice, and finally closes the form.
     */
    private void writeToMessage(MessagechatVar messagechatVar) {

        messagechatVar.setMessageText("제조업 EPS-TOPIK 응시접수가 완료되었습니다. 응시번호는 접수기간이 종료 되는 후에 발급됩니다.\n" + "ကုန်ထုတ်လုပ်ငန်း EPS-TOPIKစာမေးပွဲ လျှောက်တင်ခြင်း ပြီးဆုံးပါပြီ။ စာမေးပွဲဖြေဆိုခွင့်နံပါတ်ကို စာမေးပွဲဖြေဆိုခွင့်လျှောက်တင်ရမည့် သတ်မှတ်ရက် ပြည့်ပြီးနောက် ပေးပို့ပါမည်။");
        messagechatVar.setMessageApplicationCode("8");
        messagechatVar.setMessageAttachCode(appCode);
        messagechatVar.setMessageConnectionCode("Manufacturing");

        //파이어베이스 메시지 쓰기
        databaseReference.child("Message").child("chatmessage").child(messagechatVar.getChatRoomCode()).push().setValue(messagechatVar);//최종적으로 메시지를 firebase에 올려줌

        // The local copy keeps the room, sender, peer, chat code, date, time and text, but not the
        // application, attach or connection codes.
        mDatabaseQuery.liteChatMessageInsert("liteChatMessage", messagechatVar.getMessageNo(), messagechatVar.getChatRoomCode(), messagechatVar.getChatMyMemCode(),messagechatVar.getChatMemCode(),messagechatVar.getChatCode(), messagechatVar.getMessageDate(), messagechatVar.getMessageTime(), messagechatVar.getMessageText());

        sharedPref = getSharedPreferences(SHARE_NAME , Context.MODE_PRIVATE);
        editor = sharedPref.edit();
        // Stores "8" again, the application code just set on the message, matching what
        // SaveReceipt wrote.
        editor.putString("welcomeCode", messagechatVar.getMessageApplicationCode());
        editor.commit();
        //FCM 코너
        String getChatSend = messagechatVar.getMessageText();
        String longToShort = "";
        // substring's end index is exclusive, so text longer than 80 characters is cut to its
        // first 79; for example 150 characters becomes 79, while text of 80 or fewer is sent
        // whole.
        if (getChatSend.length() > 80) {
            longToShort = getChatSend.substring(0, 79);
        } else {
            longToShort = getChatSend;
        }

        senderFcm = new FcmSender();
        // Sends to the member's own device token with the shortened text, the fixed title and a
        // "메시지" label.
        senderFcm.FcmSend(MEM_FCM, longToShort, "제조업 응시접수 완료", "메시지");
        // Closes the form right after the message is handed off, which also ends the flow
        // SaveReceipt started.
        finish();
    }

    /**
     * The temp file is created first so its content URI can be given to the camera as
     * EXTRA_OUTPUT. photoUri is set before launch because the camera result handler crops that
     * same URI. If file creation fails, the camera is not started.
     */
    private void takePhoto() {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File photoFile = null;
        try {
            photoFile = createImageFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (photoFile != null) {
            photoUri = FileProvider.getUriForFile(this, mClsStorage.getStorageProvider(), photoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, PICK_FROM_CAMERA);
        }
    }

    /**
     * A temp file and photoUri are prepared here as for the camera, but the gallery is not given
     * that URI; the album result replaces photoUri with the picked image's URI.
     */
    private void takeAlbum() {
        final Intent intent = new Intent(Intent.ACTION_PICK);

        File photoFile = null;
        try {
            photoFile = createImageFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (photoFile != null) {
            photoUri = FileProvider.getUriForFile(this, mClsStorage.getStorageProvider(), photoFile);
            // Asks the picker for a directory of images, so the user picks one item from the
            // gallery.
            intent.setType("vnd.android.cursor.dir/image");
            startActivityForResult(intent, PICK_FROM_ALBUM);
        }
    }

    /**
     * createTempFile inserts generated characters between the recCode prefix and ".jpg", so
     * repeated calls produce distinct files in calrator/application. Java requires that prefix to
     * be at least three characters long.
     */
    private File createImageFile() throws IOException {
        // 외부 저장소의 calrator/application 디렉터리에 임시 이미지 파일 생성

        File calratorDir = new File(Environment.getExternalStorageDirectory() + "/calrator");

        try{
            // mkdir reports failure by returning false rather than throwing, so the catch only
            // handles other errors, which are just printed.
            if(!calratorDir.exists()){//원하는 경로에 폴더가 있는지 확인
                calratorDir.mkdir(); //없다면 새로 생성
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        // The calrator folder is made first with mkdir because mkdir does not create parents. The
        // mkdirs below creates calrator/application in one call either way.
        String imageFileName = mReceiptVar.getRecCode();
        File storageDir = new File(Environment.getExternalStorageDirectory() + "/calrator/application" );
        if (!storageDir.exists())
            storageDir.mkdirs();
        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);

        return imageFile;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, such as a cancelled camera, gallery or crop, shows the cancel toast,
        // removes tempFile if present and returns before the request-code branches.
        if (resultCode != Activity.RESULT_OK) {
            Toast.makeText(this, "취소 되었습니다.\n" + "ပယ်ဖျက်ခဲ့ပါတယ်။", Toast.LENGTH_SHORT).show();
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

        // A gallery result with no data returns silently; otherwise the picked URI replaces the
        // temp file URI and cropping starts on it.
        if (requestCode == PICK_FROM_ALBUM) {
            if (data == null) {
                return;
            }
            photoUri = data.getData();

            cropImage();
        }

        if (requestCode == PICK_FROM_CAMERA) {
            // Requests a media scan of photoUri's path with an empty completion callback, then
            // crops the same URI the camera wrote into.
            MediaScannerConnection.scanFile(this, new String[]{photoUri.getPath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });

            cropImage();

        }

        // Here photoUri is the crop output URI set in cropImage, and imgGubun decides the
        // thumbnail size and target view.
        if (requestCode == CROP_FROM_CAMERA) {

            if (imgGubun.equals("photo")) {
                try {
                    // extractThumbnail scales and centre-crops the cropped image to 110 by 150,
                    // the same size requested from the crop activity.
                    Bitmap bitmap = ThumbnailUtils.extractThumbnail(MediaStore.Images.Media.getBitmap(getContentResolver(),
                            photoUri), 110, 150);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

                    GradientDrawable shape = (GradientDrawable) getDrawable(R.drawable.box_round);
                    ivPhoto.setBackground(shape);
                    ivPhoto.setClipToOutline(true);

                    ivPhoto.setImageBitmap(bitmap);
                    // The upload reads the crop output file through photoUri, not this bitmap, and
                    // runs before the local copy below is written.
                    uploadFile(imgGubun);

                    File calratorDir = new File(Environment.getExternalStorageDirectory() + "/calrator/application");

                    // The local copy is named by the receipt code, so each new crop overwrites it;
                    // FileOutputStream truncates an existing file even when createNewFile returns
                    // false.
                    File photoFile = new File(calratorDir, mReceiptVar.getRecCode() + ".jpg");

                    if (!calratorDir.exists()) {
                        calratorDir.mkdir();
                    }

                    OutputStream out = null;
                    try {
                        photoFile.createNewFile();

                        out = new FileOutputStream(photoFile);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (out != null) {
                                out.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    // Any failure while decoding, showing or uploading skips the rest of the
                    // branch, but the permission revoke below still runs.
                    Log.e("ERROR", String.valueOf(e.getMessage()));
                }
                // URI 권한 해제
                revokeUriPermission(photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            if (imgGubun.equals("passport")) {

                try {
                    // Same steps as the photo branch, but the thumbnail is 610 by 410 and goes
                    // into the passport view.
                    Bitmap bitmap = ThumbnailUtils.extractThumbnail(MediaStore.Images.Media.getBitmap(getContentResolver(),
                            photoUri), 610, 410);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

                    // The passport branch keeps the same steps and order as the photo branch, with
                    // a 610x410 thumbnail matching the 61:41 crop aspect. Both branches write the
                    // local copy as recCode + ".jpg" in calrator/application.
                    GradientDrawable shape = (GradientDrawable) getDrawable(R.drawable.box_round);
                    ivPassport.setBackground(shape);
                    ivPassport.setClipToOutline(true);

                    ivPassport.setImageBitmap(bitmap);
                    uploadFile(imgGubun);

                    File calratorDir = new File(Environment.getExternalStorageDirectory() + "/calrator/application");

                    File photoFile = new File(calratorDir, mReceiptVar.getRecCode() + ".jpg");

                    if (!calratorDir.exists()) {
                        calratorDir.mkdir();
                    }

                    OutputStream out = null;
                    try {
                        photoFile.createNewFile();

                        out = new FileOutputStream(photoFile);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (out != null) {
                                out.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    Log.e("ERROR", String.valueOf(e.getMessage()));
                }
                // URI 권한 해제
                revokeUriPermission(photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
    }

    /**
     * Resolves the system crop action and uses the first matching activity, so the result returns
     * through the CROP_FROM_CAMERA request. It grants that package access to the input URI, points
     * photoUri at a new temp file as crop output, grants access again and starts the crop. With no
     * crop app installed it shows the cancel toast and stops.
     */
    public void cropImage() {
        if (imgGubun.equals("photo")) {
            // Step 1: Create a Crop Intent
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            // indicate image type and Uri of image
            cropIntent.setDataAndType(photoUri, "image/*");

            // Step 2: Check if Crop App is Installed
            List<ResolveInfo> list = getPackageManager().queryIntentActivities(cropIntent, 0 );
            if (!list.isEmpty()) {
                // This grant covers the input image, made before photoUri is replaced by the
                // output URI further down.
                grantUriPermission( list.get(0).activityInfo.packageName, photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            if (list.size() == 0) {
                Toast.makeText(this, "취소 되었습니다.\n" + "ပယ်ဖျက်ခဲ့ပါတယ်။", Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(this, "용량이 큰 사진의 경우 시간이 오래 걸릴 수 있습니다.\n" + "အရွယ်အစားကြီးသော ဓာတ်ပုံဖြစ်ပါက အချိန်ကြာမြင့်နိုင်ပါတယ်။", Toast.LENGTH_SHORT).show();

                // Step 3: Setting Crop Properties
                // set size of photo to crop
                cropIntent.putExtra("outputX", 110);
                // Asks for a 110 by 150 result with an 11:15 aspect, the same shape the photo
                // thumbnail uses afterwards.
                cropIntent.putExtra("outputY", 150);
                // set aspect ratio
                cropIntent.putExtra("aspectX", 11);
                cropIntent.putExtra("aspectY", 15);
                // Update image properties
                cropIntent.putExtra("scale", true);
                // allow cropped image to be returned
                cropIntent.putExtra("return-data", true);

                // Step 4: Set output file path
                File photoFile = null;
                // A fresh temp file is made for each crop; the File built below from the same
                // directory and name points at that same path.
                try {
                    photoFile = createImageFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                File storageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/calrator/application" );
                // create a new file, specifying the path, and the filename
                // which we want to save the file as.
                File file = new File(storageDir.toString(), photoFile.getName());
                // From here photoUri is the crop output, which the crop-result branch decodes and
                // uploadFile sends.
                this.photoUri = FileProvider.getUriForFile(this, mClsStorage.getStorageProvider(), file);

                // Putting the same key again replaces the earlier true, so the crop activity
                // receives false and writes its result to EXTRA_OUTPUT instead of returning it in
                // the intent.
                cropIntent.putExtra("return-data", false);
                cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

                // pass file path and uri to camera intent
                Intent i = new Intent(cropIntent);
                // Step 5: Resolve the intent ambiguity
                ResolveInfo res = list.get(0);
                // Grants access to the output URI as well and names the chosen activity
                // explicitly, so the copied intent goes to the same package that received both
                // grants.
                grantUriPermission( res.activityInfo.packageName, photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));

                startActivityForResult(i, CROP_FROM_CAMERA);
            }
        }
        // Same flow as the photo branch, but with a 610 by 410 output and a 61:41 aspect for the
        // passport image.
        if (imgGubun.equals("passport")) {
            // Step 1: Create a Crop Intent
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            // indicate image type and Uri of image
            cropIntent.setDataAndType(photoUri, "image/*");

            // Step 2: Check if Crop App is Installed
            List<ResolveInfo> list = getPackageManager().queryIntentActivities(cropIntent, 0 );
            if (!list.isEmpty()) {
                grantUriPermission( list.get(0).activityInfo.packageName, photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            if (list.size() == 0) {
                Toast.makeText(this, "취소 되었습니다.\n" + "ပယ်ဖျက်ခဲ့ပါတယ်။", Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(this, "용량이 큰 사진의 경우 시간이 오래 걸릴 수 있습니다.\n" + "အရွယ်အစားကြီးသော ဓာတ်ပုံဖြစ်ပါက အချိန်ကြာမြင့်နိုင်ပါတယ်။", Toast.LENGTH_SHORT).show();

                // Step 3: Setting Crop Properties
                // set size of photo to crop
                cropIntent.putExtra("outputX", 610);
                // These sizes match the 610 by 410 thumbnail taken in the passport result branch.
                cropIntent.putExtra("outputY", 410);
                // set aspect ratio
                cropIntent.putExtra("aspectX", 61);
                cropIntent.putExtra("aspectY", 41);
                // Update image properties
                cropIntent.putExtra("scale", true);
                // allow cropped image to be returned
                cropIntent.putExtra("return-data", true);

                // Step 4: Set output file path
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                File storageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/calrator/application" );
                // create a new file, specifying the path, and the filename
                // which we want to save the file as.
                File file = new File(storageDir.toString(), photoFile.getName());
                // photoUri now points at the passport crop output for the result handler and for
                // uploadFile.
                this.photoUri = FileProvider.getUriForFile(this, mClsStorage.getStorageProvider() , file);

                cropIntent.putExtra("return-data", false);
                cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

                // pass file path and uri to camera intent
                Intent i = new Intent(cropIntent);
                // Step 5: Resolve the intent ambiguity
                ResolveInfo res = list.get(0);
                grantUriPermission( res.activityInfo.packageName, photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));

                startActivityForResult(i, CROP_FROM_CAMERA);
            }
        }
    }

    /**
     * Does nothing when photoUri is null. Otherwise it uploads the file it points at to
     * calrator/<appCode>/<imgGubun>/<recCode>.jpg; for example appCode "A1", "passport" and
     * recCode "R9" give calrator/A1/passport/R9.jpg. A progress dialog tracks the upload until
     * success or failure dismisses it.
     */
    private void uploadFile(String imgGubun) {
        if (photoUri != null) {

            Log.d(TAG, "filePath : " + photoUri);

            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("업로드 중...");
            progressDialog.show();

            String imgName = mReceiptVar.getRecCode() + ".jpg";

            Log.d(TAG, "imgName: " + imgName);

            // Uses the default FirebaseStorage instance and resolves the bucket from the
            // configured storage path URL, not from the storage fields built at construction.
            FirebaseStorage storage = FirebaseStorage.getInstance();
            StorageReference storageRef = storage.getReferenceFromUrl(mClsStorage.getStoragePath());
            //스토리지 url

            storageRef.child("calrator/" + mReceiptVar.getAppCode() + "/" + imgGubun + "/" + imgName).putFile(photoUri)
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {

                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            //이미지 업로드 성공시 토스트 메시지
                            progressDialog.dismiss();
                            // Success and failure both dismiss the dialog and show a bilingual
                            // toast through the application context.
                            Toast.makeText(getApplicationContext(), "업로드가 완료되었습니다.\n" + "တင်ပြီးပါပြီ။", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            //이미지 업로드 실패시 토스트 메시지
                            progressDialog.dismiss();
                            Log.d(TAG, "fail: " + e);
                            Toast.makeText(getApplicationContext(), "업로드가 실패되었습니다.\n" + "တင်သွင်းခြင်းမအောင်မြင်ပါ။", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                            //이미지 업로드 진행률
                            @SuppressWarnings("VisibleForTests") double progress = (100 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                            progressDialog.setMessage("Uploaded " + (int) progress + "%...");
                        }
                    });
        }
    }

    //권한 체크
    private void checkPermissions() {
        // Collects each listed permission not yet granted and requests only those, in one dialog;
        // if all three are already granted, no request is made.
        int result; //모든 권한 확인 변수
        List<String> permissionList = new ArrayList<>(); //권한에 따른 리스트 생성

        for (String pm : permissions){

            //permission의 요청을 확인: PERMISSION_GRANTED(0),PERMISSION_DENIED(-1)로 서로 다르게 상수값을 가짐
            result = ContextCompat.checkSelfPermission(this, pm);

            //권한 상태 검사
            if(result != PackageManager.PERMISSION_GRANTED){ //PERMISSION_GRANTED로 권한 요청의 결과와 일치하지 않을 경우..
                //요청하고자 하는 권한(따라서 여기서도 권한이 여러개일 수 있으므로 반복문을 돌린다)을 권한 리스트에 더한다.
                permissionList.add(pm);
            }

        }
        //권한 요청: 요청하고자 하는 권한이 있을 경우(수락 되지 않은 경우) 해당 권한을 요청한다.
        if(!permissionList.isEmpty()){
            // The returned array holds only the missing permissions, in the order of the
            // permissions field.
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]),MULTIPLE_PERMISSIONS);
        }
    }

    //권한 응답
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only MULTIPLE_PERMISSIONS is handled. Each denied permission among the three shows the
        // same toast, so two denials show it twice. An empty result array, as for an interrupted
        // request, also shows it, and other request codes are ignored.
        switch (requestCode){//수락 결과를 switch문으로 분기처리
            case MULTIPLE_PERMISSIONS:{
                if(grantResults.length>0){ //권한 응답 리스너가 콜백된 경우

                    //모든 권한에 대한 응답을 이때 한번에 한다.
                    for (int i=0; i<permissions.length; i++){

                        // The parameter array shadows the field, so this.permissions names the
                        // field while permissions[i] is the system's answer; matching by value
                        // makes the answer order irrelevant.
                        if(permissions[i].equals(this.permissions[0])){ //권한이 external storage 읽기인 경우
                            if(grantResults[i]!= PackageManager.PERMISSION_GRANTED){
                                showNoPermissionToast();
                            }

                        }else if(permissions[i].equals(this.permissions[1])){ //권한이 external storage 쓰기인 경우

                            if(grantResults[i]!=PackageManager.PERMISSION_GRANTED){
                                showNoPermissionToast();
                            }

                        }else if(permissions[i].equals(this.permissions[2])){ //권한이 카메라인 경우

                            if(grantResults[i]!=PackageManager.PERMISSION_GRANTED){
                                showNoPermissionToast();
                            }
                        }
                    }
                }else{ //응답 배열이 비어 있는 경우
                    showNoPermissionToast();
                }
                return;
            }
        }
    }

    //권한 거부 안내
    private void showNoPermissionToast() {
        // Only informs the user with a bilingual toast; it does not ask again or open the settings
        // screen.
        Toast.makeText(this, "권한 요청에 동의 해주셔야 이용 가능합니다. 설정에서 권한 허용 하시기 바랍니다.\n" + "တောင်းဆိုချက်များအတိုင်း အဘောတူလုပ်ဆောင်မှသာ အသုံးပြုနိုင်မှာဖြစ်ပါတယ်။ ဆက်လက်လုပ်ဆောင်နိုင်ရန် ခွင့်ပြုပေးပါ။", Toast.LENGTH_SHORT).show();

    }
}
