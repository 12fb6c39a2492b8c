/*
 * Loads the entries stored under Message/chatmessage/<key> in Firebase Realtime Database once and
 * shows them in a list through MypageanounceAdapter. onCreate reads member values from the
 * SHARE_PREF preferences. onCreateView then inflates the layout, hides both the empty and the data
 * layout, and starts the read. The read callback fills the adapter and makes one of the two
 * layouts visible. Tapping a row whose application code is "7" asks the hosting MypageActivity to
 * swap in MypageapplicationFragment.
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Objects;

public class MypageanounceFragment extends Fragment {

    private static final String TAG = "MypageanounceFragment: ";

    private LinearLayout layNoData, layOnData;
    private ListView lvList;
    ViewGroup viewGroup;

    //프리퍼런스 관련
    static SharedPreferences sharedPref;
    private String MEM_CODE, MEM_NAME, MEM_PHONE;

    /**
     * Created with the fragment, so it survives view recreation; it is cleared before each load
     * and refilled by the read callback.
     */
    MypageanounceAdapter mMypageanounceAdapter = new MypageanounceAdapter();

    //fireBase Realtime Database
    FirebaseDatabase firebaseDatabase;
    DatabaseReference databaseReference;

    public MypageanounceFragment() {
        // Reference to the database root, taken at construction; firebaseChatNotice builds the
        // child path from it.
        firebaseDatabase = FirebaseDatabase.getInstance();
        databaseReference = firebaseDatabase.getReference();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //프리퍼런스 불러오기
        FragmentActivity activity = getActivity();
        // Throws NullPointerException if the fragment is not attached, before any preference is
        // read.
        Objects.requireNonNull(activity);
        sharedPref = activity.getSharedPreferences("SHARE_PREF", Context.MODE_PRIVATE);
        // Each value falls back to "N" when its key is missing.
        MEM_CODE = sharedPref.getString("memCode", "N");
        MEM_NAME = sharedPref.getString("memName", "N");
        MEM_PHONE = sharedPref.getString("memPhone", "N");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_mypageanounce, container, false);
        lvList = viewGroup.findViewById(R.id.lv_list_mypageanouncefragment);
        layNoData = viewGroup.findViewById(R.id.lay_nodata_mypageanouncefragment);
        layOnData = viewGroup.findViewById(R.id.lay_ondata_mypageanouncefragment);
        // Both layouts stay hidden until the read callback chooses one, so neither the list nor
        // the empty message shows while loading.
        layOnData.setVisibility(View.GONE);
        layNoData.setVisibility(View.GONE);

        //TODO 리스트 클릭시
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes the adapter's list directly; only msgType is tested below.
                String msgType = mMypageanounceAdapter.getItem(position).getMessageApplicationCode();
                String msgKey = mMypageanounceAdapter.getItem(position).getMessageAttachCode();
                String msgFrom = mMypageanounceAdapter.getItem(position).getMessageConnectionCode();
                // 코드 "7"이면 접수 목록 화면으로 전환
                if (msgType.equals("7")) {
                    ((MypageActivity) getActivity()).replaceFragment(MypageapplicationFragment.newInstance());
                }


            }
        });

        //TODO RealtimeDatabase 리스트 구현
        mMypageanounceAdapter.clearItem();
        // The read uses the fixed key passed here, not the member code loaded in onCreate.
        firebaseChatNotice("allpoeaoffice2020");

        return viewGroup;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    //TODO RealtimeDatabase program list 불러오기
    public void firebaseChatNotice(String memCode) {
        //prgreess 내리기
        final ProgressDialog progressDoalog = new ProgressDialog(getActivity());
        // Each call shows its own spinner dialog and registers a single-value listener, which
        // fires once with the whole node and then detaches.
        progressDoalog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDoalog.setMessage("로딩중입니다...");
        progressDoalog.setCanceledOnTouchOutside(false);
        // Touches outside do not close the dialog. Only the dismiss calls in onDataChange and
        // onCancelled close it.
        progressDoalog.show();
        //real time database 읽어오기
        databaseReference.child("Message").child("chatmessage").child(memCode).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Log.d(TAG, "count: " + snapshot.getChildrenCount());
                // A node with no children, or one that does not exist, reports zero and shows the
                // no-data layout.
                if (snapshot.getChildrenCount() == 0) {
                    layNoData.setVisibility(View.VISIBLE);
                    layOnData.setVisibility(View.GONE);
                } else {
                    layNoData.setVisibility(View.GONE);
                    layOnData.setVisibility(View.VISIBLE);
                }
                // Clearing here makes the result replace, not extend, what the adapter holds.
                mMypageanounceAdapter.clearItem();
                for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                    // getValue maps each child's fields onto MessagechatVar properties by name.
                    MessagechatVar messagechatVar = dataSnapshot.getValue(MessagechatVar.class);
                    // With zero children the adapter is never attached here, and only the no-data
                    // layout is shown.
                    lvList.setAdapter(mMypageanounceAdapter);
                    // Arguments go in the order chat code, text, date, time, application code,
                    // attach code, connection code; the last three are what onItemClick reads
                    // back.
                    mMypageanounceAdapter.addItem(
                            messagechatVar.getChatCode(),
                            messagechatVar.getMessageText(),
                            messagechatVar.getMessageDate(),
                            messagechatVar.getMessageTime(),
                            messagechatVar.getMessageApplicationCode(),
                            messagechatVar.getMessageAttachCode(),
                            messagechatVar.getMessageConnectionCode()
                    );
                }
                // One notify after the loop redraws the list once for the whole batch.
                mMypageanounceAdapter.notifyDataSetChanged();
                progressDoalog.dismiss();
            }

            @Override
            public void onCancelled(DatabaseError error) {
                progressDoalog.dismiss();
                // The dialog's context is the activity it was built from, so the toast still has a
                // context after the dismiss.
                Toast.makeText(progressDoalog.getContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
