/*
 * Opens MypageActivity, clicks the My page item of the bottom navigation, and checks that the
 * fragment fills its views from member data in SHARE_PREF. profile() returns an uncommitted editor
 * with the base member fields, so a test can add application fields before committing; myPage()
 * must run after that commit because the fragment reads the preferences when it is shown. One test
 * uploads a photo to Firebase Storage and waits for the image view to get it; the other follows
 * the receipt button to ReceiptActivity.
 */
package com.calrator.selancs.mobileepsapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.storage.FirebaseStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The My page tab of MypageActivity. */
@RunWith(RobolectricTestRunner.class)
public class MypagemeFragmentTest {

    @Test
    public void storedProfileAndStoragePhotoShownApplyPartsHiddenWithoutApplication() throws Exception {
        // Only the base profile is committed, with no appCode, so the apply and receipt layouts
        // are expected GONE.
        profile().commit();
        File jpg = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            // An 8x8 bitmap compressed to JPEG gives a real, decodable file for the image loader.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Stored under the member code "M1", the photo path the fragment is expected to load for
        // that member.
        FirebaseStorage.getInstance().getReferenceFromUrl("gs://mobileepsapplication.appspot.com/")
                .child("calrator/member/photo/M1.jpg").putFile(Uri.fromFile(jpg));
        idle();
        MypageActivity activity = myPage();

        assertEquals("Juan Cruz", text(activity, R.id.tv_name_mypage));
        // The birth fields are shown as day, month and year joined by dashes: "05", "03" and
        // "1990" give the expected text.
        assertEquals("05-03-1990", text(activity, R.id.tv_birth_mypage));
        assertEquals("09171234567", text(activity, R.id.tv_phone_mypage));
        assertEquals("Manila", text(activity, R.id.tv_memdivision_mypage));
        assertEquals(View.GONE, activity.findViewById(R.id.lay_apply_mypage).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lay_receipt_mypage).getVisibility());
        ImageView img = activity.findViewById(R.id.iv_img_mypage);
        // Glide decodes off the main thread: wait for it a little
        for (int i = 0; i < 500 && img.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertNotNull(img.getDrawable());
    }

    @Test
    public void storedApplicationShowsApplyPartsAndReceiptButtonOpensReceipt() {
        // A stored appCode makes the application parts visible; recSector and recAppNo fill the
        // sector and payment texts.
        profile().putString("appCode", "APP1").putString("recCode", "REC1").putString("recSector", "Agriculture")
                .putString("recAppNo", "1500").commit();
        MypageActivity activity = myPage();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_apply_mypage).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_receipt_mypage).getVisibility());
        assertEquals("Agriculture", text(activity, R.id.tv_sector_mypage));
        assertEquals("1500", text(activity, R.id.tv_payment_mypage));
        activity.findViewById(R.id.tv_button_receipt_mypage).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReceiptActivity.class.getName(), next.getComponent().getClassName());
        // Null here shows the click started exactly one activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Left uncommitted so callers can chain more puts before commit().
     */
    private static android.content.SharedPreferences.Editor profile() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SHARE_PREF", Context.MODE_PRIVATE).edit()
                .putString("memCode", "M1").putString("memName", "Juan Cruz").putString("memBirthDay", "05")
                .putString("memBirthMonth", "03").putString("memBirthYear", "1990")
                .putString("memPhone", "09171234567").putString("memDivision", "Manila");
    }

    private static MypageActivity myPage() {
        MypageActivity activity = Robolectric.buildActivity(MypageActivity.class).setup().get();
        idle();
        // Clicks the bottom navigation item's view to switch tabs, then idles so the fragment
        // transaction runs.
        activity.findViewById(R.id.action_page_mypage).performClick();
        idle();
        return activity;
    }

    private static String text(MypageActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
