/*
 * Tests the admin home screen against the database reached through TestSupport.db: the point rate
 * and three boolean flags it shows and writes, the copy, set-uid and subscribe buttons, the
 * buttons that open other admin screens, and the per-country rate screen. Each test resets first.
 * open() launches AdminHomeActivity and idles so its first reads are applied.
 */
package dornevel.freebitcoin.admin;

import static dornevel.freebitcoin.TestSupport.db;
import static dornevel.freebitcoin.TestSupport.idle;
import static dornevel.freebitcoin.TestSupport.text;
import static dornevel.freebitcoin.TestSupport.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import dornevel.freebitcoin.PointRateActivity;
import dornevel.freebitcoin.R;
import dornevel.freebitcoin.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdminHomeActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    private AdminHomeActivity open() {
        AdminHomeActivity activity = Robolectric.buildActivity(AdminHomeActivity.class).setup().get();
        idle();
        return activity;
    }

    @Test
    public void showsRateAndEachFlagButtonFlipsItsFlag() {
        // db("") addresses the root, so this one write sets all four top-level values.
        db("").setValue(Map.of("pointRate", "0.0005", "underMaintenance", true, "showRate", false, "showReward", true));
        AdminHomeActivity activity = open();
        assertEquals("0.0005", text(activity, R.id.pointRateEdit));

        int[] buttons = {R.id.underMaintenance, R.id.showRate, R.id.showReward};
        String[] flags = {"underMaintenance", "showRate", "showReward"};
        // For each flag, index 0 is the label while it is true and index 1 while it is false; for
        // example, underMaintenance true reads Cancel Maintenance, and a tap sets it false.
        String[][] labels = {{"Cancel Maintenance", "Set Under Maintenance"}, {"Hide Rate", "Show Rate"}, {"Hide Reward", "Show Reward"}};
        for (int i = 0; i < buttons.length; i++) {
            // Two taps per button check both labels and both directions of the flip, ending where
            // it began.
            for (int tap = 0; tap < 2; tap++) {
                boolean on = (Boolean) value(flags[i]);
                assertEquals(labels[i][on ? 0 : 1], text(activity, buttons[i]));
                activity.findViewById(buttons[i]).performClick();
                idle();
                assertEquals(!on, value(flags[i]));
            }
        }
    }

    @Test
    public void submitWritesOnlyAChangedPointRate() {
        db("pointRate").setValue("0.0005");
        int[] writes = {0};
        // Counts each change delivered for pointRate.
        db("pointRate").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                writes[0]++;
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
        AdminHomeActivity activity = open();
        // A ValueEventListener is called with the current value when attached, and loading may add
        // more; zeroing here leaves only deliveries caused by the submits.
        writes[0] = 0;

        // Submitting the unchanged 0.0005 must deliver nothing, meaning no write happened.
        activity.findViewById(R.id.submitPointRate).performClick();
        idle();
        assertEquals(0, writes[0]);

        ((EditText) activity.findViewById(R.id.pointRateEdit)).setText("0.001");
        activity.findViewById(R.id.submitPointRate).performClick();
        idle();
        assertEquals("0.001", value("pointRate"));
    }

    @Test
    public void copySetUidAndSubscribe() {
        AdminHomeActivity activity = open();
        activity.findViewById(R.id.subscribe).performClick();
        idle();
        // Before adminUid is set, subscribe shows no toast at all.
        assertNull(ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        // Copy puts the current user's uid, localUser here, on the clipboard.
        assertEquals("localUser", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        activity.findViewById(R.id.setUid).performClick();
        idle();
        // setUid stores that uid under adminUid, after which subscribe answers Subscribed.
        assertEquals("localUser", value("adminUid"));
        activity.findViewById(R.id.subscribe).performClick();
        idle();
        assertEquals("Subscribed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buttonsOpenTheScreens() {
        AdminHomeActivity activity = open();
        int[] buttons = {R.id.chats, R.id.users, R.id.countries};
        Class<?>[] screens = {ChatsActivity.class, UsersActivity.class, PointRateActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void countriesListsRatesAndSetsAWholeRate() {
        db("countries").setValue(Map.of("US", Map.of("rate", 20), "IN", Map.of("rate", 5)));
        PointRateActivity activity = Robolectric.buildActivity(PointRateActivity.class).setup().get();
        idle();
        // Countries are listed one per line as CODE: rate%, sorted by code, so IN comes before US.
        assertEquals("IN: 5%\nUS: 20%\n", text(activity, R.id.countryList));

        EditText rate = activity.findViewById(R.id.countryRate);
        activity.findViewById(R.id.setRate).performClick();
        idle();
        // With both fields empty, the error goes on the rate field.
        assertEquals("Enter a Code and a Rate", rate.getError().toString());

        ((EditText) activity.findViewById(R.id.countryCode)).setText(" gb ");
        rate.setText("15");
        // The code is trimmed and upper-cased, so " gb " becomes GB, and the rate is stored as a
        // whole number (15L); the list redraws with GB first.
        activity.findViewById(R.id.setRate).performClick();
        idle();
        assertEquals(15L, value("countries/GB/rate"));
        assertEquals("GB: 15%\nIN: 5%\nUS: 20%\n", text(activity, R.id.countryList));
    }
}
