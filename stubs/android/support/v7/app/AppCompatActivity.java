package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * Stand-in for appcompat-v7's AppCompatActivity, which no registry serves: a support-v4
 * FragmentActivity, as the real one is, with the framework's action bar.
 */
public class AppCompatActivity extends FragmentActivity {
}
