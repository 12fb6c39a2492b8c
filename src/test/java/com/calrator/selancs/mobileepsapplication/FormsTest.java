/*
 * Robolectric tests for the three sector forms: agri, cons and manu. Before each test, member M1
 * is stored in SHARE_PREF, and small JPEG files for photo and passport are written to external
 * storage and uploaded to Firebase Storage. Each form starts with the same three extras the
 * applications tab sends. The tests check prefilling, the order of validation toasts, and what a
 * confirmed submit does: it stores the receipt in Firestore and SHARE_PREF, posts a message in the
 * Realtime Database and sends a push to the local FcmReceiver.
 */
package com.calrator.selancs.mobileepsapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** The three application forms, started as the applications tab starts them. */
@RunWith(RobolectricTestRunner.class)
public class FormsTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final SharedPreferences mPref = mApp.getSharedPreferences("SHARE_PREF", 0);

    /** A registered member: the profile stored, the photo and passport in Storage. */
    @Before
    public void storeMember() throws Exception {
        // Profile values the form must prefill; birth day and month are two-digit strings so they
        // equal the spinner items asserted later.
        mPref.edit().putString("memCode", "M1").putString("memName", "Aung Min").putString("memBirthDay", "05")
                .putString("memBirthMonth", "07").putString("memBirthYear", "1990").putString("memPhone", "09123456")
                .putString("memPassport", "MA1234567").putString("memFcm", "token-M1").putString("welcomeCode", "7").commit();
        // Storage is opened at ClsStorage's path, and the form's image views must load from it.
        StorageReference root = FirebaseStorage.getInstance(new ClsStorage().getStoragePath()).getReference();
        for (String gubun : new String[]{"photo", "passport"}) {
            // Each file sits under external storage at the same relative path as its Storage
            // object name for member M1.
            File jpeg = new File(Environment.getExternalStorageDirectory(), "calrator/member/" + gubun + "/M1.jpg");
            jpeg.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(jpeg)) {
                // A 60x40 bitmap compressed as JPEG gives Glide real image data to decode.
                Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            root.child("calrator/member/" + gubun + "/M1.jpg").putFile(Uri.fromFile(jpeg));
        }
        // Drains main-looper work queued by the uploads before any form is started.
        idle();
    }

    @Test
    public void formIsPrefilledFromProfileAndStoredImages() throws Exception {
        FormagriActivity form = start(FormagriActivity.class, "agri");
        assertEquals("EPS agri", text(form, "tv_formname_formagri"));
        assertEquals("Aung Min", text(form, "et_name_formagri"));
        assertEquals("MA1234567", text(form, "et_passport_formagri"));
        assertEquals("09123456", text(form, "et_phone_formagri"));
        assertEquals("05", ((Spinner) view(form, "sp_day_formagri")).getSelectedItem());
        assertEquals("07", ((Spinner) view(form, "sp_month_formagri")).getSelectedItem());
        assertEquals("1990", ((Spinner) view(form, "sp_year_formagri")).getSelectedItem());
        ImageView photo = view(form, "iv_photo_formagri");
        ImageView passport = view(form, "iv_passport_formagri");
        // Glide decodes off the main thread.
        for (int i = 0; i < 200 && (photo.getDrawable() == null || passport.getDrawable() == null); i++) {
            // Polls up to 200 times at 50 ms each, about 10 s, draining the looper each time so
            // Glide's results reach the views.
            Thread.sleep(50);
            idle();
        }
        assertNotNull(photo.getDrawable());
        assertNotNull(passport.getDrawable());
    }

    @Test
    public void agriChecksRunInFormOrder() {
        FormagriActivity form = start(FormagriActivity.class, "agri");
        EditText name = view(form, "et_name_formagri");
        EditText passport = view(form, "et_passport_formagri");
        EditText phone = view(form, "et_phone_formagri");
        Spinner day = view(form, "sp_day_formagri");
        Spinner month = view(form, "sp_month_formagri");
        Spinner year = view(form, "sp_year_formagri");
        // Every field is cleared and every spinner is set to position 0, so each check fails in
        // turn.
        name.setText("");
        day.setSelection(0);
        month.setSelection(0);
        year.setSelection(0);
        passport.setText("");
        phone.setText("");
        idle();

        String[] toasts = {"Please Type Name.", "Please Select Day.", "Please Select Month.", "Please Select Year.",
                "Please Type Passport number.", "Please Type Phone number.", "Please Select Sector.",
                "Please check agreement item.", "Please check agreement item.", "Please check agreement item."};
        // Fixes pair with toasts by index: the i-th click must show toasts[i], then fixes[i]
        // repairs only that field. The three checkbox fixes share one message, so only the number
        // of clicks tells those steps apart.
        Runnable[] fixes = {() -> name.setText("Aung"), () -> day.setSelection(5), () -> month.setSelection(7),
                () -> year.setSelection(8), () -> passport.setText("MA1"), () -> phone.setText("0912"),
                () -> ((RadioGroup) view(form, "rdp_agri_formagri")).check(R.id.rdb_stock_formagri),
                () -> ((CheckBox) view(form, "ck_Permission1_formagri")).setChecked(true),
                () -> ((CheckBox) view(form, "ck_Permission2_formagri")).setChecked(true),
                () -> ((CheckBox) view(form, "ck_Permission3_formagri")).setChecked(true)};
        for (int i = 0; i < toasts.length; i++) {
            // Clearing toasts before each click means the latest toast came from that click.
            ShadowToast.reset();
            click(form, "bt_submit_formagri");
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            fixes[i].run();
            idle();
        }
        ShadowToast.reset();
        click(form, "bt_submit_formagri");
        // With every field valid, no toast appears, and a confirmation dialog that is not a
        // progress dialog must be showing.
        assertEquals(0, ShadowToast.shownToastCount());
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(confirm instanceof ProgressDialog);
        assertTrue(confirm.isShowing());
    }

    @Test
    public void agriSubmitSavesReceiptPostsMessageAndPushes() throws Exception {
        // The receiver starts before the form, so the push made on submit reaches it.
        try (FcmReceiver fcm = FcmReceiver.start()) {
            FormagriActivity form = start(FormagriActivity.class, "agri");
            submit(form, "agri", R.id.rdb_crop_formagri);

            // The form stores its appCode extra APP1 in SHARE_PREF, and the applications tab then
            // refuses a second submit.
            assertEquals("APP1", mPref.getString("appCode", "N"));
            String recCode = mPref.getString("recCode", "N");
            // recCode has the same 25-character length that Getting.gettingCode produces.
            assertEquals(25, recCode.length());
            assertEquals("\ub18d\ucd95\uc0b0\uc5c5", mPref.getString("recSector", "N"));
            assertEquals("0", mPref.getString("recAppNo", "N"));

            // The Realtime Database node Application/APP1 holds exactly one entry, carrying the
            // same recCode.
            List<Map<String, Object>> saved = read("Application", "APP1");
            assertEquals(1, saved.size());
            assertEquals(recCode, saved.get(0).get("recCode"));
            assertEquals("\uc791\ubb3c\uc7ac\ubc30", saved.get(0).get("recGubun"));
            // The full receipt is a Firestore document in a collection named after the appCode,
            // keyed by recCode.
            ReceiptVar receipt = receipt(recCode);
            assertEquals("Aung Min", receipt.getRecName());
            assertEquals("MA1234567", receipt.getRecPassNo());
            assertEquals("1990", receipt.getRecYear());
            assertEquals("M1", receipt.getMemCode());

            List<Map<String, Object>> messages = read("Message", "chatmessage", "M1poeaoffice2020");
            assertEquals(1, messages.size());
            // The message in room M1poeaoffice2020 carries application code 8 and the appCode as
            // its attach code.
            assertEquals("8", messages.get(0).get("messageApplicationCode"));
            assertEquals("APP1", messages.get(0).get("messageAttachCode"));

            JSONObject push = fcm.next();
            assertEquals("token-M1", push.getString("to"));
            // A completed submit finishes the form.
            assertTrue(form.isFinishing());
        }
    }

    @Test
    public void agriSubmitStoresTheFemaleGenderPicked() throws Exception {
        try (FcmReceiver fcm = FcmReceiver.start()) {
            FormagriActivity form = start(FormagriActivity.class, "agri");
            view(form, "rdb_female_formagri").performClick();
            submit(form, "agri", R.id.rdb_crop_formagri);
            assertEquals("\uc5ec\uc131", receipt(mPref.getString("recCode", "N")).getRecGender());
        }
    }

    @Test
    public void consSubmitStoresConstructionSector() throws Exception {
        try (FcmReceiver fcm = FcmReceiver.start()) {
            // The same flow on the construction form; the sector and gubun strings it stores
            // differ from the agri form.
            submit(start(FormconsActivity.class, "cons"), "cons", R.id.rdb_rebar_formcons);
            assertEquals("건설업", mPref.getString("recSector", "N"));
            assertEquals("철근", receipt(mPref.getString("recCode", "N")).getRecGubun());
            assertNotNull(fcm.next());
        }
    }

    @Test
    public void manuSubmitStoresManufacturingSector() throws Exception {
        try (FcmReceiver fcm = FcmReceiver.start()) {
            submit(start(FormmanuActivity.class, "manu"), "manu", R.id.rdb_join_formmanu);
            assertEquals("제조업", mPref.getString("recSector", "N"));
            assertEquals("접합", receipt(mPref.getString("recCode", "N")).getRecGubun());
            assertNotNull(fcm.next());
        }
    }

    private <T extends Activity> T start(Class<T> form, String x) {
        // Extra keys follow extra_form plus x plus activity_, so x = cons gives
        // extra_formconsactivity_appcode; the date extra is today in MM-dd-yyyy.
        Intent intent = new Intent(mApp, form)
                .putExtra("extra_form" + x + "activity_appcode", "APP1")
                .putExtra("extra_form" + x + "activity_appname", "EPS " + x)
                .putExtra("extra_form" + x + "activity_appdate", new SimpleDateFormat("MM-dd-yyyy").format(new Date()));
        T activity = Robolectric.buildActivity(form, intent).setup().get();
        idle();
        return activity;
    }

    /** Picks the sector, ticks the agreements, submits and answers yes. */
    private void submit(Activity form, String x, int sector) {
        ((RadioGroup) view(form, "rdp_" + x + "_form" + x)).check(sector);
        for (int i = 1; i <= 3; i++) {
            ((CheckBox) view(form, "ck_Permission" + i + "_form" + x)).setChecked(true);
        }
        // Submits, then presses the confirmation dialog's positive button and drains the looper so
        // the save steps run.
        click(form, "bt_submit_form" + x);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static ReceiptVar receipt(String recCode) {
        // Maps the document stored under recCode in collection APP1 to a ReceiptVar.
        return FirebaseFirestore.getInstance().collection("APP1").document(recCode).get().getResult()
                .toObject(ReceiptVar.class);
    }

    /** The children of a Realtime Database node, read once as an admin would. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> read(String... path) {
        // Walks the path segments one child at a time from the database root.
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
        for (String p : path) {
            ref = ref.child(p);
        }
        List<Map<String, Object>> out = new ArrayList<>();
        // MemberActivityTest.read returns the node's snapshot, and each child's value is mapped to
        // a Map.
        for (DataSnapshot child : MemberActivityTest.read(ref).getChildren()) {
            out.add(child.getValue(Map.class));
        }
        return out;
    }

    /** A click past SingleClickListener's one-second guard. */
    private static void click(Activity form, String id) {
        // 1100 ms is more than the 1000 ms interval, so clicks in quick succession each count, as
        // in the eleven clicks of agriChecksRunInFormOrder.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        view(form, id).performClick();
        idle();
    }

    private static String text(Activity form, String id) {
        return ((TextView) view(form, id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static <V extends android.view.View> V view(Activity form, String id) {
        // Resolves ids by resource name at runtime, so one helper can build ids for all three
        // forms from the x prefix.
        return (V) form.findViewById(form.getResources().getIdentifier(id, "id", form.getPackageName()));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
