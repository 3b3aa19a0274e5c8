/*
 * Robolectric tests for the spin screen, seeded with 10 total and 5 reward points and with country
 * US answered for 127.0.0.1. The main case follows the earn cycle: an ad grants spins, a spin
 * stops on a slice, and its points are redeemed once into an earning that records type, country,
 * points and the new balance. Further cases force the wheel's labels, make ad loads fail, deny
 * database reads and go offline, each checking the dialog, toast or next screen that results.
 */
package dornevel.freebitcoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import services.WebServices;

@RunWith(RobolectricTestRunner.class)
public class SpinActivityTest {

    SpinActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.db("users/localUser/totalPoints").setValue(10);
        TestSupport.db("users/localUser/rewardPoints").setValue(5);
        // The screen's country lookup for the local address will answer US.
        WebServices.setCountry("127.0.0.1", "US");
    }

    private void open() throws Exception {
        activity = Robolectric.buildActivity(SpinActivity.class).setup().get();
        // The country answer arrives from another thread, so waitFor idles until countryCode
        // leaves "Null". It gives up after 100 tries of 50 ms, about five seconds.
        TestSupport.waitFor(() -> !activity.countryCode.equals("Null"));
        TestSupport.advance(1100);
    }

    /** Show Reward: the ad plays (the SDK fails on the JVM and hands on to AdMob) and gives spins. */
    private void watchAd() {
        activity.findViewById(R.id.show_reward).performClick();
        TestSupport.advance(1000);
    }

    @Test
    public void anAdGivesSpinsAndARedeemedSpinIsWrittenOnce() throws Exception {
        open();
        assertEquals("10", TestSupport.text(activity, R.id.points));
        watchAd();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        // The spin count is read from the activity rather than fixed, since the ad decides it.
        int spins = activity.spinLeft;
        assertEquals("You have " + spins + " Spins Left", TestSupport.text(activity, R.id.spin_info));

        activity.findViewById(R.id.play).performClick();
        // 3.5 s of clock covers three turns at 1000 ms each, as LuckyWheelView times a spin of
        // round 3.
        TestSupport.advance(3500);
        int points = Integer.parseInt(TestSupport.text(activity, R.id.spin_point));
        assertEquals(spins - 1, activity.spinLeft);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.redeem_reward).getVisibility());

        activity.findViewById(R.id.redeem_reward).performClick();
        // A second claim for the same spin must not add an earning, which is why the map below
        // must hold exactly one entry.
        activity.reward(points); // a second claim for the same spin writes nothing
        TestSupport.idle();
        assertEquals("Congrats You Got " + points + " Points", TestSupport.dialogMessage());
        Map<?, ?> earnings = (Map<?, ?>) TestSupport.value("users/localUser/earnings");
        assertEquals(1, earnings.size());
        Map<?, ?> earning = (Map<?, ?>) earnings.values().iterator().next();
        assertEquals("spin", earning.get("type"));
        assertEquals("US", earning.get("country"));
        assertEquals((long) points, earning.get("points"));
        // For example, 20 points give a balance and totalPoints of 30 and rewardPoints of 25.
        assertEquals(10L + points, earning.get("balance"));
        assertEquals(10L + points, TestSupport.value("users/localUser/totalPoints"));
        assertEquals(5L + points, TestSupport.value("users/localUser/rewardPoints"));

        TestSupport.tap(DialogInterface.BUTTON_POSITIVE);
        // The play button stays while spins remain; after the last one, show_reward returns.
        int next = spins > 1 ? R.id.play : R.id.show_reward;
        assertEquals(View.VISIBLE, activity.findViewById(next).getVisibility());
    }

    @Test
    public void theWheelStopsOnlyOnSmallRewards() throws Exception {
        open();
        for (int i = 0; i < activity.data.size(); i++) {
            // Only slice 3 shows "7"; every other slice takes 15 to 50 by i % 5. The stop must
            // therefore be slice 3.
            activity.data.get(i).topText = i == 3 ? "7" : new String[]{"15", "20", "25", "30", "50"}[i % 5];
        }
        activity.spin();
        TestSupport.advance(3500);
        assertEquals("7", TestSupport.text(activity, R.id.spin_point));
    }

    @Test
    public void withNoAdToShowTheScreenCloses() throws Exception {
        open();
        // Ad loads fail from here on, so the ad request made by watchAd has nothing to show.
        MobileAds.setLoadsFail(true);
        watchAd();
        // An extra second lets the failure surface as the "Take some Rest" dialog, whose OK must
        // finish the screen.
        TestSupport.advance(1000);
        assertEquals("Take some Rest", TestSupport.dialogTitle());
        TestSupport.tap(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDeniedReadClosesTheLoadingDialog() {
        // Reads are denied before setup, so the first read fails. The test expects the error toast
        // and a dismissed loading dialog.
        FirebaseDatabase.getInstance().setReadsDenied(true);
        activity = Robolectric.buildActivity(SpinActivity.class).setup().get();
        TestSupport.idle();
        assertEquals("DatabaseError: Permission denied", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.loading.isShowing());
    }

    @Test
    public void offlineTheScreenOffersToTryAgain() {
        TestSupport.offline();
        activity = Robolectric.buildActivity(SpinActivity.class).setup().get();
        assertEquals("Not Internet", TestSupport.dialogTitle());
        // The positive button must start SpinActivity again and finish the current screen.
        TestSupport.tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(SpinActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
