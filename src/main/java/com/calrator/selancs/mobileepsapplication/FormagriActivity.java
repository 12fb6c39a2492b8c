/*
 * Renders an application form prefilled from member data kept in SharedPreferences and from Intent
 * extras, collects the birth date, gender and sector through listeners that write into fields, and
 * on a confirmed submit builds a receipt, posts a chat message to the Firebase Realtime Database
 * and a local store, sends a push message through FcmSender and finishes. The member's existing
 * photo and passport images are fetched from Firebase Storage into two ImageViews. A separate
 * image flow runs takePhoto or takeAlbum, then onActivityResult, cropImage, onActivityResult again
 * with the crop code, and finally uploadFile, passing the current image between steps through the
 * shared photoUri field. The imgGubun field selects the photo or passport branch of cropImage and
 * of the crop result, and the receipt code set at the end of onCreate names every local and
 * uploaded image file.
 */
package com.calrator.selancs.mobileepsapplication;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.net.ParseException;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Selections made by the spinners and radio groups are kept in the rec* fields by their listeners,
 * and the submit handler and SaveReceipt read those fields rather than querying the widgets again.
 */
public class FormagriActivity extends AppCompatActivity {
    private static final String TAG = "FormagriActivity: ";
    /**
     * Only read on the cancel path of onActivityResult, where it is deleted and cleared if it is
     * set and still exists on disk.
     */
    private File tempFile;

    /**
     * The three request codes tell onActivityResult which launched activity is returning;
     * CROP_FROM_CAMERA is used for crops that start from the album as well as from the camera.
     */
    private static final int PICK_FROM_ALBUM = 1;
    private static final int PICK_FROM_CAMERA = 2;
    private static final int CROP_FROM_CAMERA = 3;

    //Permission camera, storage
    private String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    /**
     * Request code passed to requestPermissions in checkPermissions and matched again in
     * onRequestPermissionsResult, so both must keep the same value.
     */
    private static final int MULTIPLE_PERMISSIONS = 101;

    private TextView tvFormName;
    private EditText etName;
    private Spinner spDay, spMonth, spYear;
    private RadioGroup rdpGender, rdpAgri;
    private RadioButton rdbMale, rdbCrop, rdbStock;
    private EditText etPassport, etPhone;
    private ImageView ivPhoto, ivPassport;
    private CheckBox ckPermission1, ckPermission2, ckPermission3;
    private Button btSubmit;

    /**
     * appName is shown as the form title and also reused as the chat code in sendOrderMessage;
     * appDate is parsed with the same MM-dd-yyyy pattern as the birth date.
     */
    private String appName, appDate;
    private Uri photoUri;
    private String appCode;
    /**
     * recDay, recMonth and recYear hold array entries chosen by the spinner listeners; recGender,
     * recGubun and recSector stay null until their radio group changes.
     */
    private String recDay, recMonth, recYear, recGender, recGubun, recSector;
    private FcmSender senderFcm;
    private String memName, memPhone, memBirthDay, memBirthMonth, memBirthYear, memPassport;
    /**
     * Compared with equals in cropImage and onActivityResult, so it has to be set to "photo" or
     * "passport" before either runs, or those comparisons fail on null.
     */
    private String imgGubun;
    /**
     * Index 0 of each array is a placeholder label, and spinner positions map one to one onto
     * array indexes, so a listener can read the chosen value as day[position] and submit can
     * reject the placeholder by text.
     */
    final String day[] = {"Day", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10",
            "11", "12", "13", "14", "15", "16", "17", "18", "19", "20",
            "21", "22", "23", "24", "25", "26", "27", "28", "29", "30",
            "31"};
    final String month[] = {"Month", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10",
            "11", "12"};
    /**
     * Only birth years 1983 to 2004 can be picked; a stored birth year outside this range matches
     * no entry, so the prefill loop leaves the year spinner on its placeholder.
     */
    final String year[] = {"Year", "1983", "1984", "1985", "1986", "1987", "1988", "1989", "1990", "1991", "1992", "1993", "1994", "1995", "1996", "1997", "1998", "1999",
            "2000", "2001", "2002", "2003", "2004"};

    /**
     * Static and reassigned in onCreate, SaveReceipt and sendOrderMessage, so every write goes
     * through whichever editor was created last.
     */
    static SharedPreferences sharedPref;
    static SharedPreferences.Editor editor;
    private static String SHARE_NAME = "SHARE_PREF";
    private String MEM_CODE;
    private String MEM_FCM;
    /**
     * mGetting supplies the receipt code and the date and time strings; mReceiptVar collects the
     * receipt fields that mReceiptClass.saveReceipt later consumes.
     */
    private Getting mGetting = new Getting();
    private ReceiptVar mReceiptVar = new ReceiptVar();
    private ReceiptClass mReceiptClass = new ReceiptClass();
    private ClsStorage mClsStorage = new ClsStorage();
    /**
     * Built in a field initializer with this activity, so it exists before onCreate runs and
     * before any view is inflated.
     */
    private DatabaseQuery mDatabaseQuery = new DatabaseQuery(this);
    /**
     * The root database reference is the parent of the Message/chatmessage path that
     * sendOrderMessage writes to.
     */
    FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
    DatabaseReference databaseReference = firebaseDatabase.getReference();
    /**
     * Both storage instances below use the bucket path from mClsStorage; separate references are
     * kept so the photo and passport downloads started in onCreate do not share one child
     * reference.
     */
    FirebaseStorage storage = FirebaseStorage.getInstance(mClsStorage.getStoragePath());
    StorageReference storageRef = storage.getReference();
    private StorageReference imageRef;
    FirebaseStorage storagePassport = FirebaseStorage.getInstance(mClsStorage.getStoragePath());
    StorageReference storageRefPassport = storagePassport.getReference();
    private StorageReference imageRefPassport;

    /**
     * Steps run in order: read member values and extras, log an age estimate, bind views, wire
     * adapters and listeners, prefill the form, start both image downloads, then fix the receipt
     * code. The receipt code is set last but still before any click or activity result can use it
     * for file names or saving.
     */
    @SuppressLint("CutPasteId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Set portrait mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_formagri);
        //Resize the layout when the keyboard is shown
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //get mem temp info
        sharedPref = getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
        // A missing key returns "N", so a member without stored details sees "N" in the text
        // fields, and that value matches no spinner entry during prefill.
        MEM_CODE = sharedPref.getString("memCode", "N");
        MEM_FCM = sharedPref.getString("memFcm", "N");
        memName = sharedPref.getString("memName", "N");
        memBirthDay = sharedPref.getString("memBirthDay", "N");
        memBirthMonth = sharedPref.getString("memBirthMonth", "N");
        memBirthYear = sharedPref.getString("memBirthYear", "N");
        memPhone = sharedPref.getString("memPhone", "N");
        memPassport = sharedPref.getString("memPassport", "N");

        Intent intent = getIntent();
        // Extras are read without null checks; appName goes to the title and chat code, appCode to
        // the receipt and message, and appDate to the age estimate.
        appName = intent.getStringExtra("extra_formagriactivity_appname");
        appCode = intent.getStringExtra("extra_formagriactivity_appcode");
        appDate = intent.getStringExtra("extra_formagriactivity_appdate");

        //get age
        String myDate = memBirthMonth + "-" + memBirthDay + "-" + memBirthYear;
        // The birth string is assembled month-day-year to fit this pattern; for example month
        // "03", day "07" and year "1990" give "03-07-1990".
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
        try {
            Date mDate = sdf.parse(myDate);
            long timeBirth = mDate.getTime();
            Date mDateNow = sdf.parse(appDate);
            long timeNow = mDateNow.getTime();
            // Difference in milliseconds between the application date and the birth date; its sign
            // depends on which date is later.
            long timeYear = timeNow - timeBirth;
            // 86,400,000 milliseconds make one day, and abs keeps the day count positive when the
            // birth date is after appDate.
            long timeDays = Math.abs(timeYear / (1000 * 60 * 60 * 24));
            // Months are approximated as 30 days with integer division, so 365 days gives 12 and
            // 29 days gives 0; all three values are only logged.
            long timemonth = timeDays / 30;

            Log.d(TAG, "myYear: " + timeYear);
            Log.d(TAG, "myDays: " + timeDays);
            Log.d(TAG, "my: " + timemonth);

        } catch (ParseException e) {
            // unparsable dates are ignored
        } catch (java.text.ParseException e) {
            // unparsable dates are ignored
        }

        // Every view used later in the listeners and result handlers is bound here, before any
        // listener that reads it is attached.
        tvFormName = (TextView) findViewById(R.id.tv_formname_formagri);
        etName = (EditText) findViewById(R.id.et_name_formagri);
        spDay = (Spinner) findViewById(R.id.sp_day_formagri);
        spMonth = (Spinner) findViewById(R.id.sp_month_formagri);
        spYear = (Spinner) findViewById(R.id.sp_year_formagri);
        rdpGender = (RadioGroup) findViewById(R.id.rdp_gender_formagri);
        rdbMale = (RadioButton) findViewById(R.id.rdb_male_formagri);
        etPassport = (EditText) findViewById(R.id.et_passport_formagri);
        rdpAgri = (RadioGroup) findViewById(R.id.rdp_agri_formagri);
        rdbCrop = (RadioButton) findViewById(R.id.rdb_crop_formagri);
        rdbStock = (RadioButton) findViewById(R.id.rdb_stock_formagri);
        etPhone = (EditText) findViewById(R.id.et_phone_formagri);
        ivPhoto = (ImageView) findViewById(R.id.iv_photo_formagri);
        ivPassport = (ImageView) findViewById(R.id.iv_passport_formagri);
        btSubmit = (Button) findViewById(R.id.bt_submit_formagri);
        ckPermission1 = (CheckBox) findViewById(R.id.ck_Permission1_formagri);
        ckPermission2 = (CheckBox) findViewById(R.id.ck_Permission2_formagri);
        ckPermission3 = (CheckBox) findViewById(R.id.ck_Permission3_formagri);

        //Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar_formagri);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // requireNonNull throws if the toolbar did not provide an action bar; the up arrow it
        // enables is handled in onOptionsItemSelected.
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);

        // The same simple_spinner_item layout is used for both the closed spinner and its
        // drop-down rows.
        ArrayAdapter<String> adapterDay = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, day);
        adapterDay.setDropDownViewResource(android.R.layout.simple_spinner_item);
        spDay.setAdapter(adapterDay);

        ArrayAdapter<String> adapterMonth = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, month);
        adapterMonth.setDropDownViewResource(android.R.layout.simple_spinner_item);
        spMonth.setAdapter(adapterMonth);

        ArrayAdapter<String> adapterYear = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, year);
        adapterYear.setDropDownViewResource(android.R.layout.simple_spinner_item);
        spYear.setAdapter(adapterYear);

        // Each spinner listener stores the raw array entry, placeholder included, so the submit
        // check can compare it against "Day", "Month" or "Year".
        spDay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Valid only because the adapter was built from this same array, so the position
                // is an index into day.
                recDay = day[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });

        spMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                recMonth = month[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });

        spYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                recYear = year[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });

        // The two gender listener branches store fixed literals instead of the button labels.
        rdpGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the two buttons leaves recGender as it was; if the
                // group never changes, recGender stays null and SaveReceipt substitutes the male
                // literal.
                if(checkedId == R.id.rdb_male_formagri) {
                    recGender = "\ub0a8\uc131";
                } else if(checkedId == R.id.rdb_female_formagri) {
                    recGender = "\uc5ec\uc131";
                }
            }
        });

        // Both branches write the same sector literal and differ only in recGubun, so recGubun
        // alone records which button was chosen.
        rdpAgri.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The submit validation tests recGubun for null, which is how it detects that
                // neither sector button has been picked.
                if(checkedId == R.id.rdb_crop_formagri) {
                    recSector = "\ub18d\ucd95\uc0b0\uc5c5";
                    recGubun = "\uc791\ubb3c\uc7ac\ubc30";
                }else if (checkedId == R.id.rdb_stock_formagri) {
                    recSector = "\ub18d\ucd95\uc0b0\uc5c5";
                    recGubun = "\ucd95\uc0b0";
                }
            }
        });

        // performClick is the method this listener type calls when the button is clicked; the
        // checks below run in a fixed order.
        btSubmit.setOnClickListener(new SingleClickListener() {
            @Override
            public void performClick(View view) {
                // The first failing check shows its toast, moves focus where one applies, and
                // stops; for example, an empty name with the day still on "Day" reports only the
                // name. Text fields are checked for exactly "", so whitespace-only input passes.
                if(etName.getText().toString().equals("")) {
                    Toast.makeText(FormagriActivity.this, "Please Type Name.", Toast.LENGTH_SHORT).show();
                    etName.requestFocus();
                } else if(recDay.equals("Day")) {
                    Toast.makeText(FormagriActivity.this, "Please Select Day.", Toast.LENGTH_SHORT).show();
                    spDay.requestFocus();
                } else if(recMonth.equals("Month")) {
                    Toast.makeText(FormagriActivity.this, "Please Select Month.", Toast.LENGTH_SHORT).show();
                    spMonth.requestFocus();
                } else if(recYear.equals("Year")) {
                    Toast.makeText(FormagriActivity.this, "Please Select Year.", Toast.LENGTH_SHORT).show();
                    spYear.requestFocus();
                } else if(etPassport.getText().toString().equals("")) {
                    Toast.makeText(FormagriActivity.this, "Please Type Passport number.", Toast.LENGTH_SHORT).show();
                    etPassport.requestFocus();
                } else if(etPhone.getText().toString().equals("")) {
                    Toast.makeText(FormagriActivity.this, "Please Type Phone number.", Toast.LENGTH_SHORT).show();
                    etPhone.requestFocus();
                } else if(recGubun == null) {
                    Toast.makeText(FormagriActivity.this, "Please Select Sector.", Toast.LENGTH_SHORT).show();
                    rdpAgri.requestFocus();
                } else if(!ckPermission1.isChecked()) {
                    Toast.makeText(FormagriActivity.this, "Please check agreement item.", Toast.LENGTH_SHORT).show();
                } else if(!ckPermission2.isChecked()) {
                    Toast.makeText(FormagriActivity.this, "Please check agreement item.", Toast.LENGTH_SHORT).show();
                } else if(!ckPermission3.isChecked()) {
                    Toast.makeText(FormagriActivity.this, "Please check agreement item.", Toast.LENGTH_SHORT).show();
                } else {
                    // Only the positive button of this dialog reaches SaveReceipt; the negative
                    // handler is empty, so cancelling closes the dialog and leaves the form as it
                    // was.
                    AlertDialog.Builder builder = new AlertDialog.Builder(FormagriActivity.this);
                    builder.setTitle("\uc8fc\uc758\uc0ac\ud56d").setMessage("\ub2e4\ub978 \uc5c5\uc885\uc5d0 \ub300\ud55c \ucd94\uac00 \uc6d0\uc11c\uc811\uc218\ub294 \ubd88\uac00\ub2a5\ud569\ub2c8\ub2e4. \uc785\ub825\ud55c \ub0b4\uc6a9\uc744 \ub2e4\uc2dc\ud55c\ubc88 \uc815\ud655\ud788 \ud655\uc778\ud558\uc5ec \uc8fc\uc2dc\uae30 \ubc14\ub78d\ub2c8\ub2e4. \n\u101e\u1010\u102d\u1015\u103c\u102f\u101c\u102d\u102f\u1000\u103a\u1014\u102c\u101b\u1019\u100a\u1037\u103a\u1021\u1001\u103b\u1000\u103a - \u1021\u1001\u103c\u102c\u1038 \u101c\u102f\u1015\u103a\u1004\u1014\u103a\u1038\u1021\u1019\u103b\u102d\u102f\u1038\u1021\u1005\u102c\u1038\u1016\u103c\u1004\u1037\u103a \u1011\u1015\u103a\u1019\u1036 \u1005\u102c\u1019\u1031\u1038\u1015\u103d\u1032\u1016\u103c\u1031\u1006\u102d\u102f\u1001\u103d\u1004\u1037\u103a\u101c\u103b\u103e\u1031\u102c\u1000\u103a\u1010\u1004\u103a\u104d \u1019\u101b\u1015\u102b\u104b \u1016\u103c\u100a\u1037\u103a\u1005\u103d\u1000\u103a\u1001\u1032\u1037\u101e\u1031\u102c \u1021\u1000\u103c\u1031\u102c\u1004\u103a\u1038\u1021\u101b\u102c\u1019\u103b\u102c\u1038\u1000\u102d\u102f \u1014\u1031\u102c\u1000\u103a\u1010\u1005\u103a\u1000\u103c\u102d\u1019\u103a \u101e\u1031\u1001\u103b\u102c\u1005\u103d\u102c \u1005\u1005\u103a\u1006\u1031\u1038\u1015\u1031\u1038\u1015\u102b\u104b")
                            .setPositiveButton("\uc608", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SaveReceipt();
                                }
                            })
                            .setNegativeButton("\uc544\ub2c8\uc694", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        });

        //Display Form Name
        tvFormName.setText(appName);
        // Prefills the text fields from the member values read earlier, so a missing preference
        // shows "N" here.
        etName.setText(memName);
        etPassport.setText(memPassport);
        etPhone.setText(memPhone);

        //Display birth date
        for(int i=0; i<day.length; i++) {
            // Stored values must be the zero-padded strings used in the arrays; a stored day "7"
            // would not match "07", and the day spinner would keep its placeholder.
            if(memBirthDay.equals(day[i])) {
                spDay.setSelection(i);
            }
        }
        for(int i=0; i<month.length; i++) {
            if(memBirthMonth.equals(month[i])) {
                spMonth.setSelection(i);
            }
        }
        for(int i=0; i<year.length; i++) {
            if(memBirthYear.equals(year[i])) {
                spYear.setSelection(i);
            }
        }

        //Display photo file
        String photoImage = MEM_CODE + ".jpg";
        // One drawable instance becomes the background of both image views, and setClipToOutline
        // clips each image to that drawable's outline.
        GradientDrawable gd = (GradientDrawable)getApplication().getDrawable(R.drawable.biz_box_round);
        ivPhoto.setBackground(gd);
        ivPhoto.setClipToOutline(true);

        ivPassport.setBackground(gd);
        ivPassport.setClipToOutline(true);

        // This dialog is dismissed only in the passport download callback, which runs on success
        // and failure alike; the photo download does not touch it.
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("\ub85c\ub529\uc911\uc785\ub2c8\ub2e4...\n\u101c\u102f\u1015\u103a\u1006\u1031\u102c\u1004\u103a\u1014\u1031\u1015\u102b\u1010\u101a\u103a\u104b");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        //user photo file
        imageRef = storageRef.child("calrator/member/photo/" + photoImage);
        // Both images are stored under the member code as the file name, so photo and passport
        // differ only by folder; a failed lookup leaves the view empty with no message.
        imageRef.getDownloadUrl().addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(@NonNull Task<Uri> task) {
                if(task.isSuccessful()) {
                    Uri uri = task.getResult();
                    Glide.with(FormagriActivity.this)
                            .load(uri)
                            .fitCenter()
                            .into(ivPhoto);
                }
            }
        });

        //user passport file
        imageRefPassport = storageRefPassport.child("calrator/member/passport/" + photoImage);
        imageRefPassport.getDownloadUrl().addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(@NonNull Task<Uri> task) {
                if(task.isSuccessful()) {
                    Uri uri = task.getResult();
                    Glide.with(FormagriActivity.this)
                            .load(uri)
                            .fitCenter()
                            .into(ivPassport);
                }
                // Placed outside the success check so the loading dialog also closes when the
                // passport lookup fails.
                progressDialog.dismiss();
            }
        });

        // The receipt code is generated once per activity instance and then reused for local image
        // names, upload paths, both receipt file names and the recCode preference.
        mReceiptVar.setAppCode(appCode);
        mReceiptVar.setRecCode(mGetting.gettingCode());
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow enabled in onCreate arrives as android.R.id.home and closes this screen
        // without saving anything.
        if(item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies the validated form into mReceiptVar, fills the fixed fields, stores selected keys in
     * preferences, saves the receipt, and calls sendOrderMessage, which finishes the activity. The
     * progress dialog is shown and dismissed within this one call.
     */
    private void SaveReceipt() {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("\ub85c\ub529\uc911\uc785\ub2c8\ub2e4...\n\u101c\u102f\u1015\u103a\u1006\u1031\u102c\u1004\u103a\u1014\u1031\u1015\u102b\u1010\u101a\u103a\u104b");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // Values come straight from the widgets and the listener fields, which the submit checks
        // have already confirmed are not empty or placeholders.
        mReceiptVar.setRecName(etName.getText().toString());
        mReceiptVar.setRecDay(recDay);
        mReceiptVar.setRecMonth(recMonth);
        mReceiptVar.setRecYear(recYear);

        // A gender group that was never touched leaves recGender null, so the same literal the
        // male branch assigns is used as the default.
        if(recGender == null) {
            recGender = "\ub0a8\uc131";
        }
        mReceiptVar.setRecGender(recGender);
        mReceiptVar.setRecPassNo(etPassport.getText().toString());
        mReceiptVar.setRecPhone(etPhone.getText().toString());
        mReceiptVar.setRecSector(recSector);
        mReceiptVar.setRecGubun(recGubun);
        // Date and time are taken when the receipt is saved, not when the form was opened.
        mReceiptVar.setRecDate(mGetting.gettingMMDDYYYY());
        mReceiptVar.setRecTime(mGetting.gettingTime());

        // Photo and passport file names are both recCode plus ".jpg"; uploadFile keeps the two
        // images apart through the gubun folder in the storage path.
        mReceiptVar.setRecPhotoFile(mReceiptVar.getRecCode() + ".jpg");
        mReceiptVar.setRecPassFile(mReceiptVar.getRecCode() + ".jpg");
        // Fixed starting values for the receipt number and application number; the application
        // number is also saved to preferences below.
        mReceiptVar.setRecNo("W");
        mReceiptVar.setMemCode(MEM_CODE);
        mReceiptVar.setRecAppNo("0");

        // Stores the application code, receipt code, sector and application number under fixed
        // keys for other screens that read these preferences.
        sharedPref = getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
        editor = sharedPref.edit();
        editor.putString("appCode", mReceiptVar.getAppCode());
        editor.putString("recCode", mReceiptVar.getRecCode());
        editor.putString("recSector", mReceiptVar.getRecSector());
        editor.putString("recAppNo", mReceiptVar.getRecAppNo());
        // commit writes synchronously, so the values are on disk before the receipt is saved and
        // the message is sent.
        editor.commit();

        //Save receipt
        mReceiptClass.saveReceipt(mReceiptVar);

        // sendOrderMessage calls finish; that does not stop this method, so the dialog dismissal
        // and toast below still run.
        sendOrderMessage();

        progressDialog.dismiss();

        Toast toast = Toast.makeText(FormagriActivity.this, "\uc811\uc218\uac00 \uc644\ub8cc\ub418\uc5c8\uc2b5\ub2c8\ub2e4.\n\u101c\u103b\u103e\u1031\u102c\u1000\u103a\u1010\u1004\u103a\u1019\u103e\u102f\u1015\u103c\u102e\u1038\u1006\u102f\u1036\u1038\u1015\u102b\u1015\u103c\u102e\u104b", Toast.LENGTH_SHORT);
        // Centers the toast, shifted 1 pixel horizontally and 16 pixels vertically.
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 1, 16);
        toast.show();
    }

    public void sendOrderMessage() {
        // Builds one chat message, writes it to Firebase and to the local store, records a
        // preference, pushes a shortened copy to the member's device, then finishes the activity.
        MessagechatVar mMessagechatVar = new MessagechatVar();
        // The room code is the member code with a fixed suffix appended, so member code "M100"
        // gives room "M100poeaoffice2020".
        String roomCode = MEM_CODE + "poeaoffice2020";
        mMessagechatVar.setChatRoomCode(roomCode);
        // The message number comes from the local database for this room and is used again in the
        // local insert below.
        mMessagechatVar.setMessageNo(mDatabaseQuery.maxChatMessage(roomCode));
        mMessagechatVar.setChatMyMemCode(MEM_CODE);
        mMessagechatVar.setChatMemCode("poeaoffice2020");
        mMessagechatVar.setChatCode(appName);
        mMessagechatVar.setMessageDate(mGetting.gettingDate());
        mMessagechatVar.setMessageTime(mGetting.gettingTime());
        mMessagechatVar.setMessageText("\ub18d\ucd95\uc0b0\uc5c5 EPS-TOPIK \uc751\uc2dc\uc811\uc218\uac00 \uc644\ub8cc\ub418\uc5c8\uc2b5\ub2c8\ub2e4. \uc751\uc2dc\ubc88\ud638\ub294 \uc811\uc218\uae30\uac04\uc774 \uc885\ub8cc \ub418\ub294 \ud6c4\uc5d0 \ubc1c\uae09\ub429\ub2c8\ub2e4.\n\u1005\u102d\u102f\u1000\u103a\u1015\u103b\u102d\u102f\u1038\u1019\u103d\u1031\u1038\u1019\u103c\u1030\u101b\u1031\u1038\u101c\u102f\u1015\u103a\u1004\u1014\u103a\u1038 EPS-TOPIK\u1005\u102c\u1019\u1031\u1038\u1015\u103d\u1032 \u101c\u103b\u103e\u1031\u102c\u1000\u103a\u1010\u1004\u103a\u1001\u103c\u1004\u103a\u1038 \u1015\u103c\u102e\u1038\u1006\u102f\u1036\u1038\u1015\u102b\u1015\u103c\u102e\u104b \u1005\u102c\u1019\u1031\u1038\u1015\u103d\u1032\u1016\u103c\u1031\u1006\u102d\u102f\u1001\u103d\u1004\u1037\u103a\u1014\u1036\u1015\u102b\u1010\u103a\u1000\u102d\u102f \u1005\u102c\u1019\u1031\u1038\u1015\u103d\u1032\u1016\u103c\u1031\u1006\u102d\u102f\u1001\u103d\u1004\u1037\u103a\u101c\u103b\u103e\u1031\u102c\u1000\u103a\u1010\u1004\u103a\u101b\u1019\u100a\u1037\u103a \u101e\u1010\u103a\u1019\u103e\u1010\u103a\u101b\u1000\u103a \u1015\u103c\u100a\u1037\u103a\u1015\u103c\u102e\u1038\u1014\u1031\u102c\u1000\u103a \u1015\u1031\u1038\u1015\u102d\u102f\u1037\u1015\u102b\u1019\u100a\u103a\u104b");
        mMessagechatVar.setMessageApplicationCode("8");
        mMessagechatVar.setMessageAttachCode(appCode);
        mMessagechatVar.setMessageConnectionCode("Agriculture");

        // push creates a new unique child key under the room, so each submission adds a message
        // instead of overwriting one; setValue writes the object's properties there.
        databaseReference.child("Message").child("chatmessage").child(mMessagechatVar.getChatRoomCode()).push().setValue(mMessagechatVar);
        // The same message fields are inserted into the local chat table so the local copy matches
        // what was posted to Firebase.
        mDatabaseQuery.liteChatMessageInsert("liteChatMessage", mMessagechatVar.getMessageNo(), mMessagechatVar.getChatRoomCode(), mMessagechatVar.getChatMyMemCode(), mMessagechatVar.getChatMemCode(), mMessagechatVar.getChatCode(), mMessagechatVar.getMessageDate(), mMessagechatVar.getMessageTime(), mMessagechatVar.getMessageText());

        sharedPref = getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
        editor = sharedPref.edit();
        // Saves the application code "8" set above under welcomeCode.
        editor.putString("welcomeCode", mMessagechatVar.getMessageApplicationCode());
        editor.commit();

        String contentString = mMessagechatVar.getMessageText();
        String sendContent;
        // Text longer than 80 characters is cut with substring(0, 79), keeping the first 79
        // characters; a 120-character message is sent as 79 characters, and one of 80 or fewer is
        // sent whole.
        if(contentString.length() > 80) {
            sendContent = contentString.substring(0, 79);
        } else {
            sendContent = contentString;
        }
        // The push target is MEM_FCM from preferences, which is "N" when no token was stored.
        senderFcm = new FcmSender();
        senderFcm.FcmSend(MEM_FCM, sendContent, "\ub18d\ucd95\uc0b0\uc5c5 \uc751\uc2dc\uc811\uc218 \uc644\ub8cc", "\uba54\uc2dc\uc9c0");

        // Closes the form after the message is sent, leaving SaveReceipt to finish its remaining
        // steps.
        finish();
    }


    //Take photo with camera
    private void takePhoto() {
        // Creates the target file first and passes its FileProvider URI as EXTRA_OUTPUT, so the
        // camera writes the full image to that file and the camera result branch can crop it
        // through photoUri.
        Intent intentTakePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile = null;
        try {
            photoFile = createImageFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // If the file could not be created, the stack trace is printed and no camera is launched,
        // so the user gets no feedback.
        if(photoFile != null) {
            photoUri = FileProvider.getUriForFile(this, mClsStorage.getStorageProvider(), photoFile);
            intentTakePhoto.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intentTakePhoto, PICK_FROM_CAMERA);
        }

    }

    //Pick photo from album
    private void takeAlbum() {
        // Also creates a file and sets photoUri, but the picker intent is not given that file;
        // onActivityResult replaces photoUri with the URI of the picked image.
        Intent intentTakeAlbum = new Intent(Intent.ACTION_PICK);
        File photoFile = null;
        try {
            photoFile = createImageFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(photoFile != null) {
            // The content type makes the picker offer images only; the result comes back under
            // PICK_FROM_ALBUM.
            photoUri = FileProvider.getUriForFile(this, mClsStorage.getStorageProvider(), photoFile);
            intentTakeAlbum.setType(MediaStore.Images.Media.CONTENT_TYPE);
            startActivityForResult(intentTakeAlbum, PICK_FROM_ALBUM);
        }
    }

    //Create photo file
    private File createImageFile() throws IOException {
        // Ensures the calrator and calrator/application folders exist under external storage, then
        // creates a temp file there named from the receipt code.
        File storage = new File(Environment.getExternalStorageDirectory() + "/calrator");
        try {
            // A failed mkdir here is not acted on; the mkdirs call below creates the full
            // application path anyway.
            if (!storage.exists())
            {
                boolean check = storage.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // createTempFile needs a non-null prefix of at least three characters, so the receipt code
        // set in onCreate must meet that, or this call throws.
        String fileName = mReceiptVar.getRecCode();
        storage = new File(Environment.getExternalStorageDirectory() + "/calrator/application");
        if(!storage.exists()) {
            storage.mkdirs();
        }
        // createTempFile inserts generated characters between the prefix and ".jpg", so each call
        // makes a new file and repeated crops do not collide.
        File photoFile = File.createTempFile(fileName, ".jpg", storage);
        return photoFile;
    }

    /**
     * Any non-OK result, for every request code, ends here with the cancel toast; otherwise the
     * request code selects the album, camera or crop handling. The album and camera branches each
     * hand off to cropImage, whose result re-enters this method with CROP_FROM_CAMERA.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode != Activity.RESULT_OK)
        {
            Toast.makeText(FormagriActivity.this, "\ucde8\uc18c \ub418\uc5c8\uc2b5\ub2c8\ub2e4.\n\u1015\u101a\u103a\u1016\u103b\u1000\u103a\u1001\u1032\u1037\u1015\u102b\u1010\u101a\u103a\u104b", Toast.LENGTH_SHORT).show();
            // Deletes the temp file only if it is set and still on disk, and clears the field only
            // when the delete succeeds.
            if(tempFile != null) {
                if (tempFile.exists()) {
                    if (tempFile.delete()) {
                        Log.e(TAG, tempFile.getAbsolutePath() + " \uc0ad\uc81c \uc131\uacf5");
                        tempFile = null;
                    }
                }
            }
            return;
        }
        // An OK result from the picker with no data returns without cropping.
        if(requestCode == PICK_FROM_ALBUM) {
            if(data == null) {
                return;
            }

            // The picked image's URI replaces the file URI set in takeAlbum, so cropImage reads
            // the user's chosen image.
            photoUri = data.getData();
            cropImage();
        }
        // photoUri here is still the file URI passed to the camera in takePhoto, which now holds
        // the captured image.
        if(requestCode == PICK_FROM_CAMERA) {
            //Camera photos are stored after capturing.
            MediaScannerConnection.scanFile(this,
                    new String[]{photoUri.getPath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
            // cropImage starts without waiting for the scan callback, which has an empty body.
            cropImage();
        }
        //Compress
        if(requestCode == CROP_FROM_CAMERA) {
            //Compress photo
            if(imgGubun.equals("photo")) {
                // The photo and passport branches share the same steps and differ only in
                // thumbnail size and target view.
                OutputStream outputStream = null;
                try {
                    // Reads the cropped file through photoUri and center-crops it to 110 by 150
                    // pixels, the same size the photo crop requested.
                    Bitmap imageBitmap = ThumbnailUtils.extractThumbnail(MediaStore.Images.Media.getBitmap(getContentResolver(), photoUri), 110, 150);
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                    // Replaces the background set in onCreate with the box_round drawable and
                    // keeps the image clipped to its outline.
                    GradientDrawable gd = (GradientDrawable)getDrawable(R.drawable.box_round);
                    ivPhoto.setBackground(gd);
                    ivPhoto.setClipToOutline(true);
                    ivPhoto.setImageBitmap(imageBitmap);

                    //Upload photo file
                    // The upload reads photoUri, i.e. the crop output file, not the bitmap saved
                    // locally below.
                    uploadFile(imgGubun);

                    // The local copy goes to calrator/application under external storage; the same
                    // folder is created in createImageFile.
                    File file = new File(Environment.getExternalStorageDirectory() + "/calrator/application");
                    // Photo and passport both save as recCode plus ".jpg" in this folder, so
                    // whichever crop finishes later overwrites the earlier local file.
                    File fileName = new File(file, mReceiptVar.getRecCode() + ".jpg");
                    boolean check = true;
                    if(!file.exists()) {
                        check = file.mkdir();
                    }

                    // The inner finally closes the stream even when compress throws, and a failed
                    // close is only printed.
                    try {
                        fileName.createNewFile();
                        outputStream = new FileOutputStream(fileName);
                        imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (outputStream != null) {
                                outputStream.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    // Any failure loading or scaling the bitmap skips the display, upload and
                    // local save, leaving only a log line.
                    Log.e("ERROR", String.valueOf(e.getMessage()));
                }
                // Revokes the read and write grants given to the crop activity for this URI in
                // cropImage.
                revokeUriPermission(photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            //Compress Passport File
            if(imgGubun.equals("passport")) {
                // Same sequence as the photo branch, but with a 600 by 400 thumbnail shown in the
                // passport view.
                OutputStream outputStream = null;
                try {
                    // 600 by 400 matches the output size requested by the passport crop.
                    Bitmap imageBitmap = ThumbnailUtils.extractThumbnail(MediaStore.Images.Media.getBitmap(getContentResolver(), photoUri), 600, 400);
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                    GradientDrawable gd = (GradientDrawable)getDrawable(R.drawable.box_round);
                    ivPassport.setBackground(gd);
                    ivPassport.setClipToOutline(true);
                    ivPassport.setImageBitmap(imageBitmap);

                    //Upload photo file
                    uploadFile(imgGubun);

                    File file = new File(Environment.getExternalStorageDirectory() + "/calrator/application");
                    File fileName = new File(file, mReceiptVar.getRecCode() + ".jpg");
                    boolean check = true;
                    if(!file.exists()) {
                        check = file.mkdir();
                    }

                    try {
                        fileName.createNewFile();
                        outputStream = new FileOutputStream(fileName);
                        imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (outputStream != null) {
                                outputStream.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    Log.e("ERROR", String.valueOf(e.getMessage()));
                }
                // Revokes the crop activity's access to the passport crop output.
                revokeUriPermission(photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
    }

    public void cropImage() {
        // Both branches resolve the system crop action, let the first matching activity read the
        // source, point photoUri at a new output file, and start the crop so its result arrives as
        // CROP_FROM_CAMERA.
        if(imgGubun.equals("photo")) {
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setDataAndType(photoUri, "image/*");

            // Lists the activities that can handle the crop action for this image; only the first
            // entry is used below.
            List<ResolveInfo> list = getPackageManager().queryIntentActivities(cropIntent, 0);
            // With no crop activity installed, only the cancel toast is shown and no result comes
            // back, so the image is neither shown nor uploaded.
            if (list.size() == 0) {
                Toast.makeText(this, "\ucde8\uc18c \ub418\uc5c8\uc2b5\ub2c8\ub2e4.\n\u1015\u101a\u103a\u1016\u103b\u1000\u103a\u1001\u1032\u1037\u1015\u102b\u1010\u101a\u103a\u104b", Toast.LENGTH_SHORT).show();
            } else {
                // Grants the crop app access to the source image before photoUri is switched to
                // the output file.
                grantUriPermission(list.get(0).activityInfo.packageName, photoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Toast.makeText(this, "\uc6a9\ub7c9\uc774 \ud070 \uc0ac\uc9c4\uc758 \uacbd\uc6b0 \uc2dc\uac04\uc774 \uc624\ub798 \uac78\ub9b4 \uc218 \uc788\uc2b5\ub2c8\ub2e4.\n\u1021\u101b\u103d\u101a\u103a\u1021\u1005\u102c\u1038\u1000\u103c\u102e\u1038\u101e\u1031\u102c \u1013\u102c\u1010\u103a\u1015\u102f\u1036\u1016\u103c\u1005\u103a\u1015\u102b\u1000 \u1021\u1001\u103b\u102d\u1014\u103a\u1000\u103c\u102c\u1019\u103c\u1004\u1037\u103a\u1014\u102d\u102f\u1004\u103a\u1015\u102b\u1010\u101a\u103a\u104b", Toast.LENGTH_SHORT).show();
                cropIntent.putExtra("outputX", 110);
                // 110 by 150 output at an 11:15 aspect ratio; the thumbnail made in
                // onActivityResult uses the same 110 by 150 size.
                cropIntent.putExtra("outputY", 150); //1.1*10=11, 1.5*10=15  or Height = 10 * 15, Width = 10*11
                cropIntent.putExtra("aspectX", 11);
                cropIntent.putExtra("aspectY", 15);
                cropIntent.putExtra("scale", true);
                // This value is replaced by the false written for the same key below, so the crop
                // writes to EXTRA_OUTPUT instead of returning a bitmap.
                cropIntent.putExtra("return-data", true);
                // If file creation throws, cropFile stays null and the getName call below fails.
                File cropFile = null;
                try {
                    cropFile = createImageFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // File Path
                Uri savingUri;
                File file = new File( Environment.getExternalStorageDirectory().getAbsolutePath()+ "/calrator/application");

                // Only the temp file's name is reused; the path is rebuilt from the same folder
                // createImageFile used, so it names the same file.
                file = new File(file.toString(), cropFile.getName());
                // Overwriting photoUri is safe for this crop because the source URI was already
                // stored in the intent by setDataAndType; from here on photoUri names the crop
                // output that onActivityResult and uploadFile read.
                photoUri = FileProvider.getUriForFile(this, mClsStorage.getStorageProvider(), file);
                savingUri = photoUri;
                // The output URI and JPEG format go in as extras, so the cropped image is written
                // to the new file.
                cropIntent.putExtra("return-data", false);
                cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, savingUri);
                cropIntent.putExtra( "outputFormat", Bitmap.CompressFormat.JPEG.toString());

                // A copy of the intent is made explicit by naming the first resolved activity, so
                // no chooser appears.
                Intent i = new Intent(cropIntent);
                // The same first entry that received the grant for the source image is granted
                // write access to the output file here.
                ResolveInfo res = list.get(0);

                grantUriPermission(res.activityInfo.packageName, photoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));

                // Returns to onActivityResult under CROP_FROM_CAMERA, whose branch is chosen by
                // imgGubun.
                startActivityForResult(i, CROP_FROM_CAMERA);
            }
        }

        if(imgGubun.equals("passport")) {
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setDataAndType(photoUri, "image/*");

            List<ResolveInfo> list = getPackageManager().queryIntentActivities(cropIntent, 0);
            if (list.size() == 0) {
                Toast.makeText(this, "\ucde8\uc18c \ub418\uc5c8\uc2b5\ub2c8\ub2e4.\n\u1015\u101a\u103a\u1016\u103b\u1000\u103a\u1001\u1032\u1037\u1015\u102b\u1010\u101a\u103a\u104b", Toast.LENGTH_SHORT).show();
            } else {
                grantUriPermission(list.get(0).activityInfo.packageName, photoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Toast.makeText(this, "\uc6a9\ub7c9\uc774 \ud070 \uc0ac\uc9c4\uc758 \uacbd\uc6b0 \uc2dc\uac04\uc774 \uc624\ub798 \uac78\ub9b4 \uc218 \uc788\uc2b5\ub2c8\ub2e4.\n\u1021\u101b\u103d\u101a\u103a\u1021\u1005\u102c\u1038\u1000\u103c\u102e\u1038\u101e\u1031\u102c \u1013\u102c\u1010\u103a\u1015\u102f\u1036\u1016\u103c\u1005\u103a\u1015\u102b\u1000 \u1021\u1001\u103b\u102d\u1014\u103a\u1000\u103c\u102c\u1019\u103c\u1004\u1037\u103a\u1014\u102d\u102f\u1004\u103a\u1015\u102b\u1010\u101a\u103a\u104b", Toast.LENGTH_SHORT).show();
                // 600 by 400 output with aspect values 60 and 40, the same 3:2 ratio as the output
                // size.
                cropIntent.putExtra("outputX", 600);
                cropIntent.putExtra("outputY", 400);
                cropIntent.putExtra("aspectX", 60);
                cropIntent.putExtra("aspectY", 40);
                cropIntent.putExtra("scale", true);
                cropIntent.putExtra("return-data", true);

                File cropFile = null;
                try {
                    cropFile = createImageFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // File Path
                Uri savingUri;
                File file = new File( Environment.getExternalStorageDirectory().getAbsolutePath()+ "/calrator/application");

                file = new File(file.toString(), cropFile.getName());
                photoUri = FileProvider.getUriForFile(this, mClsStorage.getStorageProvider(), file);
                savingUri = photoUri;
                cropIntent.putExtra("return-data", false);
                cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, savingUri);
                cropIntent.putExtra( "outputFormat", Bitmap.CompressFormat.JPEG.toString());

                Intent i = new Intent(cropIntent);
                ResolveInfo res = list.get(0);

                grantUriPermission(res.activityInfo.packageName, photoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));

                startActivityForResult(i, CROP_FROM_CAMERA);
            }
        }
    }

    //Upload data in imageview to firebase
    private void uploadFile(String gubun) {
        // Does nothing when photoUri is null. The upload path is
        // calrator/<appCode>/<gubun>/<recCode>.jpg, so photo and passport share a file name and
        // differ by the gubun folder.
        if (photoUri != null) {
            // The dialog is final so the success and failure listeners can dismiss it and the
            // progress listener can update its message.
            Log.d(TAG, "filePath : " + photoUri);
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("\uc5c5\ub85c\ub4dc \uc911...");
            progressDialog.show();

            // The name comes from the receipt code, matching the file names set on the receipt in
            // SaveReceipt.
            String imgName = mReceiptVar.getRecCode() + ".jpg";
            Log.d(TAG, "imgName: " + imgName);
            // Resolves the bucket root from the storage path in mClsStorage, the same path used
            // for the download references in onCreate.
            StorageReference storageReference = FirebaseStorage.getInstance().getReferenceFromUrl(mClsStorage.getStoragePath());
            // putFile uploads whatever content photoUri currently names; in the crop result flow
            // that is the crop output file.
            storageReference.child("calrator/" + mReceiptVar.getAppCode() + "/" + gubun + "/" + imgName).putFile(photoUri)
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "\uc5c5\ub85c\ub4dc\uac00 \uc644\ub8cc\ub418\uc5c8\uc2b5\ub2c8\ub2e4.\n\u1010\u1004\u103a\u1015\u103c\u102e\u1038\u1015\u102b\u1015\u103c\u102e\u104b", Toast.LENGTH_SHORT).show();
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    progressDialog.dismiss();
                    Log.d(TAG, "fail: " + e);
                    Toast.makeText(getApplicationContext(), "\uc5c5\ub85c\ub4dc\uac00 \uc2e4\ud328\ub418\uc5c8\uc2b5\ub2c8\ub2e4.\n\u1010\u1004\u103a\u101e\u103d\u1004\u103a\u1038\u1001\u103c\u1004\u103a\u1038\u1019\u1021\u1031\u102c\u1004\u103a\u1019\u103c\u1004\u103a\u1015\u102b\u104b", Toast.LENGTH_SHORT).show();
                }
            }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                    // The percentage is computed in long arithmetic before conversion, so it
                    // truncates: 512 of 2048 bytes gives 25, and 1000 of 3000 gives 33.
                    double progress = (100 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                    progressDialog.setMessage("Uploaded " + (int) progress + "%...");
                }
            });
        }
    }

    public int getMyAge(int year, int month, int day) {
        int age = 0;
        return age;
    }

    /**
     * Requests only the listed permissions that are not yet granted, and makes no request when all
     * three already are; the answer arrives in onRequestPermissionsResult under
     * MULTIPLE_PERMISSIONS.
     */
    private void checkPermissions() {
        int result;
        List<String> permissionList = new ArrayList<>();
        for(String pm: permissions)
        {
            // Each permission is checked on its own, so a partial grant leads to a request for
            // just the missing ones.
            result = ContextCompat.checkSelfPermission(this, pm);
            if(result != PackageManager.PERMISSION_GRANTED)
            {
                permissionList.add(pm);
            }
        }
        // An empty list means every permission is granted, so no system dialog is shown.
        if(!permissionList.isEmpty())
        {
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[0]), MULTIPLE_PERMISSIONS);
        }
    }

    /**
     * Shows one toast for each of the three known permissions that was denied, up to three toasts;
     * an empty result array, as when the request is interrupted, shows a single toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode == MULTIPLE_PERMISSIONS)
        {
            // Inside this branch, results for permission names other than the three listed fall
            // through without a toast.
            if(grantResults.length>0) {
                for(int i=0; i<permissions.length;i++)
                {
                    // The parameter shadows the field of the same name, so this.permissions is
                    // needed to compare against the permissions the activity asked for.
                    if(permissions[i].equals(this.permissions[0]))
                    {
                        if(grantResults[i]!=PackageManager.PERMISSION_GRANTED)
                        {
                            showNoPermissionToast();
                        }
                    }
                    else if(permissions[i].equals(this.permissions[1]))
                    {
                        if(grantResults[i]!=PackageManager.PERMISSION_GRANTED)
                        {
                            showNoPermissionToast();
                        }
                    }
                    else if(permissions[i].equals(this.permissions[2]))
                    {
                        if(grantResults[i]!=PackageManager.PERMISSION_GRANTED)
                        {
                            showNoPermissionToast();
                        }
                    }
                }
            }
            else
                showNoPermissionToast();
        }
    }

    /**
     * Only informs the user; it does not repeat the permission request or close the screen.
     */
    private void showNoPermissionToast()
    {
        Toast.makeText(this, "\uad8c\ud55c \uc694\uccad\uc5d0 \ub3d9\uc758 \ud574\uc8fc\uc154\uc57c \uc774\uc6a9 \uac00\ub2a5\ud569\ub2c8\ub2e4. \uc124\uc815\uc5d0\uc11c \uad8c\ud55c \ud5c8\uc6a9 \ud558\uc2dc\uae30 \ubc14\ub78d\ub2c8\ub2e4.\n\u1010\u1031\u102c\u1004\u103a\u1038\u1006\u102d\u102f\u1001\u103b\u1000\u103a\u1019\u103b\u102c\u1038\u1021\u1010\u102d\u102f\u1004\u103a\u1038 \u1021\u1018\u1031\u102c\u1010\u1030\u101c\u102f\u1015\u103a\u1006\u1031\u102c\u1004\u103a\u1019\u103e\u101e\u102c \u1021\u101e\u102f\u1036\u1038\u1015\u103c\u102f\u1014\u102d\u102f\u1004\u103a\u1019\u103e\u102c\u1016\u103c\u1005\u103a\u1015\u102b\u1010\u101a\u103a\u104b \u1006\u1000\u103a\u101c\u1000\u103a\u101c\u102f\u1015\u103a\u1006\u1031\u102c\u1004\u103a\u1014\u102d\u102f\u1004\u103a\u101b\u1014\u103a \u1001\u103d\u1004\u1037\u103a\u1015\u103c\u102f\u1015\u1031\u1038\u1015\u102b\u104b", Toast.LENGTH_SHORT).show();
    }
}
