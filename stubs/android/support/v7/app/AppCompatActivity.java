/*
 * Stand-in for the support library's AppCompatActivity, which no registry serves: a plain
 * platform Activity, the only part of it that the app uses.
 */
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
