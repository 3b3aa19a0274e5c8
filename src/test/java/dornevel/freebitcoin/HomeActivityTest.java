/*
 * Robolectric test that builds the home screen and checks that each button and navigation item
 * starts its matching screen. It first checks the visible labels. It then clicks the five buttons
 * and compares each started Intent with the expected class, and finally does the same for the
 * three other navigation items.
 */
package dornevel.freebitcoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void buttonsAndNavigationOpenTheScreens() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // containsAll checks the labels as a set, so their order on screen is not tested.
        assertTrue(TestSupport.texts(activity.getWindow().getDecorView()).containsAll(java.util.Arrays.asList(
                "Spin Wheel", "Word Puzzle", "Current Rate", "Tasks", "My Wallet", "Home", "Wallet", "Info", "Account")));

        int[] buttons = {R.id.spin, R.id.puzzle, R.id.value, R.id.tasks, R.id.wallet};
        Class<?>[] screens = {SpinActivity.class, PuzzleActivity.class, ValueActivity.class, TasksActivity.class, WalletActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            // getNextStartedActivity consumes the Intent it returns, so each click is compared
            // with its own start and never with an earlier one.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }

        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        assertEquals(R.id.ic_home, navigation.getSelectedItemId());
        int[] items = {R.id.ic_wallet, R.id.ic_info, R.id.ic_account};
        Class<?>[] targets = {WalletActivity.class, InfoActivity.class, ProfileActivity.class};
        for (int i = 0; i < items.length; i++) {
            // setSelectedItemId goes through the selection listener, so it exercises the same
            // switch that a tap would.
            navigation.setSelectedItemId(items[i]);
            assertEquals(targets[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
