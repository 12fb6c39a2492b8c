/*
 * Turns a list of ApplicationItem records into rows that show name, start date, end date and
 * category, each with a submit button. The owning fragment fills the list with clearItem and
 * addItem and then attaches the adapter to a ListView. For each row, getView enables or disables
 * the button from the saved appCode preference and from where today falls between the item's start
 * and end dates. A click either shows an already-applied toast or opens the form activity that
 * matches the item's category, passing its code, name and start date as extras.
 */
package com.calrator.selancs.mobileepsapplication;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ParseException;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MypageapplicationAdapter extends BaseAdapter {

    private static final String TAG = "MypageapplicationAdapter: ";
    /**
     * Same preference file name the fragments read, so an appCode saved elsewhere is seen here.
     */
    private static String SHARE_NAME = "SHARE_PREF";

    /**
     * Set from the parent on every getView call and reused by the click listeners to show toasts
     * and start activities.
     */
    private Context mContext;

    /**
     * Rows appear in the order addItem was called; clearItem empties it.
     */
    private ArrayList<ApplicationItem> mApplicationItems = new ArrayList<>();

    private TextView tvName, tvStart, tvEnd, tvGubun;
    private Button btSubmit;

    //프리퍼런스에서 읽어올 값을 담음
    static SharedPreferences sharedPref;
    /**
     * Reread on every getView; "N" means no application has been saved. The click handler reads
     * the value left by the latest getView, which is the same for all rows.
     */
    private String APP_CODE, REC_CODE;




    @Override
    public int getCount() {
        return mApplicationItems.size();
    }

    @Override
    public ApplicationItem getItem(int position) {
        return mApplicationItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; rows are looked up by position only.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        mContext = viewGroup.getContext();

        // A recycled row is reused; a new one is inflated with attachToRoot false because the
        // ListView adds it itself.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.listview_mypageapplication_adapter, viewGroup, false);
        }

        // Views are looked up on each call; the fields hold the current row's views only until the
        // next getView.
        tvName = view.findViewById(R.id.tv_applicationname_myapplicationadapter);
        tvStart = view.findViewById(R.id.tv_startday_myapplicationadapter);
        tvEnd = view.findViewById(R.id.tv_endday_myapplicationadapter);
        tvGubun = view.findViewById(R.id.tv_appgubun_myapplicationadapter);
        btSubmit = view.findViewById(R.id.bt_submit_myapplicationadapter);

        ApplicationItem fsDatabasemodel = getItem(position);
        tvName.setText(fsDatabasemodel.getAppName());
        tvStart.setText(fsDatabasemodel.getAppDateStart());
        tvEnd.setText(fsDatabasemodel.getAppDateEnd());
        tvGubun.setText(fsDatabasemodel.getAppGubun());

        //프리퍼런스 불러오기
        sharedPref = mContext.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
        // Reading preferences per row means a change saved elsewhere shows on the next redraw of
        // the list.
        APP_CODE = sharedPref.getString("appCode", "N");
        REC_CODE = sharedPref.getString("recCode", "N");
        //접수완료 상태이면 버튼 클릭 못하게 함
        if(!APP_CODE.equals("N")) {
            // Inside the open window the date check below enables the button again, which is why
            // the click handler checks APP_CODE a second time.
            btSubmit.setEnabled(false);
        }
        Log.d(TAG,"appCode: " + APP_CODE);

        //접수 날짜 기준으로 활성화 하기
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy");
        // Formatting today with the MM-dd-yyyy pattern and parsing it back drops the time of day,
        // so a start date equal to today compares as zero instead of negative.
        Calendar calendar = Calendar.getInstance();
        String today = dateFormat.format(calendar.getTime());
        Date dateday = null, datedayopen = null, datedayclose = null;
        try {
            dateday = dateFormat.parse(today);                                          // 오늘 날자
            datedayopen = dateFormat.parse(getItem(position).getAppDateStart());  // 접수 시작일 : MM-dd-yyyy
            datedayclose = dateFormat.parse(getItem(position).getAppDateEnd());   // 접수 마감일 : MM-dd-yyyy

        } catch (ParseException | java.text.ParseException e) {
            // A string that fails to parse leaves its Date null, and the checks below treat that
            // as closed.
            e.printStackTrace();
        }
        // compareTo is negative before the given date, zero on it and positive after it. A date
        // that did not parse counts as not open yet or already closed, so the button stays off.
        int dayopen = datedayopen == null ? -1 : dateday.compareTo(datedayopen);
        int dayclose = datedayclose == null ? 1 : dateday.compareTo(datedayclose);
        Log.d(TAG, "dayopen: " + dayopen);
        Log.d(TAG, "dayclose: " + dayclose);
        //접수 날짜 전
        if (dayopen < 0) {
            // With a start date after today, dayopen is negative and the button is off. With today
            // between start and end inclusive, dayopen is at least zero and dayclose at most zero,
            // so it is on. With an end date before today, dayclose is positive and it is off.
            btSubmit.setEnabled(false);
        } else {
            //접수 날짜 중
            if (dayclose <= 0) {
                btSubmit.setEnabled(true);
            } else {
                //접수 날짜 지남
                if (dayclose > 0) {
                    btSubmit.setEnabled(false);
                }
            }
        }

        //TODO 버튼 클릭 동작
        btSubmit.setOnClickListener(new SingleClickListener() {
            @Override
            public void performClick(View v) {

                //뷰어에서 appcode와 appgubun을 구분해서 값을 보냄
                String appcode = getItem(position).getAppCode();
                // Values are read at click time through the captured position, so they come from
                // whatever item holds that position then.
                String appname = getItem(position).getAppName();
                String appgubun = getItem(position).getAppGubun();
                String appdate = getItem(position).getAppDateStart();


                /* 데이터 접수 완료 되었을때  */
                if(!APP_CODE.equals("N")) {
                    // APP_CODE is the last value any getView read, not one stored per row.
                    Toast toast = Toast.makeText(mContext, "이미 접수가 완료되었습니다. \n(Your application has been completed already.)", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 1, 16);
                    toast.show();
                    Log.d(TAG,"appcode: " + APP_CODE);
                }else {
                    //appgubun 구분해서 화면 전환
                    if (appgubun.equals("Manufacturing")) {
                        // Matches are exact and case-sensitive, and a category that is none of the
                        // three opens nothing. Each form activity gets its own extra key names.
                        Intent intent = new Intent(mContext, FormmanuActivity.class);
                        //공고 appcode 전달, 공고 appname 전달
                        intent.putExtra("extra_formmanuactivity_appcode", appcode);
                        intent.putExtra("extra_formmanuactivity_appname", appname);
                        intent.putExtra("extra_formmanuactivity_appdate", appdate);

                        mContext.startActivity(intent);
                    }
                    if (appgubun.equals("Construction")) {
                        Intent intent = new Intent(mContext, FormconsActivity.class);
                        //공고 appcode 전달, 공고 appname 전달
                        intent.putExtra("extra_formconsactivity_appcode", appcode);
                        intent.putExtra("extra_formconsactivity_appname", appname);
                        intent.putExtra("extra_formconsactivity_appdate", appdate);

                        mContext.startActivity(intent);
                    }
                    if (appgubun.equals("Agriculture")) {
                        Intent intent = new Intent(mContext, FormagriActivity.class);
                        //공고 appcode 전달, 공고 appname 전달
                        intent.putExtra("extra_formagriactivity_appcode", appcode);
                        intent.putExtra("extra_formagriactivity_appname", appname);
                        intent.putExtra("extra_formagriactivity_appdate", appdate);

                        mContext.startActivity(intent);
                    }
                }
            }
        });

        return view;
    }

    //TODO AppcationItem arrayList
    public void addItem (String appcode, String appname, String appstart, String append, String appgubun, String appstate, int appnostart) {

        // Builds one item from the arguments in order without notifying the list; the fragment
        // attaches the adapter afterwards so the new rows appear.
        ApplicationItem item = new ApplicationItem();

        item.setAppCode(appcode);
        item.setAppName(appname);
        item.setAppDateStart(appstart);
        item.setAppDateEnd(append);
        item.setAppGubun(appgubun);
        item.setAppState(appstate);
        item.setAppNoStart(appnostart);
        mApplicationItems.add(item);
    }

    //TODO 리스트 초기화
    public void clearItem() {
        // Does not notify the list either; callers refill or reattach the adapter after clearing.
        mApplicationItems.clear();
    }
}
