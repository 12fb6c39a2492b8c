/*
 * Stores member records in two Firebase stores, the Realtime Database under Member/member and the
 * Cloud Firestore collection Member, and finds existing records by their memCode field to change
 * or remove them. saveMember copies a MemberVar into the instance fields and pushes them as a map,
 * while saveMemberfirestore adds the MemberVar itself as a new document; the two stores are
 * written independently. updateMember and deleteMember read the matching Realtime nodes once, then
 * patch or remove each one. updateMemeberFindKey queries Firestore by memCode and hands each
 * matching document id to updateMemberfirestore. Every method returns as soon as its Firebase
 * calls are started, so its String is empty unless starting them threw, and write outcomes only
 * reach the Firestore log listeners.
 */
package com.calrator.selancs.mobileepsapplication;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.HashMap;
import java.util.Map;

public class Member {

    /**
     * Log tag used only by the Firestore listeners; the Realtime Database methods attach no result
     * listeners and log nothing.
     */
    private static final String TAG ="Member: ";
    /**
     * Only saveMember writes these fields, overwriting all twelve on each call, and the values
     * stay set after it returns; the update methods work from their arguments instead.
     */
    private String memCode, memName, memBirthDay, memBirthMonth, memBirthYear, memPhone;
    private String memPassport, memDivision, memJoinDate, memJoinTime, memFcm, memGubun;

    //realtime database
    FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
    /**
     * Root reference from which every Realtime path in this class is built, so Member/member is
     * spelled out again in each method.
     */
    DatabaseReference databaseReference = firebaseDatabase.getReference();

    //firestore
    FirebaseFirestore firestoreDb = FirebaseFirestore.getInstance();

    /**
     * Returns the exception message if building or starting the write threw, otherwise an empty
     * string; it cannot report a failed write, because setValue completes after the return.
     */
    public String saveMember (MemberVar mMem) {
        String sResult="";
        try {
            memCode = mMem.getMemCode();

            memName = mMem.getMemName();
            memBirthDay = mMem.getMemBirthDay();
            memBirthMonth = mMem.getMemBirthMonth();
            memBirthYear = mMem.getMemBirthYear();
            memPassport = mMem.getMemPassport();
            memPhone = mMem.getMemPhone();
            memDivision = mMem.getMemDivision();

            memJoinDate = mMem.getMemJoinDate();
            memJoinTime = mMem.getMemJoinTime();
            memFcm = mMem.getMemFcm();
            memGubun = mMem.getMemGubun();


            // The keys equal MemberVar's property names, so MessageService can read these nodes
            // back with getValue(MemberVar.class); push() adds a fresh generated key on every
            // call, so saving the same memCode twice leaves two nodes, and the memCode methods
            // below then act on both.
            Map<String, Object> memMap = new HashMap<>();
            memMap.put("memCode", memCode);

            memMap.put("memName", memName);
            memMap.put("memBirthDay", memBirthDay);
            memMap.put("memBirthMonth", memBirthMonth);
            memMap.put("memBirthYear", memBirthYear);
            memMap.put("memPassport", memPassport);
            memMap.put("memPhone", memPhone);
            memMap.put("memDivision", memDivision);

            memMap.put("memJoinDate", memJoinDate);
            memMap.put("memJoinTime", memJoinTime);
            memMap.put("memFcm", memFcm);
            memMap.put("memGubun", memGubun);

            //Realtime database
            databaseReference.child("Member").child("member").push().setValue(memMap);

        } catch (Exception e) {
            // getMessage() may be null for some exceptions, so callers can get null rather than an
            // empty string.
            sResult = e.getMessage();
        }

        return sResult;
    }


    /**
     * Only the six given fields change; memCode, memPassport, the join date and time, memFcm and
     * memGubun keep their stored values.
     */
    public String updateMember (String memCodeStr, String _memName, String _memBirthDay, String _memBirthMonth, String _memBirthYear, String _memPhone
        , String _memDivision) {
        String sResult="";

        try {


            //Realtime Database
            databaseReference.child("Member").child("member").orderByChild("memCode").equalTo(memCodeStr).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // Every child whose memCode equals the argument is updated; if none match, the
                    // loop does nothing and the caller is not told.
                    for (DataSnapshot dataSnapshot1: dataSnapshot.getChildren()) {

                        String mMemberKey = dataSnapshot1.getKey();


                        // updateChildren replaces just these keys and leaves the node's other keys
                        // in place, unlike setValue, which would replace the whole node.
                        Map<String, Object> memberUpdate = new HashMap<>();
                        memberUpdate.put("memName", _memName);
                        memberUpdate.put("memBirthDay", _memBirthDay);
                        memberUpdate.put("memBirthMonth", _memBirthMonth);

                        memberUpdate.put("memBirthYear", _memBirthYear);
                        memberUpdate.put("memPhone", _memPhone);
                        memberUpdate.put("memDivision", _memDivision);


                        // The path is rebuilt from the generated key, so the write lands on the
                        // same node the query returned.
                        databaseReference.child("Member").child("member").child(mMemberKey).updateChildren(memberUpdate);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });


        } catch (Exception e) {
            sResult = e.getMessage();
        }

        return sResult;
    }



    /**
     * Removes every node whose memCode matches, including duplicates left by repeated saveMember
     * calls; with no match nothing happens.
     */
    public String deleteMember (String memCodeStr) {
        String sResult="";

        try {

            //Realtime Database
            databaseReference.child("Member").child("member").orderByChild("memCode").equalTo(memCodeStr).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    for (DataSnapshot dataSnapshot1: dataSnapshot.getChildren()) {

                        dataSnapshot1.getRef().removeValue();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });


        } catch (Exception e) {
            sResult = e.getMessage();
        }

        return sResult;
    }


    /**
     * add() turns the MemberVar into a document through its getters and gives it a generated id,
     * so each call creates a new document even for an existing memCode.
     */
    public String saveMemberfirestore (MemberVar mMem) {
        String sResult="";
        try {



            firestoreDb.collection("Member")
                    .add(mMem)
                    .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                        @Override
                        public void onSuccess(DocumentReference documentReference) {
                            Log.d(TAG, "DocumentSnapshot add: " + documentReference.getId());
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.w(TAG, "Error adding document", e);
                        }
                    });
        } catch (Exception e) {
            sResult = e.getMessage();
        }

        return sResult;
    }

    /**
     * Works in two asynchronous stages: the query result arrives in onComplete, and only then does
     * each document get its own update call.
     */
    public String updateMemeberFindKey(String memCodeStr, String memName, String memBirthDay, String memBirthMonth, String memBirthYear, String memPhone, String memDivision) {

        String sResult="";
        try {

            //firestore

            firestoreDb.collection("Member").whereEqualTo("memCode", memCodeStr)
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(Task<QuerySnapshot> task) {

                            // A failed query is only logged, and the method's return value has
                            // already been sent back by then.
                            if (task.isSuccessful()) {

                                // Each document with the memCode is updated in turn; an empty
                                // result updates nothing.
                                for (QueryDocumentSnapshot document: task.getResult()) {
                                    String docId = document.getId();


                                    // Update
                                    updateMemberfirestore(docId, memName, memBirthDay, memBirthMonth, memBirthYear, memPhone, memDivision);
                                }

                            } else {
                                Log.w(TAG, "Error getting documents.", task.getException());
                            }
                        }
                    });





        } catch (Exception e) {
            sResult = e.getMessage();
        }

        return sResult;
    }


    /**
     * Firestore update requires the document to exist; for an unknown docId the update fails and
     * only the failure listener logs it.
     */
    public String updateMemberfirestore(String docId, String memName, String memBirthDay, String memBirthMonth, String memBirthYear, String memPhone, String memDivision) {
        String sResult="";

        try {

            // Builds a reference only, with no read, so a wrong id surfaces only when update()
            // completes.
            DocumentReference docRef = firestoreDb.collection("Member").document(docId);

            // Key Not Update(memCode)
            Map<String, Object> memberUpdate = new HashMap<>();
            memberUpdate.put("memName", memName);
            memberUpdate.put("memBirthDay", memBirthDay);
            memberUpdate.put("memBirthMonth", memBirthMonth);

            memberUpdate.put("memBirthYear", memBirthYear);
            memberUpdate.put("memPhone", memPhone);
            memberUpdate.put("memDivision", memDivision);


            docRef.update(memberUpdate)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d(TAG, "DocumentSnapshot successfully updated");
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.w(TAG, "Error updating document", e);
                        }
                    });

        } catch (Exception e) {
            sResult = e.getMessage();
        }

        return sResult;
    }


}
