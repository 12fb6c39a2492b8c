/*
 * Checks ReceiptActivity against a receipt saved through ReceiptClass: the fields it shows, the
 * capture of the receipt to a JPEG under DCIM/Camera, the toast after a failed write, and that
 * updates stop reaching it once destroyed. open() stores the member, application and receipt codes
 * in SHARE_PREF, saves the base receipt, then builds and idles the activity, so each test starts
 * from a displayed receipt. saveReceipt() is called again after opening to change the stored
 * record and see whether the screen follows.
 */
package com.calrator.selancs.mobileepsapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The receipt read from Firestore and its capture to DCIM/Camera. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptActivityTest {

    /**
     * The file name is a space followed by the receipt number; each capture overwrites this one
     * path.
     */
    private final File mJpg = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/ 2021-0007.jpg");

    @Test
    public void receiptShownFromFirestoreAndCaptureWritesJpeg() throws Exception {
        ReceiptActivity activity = open().get();
        // Each field text starts with a space; sector and gubun are combined as
        // "Agriculture(Crop)", and date and time are joined by a space.
        assertEquals(" Juan Cruz", text(activity, R.id.tv_name_receipactivity));
        assertEquals(" P1234567", text(activity, R.id.tv_passport_receipactivity));
        assertEquals(" Agriculture(Crop)", text(activity, R.id.tv_sector_receipactivity));
        assertEquals(" 2021-0007", text(activity, R.id.tv_recno_receipactivity));
        assertEquals(" 03-04-2021 09:30", text(activity, R.id.tv_date_receipactivity));

        activity.findViewById(R.id.tv_button_capture_receiptactivity).performClick();
        assertTrue(mJpg.isFile());
        byte[] b = Files.readAllBytes(mJpg.toPath());
        // & 0xff turns the signed bytes into 0..255 before they are compared with the marker
        // values.
        assertTrue((b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8); // JPEG start-of-image
        assertTrue(BitmapFactory.decodeFile(mJpg.getPath()).getWidth() > 0);
        // The toast names the file just written.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(" 2021-0007"));
    }

    // A screen lower than the receipt: scrolled to its end, the capture is the same image.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w640dp-h300dp")
    public void scrolledCaptureIsTheWholeReceiptAsAtTheTop() {
        // NATIVE graphics draws real pixels, so sameAs compares content, and the 300dp height is
        // lower than the receipt, so the scroll view can scroll.
        ReceiptActivity activity = open().get();
        activity.captureActivity(activity);
        Bitmap top = BitmapFactory.decodeFile(mJpg.getPath());
        // ScrollView clamps scrollTo to its maximum offset, so 1000 puts the view at the end of
        // the receipt.
        activity.findViewById(R.id.ScrollView1).scrollTo(0, 1000);
        activity.captureActivity(activity);
        // Equal bitmaps show the capture draws the whole receipt content whatever the scroll
        // position.
        assertTrue(top.sameAs(BitmapFactory.decodeFile(mJpg.getPath())));
    }

    @Test
    public void closedReceiptNoLongerListens() {
        ActivityController<ReceiptActivity> controller = open();
        // After destroy, a receipt saved under a new name must leave the destroyed activity's name
        // text unchanged.
        controller.pause().stop().destroy();
        saveReceipt("Other Name");
        assertEquals(" Juan Cruz", text(controller.get(), R.id.tv_name_receipactivity));
    }

    @Test
    public void failedWriteIsNotToldAsSaved() {
        ReceiptActivity activity = open().get();
        // mkdirs makes a directory at the image path, so opening it for writing throws
        // FileNotFoundException, which the toast is expected to report instead of a saved message.
        mJpg.mkdirs(); // a folder where the image should go
        activity.findViewById(R.id.tv_button_capture_receiptactivity).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("java.io.FileNotFoundException"));
    }

    /**
     * Returns the controller, not the activity, so a test can drive the lifecycle after opening.
     */
    private static ActivityController<ReceiptActivity> open() {
        RuntimeEnvironment.getApplication().getSharedPreferences("SHARE_PREF", Context.MODE_PRIVATE).edit()
                .putString("memCode", "M1").putString("appCode", "APP1").putString("recCode", "REC1").commit();
        saveReceipt("Juan Cruz");
        ActivityController<ReceiptActivity> controller = Robolectric.buildActivity(ReceiptActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static void saveReceipt(String name) {
        ReceiptVar r = new ReceiptVar();
        r.setAppCode("APP1");
        r.setRecCode("REC1");
        r.setRecName(name);
        r.setRecPassNo("P1234567");
        r.setRecSector("Agriculture");
        r.setRecGubun("Crop");
        r.setRecNo("2021-0007");
        r.setRecDate("03-04-2021");
        r.setRecTime("09:30");
        r.setMemCode("M1");
        // An empty string is the success result of saveReceipt; idling then lets the write and any
        // listeners run.
        assertEquals("", new ReceiptClass().saveReceipt(r));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(ReceiptActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
