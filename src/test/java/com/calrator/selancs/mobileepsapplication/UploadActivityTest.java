/*
 * Tests the photo and passport upload activities when they are started the way a chat request
 * starts them. Before each test, setUp stores memCode in SHARE_PREF and grants storage and camera
 * permissions. start builds the activity from the request extras. upload picks and crops an image
 * with MemberActivityTest's helpers and checks the stored and local copies. It then submits and
 * checks the chat message in the database, the local chat count and the welcomeCode preference.
 * The cancel tests check that a cancelled gallery pick leaves submit off.
 */
package com.calrator.selancs.mobileepsapplication;

import static com.calrator.selancs.mobileepsapplication.MemberActivityTest.count;
import static com.calrator.selancs.mobileepsapplication.MemberActivityTest.db;
import static com.calrator.selancs.mobileepsapplication.MemberActivityTest.idle;
import static com.calrator.selancs.mobileepsapplication.MemberActivityTest.read;
import static com.calrator.selancs.mobileepsapplication.MemberActivityTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.google.firebase.database.DataSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UploadActivityTest {

    /**
     * Attach code of the request: it names the uploaded jpg in storage and on external storage,
     * and it must come back as the message's attach code.
     */
    private static final String ATTACH = "req2020ab";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Computed per test instance; the same value goes into SHARE_PREF and, followed by the chat
     * code, forms the chat room key in upload.
     */
    private final String memCode = new Getting().gettingCode();

    @Before
    public void setUp() {
        // commit() writes at once, so memCode is in place before start builds the activity.
        app.getSharedPreferences("SHARE_PREF", Context.MODE_PRIVATE).edit().putString("memCode", memCode).commit();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        MemberActivityTest.addCropActivity(app);
    }

    @Test
    public void photoUploadPostsCode4() {
        Activity a = start(UploadphotoActivity.class, "uploadphotoactivity", "3");
        // The shown photo image is expected to be 110 px wide, against 600 for the passport;
        // request code 3 is expected back as 4 in the message.
        upload(a, R.id.bt_gal_photo_uploadphoto, R.id.bt_submit_uploadphoto, R.id.iv_photo_uploadphoto, 110, "photo", "4");
    }

    @Test
    public void passportUploadPostsCode6() {
        Activity a = start(UploadpassportActivity.class, "uploadpassportactivity", "5");
        upload(a, R.id.bt_gal_photo_uploadpassport, R.id.bt_submit_uploadpassport, R.id.iv_photo_uploadpassport, 600, "passport", "6");
    }

    @Test
    public void cancelledPickUploadsNothing() {
        Activity a = start(UploadphotoActivity.class, "uploadphotoactivity", "3");
        a.findViewById(R.id.bt_gal_photo_uploadphoto).performClick();
        // Answers the gallery intent just started with RESULT_CANCELED and no data.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        idle();
        // startsWith lets the toast text go on after this prefix.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("취소 되었습니다."));
        // After the cancel, no further activity was started.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(stored("calrator/member/photo/" + ATTACH + ".jpg").isSuccessful());
        assertFalse(a.findViewById(R.id.bt_submit_uploadphoto).isEnabled());
    }

    @Test
    public void cancelledPassportPickLeavesSubmitOff() {
        Activity a = start(UploadpassportActivity.class, "uploadpassportactivity", "5");
        a.findViewById(R.id.bt_gal_photo_uploadpassport).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertFalse(a.findViewById(R.id.bt_submit_uploadpassport).isEnabled());
    }

    // Started as the chat starts it on a request message.
    private Activity start(Class<? extends Activity> cls, String key, String code) {
        // Extra keys are built from key, e.g. "uploadphotoactivity" gives
        // extra_uploadphotoactivity_chatcode; code "3" sets the connection to request_photo, and
        // any other code sets request_passport.
        Intent intent = new Intent(app, cls)
                .putExtra("extra_" + key + "_chatcode", "poeaoffice2020")
                .putExtra("extra_" + key + "_messageapplicationcode", code)
                .putExtra("extra_" + key + "_messageattachcode", ATTACH)
                .putExtra("extra_" + key + "_messageconnectioncode", code.equals("3") ? "request_photo" : "request_passport");
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return a;
    }

    private void upload(Activity a, int gal, int submit, int image, int width, String folder, String code) {
        // Submit stays off until an image has been picked and cropped.
        assertFalse(a.findViewById(submit).isEnabled());
        MemberActivityTest.pickAndCrop(a, gal);
        assertTrue(a.findViewById(submit).isEnabled());
        assertEquals(width, MemberActivityTest.shown(a, image).getWidth());
        assertTrue(stored("calrator/member/" + folder + "/" + ATTACH + ".jpg").isSuccessful());
        // A local copy must also be written under external storage, named by the attach code
        // alone, without the folder.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "calrator/member/" + ATTACH + ".jpg").length() > 0);

        a.findViewById(submit).performClick();
        idle();
        // The room key is memCode followed by the chat code passed in start.
        String room = memCode + "poeaoffice2020";
        DataSnapshot messages = read(db().child("Message").child("chatmessage").child(room));
        // Exactly one message is expected after one submit, so a second write would fail this
        // check.
        assertEquals(1, messages.getChildrenCount());
        MessagechatVar message = messages.getChildren().iterator().next().getValue(MessagechatVar.class);
        assertEquals(code, message.getMessageApplicationCode());
        assertEquals(ATTACH, message.getMessageAttachCode());
        assertEquals(1, count(app, "liteChatMessage", room));
        // welcomeCode takes the same code as the message, so a photo test ends with 4 and a
        // passport test with 6.
        assertEquals(code, app.getSharedPreferences("SHARE_PREF", Context.MODE_PRIVATE).getString("welcomeCode", "N"));
        assertTrue(a.isFinishing());
    }
}
