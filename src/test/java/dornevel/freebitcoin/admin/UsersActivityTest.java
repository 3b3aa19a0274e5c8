/*
 * Tests the admin user list, whose rows come from a FirebaseRecyclerAdapter over the users seeded
 * in setUp: three users with distinct names, emails and join dates, with u1 blocked. keys() reads
 * the adapter's own order through getRef, apart from layout, while reversed() reports whether the
 * layout manager draws that order bottom-up. The tests cover the default order, the filter and
 * search spinners, the block toggle, opening a user, and one user's earnings screen.
 */
package dornevel.freebitcoin.admin;

import static dornevel.freebitcoin.TestSupport.db;
import static dornevel.freebitcoin.TestSupport.idle;
import static dornevel.freebitcoin.TestSupport.texts;
import static dornevel.freebitcoin.TestSupport.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;

import dornevel.freebitcoin.R;
import dornevel.freebitcoin.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp") // room for every row
public class UsersActivityTest {

    UsersActivity activity;
    RecyclerView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        db("users").setValue(Map.of(
                "u1", Map.of("name", "Cat", "email", "ann@x.com", "joined", "2021-05-01", "blocked", true),
                "u2", Map.of("name", "Ann", "email", "bob@x.com", "joined", "2023-01-01"),
                "u3", Map.of("name", "Bob", "email", "anna@y.com", "joined", "2022-03-01")));
        // Idles once so the seeded users are in place before the screen starts reading them.
        idle();
        activity = Robolectric.buildActivity(UsersActivity.class).setup().get();
        idle();
        list = activity.findViewById(R.id.rcUsersAdmin);
    }

    private List<String> keys() {
        List<String> keys = new ArrayList<>();
        FirebaseRecyclerAdapter<?, ?> adapter = (FirebaseRecyclerAdapter<?, ?>) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) keys.add(adapter.getRef(i).getKey());
        return keys;
    }

    private boolean reversed() {
        return ((LinearLayoutManager) list.getLayoutManager()).getReverseLayout();
    }

    private View row(int position) {
        // Null for positions that are not laid out, which is why every row must fit on screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listsUsersNewestOnTopWithTheCount() {
        assertEquals("User Count:3", activity.getTitle().toString());
        // The default order is by joined, oldest first (2021 u1, 2022 u3, 2023 u2); with reverse
        // layout the newest, u2, sits on top.
        assertEquals(Arrays.asList("u1", "u3", "u2"), keys());
        assertTrue(reversed());
        // Row 2 is u2, shown with the Reg: prefix on its join date.
        assertTrue(texts(row(2)).containsAll(Arrays.asList("Ann", "bob@x.com", "u2", "Reg: 2023-01-01")));
    }

    @Test
    public void filterOrdersByTheChosenKeyAndDirection() {
        ((Spinner) activity.findViewById(R.id.spinner1)).setSelection(2); // name
        ((Spinner) activity.findViewById(R.id.spinner2)).setSelection(1); // false
        // Name order gives Ann (u2), Bob (u3), Cat (u1); choosing false in the second spinner
        // turns reverse layout off.
        activity.findViewById(R.id.filterBut).performClick();
        idle();
        assertEquals(Arrays.asList("u2", "u3", "u1"), keys());
        assertFalse(reversed());
    }

    @Test
    public void searchListsPrefixMatchesOfTheChosenField() {
        ((Spinner) activity.findViewById(R.id.searchType)).setSelection(1); // email
        ((EditText) activity.findViewById(R.id.searchValue)).setText("an");
        // No button is pressed: editing the field alone is expected to rerun the query.
        idle();
        assertEquals(Arrays.asList("u1", "u3"), keys());
    }

    @Test
    public void aReplacedListNoLongerFollowsTheUsers() {
        RecyclerView.Adapter<?> first = list.getAdapter();
        ((EditText) activity.findViewById(R.id.searchValue)).setText("C");
        // Searching swaps in a new adapter; adding u4 afterwards must not reach the first adapter,
        // which would otherwise count 4.
        idle();
        db("users/u4/joined").setValue("2024-01-01");
        idle();
        assertEquals(3, first.getItemCount());
    }

    @Test
    public void blockButtonFlipsBlocked() {
        // Row 0 is u1, which starts blocked, so its button offers Unblock.
        TextView button = row(0).findViewById(R.id.userBLocked);
        assertEquals("Unblock", button.getText().toString());
        button.performClick();
        idle();
        assertEquals(false, value("users/u1/blocked"));
        // Fetched again because the data change may rebind or replace the row's views.
        button = row(0).findViewById(R.id.userBLocked);
        assertEquals("Block", button.getText().toString());
        button.performClick();
        idle();
        assertEquals(true, value("users/u1/blocked"));
        assertEquals("Unblock", ((TextView) row(0).findViewById(R.id.userBLocked)).getText().toString());
    }

    @Test
    public void tappingARowOpensThatUser() {
        // Position 1 in the default order is u3.
        row(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewUserActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("u3", started.getStringExtra("uid"));
    }

    @Test
    public void viewUserListsEarningsNumberedWithTitles() {
        // Rows are numbered from 1 and titled by type: spin becomes Earned Spinning Wheel, puzzle
        // becomes Earned Playing Puzzle, and bonus becomes Earned Points.
        db("users/u1/earnings").setValue(Map.of(
                "a", Map.of("type", "spin", "points", 5),
                "b", Map.of("type", "puzzle", "points", 3),
                "c", Map.of("type", "bonus", "points", 7)));
        idle();
        ActivityController<ViewUserActivity> user = Robolectric.buildActivity(ViewUserActivity.class,
                new Intent().putExtra("uid", "u1")).setup();
        idle();
        // Reassigned so that row() reads from the user screen's list.
        list = user.get().findViewById(R.id.recycler_recent);
        assertEquals(Arrays.asList("1", "Earned Spinning Wheel", "5"), texts(row(0)));
        assertEquals(Arrays.asList("2", "Earned Playing Puzzle", "3"), texts(row(1)));
        assertEquals(Arrays.asList("3", "Earned Points", "7"), texts(row(2)));

        RecyclerView.Adapter<?> stopped = list.getAdapter(); // stopped, the screen stops following
        user.pause().stop();
        db("users/u1/earnings/d").setValue(Map.of("type", "spin", "points", 1));
        idle();
        assertEquals(3, stopped.getItemCount());
    }
}
