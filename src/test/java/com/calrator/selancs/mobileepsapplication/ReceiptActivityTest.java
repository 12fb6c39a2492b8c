package com.calrator.selancs.mobileepsapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Job 14: the receipt read from Firestore and its capture to DCIM/Camera. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptActivityTest {

    @Test
    public void receiptShownFromFirestoreAndCaptureWritesJpeg() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("SHARE_PREF", Context.MODE_PRIVATE).edit()
                .putString("memCode", "M1").putString("appCode", "APP1").putString("recCode", "REC1").commit();
        ReceiptVar r = new ReceiptVar();
        r.setAppCode("APP1");
        r.setRecCode("REC1");
        r.setRecName("Juan Cruz");
        r.setRecPassNo("P1234567");
        r.setRecSector("Agriculture");
        r.setRecGubun("Crop");
        r.setRecNo("2021-0007");
        r.setRecDate("03-04-2021");
        r.setRecTime("09:30");
        r.setMemCode("M1");
        assertEquals("", new ReceiptClass().saveReceipt(r));
        shadowOf(Looper.getMainLooper()).idle();

        ReceiptActivity activity = Robolectric.buildActivity(ReceiptActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(" Juan Cruz", text(activity, R.id.tv_name_receipactivity));
        assertEquals(" P1234567", text(activity, R.id.tv_passport_receipactivity));
        assertEquals(" Agriculture(Crop)", text(activity, R.id.tv_sector_receipactivity));
        assertEquals(" 2021-0007", text(activity, R.id.tv_recno_receipactivity));
        assertEquals(" 03-04-2021 09:30", text(activity, R.id.tv_date_receipactivity));

        activity.findViewById(R.id.tv_button_capture_receiptactivity).performClick();
        File jpg = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/ 2021-0007.jpg");
        assertTrue(jpg.isFile());
        byte[] b = Files.readAllBytes(jpg.toPath());
        assertTrue((b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8); // JPEG start-of-image
        assertTrue(BitmapFactory.decodeFile(jpg.getPath()).getWidth() > 0);
        assertTrue(ShadowToast.getTextOfLatestToast().contains(" 2021-0007"));
    }

    private static String text(ReceiptActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
