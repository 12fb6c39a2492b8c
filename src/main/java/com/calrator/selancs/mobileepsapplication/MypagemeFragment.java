/*
 * Shows the signed-in member's profile page. onCreate reads the member and receipt values once
 * from the "SHARE_PREF" preferences. onCreateView binds those values to the inflated layout and
 * hides the apply and receipt sections when no application code is stored. Both onCreateView and
 * onResume fetch the member's photo from Firebase Storage behind a spinner dialog and draw it with
 * Glide. Because the preference values are read only in onCreate, onResume shows the values from
 * that first read, not later changes.
 */
package com.calrator.selancs.mobileepsapplication;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.Objects;

public class MypagemeFragment extends Fragment {
    private static final String TAG = "MypagemeFragment: ";
    FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
    DatabaseReference databaseReference = firebaseDatabase.getReference();
    ClsStorage mClsStorage = new ClsStorage();
    /**
     * Opens the storage bucket whose path ClsStorage supplies; storageRef is the root that photo
     * paths are built under.
     */
    FirebaseStorage storage = FirebaseStorage.getInstance(mClsStorage.getStoragePath());
    StorageReference storageRef = storage.getReference();
    private StorageReference imageRef;
    private TextView tvName, tvBirth, tvPhone, tvSector, tvDivision, tvPayment;
    private TextView tvButtonReceipt;
    private ImageView ivImg;
    /**
     * Static, so all instances share it, and each onCreate assigns it again.
     */
    static SharedPreferences sharedPref;
    private String MEM_CODE;
    private String MEM_NAME;
    private String MEM_PHONE;
    private String MEM_BIRTHDAY;
    private String MEM_BIRTHMONTH;
    private String MEM_BIRTHYEAR;
    private String MEM_DIVISION;
    private String APP_CODE;
    private String REC_CODE;
    private String REC_SECTOR;
    private String REC_PAYMENT;
    private LinearLayout layApply, layReceipt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireNonNull throws a NullPointerException if no activity is attached when onCreate
        // runs.
        sharedPref = Objects.requireNonNull(getActivity()).getSharedPreferences("SHARE_PREF", Context.MODE_PRIVATE);
        // "N" is the fallback for a missing key, so a never-stored member shows "N" in each text
        // field.
        MEM_CODE = sharedPref.getString("memCode", "N");
        MEM_NAME = sharedPref.getString("memName", "N");
        MEM_PHONE = sharedPref.getString("memPhone", "N");
        MEM_BIRTHDAY = sharedPref.getString("memBirthDay", "N");
        MEM_BIRTHMONTH = sharedPref.getString("memBirthMonth", "N");
        MEM_BIRTHYEAR = sharedPref.getString("memBirthYear", "N");
        MEM_BIRTHYEAR = sharedPref.getString("memBirthYear", "N");
        MEM_DIVISION = sharedPref.getString("memDivision", "N");
        // This value decides whether the apply and receipt sections are shown in onCreateView.
        APP_CODE = sharedPref.getString("appCode", "N");
        REC_CODE = sharedPref.getString("recCode", "N");
        REC_SECTOR = sharedPref.getString("recSector", "N");
        // The payment text comes from the "recAppNo" key, falls back to "0", and is shown
        // unchanged.
        REC_PAYMENT = sharedPref.getString("recAppNo", "0");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_mypageme, container, false);

        tvName = (TextView) viewGroup.findViewById(R.id.tv_name_mypage);
        tvBirth = (TextView) viewGroup.findViewById(R.id.tv_birth_mypage);
        tvPhone = (TextView) viewGroup.findViewById(R.id.tv_phone_mypage);
        tvSector = (TextView) viewGroup.findViewById(R.id.tv_sector_mypage);
        ivImg = (ImageView) viewGroup.findViewById(R.id.iv_img_mypage);
        tvDivision = (TextView) viewGroup.findViewById(R.id.tv_memdivision_mypage);
        tvButtonReceipt = (TextView) viewGroup.findViewById(R.id.tv_button_receipt_mypage);
        layApply = (LinearLayout) viewGroup.findViewById(R.id.lay_apply_mypage);
        layReceipt = (LinearLayout) viewGroup.findViewById(R.id.lay_receipt_mypage);
        tvPayment = (TextView) viewGroup.findViewById(R.id.tv_payment_mypage);

        // A missing appCode (the default "N") hides both sections; any other stored value shows
        // them.
        if (APP_CODE.equals("N")) {
            layApply.setVisibility(View.GONE);
            layReceipt.setVisibility(View.GONE);
        } else {
            layApply.setVisibility(View.VISIBLE);
            layReceipt.setVisibility(View.VISIBLE);
        }
        Log.d(TAG, "layApply: " + APP_CODE);


        // A tap on the receipt button opens ReceiptActivity with no extras.
        tvButtonReceipt.setOnClickListener(new SingleClickListener(){
            @Override
            public void performClick(View v) {
                Intent intent = new Intent(getActivity(), ReceiptActivity.class);
                startActivity(intent);
            }
        });

        tvName.setText(MEM_NAME);
        // For example, day "05", month "03" and year "1990" become "05-03-1990"; a missing part
        // appears as "N".
        tvBirth.setText(MEM_BIRTHDAY+"-"+MEM_BIRTHMONTH+"-"+MEM_BIRTHYEAR);
        tvPhone.setText(MEM_PHONE);
        tvDivision.setText(MEM_DIVISION);
        tvSector.setText(REC_SECTOR);
        tvPayment.setText(REC_PAYMENT);

        // For example, member code "M100" gives "M100.jpg", looked up under
        // calrator/member/photo/.
        String fileName = MEM_CODE+".jpg"; //sharedpref로
        // The cast requires biz_box_round to be a GradientDrawable. setClipToOutline then trims
        // the photo to that background's rounded outline.
        GradientDrawable imgDrawable = (GradientDrawable)getContext().getDrawable(R.drawable.biz_box_round);
        ivImg.setBackground(imgDrawable);
        ivImg.setClipToOutline(true);
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("로딩중입니다...");
        // A touch outside cannot close the dialog, so only the completion callback below removes
        // it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        imageRef = storageRef.child("calrator/member/photo/"+fileName);
        // The URL lookup runs asynchronously. If it fails, for example because no photo is stored,
        // the view keeps its current image.
        imageRef.getDownloadUrl().addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(@NonNull Task<Uri> task) {
                if (task.isSuccessful()) {
                    Uri downloadUrl = task.getResult();
                    //Glide로 이미지 표시
                    Glide.with(getActivity())
                        .load(downloadUrl)
                        .fitCenter()
                        .into(ivImg);
                }
                // Runs after both success and failure, so the spinner never stays up once the task
                // completes.
                progressDialog.dismiss();
            }
        });

        return viewGroup;
    }
    @Override
    public void onResume() {
        // onResume also runs right after onCreateView on first display, so the photo is requested
        // twice then. The sector and payment texts are not set again here.
        super.onResume();
        tvName.setText(MEM_NAME);
        tvBirth.setText(MEM_BIRTHDAY+"-"+MEM_BIRTHMONTH+"-"+MEM_BIRTHYEAR);
        tvPhone.setText(MEM_PHONE);
        tvDivision.setText(MEM_DIVISION);

        // The same "<code>.jpg" under calrator/member/photo/ as in onCreateView.
        String fileName = MEM_CODE+".jpg"; //sharedpref로
        GradientDrawable imgDrawable = (GradientDrawable)getContext().getDrawable(R.drawable.biz_box_round);
        ivImg.setBackground(imgDrawable);
        ivImg.setClipToOutline(true);
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("로딩중입니다...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        imageRef = storageRef.child("calrator/member/photo/"+fileName);
        imageRef.getDownloadUrl().addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(@NonNull Task<Uri> task) {
                if (task.isSuccessful()) {
                    Uri downloadUrl = task.getResult();
                    //Glide로 이미지 표시
                    Glide.with(getActivity())
                            .load(downloadUrl)
                            .fitCenter()
                            .into(ivImg);
                }
                progressDialog.dismiss();
            }
        });
    }
}
