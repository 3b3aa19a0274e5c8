/*
 * Exercises the wallet screen against data seeded in setUp: a point rate, a US country rate, the
 * local user's four point totals and two earnings. open() sets the country that WebServices
 * reports, launches WalletActivity and waits for the point-rate text, so each test starts from
 * loaded data. The tests cover the balance and recent list, the withdraw dialog with its
 * validation and its single pending request, the bottom sheet for an unmet minimum, navigation,
 * and the offline dialog.
 */
package dornevel.freebitcoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import services.WebServices;

@RunWith(RobolectricTestRunner.class)
public class WalletActivityTest {

    WalletActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.db("pointRate").setValue("0.0005");
        TestSupport.db("countries/US/rate").setValue(20);
        user(2500, 300, 1900, 160);
        TestSupport.db("users/localUser/earnings/e1/type").setValue("spin");
        TestSupport.db("users/localUser/earnings/e1/points").setValue(3);
        TestSupport.db("users/localUser/earnings/e2/type").setValue("puzzle");
        TestSupport.db("users/localUser/earnings/e2/points").setValue(2);
    }

    /**
     * Writes the four point fields of users/localUser, then idles so the change reaches listeners
     * before the caller acts; the sheet test relies on this between its cases.
     */
    private void user(int total, int withdrawn, int reward, int refer) {
        TestSupport.db("users/localUser/totalPoints").setValue(total);
        TestSupport.db("users/localUser/withdrawnPoints").setValue(withdrawn);
        TestSupport.db("users/localUser/rewardPoints").setValue(reward);
        TestSupport.db("users/localUser/referPoints").setValue(refer);
        TestSupport.idle();
    }

    private void open(String country) throws Exception {
        WebServices.setCountry("127.0.0.1", country);
        activity = Robolectric.buildActivity(WalletActivity.class).setup().get();
        TestSupport.waitFor(() -> !TestSupport.text(activity, R.id.point_rate).isEmpty());
        TestSupport.advance(1100);
    }

    private EditText addressField() {
        // The AlertDialog's custom-view container; the address EditText is taken to be its first
        // child.
        ViewGroup custom = TestSupport.dialog().findViewById(androidx.appcompat.R.id.custom);
        return (EditText) custom.getChildAt(0);
    }

    @Test
    public void showsTheWalletAndSendsOneWithdrawRequest() throws Exception {
        open("US");
        // Shown points are total minus withdrawn: 2500 - 300 = 2200.
        assertEquals("2200", TestSupport.text(activity, R.id.points));
        // With the US entry of 20 the screen shows 0.000100 per 2000 points, twice the 0.000050
        // that FR, which has no country entry, shows.
        assertEquals("2000 Points = 0.000100BTC", TestSupport.text(activity, R.id.point_rate));
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());
        RecyclerView recent = activity.findViewById(R.id.recycler_recent);
        recent.measure(0, 0);
        recent.layout(0, 0, 1000, 1000);
        assertEquals(2, recent.getChildCount());
        assertTrue(TestSupport.texts(recent).containsAll(java.util.Arrays.asList(
                "1", "Earned Spinning Wheel", "3", "2", "Earned Playing Puzzle")));

        activity.findViewById(R.id.withdraw).performClick();
        TestSupport.idle();
        assertEquals("Enter BitCoin Wallet Address", TestSupport.dialogTitle());
        EditText address = addressField();
        // Tapping OK with the field empty is expected to set an error on the field rather than
        // send anything.
        TestSupport.tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Enter a valid Address", address.getError());

        activity.findViewById(R.id.withdraw).performClick();
        TestSupport.idle();
        addressField().setText("1BoatSLRHtKNngkdXEeobR76b53LETtpyT");
        TestSupport.tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Request Sent", TestSupport.dialogTitle());
        Map<?, ?> request = (Map<?, ?>) TestSupport.value("withdraw/localUser");
        assertEquals("1BoatSLRHtKNngkdXEeobR76b53LETtpyT", request.get("address"));
        // Integers come back from the database as Long, so each is compared with a long literal;
        // withdraw equals the shown balance of 2200.
        assertEquals(2200L, request.get("withdraw"));
        assertEquals(2500L, request.get("totalPoints"));
        assertEquals(160L, request.get("referPoints"));
        assertEquals(1900L, request.get("rewardPoints"));
        assertEquals("US", request.get("country"));
        // Matches the 0.000100 shown for 2000 points under the US rate.
        assertEquals(0.0001, (Double) request.get("pointRate"), 1e-12);
        // Dismisses Request Sent; the next click then finds withdraw/localUser already written and
        // must answer Request Exists.
        TestSupport.tap(DialogInterface.BUTTON_POSITIVE);

        activity.findViewById(R.id.withdraw).performClick();
        TestSupport.idle();
        assertEquals("Request Exists", TestSupport.dialogTitle());
    }

    @Test
    public void eachUnmetMinimumOpensTheSheet() throws Exception {
        open("FR");
        assertEquals("2000 Points = 0.000050BTC", TestSupport.text(activity, R.id.point_rate));
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(activity.findViewById(R.id.bottom_sheet));
        // Each case lowers one figure of the setUp user (2500, 300, 1900, 160): case 0 leaves 2200
        // - 300 = 1900 points, case 1 drops reward to 1800, case 2 drops refer to 140.
        int[][] cases = {{2200, 300, 1900, 160}, {2500, 300, 1800, 160}, {2500, 300, 1900, 140}};
        int[] views = {R.id.sheet_points, R.id.sheet_reward_points, R.id.sheet_refer_points};
        for (int i = 0; i < cases.length; i++) {
            user(cases[i][0], cases[i][1], cases[i][2], cases[i][3]);
            activity.findViewById(R.id.withdraw).performClick();
            // Gives the sheet's state change time to settle before its state is read.
            TestSupport.advance(500);
            assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.hide).getVisibility());
            for (int view : views) {
                // Only the field that case i lowered is highlighted in colorPrimary; the other two
                // stay colorGold.
                int colour = view == views[i] ? R.color.colorPrimary : R.color.colorGold;
                assertEquals(activity.getColor(colour), ((TextView) activity.findViewById(view)).getCurrentTextColor());
            }
            // The first case closes with the cancel button and the others with Back, so both ways
            // out are checked to collapse the sheet and hide the overlay.
            if (i == 0) {
                activity.findViewById(R.id.cancelSheet).performClick();
            } else {
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
            TestSupport.advance(500);
            assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
            assertEquals(View.GONE, activity.findViewById(R.id.hide).getVisibility());
        }
        // The sheet shows the last case's user: 2500 - 300 = 2200 points, 1900 reward and 140
        // refer.
        assertEquals("2200", TestSupport.text(activity, R.id.sheet_points));
        assertEquals("1900", TestSupport.text(activity, R.id.sheet_reward_points));
        assertEquals("140", TestSupport.text(activity, R.id.sheet_refer_points));
    }

    @Test
    public void navigationOpensTheOtherScreens() throws Exception {
        open("US");
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        int[] items = {R.id.ic_home, R.id.ic_info, R.id.ic_account};
        Class<?>[] targets = {HomeActivity.class, InfoActivity.class, ProfileActivity.class};
        for (int i = 0; i < items.length; i++) {
            navigation.setSelectedItemId(items[i]);
            // setSelectedItemId fires the item-selected listener; getNextStartedActivity takes the
            // oldest started intent off Robolectric's queue, so each check sees only its own
            // launch.
            assertEquals(targets[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void offlineTheWalletSaysSo() {
        // Set before launch; the screen is expected to show the Not Internet dialog as it starts.
        TestSupport.offline();
        activity = Robolectric.buildActivity(WalletActivity.class).setup().get();
        assertEquals("Not Internet", TestSupport.dialogTitle());
    }
}
