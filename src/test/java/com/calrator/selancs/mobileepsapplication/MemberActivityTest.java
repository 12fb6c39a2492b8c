/*
 * Drives MemberActivity's registration form end to end under Robolectric. Each field is filled by
 * one step from steps, and photo and passport images are picked and cropped through a faked
 * gallery result and a registered crop activity. Pressing save is then expected to write the
 * member, room and first message to the Realtime Database, Firestore, Storage, local SQLite and
 * SHARE_PREF, and to send one push caught by FcmReceiver. setUp seeds a member code and token and
 * grants permissions before any activity is built. The static helpers can be reused by other tests
 * (LaunchTest uses read), and they all depend on the main looper being idled by hand.
 */
package com.calrator.selancs.mobileepsapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MemberActivityTest {

    /**
     * The component every crop intent must resolve to; pickAndCrop compares the started intent's
     * component against it.
     */
    static final ComponentName CROP = new ComponentName("com.android.camera", "com.android.camera.CropActivity");

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The code comes from Getting and is stored as memCode in setUp; room codes and storage paths
     * below are built from it.
     */
    private final String memCode = new Getting().gettingCode();

    @Before
    public void setUp() {
        // commit writes synchronously, so the values exist before the activity reads them during
        // setup.
        app.getSharedPreferences("SHARE_PREF", Context.MODE_PRIVATE).edit()
                .putString("memCode", memCode).putString("memFcm", "fcm-token-1").commit();
        // Permissions are granted before any activity is built, so runtime checks on storage and
        // camera already succeed.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Package manager entries are per test, so the crop activity is registered again before
        // every test.
        addCropActivity(app);
    }

    /**
     * Registers a crop activity, as a phone's gallery app would offer one. FileProvider caches its roots
     * statically, but each test has its own external storage folder: drop the cache.
     */
    static void addCropActivity(Context context) {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
            // The filter matches a crop action with default category and any image type, so an
            // implicit crop request with image data resolves to CROP.
            IntentFilter filter = new IntentFilter("com.android.camera.action.CROP");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("image/*");
            // The activity is registered first, because the filter is attached to an activity the
            // package manager already knows.
            shadowOf(context.getPackageManager()).addActivityIfNotPresent(CROP);
            shadowOf(context.getPackageManager()).addIntentFilterForActivity(CROP, filter);
        } catch (Exception e) {
            // Any reflection failure, such as a missing field, becomes unchecked so the test fails
            // in setUp with the cause kept.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void registrationSavesMemberRoomMessageAndPushes() throws Exception {
        MemberActivity a = Robolectric.buildActivity(MemberActivity.class).setup().get();
        idle();
        // Runs every step, so the form is complete before images and save are checked.
        for (Runnable step : steps(a)) {
            step.run();
        }
        // These sizes are what the activity is expected to display, not the 200 by 200 image that
        // pickAndCrop writes as crop output.
        assertEquals(110, shown(a, R.id.iv_photo_memberactivity).getWidth());
        assertEquals(400, shown(a, R.id.iv_passport_memberactivity).getHeight());
        for (String kind : new String[]{"photo", "passport"}) {
            // Uploads go to calrator/member/<kind>/<code>.jpg, while the local copy below has no
            // slash between kind and code, for example photo followed directly by the code.
            assertTrue(stored("calrator/member/" + kind + "/" + memCode + ".jpg").isSuccessful());
            assertTrue(new File(Environment.getExternalStorageDirectory(), "calrator/member/" + kind + memCode + ".jpg").length() > 0);
        }

        // try-with-resources closes the receiver after the block; next returns the pushed JSON.
        try (FcmReceiver fcm = FcmReceiver.start()) {
            a.findViewById(R.id.bt_save_memberActivity).performClick();
            idle();
            String room = memCode + "poeaoffice2020";
            assertEquals(1, read(db().child("Member").child("member").orderByChild("memCode").equalTo(memCode)).getChildrenCount());
            // The Firestore query is asynchronous, so the looper is idled before getResult is
            // read.
            Task<QuerySnapshot> doc = FirebaseFirestore.getInstance().collection("Member").whereEqualTo("memCode", memCode).get();
            idle();
            assertEquals(1, doc.getResult().size());
            assertEquals(1, read(db().child("Message").child("chatroom").orderByChild("chatRoomCode").equalTo(room)).getChildrenCount());
            DataSnapshot messages = read(db().child("Message").child("chatmessage").child(room));
            assertEquals(1, messages.getChildrenCount());
            MessagechatVar message = messages.getChildren().iterator().next().getValue(MessagechatVar.class);
            // The first message written on save must carry application code "2".
            assertEquals("2", message.getMessageApplicationCode());
            // Both the room and its first message must also be copied into the local database.
            assertEquals(1, count(app, "liteChatRoom", room));
            assertEquals(1, count(app, "liteChatMessage", room));

            // Map.toString renders entries as key=value, so each expected pair is checked by
            // substring.
            String prefs = app.getSharedPreferences("SHARE_PREF", Context.MODE_PRIVATE).getAll().toString();
            // Spinner positions 5, 3 and 10 are expected to give "05", "03" and "1991", and the
            // passport number is the selected type's prefix joined to the typed 123456.
            for (String kv : new String[]{"memName=Aung Aung", "memBirthDay=05", "memBirthMonth=03", "memBirthYear=1991",
                    "memPassport=MA123456", "memPhone=0912345", "memDivision=Mandalay Division", "welcomeCode=2"}) {
                assertTrue(kv + " in " + prefs, prefs.contains(kv));
            }
            JSONObject push = fcm.next();
            assertEquals("fcm-token-1", push.getString("to"));
            assertEquals("POEA OFFICE", push.getJSONObject("notification").getString("title"));
            // The push body is the first 79 characters of the message text; substring throws if
            // the text is shorter, so the test also requires at least that length.
            assertEquals(message.getMessageText().substring(0, 79), push.getJSONObject("notification").getString("body"));
        }
        // Saving is expected to finish the activity.
        assertTrue(a.isFinishing());
    }

    @Test
    public void saveChecksFieldsInFormOrder() {
        MemberActivity a = Robolectric.buildActivity(MemberActivity.class).setup().get();
        idle();
        // One toast per form check, in the order save tests the fields; the array index matches
        // the step that satisfies it.
        String[] toasts = {"Please Type Name.", "Please Select Day.", "Please Select Month.", "Please Select Year.",
                "Please Select Passport type.", "Please Type Passport number.", "Please Type Phone number.",
                "Please attach photo.", "Please attach Passport.", "Please check agreement item."};
        Runnable[] steps = steps(a);
        // Before step i runs, save must show toast i; after it runs, the next click moves on to
        // the following check.
        for (int i = 0; i < toasts.length; i++) {
            a.findViewById(R.id.bt_save_memberActivity).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            steps[i].run();
            // The clock moves two seconds between clicks so each latest toast belongs to the click
            // just made.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
    }

    @Test
    public void photoInfoAndPolicyLinksOpenTheirScreens() {
        MemberActivity a = Robolectric.buildActivity(MemberActivity.class).setup().get();
        a.findViewById(R.id.bt_askphoto_memberactivity).performClick();
        Intent info = shadowOf(a).getNextStartedActivity();
        assertEquals(JoininfoActivity.class.getName(), info.getComponent().getClassName());
        assertTrue(text(Robolectric.buildActivity(JoininfoActivity.class, info).setup().get()).contains("11:15"));
        a.findViewById(R.id.tv_policy_memberactivity).performClick();
        Intent policy = shadowOf(a).getNextStartedActivity();
        assertEquals(MemberpolicyActivity.class.getName(), policy.getComponent().getClassName());
        // text gathers every TextView on the screen, so the words may appear anywhere in the
        // layout.
        assertTrue(text(Robolectric.buildActivity(MemberpolicyActivity.class, policy).setup().get()).contains("passport"));
    }

    @Test
    public void withoutConnectionOpensNointernet() {
        // The network is removed before the activity is built, so its very first check sees no
        // connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MemberActivity a = Robolectric.buildActivity(MemberActivity.class).setup().get();
        assertEquals(NointernetActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    // The form's fields in order, each filled by one step.
    private Runnable[] steps(MemberActivity a) {
        // The order must match the toast array in saveChecksFieldsInFormOrder; the fifth step also
        // sets division, which has no toast of its own, so indexes stay aligned.
        return new Runnable[]{
                () -> ((EditText) a.findViewById(R.id.et_name_memberactivity)).setText("Aung Aung"),
                () -> select(a, R.id.sp_day_memberactivity, 5),
                () -> select(a, R.id.sp_month_memberactivity, 3),
                () -> select(a, R.id.sp_year_memberactivity, 10),
                () -> {
                    select(a, R.id.sp_passport_memberactivity, 2);
                    select(a, R.id.sp_division_memberactivity, 8);
                },
                () -> ((EditText) a.findViewById(R.id.et_passport_memberactivity)).setText("123456"),
                () -> ((EditText) a.findViewById(R.id.et_phone_memberactivity)).setText("0912345"),
                () -> pickAndCrop(a, R.id.bt_photo_memberactivity),
                () -> pickAndCrop(a, R.id.bt_passport_memberactivity),
                () -> ((CheckBox) a.findViewById(R.id.ck_permission_memberactivity)).setChecked(true)};
    }

    private static void select(Activity a, int id, int position) {
        ((Spinner) a.findViewById(id)).setSelection(position);
        // Idling lets any selection callback posted to the looper run before the next step reads
        // the form.
        idle();
    }

    /** Presses the gallery button, picks a real JPEG, and crops it: the crop writes a JPEG to EXTRA_OUTPUT. */
    static void pickAndCrop(Activity a, int buttonId) {
        try {
            a.findViewById(buttonId).performClick();
            Intent pick = shadowOf(a).getNextStartedActivity();
            // The gallery button must ask for a pick, not a camera shot.
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            File picked = new File(a.getCacheDir(), "picked.jpg");
            try (OutputStream out = new FileOutputStream(picked)) {
                // A real 300 by 400 JPEG is written so the activity can decode what it receives.
                Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // The picked file's Uri comes back as the result data, as a gallery app would return
            // it.
            shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            idle();
            Intent crop = shadowOf(a).getNextStartedActivity();
            assertEquals(CROP, crop.getComponent());
            // The activity chooses where the crop goes; the test writes there through the content
            // resolver, which works because FileProvider's roots were reset for this test's
            // storage.
            Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (OutputStream out = a.getContentResolver().openOutputStream(output)) {
                Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // The crop result carries no data, so the activity must read the image from the output
            // Uri it chose itself.
            shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
            idle();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Bitmap shown(Activity a, int id) {
        // Assumes the view holds a BitmapDrawable; any other drawable throws ClassCastException.
        return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
    }

    static Task<Uri> stored(String path) {
        // A download URL task succeeds only if an object exists at the path under the app's
        // storage root.
        return FirebaseStorage.getInstance().getReferenceFromUrl(new ClsStorage().getStoragePath()).child(path).getDownloadUrl();
    }

    static DatabaseReference db() {
        return FirebaseDatabase.getInstance().getReference();
    }

    static DataSnapshot read(Query query) {
        // A one-element array lets the anonymous listener hand its snapshot back to this method.
        DataSnapshot[] got = new DataSnapshot[1];
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                got[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Delivery happens on the main looper; if the read is cancelled or never answered, null is
        // returned.
        idle();
        return got[0];
    }

    static int count(Context context, String table, String room) {
        // The table name is joined into the SQL text while the room code is bound as an argument;
        // only the cursor is closed.
        try (Cursor c = new DatabaseHelper(context, "DB", null, 1).getReadableDatabase()
                .rawQuery("select count(*) from " + table + " where chatRoomCode=?", new String[]{room})) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private static String text(Activity a) {
        StringBuilder all = new StringBuilder();
        collect(a.getWindow().getDecorView(), all);
        return all.toString();
    }

    private static void collect(View v, StringBuilder all) {
        // Buttons and other TextView subclasses are collected too, each followed by a newline.
        if (v instanceof TextView) {
            all.append(((TextView) v).getText()).append('\n');
        }
        // Depth-first walk; the instanceof test in the loop condition ends it at once for leaf
        // views.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), all);
        }
    }

    static void idle() {
        // Runs every task due now; delayed tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
