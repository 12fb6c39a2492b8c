/*
 * Shows one saved receipt in landscape and lets the user save it as a JPEG image. onCreate reads
 * the member, app and receipt codes from shared preferences. It then subscribes to the Firestore
 * collection named by the app code for documents whose recCode matches, and fills the text views
 * from each snapshot. It also fetches the member photo's download URL from Firebase Storage and
 * loads it with Glide. The capture button runs captureActivity, which renders the scroll view's
 * content through getBitmapFromView and writes it under DCIM/Camera, and onDestroy removes the
 * Firestore listener registered in onCreate.
 */
package com.calrator.selancs.mobileepsapplication;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ReceiptActivity extends AppCompatActivity {

    /**
     * onCreate reads memCode, appCode and recCode from the preference file with this name.
     */
    private static String SHARE_NAME = "SHARE_PREF";
    /**
     * Static, so whichever instance last ran onCreate sets it for every instance.
     */
    static SharedPreferences sharedPref;
    static SharedPreferences.Editor editor;
    private static final String TAG = "ReceiptActivity: ";

    /**
     * Each code falls back to "N" when its key is absent; the query then targets a collection
     * named "N" and the photo path ends in N.jpg.
     */
    private String MEM_CODE;
    private String APP_CODE;
    private String REC_CODE;
    private TextView tvName, tvPassport, tvSector, tvDate, tvButtonCapture;
    TextView tvReceiptNo;
    private LinearLayout layCap;
    private ScrollView scroll;
    private ImageView ivPhoto;

    private StorageReference imageRef;
    ClsStorage mClsStorage = new ClsStorage();
    /**
     * Field initializers run before the constructor body, so this instance is bound to the URL
     * returned by mClsStorage.getStoragePath() as soon as the activity object exists.
     */
    FirebaseStorage storage = FirebaseStorage.getInstance(mClsStorage.getStoragePath());
    StorageReference storageRef = storage.getReference();

    FirebaseFirestore firestoreDb;
    /**
     * Kept so onDestroy can stop the live query; without remove() the listener would keep firing
     * after the activity is gone.
     */
    private ListenerRegistration receiptListener;

    public ReceiptActivity() {
        firestoreDb = FirebaseFirestore.getInstance();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_receipt);

        sharedPref = getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
        MEM_CODE = sharedPref.getString("memCode", "N");
        APP_CODE = sharedPref.getString("appCode", "N");
        REC_CODE = sharedPref.getString("recCode", "N");

        scroll = (ScrollView)findViewById(R.id.ScrollView1);
        layCap = (LinearLayout)findViewById(R.id.lay_capture_receiptactivity);
        tvName = (TextView)findViewById(R.id.tv_name_receipactivity);
        tvPassport = (TextView)findViewById(R.id.tv_passport_receipactivity);
        tvSector = (TextView)findViewById(R.id.tv_sector_receipactivity);
        tvReceiptNo = (TextView)findViewById(R.id.tv_recno_receipactivity);
        ivPhoto = (ImageView)findViewById(R.id.iv_photo_receiptactivity);
        tvDate = (TextView)findViewById(R.id.tv_date_receipactivity);
        tvButtonCapture = (TextView)findViewById(R.id.tv_button_capture_receiptactivity);


        //접수서 정보
        receiptListener = firestoreDb.collection(APP_CODE).whereEqualTo("recCode", REC_CODE).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot value, FirebaseFirestoreException e) {

                // Firestore passes a null snapshot together with an error, so returning here keeps
                // value.size() below from being reached.
                if (e != null) {
                    Log.w(TAG, "Listen failed.");
                    return;
                }
                Log.d(TAG, "size: " + value.size());

                // Every matching document writes to the same views, so with several matches the
                // last one in the snapshot is shown, and with none the views keep their layout
                // text; each later change to the results runs this again.
                for(QueryDocumentSnapshot item : value) {
                    ReceiptItem receiptItem = item.toObject(ReceiptItem.class);
                    tvName.setText(" " + receiptItem.getRecName());
                    tvPassport.setText(" " + receiptItem.getRecPassNo());
                    // Sector and recGubun are joined as sector(gubun), so "A" and "1" give "
                    // A(1)".
                    tvSector.setText(" " + receiptItem.getRecSector() + "(" + receiptItem.getRecGubun() + ")");
                    tvReceiptNo.setText(" " + receiptItem.getRecNo());
                    tvDate.setText(" " + receiptItem.getRecDate() + " " + receiptItem.getRecTime());
                }
            }
        });


        // The photo object name is the member code plus ".jpg", e.g. memCode "M01" gives
        // calrator/member/photo/M01.jpg.
        String photoName = MEM_CODE + ".jpg";
        ivPhoto.setClipToOutline(true);

        imageRef = storageRef.child("calrator/member/photo/" + photoName);
        imageRef.getDownloadUrl().addOnCompleteListener(new OnCompleteListener<Uri>() {
            //OnCompleteListener => iOS의 실패/성공처리와 비슷
            @Override
            public void onComplete(@NonNull Task<Uri> task) {
                // On failure the photo view is left unchanged; binding Glide to the application
                // context means the request is not tied to this activity's lifecycle.
                if(task.isSuccessful()){
                    Glide.with(ReceiptActivity.this.getApplication())
                            .load(task.getResult())
                            .fitCenter()
                            .into(ivPhoto);

                }
            }
        });

        tvButtonCapture.setOnClickListener(new SingleClickListener() {
            @Override
            public void performClick(View v) {
                captureActivity(ReceiptActivity.this);
            }
        });

    }

    @Override
    protected void onDestroy() {
        // receiptListener is always assigned in onCreate, so it can be removed here before
        // teardown.
        receiptListener.remove();
        super.onDestroy();
    }

    /**
     * An error while writing is shown in a toast instead of the saved message.
     */
    public void captureActivity(Activity act){
        // act is used only for this check; the toasts and the file write use this activity.
        if (act == null) {
            return;
        }
        // The scroll view's first child is drawn, not the scroll view, so the bitmap covers the
        // full content and not just the visible part. The scroll view must have a child. The
        // arguments are height first, then width.
        Bitmap bitmap = getBitmapFromView(scroll.getChildAt(0), scroll.getChildAt(0).getHeight(), scroll.getChildAt(0).getWidth());

        // The folder is created if missing, then the receipt number text becomes the file name.
        String mPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera" ;
        File fileCacheItem = new File(mPath);
        if (!fileCacheItem.exists()) {
            fileCacheItem.mkdirs();
        }
        // The text view holds the value with its leading space, so recNo "A100" gives
        // .../DCIM/Camera/ A100.jpg, and capturing the same receipt again overwrites that file
        // because FileOutputStream truncates it.
        mPath += "/" + tvReceiptNo.getText().toString() + ".jpg";
        fileCacheItem = new File(mPath);
        OutputStream out = null;
        try {
            fileCacheItem.createNewFile();
            out = new FileOutputStream(fileCacheItem);
            // 100 is the highest JPEG quality setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
            return;
        } finally {
            // Runs whether the write succeeded or not, including on the early return in the catch.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached only when the write succeeded; the message includes the receipt number text.
        Toast.makeText(this, "\uc751\uc2dc\ud45c\uac00(\u1005\u102c\u1019\u1031\u1038\u1015\u103d\u1032\u1016\u103c\u1031\u1006\u102d\u102f\u1001\u103d\u1004\u1037\u103a\u1016\u103c\u1010\u103a\u1015\u102d\u102f\u1004\u103a\u1038\u1000\u102d\u102f) " + tvReceiptNo.getText().toString() + " \uc774\ub984\uc73c\ub85c \uc774\ubbf8\uc9c0 \uc800\uc7a5\uc744 \ud558\uc600\uc2b5\ub2c8\ub2e4. (\u1021\u1019\u100a\u103a\u1016\u103c\u1004\u1037\u103a \u1013\u102c\u1010\u103a\u1015\u102f\u1036\u1021\u1016\u103c\u1005\u103a \u101e\u102d\u1019\u103a\u1038\u1011\u102c\u1038\u1001\u1032\u1037\u1015\u102b\u1015\u103c\u102e\u104b)", Toast.LENGTH_SHORT).show();
    }

    private Bitmap getBitmapFromView(View view, int height, int width) {
        // Bitmap.createBitmap throws if either size is 0, as it is before the content has been
        // laid out.
        Bitmap returnedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        // The background is painted first because JPEG cannot store transparent pixels; white is
        // used when the view has no background.
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return returnedBitmap;
    }

}
