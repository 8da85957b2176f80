// Stand-in for the Android support library's AppCompatActivity (not served on Maven Central):
// the framework's Activity, with the support fragment manager handed on to the framework's.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

public class AppCompatActivity extends Activity {
    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}
