/*
 * The README's example, not a test: its name keeps it out of the plain test run. It runs one public
 * show method of Popup as an app would, under Robolectric, against the host that popup.host names
 * (the stand-in stubs/popup-host), and prints what a person would see.
 */
package com.sd.freeapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PopupExample {
    /**
     * Calls the show method named by the system property show twice, as two launches of the app,
     * since the first successful fetch only stores the install time.
     */
    @Test
    public void run() throws Exception {
        Method show = Popup.class.getMethod(System.getProperty("show", "showPopup5"));
        for (int launch = 1; launch <= 2; launch++) {
            System.out.println("Launch " + launch + ": " + show.getName());
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            show.invoke(new Popup(activity));
            runTasks();

            boolean showed = false;
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != before && dialog.isShowing()) {
                // Popup's layout holds the image, the title, the message and the OK button, in
                // that order.
                LinearLayout layout = (LinearLayout) shadowOf(dialog).getView();
                System.out.println("  dialog title: " + ((TextView) layout.getChildAt(1)).getText());
                System.out.println("  dialog message: " + ((TextView) layout.getChildAt(2)).getText());
                System.out.println("  image arrived: " + hasImage((ImageView) layout.getChildAt(0)));
                layout.getChildAt(3).performClick();
                System.out.println("  pressed OK; the dialog is " + (dialog.isShowing() ? "still open" : "closed"));
                showed = true;
            }
            Intent link = shadowOf(activity).getNextStartedActivity();
            if (link != null) {
                System.out.println("  link sent to the browser: " + link.getAction() + " " + link.getData());
                showed = true;
            }
            if (!showed) {
                System.out.println("  nothing showed");
            }
            if (activity.isFinishing()) {
                System.out.println("  the activity finished at once");
            } else {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                System.out.println("  3 seconds later the activity " + (activity.isFinishing() ? "finished" : "is still open"));
            }
        }
    }

    /**
     * Runs the main looper until every AsyncTask that Popup started, the fetch and then the image,
     * has run in the background and handed its result to the main thread.
     */
    static void runTasks() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        do {
            Thread.sleep(10);
            main.idle();
        } while (pool.getTaskCount() != pool.getCompletedTaskCount() || !main.isIdle());
    }

    /**
     * Popup sets the downloaded bitmap, or null when the download failed, so a drawable alone
     * does not tell that the image arrived.
     */
    static boolean hasImage(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null;
    }
}
