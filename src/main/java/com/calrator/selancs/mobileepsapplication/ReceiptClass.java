/*
 * Saves one receipt from a ReceiptVar to two Firebase back ends. saveReceipt copies each of its 18
 * values into the instance fields and into a string map keyed by the same names. It pushes the map
 * under Application/<appCode> in the Realtime Database. It also sets the map as document <recCode>
 * in the Firestore collection named by appCode, which is the collection and recCode field that
 * ReceiptActivity queries.
 */
package com.calrator.selancs.mobileepsapplication;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.Map;

public class ReceiptClass {
    private static final String TAG = "ReceiptClass: ";
    /**
     * Realtime Database root, obtained in the constructor; firestoreDb is set by its field
     * initializer before that constructor body runs.
     */
    FirebaseDatabase firebaseDatabase;
    DatabaseReference databaseReference;

    /**
     * Hold the values of the most recent saveReceipt call.
     */
    private String appCode, recCode, recName, recDay, recMonth, recYear, recGender, recPassNo, recSector,
            recGubun, recPhone, recPhotoFile, recPassFile, recDate, recTime, recNo, memCode, recAppNo;


    public ReceiptClass() {
        firebaseDatabase = FirebaseDatabase.getInstance();
        databaseReference = firebaseDatabase.getReference();
    }

    FirebaseFirestore firestoreDb = FirebaseFirestore.getInstance();

    /**
     * Returns "" when both writes were started and the exception message otherwise; the writes
     * complete later, so their failures are only logged and never reach the return value.
     */
    public String saveReceipt(ReceiptVar oTemp) {
        String sReturn = "";

        try{
            appCode 	    = oTemp.getAppCode();
            recCode         = oTemp.getRecCode();
            recName 	    = oTemp.getRecName();
            recDay 	        = oTemp.getRecDay();
            recMonth 	    = oTemp.getRecMonth();
            recYear 	    = oTemp.getRecYear();
            recGender 	    = oTemp.getRecGender();
            recPassNo 	    = oTemp.getRecPassNo();
            recSector 	    = oTemp.getRecSector();
            recGubun 	    = oTemp.getRecGubun();
            recPhone 	    = oTemp.getRecPhone();
            recPhotoFile 	= oTemp.getRecPhotoFile();
            recPassFile 	= oTemp.getRecPassFile();
            recDate 	    = oTemp.getRecDate();
            recTime 	    = oTemp.getRecTime();
            recNo 	        = oTemp.getRecNo();
            memCode 	    = oTemp.getMemCode();
            recAppNo        = oTemp.getRecAppNo();

            Map<String, String> data1 = new HashMap<>();
            data1.put("appCode", appCode);
            data1.put("recCode", recCode);
            data1.put("recName", recName);
            data1.put("recDay", recDay);
            data1.put("recMonth", recMonth);
            data1.put("recYear", recYear);
            data1.put("recGender", recGender);
            data1.put("recPassNo", recPassNo);
            data1.put("recSector", recSector);
            data1.put("recGubun", recGubun);
            data1.put("recPhone", recPhone);
            data1.put("recPhotoFile", recPhotoFile);
            data1.put("recPassFile", recPassFile);
            data1.put("recDate", recDate);
            data1.put("recTime", recTime);
            data1.put("recNo", recNo);
            data1.put("memCode", memCode);
            data1.put("recAppNo", recAppNo);

            // push() creates a new key on every call, so saving the same receipt twice adds two
            // entries, while the Firestore write below replaces the document with the same
            // recCode.
            databaseReference.child("Application").child(appCode).push().setValue(data1);

            // appCode and recCode name the collection and document; a null path throws here, and
            // the catch returns that message.
            firestoreDb.collection(appCode).document(recCode).set(data1)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.w(TAG, "Error adding document", e);
                        }
                    });


        }catch(Exception e){
            // getMessage() may be null, in which case null is returned.
            sReturn = e.getMessage();
        }
        return sReturn;
    }
}
