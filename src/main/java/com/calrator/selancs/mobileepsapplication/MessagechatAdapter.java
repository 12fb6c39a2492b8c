package com.calrator.selancs.mobileepsapplication;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Rows come from an in-memory list that is appended to, removed from or cleared. Nothing here calls
 * notifyDataSetChanged, so callers must refresh the ListView themselves.
 */
public class MessagechatAdapter extends BaseAdapter {
    private static final String TAG = "MessagechatAdapter: ";
    private ArrayList<MessagechatItem> mMessagechatItems = new ArrayList<MessagechatItem>();

    @Override
    public int getCount() {//몇개의 아이템이 들어가야 할지 알려주는 함수
        return mMessagechatItems.size();
    }

    @Override
    public MessagechatItem getItem(int position) {//위치의 아이템을 알려주는 함수
        return mMessagechatItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {//바뀔때마다 실행되는 함수
        TextView maDayUp;
        TextView maDayDown;
        TextView maMemo;
        TextView maApplicationCode;
        TextView maAttachCode;
        TextView maConnectionCode;
        LinearLayout layout;
        final Context context = parent.getContext();

        //자신의 view가 없을 경우, 처음 생성이기때문에 inflater를 사용해서 xml을 불러와서 사용해야함
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            //이 부분이 리스트뷰 하나를 붙이는 부분
            convertView = inflater.inflate(R.layout.listview_messagechatadapter, parent, false);

            //변수를 선언하자
            layout = convertView.findViewById(R.id.lay_box_messagechatadapter);
            maDayUp = convertView.findViewById(R.id.tv_dayup_messagechatadapter);
            maDayDown = convertView.findViewById(R.id.tv_daydown_messagechatadapter);
            maMemo = convertView.findViewById(R.id.tv_memo_messagechatadapter);
            maApplicationCode = convertView.findViewById(R.id.tv_applicationcode_messagechatadapter);
            maAttachCode = convertView.findViewById(R.id.tv_attachcode_messagechatadapter);
            maConnectionCode = convertView.findViewById(R.id.tv_connectioncode_messagechatadapter);

            //이 홀더를 사용해서 커스터마이징하는 뷰를 만들자
            CustomHolder holder = new CustomHolder();
            holder.maDayUp = maDayUp;
            holder.maDayDown = maDayDown;
            holder.maMemo = maMemo;
            holder.maApplicationCode = maApplicationCode;
            holder.maAttachCode = maAttachCode;
            holder.maConnectionCode = maConnectionCode;
            holder.layout = layout;

            //이걸 view에 태그로 넣어줌
            convertView.setTag(holder);
        }
        //view가 이미 만들어져있을 경우
        else {
            //이미 존재하던 customholder객체를 가져와서 내용을 수정해서 사용
            //만든 holder를 가져와요
            CustomHolder holder = (CustomHolder) convertView.getTag();
            //만든 holder의 안의 뷰들을 가져와요
            maDayUp = holder.maDayUp;
            maDayDown = holder.maDayDown;
            maMemo = holder.maMemo;
            maApplicationCode = holder.maApplicationCode;
            maAttachCode = holder.maAttachCode;
            maConnectionCode = holder.maConnectionCode;
            layout = holder.layout;
        }

        //아래 내용은 이미 만들어진 layout이든 새로만든 layout이든 같은 내용이다.
        MessagechatItem messagechatItem = getItem(position);

        //날짜 + 시간 합치기
        String dayuptime = messagechatItem.getMessageDate() + " " + messagechatItem.getMessageTime();

        String applicationcode = messagechatItem.getMessageApplicationCode();
        String attachcode = messagechatItem.getMessageAttachCode();
        String connectioncode = messagechatItem.getMessageConnectionCode();

        maDayUp.setText(dayuptime);
        maDayDown.setText(dayuptime);
        maMemo.setText(messagechatItem.getMessageText());
        // The code fields are filled but never shown. They only carry the row's codes in the view.
        maApplicationCode.setVisibility(View.GONE);
        maAttachCode.setVisibility(View.GONE);
        maConnectionCode.setVisibility(View.GONE);
        maApplicationCode.setText(applicationcode);
        maAttachCode.setText(attachcode);
        maConnectionCode.setText(connectioncode);

        //왼쪽 오른쪽 화면구성
        if (messagechatItem.getType() == 0) {//상대방 메시지면 왼쪽
            layout.setGravity(Gravity.LEFT);
            maDayUp.setVisibility(View.VISIBLE);
            maDayDown.setVisibility(View.GONE);
            maMemo.setBackgroundResource(R.drawable.inbox2);
        }
        if (messagechatItem.getType() == 1) {//내 메시지면 오른쪽
            layout.setGravity(Gravity.RIGHT);
            maDayUp.setVisibility(View.GONE);
            maDayDown.setVisibility(View.VISIBLE);
            maMemo.setBackgroundResource(R.drawable.outbox2);
        }

        return convertView;
    }

    /**
     * chatroomGubun becomes the item type (0 other, 1 own). messageCode is stored as the item's
     * chatCode.
     */
    public void addMessage(String messageDate, String messageTime, String messageText, int chatroomGubun,String applicationCode,String messageAttachCode,String messageConnectionCode,String messageCode) {//메시지를 추가하는 함수
        MessagechatItem item = new MessagechatItem();//멤버정보 담고 있는 아이템 객체 만들고 추가
        item.setMessageDate(messageDate);
        item.setMessageTime(messageTime);
        item.setMessageText(messageText);
        item.setType(chatroomGubun);
        item.setMessageApplicationCode(applicationCode);
        item.setMessageAttachCode(messageAttachCode);
        item.setMessageConnectionCode(messageConnectionCode);
        item.setChatCode(messageCode);
        mMessagechatItems.add(item);//선언한 chatAdapter에 설정한 아이템 선언
    }

    /**
     * Removes the first row that holds all the given values, the row addMessage made from them.
     */
    public void removeMessage(String messageDate, String messageTime, String messageText, int chatroomGubun,String applicationCode,String messageAttachCode,String messageConnectionCode,String messageCode) {//메시지를 삭제하는 함수
        for (MessagechatItem item : mMessagechatItems) {
            if (Objects.equals(item.getMessageDate(), messageDate) && Objects.equals(item.getMessageTime(), messageTime)
                    && Objects.equals(item.getMessageText(), messageText) && item.getType() == chatroomGubun
                    && Objects.equals(item.getMessageApplicationCode(), applicationCode) && Objects.equals(item.getMessageAttachCode(), messageAttachCode)
                    && Objects.equals(item.getMessageConnectionCode(), messageConnectionCode) && Objects.equals(item.getChatCode(), messageCode)) {
                mMessagechatItems.remove(item);
                return;
            }
        }
    }

    public void clearMessage() {
        mMessagechatItems.clear();//그냥 메시지 리셋
    }

    //chat에서 커스터마이징하는 뷰를 담는 홀더
    private class CustomHolder {
        TextView maDayUp;
        TextView maDayDown;
        TextView maMemo;
        TextView maName;
        TextView maApplicationCode;
        TextView maAttachCode;
        TextView maConnectionCode;
        LinearLayout layout;
    }
}
