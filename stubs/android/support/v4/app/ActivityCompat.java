package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the newer support-v4's ActivityCompat, whose requestPermissions support-v4 r7
 * lacks: hands on to the framework. It takes the place of r7's class.
 */
public class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Needs API 23; support-v4's own also serves older levels.
        activity.requestPermissions(permissions, requestCode);
    }
}
