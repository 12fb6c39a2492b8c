/*
 * Runs the Host test through JUnitCore from a plain main, so Robolectric's runner supplies the
 * Android environment outside a test launcher. Host.start builds each component itself:
 * Robolectric only records the activities and services the app starts. The test reads those
 * intents back from the shadows and builds each one in turn. Between steps, idle moves the main
 * looper's clock so posted and delayed work runs, and show prints and draws the window of the
 * activity it is given.
 */
package com.calrator.selancs.mobileepsapplication;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app the way Android would, with Robolectric as the host: the launcher activity of a
 * fresh install, then each activity and service the app asks for. Prints every screen's class and
 * visible texts and writes a PNG of it to target/screens/.
 */
public class StartApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Host.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // The exit status is 0 only when the test passed and 1 otherwise, after each failure's
        // trace is printed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics mode makes draw render real pixels into the bitmap. The qualifiers fix a
     * 360×640 dp screen at xhdpi, a density of 2, so the screen is 720×1280 px.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Host {

        @Test
        public void start() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // setup() takes the activity through create, start, resume and visible, so its decor
            // view is attached before idle and show.
            Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
            idle(Duration.ZERO);
            show(main);

            // Android starts what the app asked for: MessageService after sign-in, and
            // MypageActivity after the 3-second splash.
            Intent service = shadowOf(app).getNextStartedService();
            // The service intent comes from the shadow's record of started services; it is built
            // and started here with flags 0 and start id 1.
            Robolectric.buildService(MessageService.class, service).create().startCommand(0, 1);
            // Three seconds of looper time let delayed work run; getNextStartedActivity then only
            // reads the recorded intent, because Robolectric launches nothing itself.
            idle(Duration.ofSeconds(3));
            Intent next = shadowOf(main).getNextStartedActivity();
            Activity mypage = Robolectric.buildActivity(MypageActivity.class, next).setup().get();
            idle(Duration.ZERO);
            show(mypage);

            // 30 s later the join message is posted and pushed.
            idle(Duration.ofSeconds(30));
            // Waits one second of real time, which the looper clock does not cover, before reading
            // the stored preference.
            Thread.sleep(1000);
            // Prints N when no welcomeCode was stored.
            System.out.println("stored welcomeCode: "
                    + app.getSharedPreferences("SHARE_PREF", 0).getString("welcomeCode", "N"));
        }

        /**
         * idleFor runs the tasks due up to the current time plus duration, and idle then runs
         * anything still due at the new time. With Duration.ZERO, only work that is already due
         * runs.
         */
        private static void idle(Duration duration) {
            shadowOf(Looper.getMainLooper()).idleFor(duration);
            shadowOf(Looper.getMainLooper()).idle();
        }

        private static void show(Activity activity) throws Exception {
            View root = activity.getWindow().getDecorView();
            StringBuilder texts = new StringBuilder();
            collectTexts(root, texts);
            System.out.println("== " + activity.getClass().getSimpleName() + texts);

            // The bitmap takes the decor's laid-out size; Bitmap.createBitmap throws if either
            // size is 0, so show needs an activity that has been laid out.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            // The file is named by class, so showing the same activity class twice overwrites its
            // PNG.
            File png = new File(dir, activity.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality of 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   " + png.getPath());
        }

        private static void collectTexts(View view, StringBuilder texts) {
            // isShown is false when this view or any ancestor is not VISIBLE, or when the view is
            // not attached, so hidden subtrees are skipped whole.
            if (!view.isShown()) {
                return;
            }
            // Buttons and edit fields are TextViews too; empty texts add nothing.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.append("\n   ").append(((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                // Walks depth first in child index order.
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    collectTexts(((ViewGroup) view).getChildAt(i), texts);
                }
            }
        }
    }
}
