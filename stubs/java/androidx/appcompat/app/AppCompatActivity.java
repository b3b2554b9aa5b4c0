package androidx.appcompat.app;

import android.app.Activity;

/**
 * Stand-in for androidx.appcompat's AppCompatActivity, which is served only as an Android archive
 * that needs Android's Gradle build. LauncherAdActivity calls only Activity members, so it adds nothing.
 */
public class AppCompatActivity extends Activity {
}
