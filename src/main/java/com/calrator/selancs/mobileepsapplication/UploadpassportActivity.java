/*
 * Lets a member pick a passport image from the gallery, crop it to a 3:2 frame, upload it to
 * Firebase Storage and then post a chat message announcing it. The gallery button checks
 * permissions and opens the picker. onActivityResult passes the picked URI to cropImage, and the
 * crop result comes back under CROP_FROM_CAMERA, where the image is shown, uploaded through
 * uploadFile and saved locally. A successful upload enables Submit, which writes the message to
 * the Realtime Database and to the local SQLite table, stores a welcome code in preferences and
 * closes the screen. photoUri and tempFile are the shared state these steps hand along, and each
 * step overwrites them.
 */
package com.calrator.selancs.mobileepsapplication;

import android.Manifest;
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

public class UploadpassportActivity extends AppCompatActivity {

    /**
     * Filled from the launching intent's extras in onCreate; messageAttachCode also names the temp
     * files, the uploaded object and the local JPEG copy.
     */
    private String chatCode, messageApplicationCode, messageAttachCode, messageConnectionCode;
    private static final String TAG = "UploadpassportActivity: ";
    private static final int MULTIPLE_PERMISSIONS = 101;

    /**
     * Current image URI shared across the flow: takeAlbum sets it to a FileProvider URI,
     * onActivityResult replaces it with the picked image, and cropImage replaces it with the crop
     * output, which is what gets decoded and uploaded.
     */
    private Uri photoUri;
    private ImageView ivPhoto;
    private Button btGal, btSubmit;
    /**
     * Order matters: onRequestPermissionsResult matches returned names against indexes 0, 1 and 2
     * of this array.
     */
    private String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};

    private Getting mGetting = new Getting();

    private static final int PICK_FROM_ALBUM = 1;
    private static final int PICK_FROM_CAMERA = 2;
    private static final int CROP_FROM_CAMERA = 3;
    /**
     * Last file made by createImageFile; the cancel branch of onActivityResult deletes it, and
     * clears the field only when the delete succeeds.
     */
    private File tempFile;
    private ClsStorage mClsStorage = new ClsStorage();

    private DatabaseHelper mDatabaseHelper;
    private SQLiteDatabase db;
    DatabaseQuery mDatabaseQuery = new DatabaseQuery(this);

    /**
     * Read from SHARE_PREF in onCreate, each defaulting to "N" when no value is stored.
     */
    private String MEM_CODE, APP_CODE, REC_CODE;
    private static String SHARE_NAME = "SHARE_PREF";
    static SharedPreferences sharedPref;
    static SharedPreferences.Editor editor;

    FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
    DatabaseReference databaseReference = firebaseDatabase.getReference();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uploadpassport);

        Intent intent = getIntent();
        chatCode = intent.getStringExtra("extra_uploadpassportactivity_chatcode");
        messageApplicationCode = intent.getStringExtra("extra_uploadpassportactivity_messageapplicationcode");
        messageAttachCode = intent.getStringExtra("extra_uploadpassportactivity_messageattachcode");
        messageConnectionCode = intent.getStringExtra("extra_uploadpassportactivity_messageconnectioncode");

        sharedPref = getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
        MEM_CODE = sharedPref.getString("memCode", "N");
        APP_CODE = sharedPref.getString("appCode", "N");
        REC_CODE = sharedPref.getString("recCode", "N");

        ivPhoto = (ImageView) findViewById(R.id.iv_photo_uploadpassport);
        btGal = (Button) findViewById(R.id.bt_gal_photo_uploadpassport);
        btSubmit = (Button) findViewById(R.id.bt_submit_uploadpassport);
        // Starts disabled, so Submit needs an upload that completed within this activity instance.
        btSubmit.setEnabled(false);

        btGal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Permission requests are asynchronous, so takeAlbum runs before the user answers;
                // the answers arrive in onRequestPermissionsResult.
                checkPermissions();
                takeAlbum();
            }
        });

        btSubmit.setOnClickListener(new SingleClickListener() {
            @Override
            public void performClick(View v) {
                // Room code is the member code plus the fixed suffix, e.g. memCode "M01" gives
                // "M01poeaoffice2020", and with no stored memCode it becomes "Npoeaoffice2020";
                // the suffix alone is also the other party's member code.
                String chatRoomCode = MEM_CODE + "poeaoffice2020";
                MessagechatVar mMessage = new MessagechatVar();
                mMessage.setChatRoomCode(chatRoomCode);
                // Number comes from the local table, so it follows the highest number stored on
                // this device for the room; the same number is sent to Firebase and to SQLite.
                mMessage.setMessageNo(chatMessageMax(chatRoomCode));
                mMessage.setChatMyMemCode(MEM_CODE);
                mMessage.setChatMemCode("poeaoffice2020");
                mMessage.setChatCode(MEM_CODE);
                mMessage.setMessageDate(mGetting.gettingDate());
                mMessage.setMessageTime(mGetting.gettingTime());
                mMessage.setMessageText("여권사본이 전송되었습니다.\n\u1014\u102d\u102f\u1004\u103a\u1004\u1036\u1000\u1030\u1038\u101c\u1000\u103a\u1019\u103e\u1010\u103a\u1019\u102d\u1010\u1039\u1010\u1030\u1015\u102f\u1036 \u1015\u1031\u1038\u1015\u102d\u102f\u1037\u1015\u103c\u102e\u1038\u1015\u102b\u1015\u103c\u102e\u104b");
                mMessage.setMessageApplicationCode("6");
                mMessage.setMessageAttachCode(messageAttachCode);
                mMessage.setMessageConnectionCode(messageConnectionCode);

                // push() creates a child with a generated key under Message/chatmessage/<room>, so
                // each submit adds a new entry rather than replacing an earlier one.
                databaseReference.child("Message").child("chatmessage").child(mMessage.getChatRoomCode()).push().setValue(mMessage);
                // Mirrors the sent message into the local liteChatMessage table, which
                // chatMessageMax reads to number the next message.
                mDatabaseQuery.liteChatMessageInsert("liteChatMessage", mMessage.getMessageNo(),
                        mMessage.getChatRoomCode(), mMessage.getChatMyMemCode(),
                        mMessage.getChatMemCode(), mMessage.getChatCode(),
                        mMessage.getMessageDate(), mMessage.getMessageTime(),
                        mMessage.getMessageText());

                sharedPref = getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
                editor = sharedPref.edit();
                // commit() writes synchronously, so welcomeCode "6" is stored before finish()
                // closes the activity.
                editor.putString("welcomeCode", mMessage.getMessageApplicationCode());
                editor.commit();

                Toast.makeText(getApplicationContext(), "여권사본을 재전송하였습니다.\n\u1014\u102d\u102f\u1004\u103a\u1004\u1036\u1000\u1030\u1038\u101c\u1000\u103a\u1019\u103e\u1010\u103a\u1019\u102d\u1010\u1039\u1010\u1030\u1015\u102f\u1036 \u1015\u103c\u1014\u103a\u101c\u100a\u103a\u1015\u1031\u1038\u1015\u102d\u102f\u1037\u1015\u103c\u102e\u1038\u1015\u102b\u1015\u103c\u102e\u104b", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    // Next message number for the given chat room in the local database
    public int chatMessageMax(String ChatRoomCode) {
        // A new helper for database "DB" at version 1 is made on every call; the finally block
        // closes the cursor, database and helper even if the query throws.
        mDatabaseHelper = new DatabaseHelper(this, "DB", null, 1);
        db = mDatabaseHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            // Max plus one gives the next number: a room holding messageNo 1 to 4 yields 5.
            String SQL = "select Max(messageNo)+1 from liteChatMessage where chatRoomCode=?";
            cursor = db.rawQuery(SQL, new String[]{ChatRoomCode});
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            mDatabaseHelper.close();
        }
    }

    /**
     * Launches the gallery picker for images only when a temp file could be created; the result
     * returns to onActivityResult as PICK_FROM_ALBUM.
     */
    private void takeAlbum() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        File photoFile = null;

        try {
           photoFile = createImageFile();
        } catch (IOException e) {
           e.printStackTrace();
        }

        if (photoFile != null) {
           // getUriForFile throws IllegalArgumentException unless the authority from
           // getStorageProvider matches a FileProvider declared for the app whose paths cover this
           // directory.
           photoUri = FileProvider.getUriForFile(UploadpassportActivity.this, mClsStorage.getStorageProvider(), photoFile);
           photoPickerIntent.setType("vnd.android.cursor.dir/image");
           startActivityForResult(photoPickerIntent, PICK_FROM_ALBUM);
        }
    }

    /**
     * Ensures calrator and calrator/member exist on external storage, then creates an empty,
     * uniquely named JPEG there and keeps it in tempFile.
     */
    private File createImageFile() throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory() + "/calrator");
        try {
           if (!dir.exists()) {
               dir.mkdir();
           }
        } catch (Exception e) {
           e.printStackTrace();
        }

        String imageFileName = messageAttachCode;
        final File storageDir = new File(Environment.getExternalStorageDirectory() + "/calrator/member");
        if (!storageDir.exists()) {
           storageDir.mkdirs();
        }

        // createTempFile inserts random digits between prefix and suffix, e.g. prefix "A123" gives
        // A123 followed by digits then .jpg, and it rejects prefixes shorter than three characters
        // with IllegalArgumentException.
        tempFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        return tempFile;
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, from picker or crop alike, ends here after deleting the most recent
        // temp file.
        if (resultCode != RESULT_OK) {
            Toast.makeText(this, "취소 되었습니다.\n\u1015\u101a\u103a\u1016\u103b\u1000\u103a\u1001\u1032\u1037\u1015\u102b\u1010\u101a\u103a\u104b", Toast.LENGTH_SHORT).show();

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

        if (requestCode == PICK_FROM_ALBUM) {
            // A picker that returns OK with no data leaves photoUri unchanged and stops the flow.
            if (data == null) {
                return;
            }

            photoUri = data.getData();
            // cropImage swaps photoUri for the crop output URI before the crop result arrives.
            cropImage();
        }

        // The two checks are separate ifs, but a given request code only ever matches one of them.
        if (requestCode == CROP_FROM_CAMERA) {
            try {
                // photoUri now names the output file the crop activity wrote through EXTRA_OUTPUT.
                Bitmap bitmap = MediaStore
                        .Images
                        .Media.getBitmap(getContentResolver(), photoUri);

                // extractThumbnail scales and center-crops to exactly 600x400, the same 3:2 ratio
                // the crop was asked for.
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, 600, 400);

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                GradientDrawable drawable = (GradientDrawable) getDrawable(R.drawable.box_round);
                ivPhoto.setBackground(drawable);
                ivPhoto.setClipToOutline(true);
                ivPhoto.setImageBitmap(bitmap);

                // Uploads the file behind photoUri, not this 600x400 bitmap, into the passport
                // folder.
                uploadFile("passport");

                OutputStream out = null;

                File folder = new File(Environment.getExternalStorageDirectory() + "/calrator/member");
                // The local copy is named by the attach code alone, so each new crop overwrites
                // it, unlike the randomly suffixed temp files beside it.
                File file = new File(folder, messageAttachCode + ".jpg");
                if (!folder.exists()) {
                    folder.mkdir();
                }
                try {
                    file.createNewFile();
                    out = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                       out.close();
                    } catch (IOException e) {
                       e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                Log.e("ERROR", String.valueOf(e.getMessage()));
            }

            // Withdraws the read and write grants that cropImage gave the crop app for the current
            // URI.
            revokeUriPermission(photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }

    /**
     * Sends photoUri to the first activity that resolves the com.android.camera.action.CROP intent
     * and asks for a 600x400 JPEG written to a new temp file; with no such activity it only shows
     * a cancel toast and the flow ends there.
     */
    public void cropImage() {
        Intent cropIntent = new Intent("com.android.camera.action.CROP");

        cropIntent.setDataAndType(photoUri, "image/*");
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(cropIntent, 0);

        if (!list.isEmpty()) {
            // Grants the crop app access to the picked image before photoUri is replaced by the
            // output URI.
            grantUriPermission(list.get(0).activityInfo.packageName, photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        int size = list.size();

        if (size == 0) {
           Toast.makeText(this, "취소 되었습니다.\n\u1015\u101a\u103a\u1016\u103b\u1000\u103a\u1001\u1032\u1037\u1015\u102b\u1010\u101a\u103a\u104b", Toast.LENGTH_SHORT).show();
        } else {
           Toast.makeText(this, "용량이 큰 사진의 경우 시간이 오래 걸릴 수 있습니다.\n\u1021\u101b\u103d\u101a\u103a\u1021\u1005\u102c\u1038\u1000\u103c\u102e\u1038\u101e\u1031\u102c \u1013\u102c\u1010\u103a\u1015\u102f\u1036\u1016\u103c\u1005\u103a\u1015\u102b\u1000 \u1021\u1001\u103b\u102d\u1014\u103a\u1000\u103c\u102c\u1019\u103c\u1004\u1037\u103a\u1014\u102d\u102f\u1004\u103a\u1015\u102b\u1010\u101a\u103a\u104b", Toast.LENGTH_SHORT).show();

           cropIntent.putExtra("outputX", 600);
           cropIntent.putExtra("outputY", 400);
           cropIntent.putExtra("aspectX", 60);
           cropIntent.putExtra("aspectY", 40);
           cropIntent.putExtra("scale", true);
           cropIntent.putExtra("return-data", true);

           File croppedFileName = null;
           try {
                croppedFileName = createImageFile();
           } catch (IOException e) {
                e.printStackTrace();
           }

           File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/calrator/member");

           File croppedFile = new File(folder.toString(), croppedFileName.getName());

           photoUri = FileProvider.getUriForFile(UploadpassportActivity.this, mClsStorage.getStorageProvider(), croppedFile);

           // Overrides the earlier return-data value, so the cropped image comes back through the
           // EXTRA_OUTPUT file instead of inside the result intent.
           cropIntent.putExtra("return-data", false);
           cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
           cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

           Intent i = new Intent(cropIntent);
           ResolveInfo res = list.get(0);

           // A second grant on the output URI lets the crop app write its result there.
           grantUriPermission(list.get(0).activityInfo.packageName, photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

           // An explicit component sends the intent straight to that one activity instead of
           // showing a chooser.
           i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));

           startActivityForResult(i, CROP_FROM_CAMERA);
        }
    }

    /**
     * Uploads photoUri to Firebase Storage behind a progress dialog that is dismissed on success
     * or failure; nothing happens when photoUri is null.
     */
    private void uploadFile(final String folderName) {
        if (photoUri != null) {
            Log.d(TAG, "filePath : " + photoUri);
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("업로드 중...");
            progressDialog.show();

            String imgName = this.messageAttachCode + ".jpg";

            Log.d(TAG, "imgName: " + imgName);

            FirebaseStorage storage = FirebaseStorage.getInstance();
            // The object path is calrator/member/<store path>/<attach code>.jpg, e.g. "passport" and
            // "A123" give calrator/member/passport/A123.jpg; a new upload with the same code
            // replaces the object.
            StorageReference ref = storage.getReferenceFromUrl(mClsStorage.getStoragePath()).child("calrator/member/" + folderName + "/" + imgName);

            ref.putFile(photoUri)
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                           progressDialog.dismiss();
                           // Submit is enabled only once an image has been uploaded.
                           btSubmit.setEnabled(true);
                           Toast.makeText(getApplicationContext(), "업로드가 완료되었습니다.\n\u1010\u1004\u103a\u1015\u103c\u102e\u1038\u1015\u102b\u1015\u103c\u102e\u104b", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                           progressDialog.dismiss();
                           Log.d(TAG, "fail: " + e);
                           Toast.makeText(getApplicationContext(), "업로드가 실패되었습니다.\n\u1010\u1004\u103a\u101e\u103d\u1004\u103a\u1038\u1001\u103c\u1004\u103a\u1038\u1019\u1021\u1031\u102c\u1004\u103a\u1019\u103c\u1004\u103a\u1015\u102b\u104b", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                           // Percent uses long integer division before it becomes a double, so
                           // 150000 of 600000 bytes gives 25 and any fraction is dropped.
                           double progress = (100L * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                           progressDialog.setMessage("Uploaded " + ((int) progress) + "%...");
                        }
                    });
        }
    }

    /**
     * Collects only the permissions not yet granted and requests them together under
     * MULTIPLE_PERMISSIONS; when all are granted, no request is made.
     */
    private void checkPermissions() {
        int result;
        List<String> permissionList = new ArrayList<>();
        for (String pm : permissions) {
            result = ContextCompat.checkSelfPermission(this, pm);
            if (result != PackageManager.PERMISSION_GRANTED) { // 사용자가 해당 권한을 가지고 있지 않을경우 리스트에 해당 권한명 추가
                permissionList.add(pm);
            }
        }

        if (!permissionList.isEmpty()) { // 권한이 추가되었으면 해당 리스트가 empty가 아니므로 request 즉 권한을 요청합니다.
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), MULTIPLE_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Shows one toast per denied permission from the array, and a single toast when
        // grantResults is empty, as happens when the request is interrupted.
        if (permsRequestCode == MULTIPLE_PERMISSIONS) {
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals(this.permissions[0])) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                           showNoPermissionToast();
                    } else if (permissions[i].equals(this.permissions[1])) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                           showNoPermissionToast();
                    } else if (permissions[i].equals(this.permissions[2])) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                           showNoPermissionToast();
                    }
                }
            } else {
                showNoPermissionToast();
            }
        }
    }

    private void showNoPermissionToast() {
        Toast.makeText(this, "권한 요청에 동의 해주셔야 이용 가능합니다. 설정에서 권한 허용 하시기 바랍니다.\n\u1010\u1031\u102c\u1004\u103a\u1038\u1006\u102d\u102f\u1001\u103b\u1000\u103a\u1019\u103b\u102c\u1038\u1021\u1010\u102d\u102f\u1004\u103a\u1038 \u1021\u1018\u1031\u102c\u1010\u1030\u101c\u102f\u1015\u103a\u1006\u1031\u102c\u1004\u103a\u1019\u103e\u101e\u102c \u1021\u101e\u102f\u1036\u1038\u1015\u103c\u102f\u1014\u102d\u102f\u1004\u103a\u1019\u103e\u102c\u1016\u103c\u1005\u103a\u1015\u102b\u1010\u101a\u103a\u104b \u1006\u1000\u103a\u101c\u1000\u103a\u101c\u102f\u1015\u103a\u1006\u1031\u102c\u1004\u103a\u1014\u102d\u102f\u1004\u103a\u101b\u1014\u103a \u1001\u103d\u1004\u1037\u103a\u1015\u103c\u102f\u1015\u1031\u1038\u1015\u102b\u104b", Toast.LENGTH_SHORT).show();
    }
}
