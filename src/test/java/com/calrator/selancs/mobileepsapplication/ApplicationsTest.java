/*
 * Robolectric tests for the applications tab of MypageActivity. Notices are added to the Firestore
 * NoticeApplication collection with dates set relative to today, the tab is opened through the
 * bottom navigation, and rows are found by their visible name. The tests check that only Open
 * notices are listed and that the list follows later writes. Submit must be enabled only from the
 * start date to the end date inclusive, and a bad end date keeps the row but disables submit.
 * Leaving the tab stops updates, and a tap starts the sector form until an appCode is stored in
 * SHARE_PREF.
 */
package com.calrator.selancs.mobileepsapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The applications tab of MypageActivity. */
// A tall screen, so that every row is laid out.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ApplicationsTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private ActivityController<MypageActivity> mController;
    private MypageActivity mActivity;

    @Before
    public void storeMember() {
        // commit() writes synchronously, so the member is stored before any activity is built; no
        // appCode is stored, so a first tap opens the form.
        mApp.getSharedPreferences("SHARE_PREF", 0).edit().putString("memCode", "M1")
                .putString("memName", "Aung").putString("memPhone", "0912").putString("memFcm", "token-M1")
                .putString("welcomeCode", "2").commit();
    }

    @Test
    public void openNoticesAreListedLive() {
        // A Closed notice on its own gives the no-data layout, which shows that the state filters
        // the list.
        addNotice("Closed", "Agriculture", "Closed", -1, 5);
        openTab();
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.lay_nodata_mypageapplicationfragment).getVisibility());
        assertEquals(View.GONE, mActivity.findViewById(R.id.lay_ondata_mypageapplicationfragment).getVisibility());

        // Added after the tab is open; settle() gives the live listener time to deliver the new
        // document.
        addNotice("Later", "Construction", "Open", -1, 5);
        settle();
        assertEquals(View.GONE, mActivity.findViewById(R.id.lay_nodata_mypageapplicationfragment).getVisibility());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.lay_ondata_mypageapplicationfragment).getVisibility());
        ListView list = mActivity.findViewById(R.id.lv_mypageapplication_fragment);
        assertEquals(1, list.getAdapter().getCount());
        // The row is the parent view of its submit button.
        View row = (View) submit("Later").getParent();
        assertEquals("Construction", text(row, R.id.tv_appgubun_myapplicationadapter));
        assertEquals(day(-1), text(row, R.id.tv_startday_myapplicationadapter));
        assertEquals(day(5), text(row, R.id.tv_endday_myapplicationadapter));
    }

    @Test
    public void submitIsEnabledOnlyFromStartToEndDate() {
        // Offsets are days from today: 1 to 10 has not started yet, and -10 to -1 has already
        // ended.
        addNotice("Before", "Agriculture", "Open", 1, 10);
        // Start and end are both today and submit is enabled, so both bounds count the whole day.
        addNotice("Inside", "Agriculture", "Open", 0, 0);
        addNotice("After", "Agriculture", "Open", -10, -1);
        openTab();
        assertFalse(submit("Before").isEnabled());
        assertTrue(submit("Inside").isEnabled());
        assertFalse(submit("After").isEnabled());
    }

    @Test
    public void badEndDateKeepsTheRowWithSubmitOff() {
        // Overwrites appDateEnd on the new document with a value that is not an MM-dd-yyyy date;
        // the row must still be listed with submit disabled.
        addNotice("Bad", "Agriculture", "Open", -1, 5).getResult().update(Collections.singletonMap("appDateEnd", ""));
        openTab();
        assertFalse(submit("Bad").isEnabled());
    }

    @Test
    public void leftTabNoLongerListens() {
        addNotice("One", "Agriculture", "Open", -1, 5);
        openTab();
        ListView list = mActivity.findViewById(R.id.lv_mypageapplication_fragment);
        ((BottomNavigationView) mActivity.findViewById(R.id.nv_mypage_bottom)).setSelectedItemId(R.id.action_page_notice);
        // After the switch to the notice tab, a second add must not reach the retained ListView,
        // so its count stays at 1.
        settle();
        addNotice("Two", "Agriculture", "Open", -1, 5);
        settle();
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void tapOpensSectorFormUntilAnApplicationIsStored() {
        addNotice("Agri", "Agriculture", "Open", -2, 2);
        openTab();
        submit("Agri").performClick();
        // getNextStartedActivity removes the intent it returns, so the null check at the end sees
        // only activities started after this one.
        Intent form = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(FormagriActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("APP_Agri", form.getStringExtra("extra_formagriactivity_appcode"));
        assertEquals("Agri", form.getStringExtra("extra_formagriactivity_appname"));
        assertEquals(day(-2), form.getStringExtra("extra_formagriactivity_appdate"));

        // The form stores appCode; back on the tab the tap only tells it is done.
        mController.pause().stop();
        // The stored appCode equals the notice's code, and that marks it as applied; it is written
        // while the activity is stopped and must be seen after the restart.
        mApp.getSharedPreferences("SHARE_PREF", 0).edit().putString("appCode", "APP_Agri").commit();
        mController.restart().start().resume();
        settle();
        submit("Agri").performClick();
        assertEquals("이미 접수가 완료되었습니다. \n(Your application has been completed already.)",
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }

    private void openTab() {
        // setup() takes the activity to resumed; the tab is then selected on the fully built
        // screen.
        mController = Robolectric.buildActivity(MypageActivity.class, new Intent(mApp, MypageActivity.class)).setup();
        mActivity = mController.get();
        settle();
        ((BottomNavigationView) mActivity.findViewById(R.id.nv_mypage_bottom)).setSelectedItemId(R.id.action_page_application);
        settle();
    }

    /** The submit button of the listed row with this name. */
    private Button submit(String name) {
        // Only rows attached as children of the list are searched, so a row that is not laid out
        // is reported as missing.
        ListView list = mActivity.findViewById(R.id.lv_mypageapplication_fragment);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(text(row, R.id.tv_applicationname_myapplicationadapter))) {
                return row.findViewById(R.id.bt_submit_myapplicationadapter);
            }
        }
        throw new AssertionError("No row " + name);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Returns the add task so a test can change the new document; appCode is APP_ plus the name,
     * which the form-intent assertions rely on.
     */
    private static Task<DocumentReference> addNotice(String name, String gubun, String state, int startDays, int endDays) {
        Map<String, Object> notice = new HashMap<>();
        notice.put("appCode", "APP_" + name);
        notice.put("appName", name);
        notice.put("appDateStart", day(startDays));
        notice.put("appDateEnd", day(endDays));
        notice.put("appGubun", gubun);
        notice.put("appState", state);
        notice.put("appNoStart", 1);
        return FirebaseFirestore.getInstance().collection("NoticeApplication").add(notice);
    }

    /**
     * Formats today plus the offset as MM-dd-yyyy in the default time zone; Calendar.add carries
     * across month and year ends, so -1 always gives yesterday.
     */
    private static String day(int fromToday) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, fromToday);
        return new SimpleDateFormat("MM-dd-yyyy").format(calendar.getTime());
    }

    private static void settle() {
        // Moves the main looper clock forward 100 ms and runs whatever falls due, so posted and
        // slightly delayed listener callbacks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
