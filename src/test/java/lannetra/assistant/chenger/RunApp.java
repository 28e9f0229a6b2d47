/*
 * Runs the app by hand under Robolectric. It starts the launcher activity, then loops for 15 s of
 * wall time, advancing the main looper in step with real time. Each pass drains the intents
 * started by the front activity, printing links and switching the front to any started activity.
 * It also prints a one-line description of the screen, but only when that text changes.
 */
package lannetra.assistant.chenger;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: Robolectric as the app's host. It launches the launcher activity, runs the main
 * looper in real time, starts each activity that the app starts and prints what the screen shows.
 * Not part of the test run: mvn -B test -Dtest=RunApp
 */
@RunWith(DeviceRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // PackageManager resolves the launch intent from the app's manifest.
        ActivityController<?> front = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        String shown = "";
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            // Each pass sleeps 100 ms of real time for network and Glide threads, then advances
            // the looper by the same 100 ms so timed tasks keep real pace.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next;
            while ((next = shadowOf(front.get()).getNextStartedActivity()) != null) {
                // An intent without a component, such as an ACTION_VIEW link, is only printed. One
                // with a component pauses and stops the current front, which is not destroyed, and
                // the new activity becomes the front.
                if (next.getComponent() == null) {
                    System.out.println("opens " + next.getDataString());
                } else {
                    front.pause().stop();
                    front = start(next);
                }
            }
            String screen = describe(front.get());
            if (!screen.equals(shown)) {
                System.out.println(screen);
                shown = screen;
            }
        }
    }

    private static ActivityController<?> start(Intent intent) throws ClassNotFoundException {
        // The intent must name a component, whose class is loaded by name and must be an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static String describe(Activity activity) {
        // For example, a pager screen prints "HboActivity: page 2 of 3". Any other screen must
        // contain the banner, web_view, banner_text and button_cancel views, or findViewById
        // returns null and this throws.
        String screen = activity.getClass().getSimpleName() + ":";
        ViewPager pager = activity.findViewById(R.id.viewpager);
        if (pager != null) {
            return screen + " page " + (pager.getCurrentItem() + 1) + " of " + pager.getAdapter().getCount();
        }
        TextView text = activity.findViewById(R.id.banner_text);
        return screen + " image banner " + (activity.findViewById(R.id.banner).getBackground() != null)
                + ", web banner " + visible(activity, R.id.web_view)
                + ", countdown " + (text.getVisibility() == View.VISIBLE ? text.getText() : "hidden")
                + ", close button " + visible(activity, R.id.button_cancel);
    }

    private static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
