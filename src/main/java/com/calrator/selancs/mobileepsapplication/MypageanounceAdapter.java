/*
 * Feeds announcement rows to a list view: callers fill the backing list through addItem and empty
 * it through clearItem, and getView binds one item per row. Neither method calls
 * notifyDataSetChanged, so the caller must do that for the list to redraw.
 */
package com.calrator.selancs.mobileepsapplication;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class MypageanounceAdapter extends BaseAdapter {

    /**
     * Rows appear in insertion order, and duplicates are kept.
     */
    private ArrayList<AnounceItem> mAnounceItems = new ArrayList<>();
    private Context mContext;
    private static final String TAG = "MypageanounceAdapter: ";
    private static String SHARE_NAME = "SHARE_PREF";
    private String MEM_CODE;
    private String REC_CODE;
    private String APP_CODE;
    static SharedPreferences sharedPref;
    private TextView tvTitle, tvDate, tvMemo;
    @Override
    public int getCount() {
        return mAnounceItems.size();
    }

    @Override
    public AnounceItem getItem(int position) {
        // A position outside 0..size-1 throws IndexOutOfBoundsException from the ArrayList.
        return mAnounceItems.get(position) ;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so IDs cannot tell rows apart.
        return 0;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Context context = mContext = parent.getContext();
        // A recycled row view is reused as is and inflated only when none is offered, so every
        // displayed field must be overwritten below.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView =   inflater.inflate(R.layout.listview_mypageanounce_adapter, parent, false);
        }
        tvTitle = (TextView) convertView.findViewById(R.id.tv_title_mypageanounceadapter);
        tvDate = (TextView) convertView.findViewById(R.id.tv_date_mypageanounceadapter) ;
        tvMemo = (TextView) convertView.findViewById(R.id.tv_memo_mypageanounceadapter);

        AnounceItem mAnounceItem = getItem(position);

        tvTitle.setText(mAnounceItem.getTitle());
        // Date and time are joined with one space, so date D and time T show as "D T"; a null part
        // shows as the text null.
        tvDate.setText(mAnounceItem.getDate() +" "+ mAnounceItem.getTime());
        tvMemo.setText(mAnounceItem.getMemo());
        // Shared preferences are reread each time a row is bound.
        sharedPref = this.mContext.getSharedPreferences(SHARE_NAME, Activity.MODE_PRIVATE);
        MEM_CODE = sharedPref.getString("appCode", "N");
        APP_CODE = sharedPref.getString("appCode", "N");
        REC_CODE = sharedPref.getString("recCode", "N");
        return convertView;
    }


    public void addItem(String title, String memo, String date, String time, String applicationCode, String attachCode, String connectionCode) {
        AnounceItem mAnounceItem =new AnounceItem();
        mAnounceItem.setTitle(title);
        mAnounceItem.setMemo(memo);
        mAnounceItem.setDate(date);
        mAnounceItem.setTime(time);
        mAnounceItem.setMessageApplicationCode(applicationCode);
        mAnounceItem.setMessageAttachCode(attachCode);
        mAnounceItem.setMessageConnectionCode(connectionCode);
        mAnounceItems.add(mAnounceItem);
    }
    public void clearItem(){
        mAnounceItems.clear();
    }
}
