/*
 * Shows the Firestore documents in NoticeApplication whose appState is "Open" as a live list
 * through MypageapplicationAdapter. onCreate starts an anonymous sign-in and reads member and
 * application values from the SHARE_PREF preferences. ListApplicationFromFirestore registers a
 * snapshot listener that clears and refills the adapter on every result and shows either the empty
 * or the data layout. The fragment keeps two such registrations. One is made in onCreateView and
 * removed in onDestroyView, and the other is made in onResume and removed in onPause.
 */
package com.calrator.selancs.mobileepsapplication;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.Objects;

public class MypageapplicationFragment extends Fragment {

    private static final String TAG = "MypageapplicationFragment: ";

    private LinearLayout layNoData, layOnData;
    private ListView lvList;
    ViewGroup viewGroup;

    //프리퍼런스 관련
    static SharedPreferences sharedPref;
    private String MEM_CODE, MEM_NAME, MEM_PHONE;
    private String APP_CODE, REC_CODE;

    //FireStore
    FirebaseFirestore firestoreDb = FirebaseFirestore.getInstance();
    /**
     * Shared by both listeners; each event clears and refills it, so the latest event from either
     * listener decides the rows.
     */
    MypageapplicationAdapter mMypageapplicationAdapter = new MypageapplicationAdapter();
    // The listener started with the view, and the one started at each resume.
    private ListenerRegistration mViewListener, mResumeListener;

    //Anonymous Authentication 익명 설정
    private FirebaseAuth mAuth;

    public MypageapplicationFragment() {
        // Required empty public constructor
    }

    /**
     * Factory used when the announcement list switches to this screen.
     */
    public static MypageapplicationFragment newInstance() {
        return new MypageapplicationFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Anonymous Authentication 익명 설정
        mAuth = FirebaseAuth.getInstance();
        // Sign-in runs asynchronously and its result is only logged; the listeners below are
        // registered without waiting for it. The activity-scoped completion listener is dropped
        // when the activity stops.
        mAuth.signInAnonymously()
                .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success
                            Log.d(TAG, "signInAnonymously:success");
                            Log.d(TAG, "log: " + mAuth.getCurrentUser());
                        } else {
                            // Sign in failed
                            Log.w(TAG, "signInAnonymously:failure", task.getException());
                        }
                    }
                });

        //프리퍼런스 불러오기
        FragmentActivity activity = getActivity();
        // Throws NullPointerException if the fragment is not attached when onCreate runs.
        Objects.requireNonNull(activity);
        sharedPref = activity.getSharedPreferences("SHARE_PREF", Context.MODE_PRIVATE);
        MEM_CODE = sharedPref.getString("memCode", "N");
        MEM_NAME = sharedPref.getString("memName", "N");
        MEM_PHONE = sharedPref.getString("memPhone", "N");
        // appCode and recCode are read here and again on every resume, with "N" as the default
        // when a key is missing.
        APP_CODE = sharedPref.getString("appCode", "N");
        REC_CODE = sharedPref.getString("recCode", "N");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_mypageapplication, container, false);
        lvList = viewGroup.findViewById(R.id.lv_mypageapplication_fragment);
        layNoData = viewGroup.findViewById(R.id.lay_nodata_mypageapplicationfragment);
        layOnData = viewGroup.findViewById(R.id.lay_ondata_mypageapplicationfragment);
        // Both layouts stay hidden until the first snapshot event picks one.
        layOnData.setVisibility(View.GONE);
        layNoData.setVisibility(View.GONE);

        // onResume runs right after this on first display and calls the same query again. Each
        // call registers another snapshot listener and shows another dialog; this one is removed
        // in onDestroyView, the one from onResume in onPause.
        mMypageapplicationAdapter.clearItem();
        mViewListener = ListApplicationFromFirestore("Open");

        return viewGroup;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clearing before registering drops the rows from the earlier listener until the new one
        // delivers.
        mMypageapplicationAdapter.clearItem();
        mResumeListener = ListApplicationFromFirestore("Open");

        //프리퍼런스 불러오기
        FragmentActivity activity = getActivity();
        Objects.requireNonNull(activity);
        // Rereading on every resume picks up an appCode or recCode saved while the fragment was
        // paused.
        sharedPref = activity.getSharedPreferences("SHARE_PREF", Context.MODE_PRIVATE);
        APP_CODE = sharedPref.getString("appCode", "N");
        REC_CODE = sharedPref.getString("recCode", "N");
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume; without it each resume would add one more live
        // listener, and each change would rebuild the list once more.
        mResumeListener.remove();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration made in onCreateView; the layouts and list it writes to
        // belong to the view being destroyed.
        mViewListener.remove();
        super.onDestroyView();
    }

    //TODO FireStore program list 불러오기
    public ListenerRegistration ListApplicationFromFirestore(String gubun) {

        //prgreess 내리기
        final ProgressDialog progressDoalog = new ProgressDialog(getActivity());
        // Each call creates and shows its own dialog and filters on an exact match of the appState
        // field. The first event of the returned listener dismisses the dialog, and later events
        // call dismiss again on the closed dialog.
        progressDoalog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDoalog.setMessage("로딩중입니다...");
        progressDoalog.setCanceledOnTouchOutside(false);
        progressDoalog.show();

        // addSnapshotListener fires again on every matching change until the caller removes the
        // registration returned.
        return firestoreDb.collection("NoticeApplication")
                .whereEqualTo("appState", gubun)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(QuerySnapshot snapshots, FirebaseFirestoreException e) {
                        //오류로 데이터가 없으면 리턴
                        if (snapshots == null) {
                            // On error, snapshots is null. The error is logged, the dialog is
                            // closed, and the current list stays as it is.
                            Log.w(TAG, "Listen failed.", e);
                            progressDoalog.dismiss();
                            return;
                        }
                        //문서마다 받아온 QueryDocumentSnapshot 값을 ApplicationItem에 저장합니다.
                        Log.d(TAG, "count: " + snapshots.size());
                        // Zero matching documents shows the no-data layout; any match shows the
                        // list.
                        if (snapshots.size() == 0) {
                            layNoData.setVisibility(View.VISIBLE);
                            layOnData.setVisibility(View.GONE);
                        } else {
                            layNoData.setVisibility(View.GONE);
                            layOnData.setVisibility(View.VISIBLE);
                        }

                        // Each event carries the full current result, so clearing first makes it
                        // replace the rows instead of adding to them.
                        mMypageapplicationAdapter.clearItem();
                        for (QueryDocumentSnapshot document : snapshots) {
                            // toObject maps document fields onto ApplicationItem properties by
                            // name.
                            ApplicationItem dbitem = document.toObject(ApplicationItem.class);
                            // Setting the adapter again makes the ListView reload from it, which
                            // is how new rows appear, since notifyDataSetChanged is not called.
                            // With no documents it is not set, and the list stays hidden.
                            lvList.setAdapter(mMypageapplicationAdapter);
                            mMypageapplicationAdapter.addItem(
                                    dbitem.getAppCode(),
                                    dbitem.getAppName(),
                                    dbitem.getAppDateStart(),
                                    dbitem.getAppDateEnd(),
                                    dbitem.getAppGubun(),
                                    dbitem.getAppState(),
                                    dbitem.getAppNoStart()
                            );
                        }
                        // Dismissed after the list is rebuilt, so the spinner covers the whole
                        // first load.
                        progressDoalog.dismiss();
                    }
                });
    }

}
