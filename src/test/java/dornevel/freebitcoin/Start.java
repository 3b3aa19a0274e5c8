package dornevel.freebitcoin;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dornevel.freebitcoin.admin.AdminHomeActivity;

/**
 * The app's start (not a test, left out of the test run): opens the launcher activity under
 * Robolectric, with the stand-ins from stubs/, and prints what the screen shows.
 * mvn -q test -Dtest=Start starts HomeActivity; -Dscreen=admin starts admin.AdminHomeActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        services.WebServices.start();
        Class<? extends Activity> launcher = "admin".equals(System.getProperty("screen"))
                ? AdminHomeActivity.class : HomeActivity.class;
        Activity activity = Robolectric.buildActivity(launcher).setup().get();
        TestSupport.advance(1000);
        System.out.println("== " + activity.getTitle() + " ==");
        for (String text : TestSupport.texts(activity.findViewById(android.R.id.content))) {
            System.out.println("  " + text);
        }
    }
}
