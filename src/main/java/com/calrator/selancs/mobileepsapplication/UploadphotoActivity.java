/*
 * Lets a member pick a gallery photo, crop it to 110x150 with the device's crop activity, upload
 * it to Firebase Storage and then post a chat message saying the photo was sent. The gallery
 * button runs checkPermissions and takeAlbum; the picker result reaches onActivityResult, which
 * calls cropImage; the crop result returns to onActivityResult, which shows a thumbnail, calls
 * uploadFile and saves a local JPEG. A successful upload enables the submit button, which writes
 * the message to the Firebase Realtime Database and to local SQLite, stores a welcomeCode
 * preference and closes the screen. photoUri and tempFile carry state between these steps, and
 * photoUri is replaced at each stage.
 */
package com.calrator.selancs.mobileepsapplication;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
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

public class UploadphotoActivity extends AppCompatActivity {
    private static final String TAG = "UploadphotoActivity: ";

    /**
     * Request codes that onActivityResult uses to tell a gallery result from a crop result.
     */
    private static final int PICK_FROM_ALBUM = 1;
    private static final int PICK_FROM_CAMERA = 2;
    private static final int CROP_FROM_CAMERA = 3;

    /**
     * Filled from intent extras in onCreate; messageAttachCode names the temp files, the local
     * JPEG and the storage object, and it and messageConnectionCode go into the submitted message.
     */
    private String chatCode;
    private String messageApplicationCode;
    private String messageAttachCode;
    private String messageConnectionCode;

    /**
     * Read from shared preferences in onCreate, each falling back to "N" when the key is absent;
     * MEM_CODE builds the chat room code on submit.
     */
    private String MEM_CODE;
    private String APP_CODE;
    private String REC_CODE;

    /**
     * Holds, in turn, the FileProvider uri of the temp file, the uri the gallery returns, and the
     * FileProvider uri of the crop output; getBitmap and uploadFile read whichever was set last.
     */
    private Uri photoUri;
    /**
     * Last file made by createImageFile; onActivityResult deletes it when a request is cancelled.
     */
    private File tempFile;

    private Button btSubmit;
    private Button btGal;
    private ImageView ivPhoto;
    /**
     * Order matters: onRequestPermissionsResult compares returned names with indexes 0, 1 and 2 of
     * this array.
     */
    private String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    private static final int MULTIPLE_PERMISSIONS = 101;    //권한 동의 여부 문의 후 callback 함수에 쓰일 변수
    private Getting mGetting = new Getting();
    private ClsStorage mClsStorage = new ClsStorage();
    /**
     * Static, so these are shared by every instance of the activity and replaced whenever one of
     * them runs onCreate or submits.
     */
    static SharedPreferences sharedPref;
    static SharedPreferences.Editor editor;

    private static String SHARE_NAME = "SHARE_PREF";
    DatabaseQuery mDatabaseQuery = new DatabaseQuery(this);

    FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
    DatabaseReference databaseReference = firebaseDatabase.getReference();

    private DatabaseHelper mDatabaseHelper;
    private SQLiteDatabase db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uploadphoto);

        Intent intent = getIntent();
        chatCode = intent.getStringExtra("extra_uploadphotoactivity_chatcode");
        messageApplicationCode = intent.getStringExtra("extra_uploadphotoactivity_messageapplicationcode");
        messageAttachCode = intent.getStringExtra("extra_uploadphotoactivity_messageattachcode");
        messageConnectionCode = intent.getStringExtra("extra_uploadphotoactivity_messageconnectioncode");

        sharedPref = getSharedPreferences(SHARE_NAME,Context.MODE_PRIVATE);
        // "N" is what later code gets when no member has been stored.
        MEM_CODE = sharedPref.getString("memCode", "N");
        APP_CODE = sharedPref.getString("appCode", "N");
        REC_CODE = sharedPref.getString("recCode", "N");

        ivPhoto = findViewById(R.id.iv_photo_uploadphoto);
        btGal = findViewById(R.id.bt_gal_photo_uploadphoto);
        btSubmit = findViewById(R.id.bt_submit_uploadphoto);

        // Submit stays disabled until an image has been uploaded.
        btSubmit.setEnabled(false);

        // checkPermissions only asks; the picker is opened in the same click without waiting for
        // the user's answer.
        btGal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPermissions();
                takeAlbum();
            }
        });

        btSubmit.setOnClickListener(new SingleClickListener() {
            @Override
            public void performClick(View v) {
                // The room code joins the member code and a fixed suffix, e.g. MEM_CODE "M7" gives
                // "M7poeaoffice2020"; the same suffix is the other member.
                String chatRoomCode = MEM_CODE + "poeaoffice2020";
                MessagechatVar cls = new MessagechatVar();
                cls.setChatRoomCode(chatRoomCode);
                // Next message number for this room from the local table, so the local sequence
                // continues.
                cls.setMessageNo(chatMessageMax(chatRoomCode));
                cls.setChatMyMemCode(MEM_CODE);
                cls.setChatMemCode("poeaoffice2020");
                cls.setChatCode(MEM_CODE);
                cls.setMessageDate(mGetting.gettingDate());
                cls.setMessageTime(mGetting.gettingTime());
                cls.setMessageText("여권사진이 전송되었습니다.\nဓာတ်ပုံ ပေးပို့ပြီးပါပြီ။");
                // Application code "4" is also the value saved as welcomeCode below.
                cls.setMessageApplicationCode("4");
                cls.setMessageAttachCode(messageAttachCode);
                cls.setMessageConnectionCode(messageConnectionCode);

                // push() makes a new unique key under Message/chatmessage/<room>, so each submit
                // adds a message instead of overwriting one.
                databaseReference.child("Message").child("chatmessage").child(cls.getChatRoomCode()).push().setValue(cls);

                // The local copy stores only the listed fields; the application, attach and
                // connection codes are kept only in Firebase.
                mDatabaseQuery.liteChatMessageInsert("liteChatMessage", cls.getMessageNo() , cls.getChatRoomCode(), cls.getChatMyMemCode(), cls.getChatMemCode(), cls.getChatCode(), cls.getMessageDate(), cls.getMessageTime(), cls.getMessageText());

                sharedPref = getSharedPreferences(SHARE_NAME,Context.MODE_PRIVATE);
                editor = sharedPref.edit();
                editor.putString("welcomeCode", cls.getMessageApplicationCode());
                // commit writes synchronously, so the preference is saved before finish closes the
                // screen.
                editor.commit();

                Toast.makeText(getApplicationContext(), "여권사진을 재전송하였습니다.\nဓာတ်ပုံ ပြန်လည်ပေးပို့ပြီးပါပြီ။", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        });
    }

    /**
     * Returns one more than the highest messageNo stored for the room, e.g. highest 7 gives 8.
     * With no rows the aggregate is NULL, which the cursor's getInt reads as 0; the aggregate
     * query always yields one row, so moveToFirst lands on it.
     */
    public int chatMessageMax(String chatRoomCode){
        Cursor cursor = null;
        // A new helper and connection are opened on every call and both are closed in finally, so
        // nothing stays open between calls.
        mDatabaseHelper = new DatabaseHelper(this, "DB", null, 1);
        db = mDatabaseHelper.getWritableDatabase();
        try {
            int max = 0;
            String sql = "select Max(messageNo)+1 from liteChatMessage where chatRoomCode=?";
            cursor = db.rawQuery(sql, new String[]{chatRoomCode});
            cursor.moveToFirst();
            max = cursor.getInt(0);

            return max;
        } finally {
            if (cursor != null) cursor.close ();
            db.close(); // Database 닫기
            mDatabaseHelper.close();
        }
    }

    /**
     * Creates the temp file before opening the picker; if creation fails the picker is not
     * started. The photoUri set here is replaced when the picker returns.
     */
    private void takeAlbum() {
        // 앨범 열기
        Intent intent = new Intent(Intent.ACTION_PICK);
        File f = null;

        try {
            f = createImageFile();
        } catch (IOException e) {
            e.printStackTrace();
            f = null;
        }

        if (f != null) {
            photoUri = FileProvider.getUriForFile(this, mClsStorage.getStorageProvider(), f);
            // The directory MIME type makes ACTION_PICK list images.
            intent.setType("vnd.android.cursor.dir/image");
            startActivityForResult(intent, PICK_FROM_ALBUM);
        }
    }

    /**
     * Makes sure /calrator and /calrator/member exist under external storage, then creates a
     * uniquely named file there and stores it in tempFile. createTempFile puts random digits
     * between prefix and suffix, e.g. attach code "A123" gives A123<digits>.jpg; a null prefix or
     * one shorter than three characters makes it throw.
     */
    private File createImageFile() throws IOException {
        File path = new File(Environment.getExternalStorageDirectory() + "/calrator");
        try {
            if(!path.exists()){
                // mkdir creates one level only, unlike the mkdirs call below that also creates
                // missing parents.
                path.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //파일 경로 생성
        String imageFileName = messageAttachCode;
        File f = new File(Environment.getExternalStorageDirectory() + "/calrator/member");
        if (!f.exists()) {
            f.mkdirs();
        }

        tempFile = File.createTempFile(imageFileName,".jpg",f);

        return tempFile;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        OutputStream os = null;
        if (resultCode != Activity.RESULT_OK) {
            Toast.makeText(this, "취소 되었습니다.\nပယ်ဖျက်ခဲ့ပါတယ်။", Toast.LENGTH_SHORT).show();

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

        // The picked image's uri replaces photoUri and becomes the crop source.
        if (requestCode == PICK_FROM_ALBUM) {
            if (data == null) {
                return;
            }
            photoUri = data.getData();
            cropImage();
        }

        if (requestCode == CROP_FROM_CAMERA) {
            try {
                // photoUri now points at the crop output file; extractThumbnail scales and
                // center-crops it to exactly 110x150.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), photoUri);
                Bitmap extractImage = ThumbnailUtils.extractThumbnail(bitmap,110,150);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                extractImage.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                // The rounded box drawable plus clipToOutline gives the image rounded corners.
                GradientDrawable drawable = (GradientDrawable) getDrawable(R.drawable.box_round);
                ivPhoto.setBackground(drawable);
                ivPhoto.setClipToOutline(true);
                ivPhoto.setImageBitmap(extractImage);
                // Uploads the cropped file at photoUri, not the thumbnail bitmap; the upload runs
                // asynchronously while this method goes on to save the local copy.
                uploadFile("photo");

                // Saves the thumbnail as <attachCode>.jpg in the member folder, replacing any
                // earlier file of that name.
                String imgName = messageAttachCode + ".jpg";
                File path = new File(Environment.getExternalStorageDirectory() + "/calrator/member");
                File f = new File(path, imgName);
                if (!path.exists()) {
                    path.mkdir();
                }

                try {
                    f.createNewFile();
                    os = new FileOutputStream(f);
                    extractImage.compress(Bitmap.CompressFormat.JPEG, 100, os);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (os != null) os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                Log.e("ERROR", String.valueOf(e.getMessage()));
            }

            // Withdraws the uri grants given in cropImage; it runs even when the block above
            // caught an exception.
            revokeUriPermission(photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }

    /**
     * Looks up activities for the crop action; with none, it shows the cancel toast and returns,
     * leaving photoUri as the gallery uri and starting no crop.
     */
    public void cropImage() {
        final Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(photoUri, "image/*");
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(cropIntent, 0);
        if (!list.isEmpty()) {
            // Lets the crop activity read the gallery image it is given as input.
            grantUriPermission(list.get(0).activityInfo.packageName, photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        int size = list.size();

        if (size == 0) {
            Toast.makeText(this, "취소 되었습니다.\nပယ်ဖျက်ခဲ့ပါတယ်။", Toast.LENGTH_SHORT).show();
            return;
        } else {
            Toast.makeText(this, "용량이 큰 사진의 경우 시간이 오래 걸릴 수 있습니다.\nအရွယ်အစားကြီးသော ဓာတ်ပုံဖြစ်ပါက အချိန်ကြာမြင့်နိုင်ပါတယ်။", Toast.LENGTH_SHORT).show();

            // The 110x150 output and 11:15 box ratio match the thumbnail size used when the result
            // comes back.
            cropIntent.putExtra("outputX", 110);
            // crop한 이미지의 x축 크기, 결과물의 크기
            cropIntent.putExtra("outputY", 150);
            // crop한 이미지의 y축 크기
            cropIntent.putExtra("aspectX", 11);
            // crop 박스의 x축 비율, 1&1이면 정사각형
            cropIntent.putExtra("aspectY", 15);
            // crop 박스의 y축 비율
            cropIntent.putExtra("scale", true);

            // Overwritten below by false; the last value put for a key is the one sent.
            cropIntent.putExtra("return-data", true);

            // A fresh temp file becomes the crop's output target.
            File f = null;

            try {
                f = createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/calrator/member");
            File croppedFileName = new File(path.toString(), f.getName());
            // The crop activity writes to this uri, and onActivityResult reads it back through
            // photoUri.
            photoUri = FileProvider.getUriForFile(this, mClsStorage.getStorageProvider(), croppedFileName);

            // With return-data false the crop activity writes to EXTRA_OUTPUT instead of putting a
            // bitmap in the result intent.
            cropIntent.putExtra("return-data", false);
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

            // The copy is aimed at the first resolved activity, the same package that received the
            // uri grants.
            final Intent i = new Intent(cropIntent);
            ResolveInfo res = list.get(0);

            grantUriPermission(res.activityInfo.packageName, photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));

            startActivityForResult(i, CROP_FROM_CAMERA);
        }
    }

    /**
     * Does nothing when photoUri is null; otherwise shows a progress dialog that stays until
     * success or failure dismisses it.
     */
    private void uploadFile(String folderName) {

//업로드 파일 Uri 가져오기
        if(photoUri != null) {
            Log.d(TAG, "filePath : " + photoUri);
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("업로드 중...");
            progressDialog.show();

            String imgName = messageAttachCode + ".jpg";
            Log.d(TAG, "imgName: " + imgName);

            FirebaseStorage storage = FirebaseStorage.getInstance();
            // The object path is calrator/member/<folderName>/<attachCode>.jpg. For example, "photo"
            // and "A123" give calrator/member/photo/A123.jpg. Re-uploading with the same code
            // replaces the stored object.
            StorageReference riversRef = storage.getReferenceFromUrl(mClsStorage.getStoragePath()).child("calrator/member/" + folderName + "/" + imgName);
            riversRef.putFile(photoUri)
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            progressDialog.dismiss(); //업로드 진행 Dialog 상자 닫기
                            // Enabling submit only on success is what ties sending the message to
                            // a finished upload.
                            btSubmit.setEnabled(true);
                            Toast.makeText(getApplicationContext(), "업로드가 완료되었습니다.\nတင်ပြီးပါပြီ။", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            progressDialog.dismiss();
                            Log.d(TAG, "fail: " + e);
                            Toast.makeText(getApplicationContext(), "업로드가 실패되었습니다.\nတင်သွင်းခြင်းမအောင်မြင်ပါ။", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                            // The division runs on long values before the result becomes a double,
                            // so it truncates, e.g. 3000 of 12000 bytes gives 25.
                            double progress = (100 * (taskSnapshot.getBytesTransferred())) / taskSnapshot.getTotalByteCount();

                            progressDialog.setMessage("Uploaded " + ((int) progress) + "%...");
                        }
                    });
        }
    }

    /**
     * Collects only the permissions not yet granted and asks for all of them in one request under
     * MULTIPLE_PERMISSIONS; with everything granted, nothing is requested.
     */
    private void checkPermissions() {
        int result;
        List<String> permissionList = new ArrayList<>();
        for (String pm : permissions) {
            result = ContextCompat.checkSelfPermission(this, pm);
            if (result != PackageManager.PERMISSION_GRANTED) {  //사용자가 해당 권한을 가지고 있지 않을 경우 리스트에 해당 권한명 추가
                permissionList.add(pm);
            }
        }
        if (!permissionList.isEmpty()) {  //권한이 추가되었으면 해당 리스트가 empty가 아니므로 request 즉 권한을 요청합니다.
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), MULTIPLE_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == MULTIPLE_PERMISSIONS) {
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals(this.permissions[0])) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            //readStorage 권한이 거절되었을 경우
                            showNoPermissionToast();
                        }
                    } else if (permissions[i].equals(this.permissions[1])) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            //writeStorage 권한이 거절되었을 경우
                            showNoPermissionToast();
                        }
                    } else if (permissions[i].equals(this.permissions[2])) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            //camera 권한이 거절되었을 경우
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
     * One message covers every denied permission, so it can appear once per denial in a single
     * result.
     */
    private void showNoPermissionToast() {
        Toast.makeText(this, "권한 요청에 동의 해주셔야 이용 가능합니다. 설정에서 권한 허용 하시기 바랍니다.\nတောင်းဆိုချက်များအတိုင်း အဘောတူလုပ်ဆောင်မှသာ အသုံးပြုနိုင်မှာဖြစ်ပါတယ်။ ဆက်လက်လုပ်ဆောင်နိုင်ရန် ခွင့်ပြုပေးပါ။", Toast.LENGTH_SHORT).show();
    }
}
