/*
 * Robolectric tests for the Notice tab of MypageActivity. Notices are pushed into the Realtime
 * Database node Message/chatmessage/allpoeaoffice2020, the tab is opened by clicking its
 * bottom-navigation item, and the main looper is drained after each step so listeners deliver. The
 * tests check the data and no-data layouts and the row texts. They also check that tapping a
 * notice with application code 7 switches to the applications fragment, while another code leaves
 * the Notice tab shown.
 */
package com.calrator.selancs.mobileepsapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** The Notice tab lists Message/chatmessage/allpoeaoffice2020. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementsTest {

    @Test
    public void noticesListedAndCodeSevenOpensApplicationsTab() {
        // Both notices are written before noticeTab builds the activity, and the list must show
        // exactly these two.
        notice("Exam notice", "Apply now", "7");
        notice("Holiday", "Office closed", "2");
        MypageActivity activity = noticeTab();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_ondata_mypageanouncefragment).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lay_nodata_mypageanouncefragment).getVisibility());
        ListView lv = activity.findViewById(R.id.lv_list_mypageanouncefragment);
        assertEquals(2, lv.getAdapter().getCount());
        View first = lv.getAdapter().getView(0, null, lv);
        View second = lv.getAdapter().getView(1, null, lv);
        assertEquals("Exam notice", text(first, R.id.tv_title_mypageanounceadapter));
        assertEquals("Apply now", text(first, R.id.tv_memo_mypageanounceadapter));
        // The date column joins messageDate and messageTime with one space, which turns 03-04-2021
        // and 09:30 into the text asserted here.
        assertEquals("03-04-2021 09:30", text(first, R.id.tv_date_mypageanounceadapter));

        // another code stays on the Notice tab
        lv.performItemClick(second, 1, 0);
        idle();
        assertTrue(shown(activity) instanceof MypageanounceFragment);

        // Only code 7 swaps the fragment, and it also moves the bottom navigation selection to the
        // applications item.
        lv.performItemClick(first, 0, 0);
        idle();
        assertTrue(shown(activity) instanceof MypageapplicationFragment);
        assertEquals(R.id.action_page_application,
                ((BottomNavigationView) activity.findViewById(R.id.nv_mypage_bottom)).getSelectedItemId());
    }

    @Test
    public void noNoticesShowsNoDataLayout() {
        // Nothing is written in this test, so the no-data layout must be visible and the list
        // layout hidden.
        MypageActivity activity = noticeTab();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_nodata_mypageanouncefragment).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lay_ondata_mypageanouncefragment).getVisibility());
    }

    private static MypageActivity noticeTab() {
        // setup() takes the activity through create, start and resume; idling runs posted work
        // before the tab click.
        MypageActivity activity = Robolectric.buildActivity(MypageActivity.class).setup().get();
        idle();
        activity.findViewById(R.id.action_page_notice).performClick();
        idle();
        return activity;
    }

    private static void notice(String title, String text, String code) {
        Map<String, Object> m = new HashMap<>();
        m.put("chatRoomCode", "allpoeaoffice2020");
        // messageNo is 1 for every notice, but push() gives each call its own key, so two calls
        // make two children.
        m.put("messageNo", 1);
        m.put("chatMyMemCode", "poeaoffice2020");
        m.put("chatMemCode", "all");
        m.put("chatCode", title);
        m.put("messageDate", "03-04-2021");
        m.put("messageTime", "09:30");
        m.put("messageText", text);
        m.put("messageApplicationCode", code);
        m.put("messageAttachCode", "poeaoffice2020");
        m.put("messageConnectionCode", "notice");
        FirebaseDatabase.getInstance().getReference().child("Message").child("chatmessage").child("allpoeaoffice2020").push().setValue(m);
    }

    private static Object shown(MypageActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.mypage_layout);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
