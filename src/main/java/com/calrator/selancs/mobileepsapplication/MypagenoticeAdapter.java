/*
 * Backs a list of chat-room rows that callers fill with addItem and empty with clearItem. getView
 * inflates a row or reuses a recycled one, then loads the item's image with Glide into a rounded
 * view. It also styles the name by the item's new-message flag and cuts long memos to 25
 * characters.
 */
package com.calrator.selancs.mobileepsapplication;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class MypagenoticeAdapter extends BaseAdapter {
    private static final String TAG = "MypagenoticeAdapter: ";
    private Context mContext;

    /**
     * Items appear in the order addItem was called; getItem indexes straight into this list.
     */
    private ArrayList<ChatroomItem> mChatroomItems = new ArrayList<>();

    @Override
    public int getCount() {
        return mChatroomItems.size();
    }

    @Override
    public ChatroomItem getItem(int i) {
        return mChatroomItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, whatever its position.
        return 0;
    }

    /**
     * These hold the views of whichever row getView bound last, since each call assigns them
     * again.
     */
    private ImageView ivImg;
    private TextView tvName, tvMemo, tvTime;

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final Context context = parent.getContext();
        mContext = context;

        // A recycled row is reused as-is, so any style not set below carries over from its earlier
        // item.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.listview_messageroomadapter, parent, false);
        }
        ivImg = (ImageView) view.findViewById(R.id.iv_img_messageroomadapter);
        tvName = (TextView) view.findViewById(R.id.tv_name_messageroomadapter);
        tvMemo = (TextView) view.findViewById(R.id.tv_memo_messageroomadapter);
        tvTime = (TextView) view.findViewById(R.id.tv_time_messageroomadapter);

        ChatroomItem chatroomItem = getItem(position);

        // The cast requires box_round to be a GradientDrawable. Clipping keeps the image inside
        // its rounded outline.
        GradientDrawable imgDrawable = (GradientDrawable) context.getDrawable(R.drawable.box_round);
        ivImg.setBackground(imgDrawable);
        ivImg.setClipToOutline(true);
        Glide.with(mContext)
                .load(chatroomItem.getImg())
                .fitCenter()
                .into(ivImg);

        // getChatNew() must not be null. Values other than "Y" and "N" leave the recycled view's
        // previous style. A read row takes back the normal style and the colour the memo keeps.
        if(chatroomItem.getChatNew().equals("Y")){
            tvName.setTypeface(tvName.getTypeface(),Typeface.BOLD);
            tvName.setTextColor(Color.parseColor("#610B0B"));
        }

        if(chatroomItem.getChatNew().equals("N")){
            tvName.setTypeface(Typeface.create(tvName.getTypeface(),Typeface.NORMAL));
            tvName.setTextColor(tvMemo.getTextColors());
        }


        tvName.setText(chatroomItem.getName());
        String chatMemo = chatroomItem.getMemo();
        // For example, a 30-character memo shows its first 25 characters plus "...", 28 in all; a
        // memo of exactly 25 is shown unchanged.
        if(chatMemo.length()>25){
            tvMemo.setText(chatMemo.substring(0,25)+"...");
        }else{
            tvMemo.setText(chatMemo);
        }
        tvTime.setText(chatroomItem.getTime());


        return view;
    }

    /**
     * Only appends to the list; the ListView redraws once notifyDataSetChanged is called on the
     * adapter.
     */
    public void addItem(Uri img, String name, String memo, String time, String chatRoomCode, String code, String chatCode, String chatNew){
        ChatroomItem item = new ChatroomItem();
        item.setImg(img);
        item.setName(name);
        item.setMemo(memo);
        item.setTime(time);
        item.setChatRoomCode(chatRoomCode);
        item.setCode(code);
        item.setChatCode(chatCode);
        item.setChatNew(chatNew);

        mChatroomItems.add(item);
    }

    /**
     * Empties the list without notifying the ListView.
     */
    public void clearItem() {
        mChatroomItems.clear();
    }
}
