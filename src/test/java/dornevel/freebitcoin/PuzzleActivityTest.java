/*
 * Robolectric tests for the word puzzle screen, each run against a freshly reset database holding
 * 20 total points for localUser. They cover a right letter that turns the word green and leads to
 * a redeemed reward being written. They also cover a wrong letter that ends the game with nothing
 * written, a destroyed screen that stops following the points, and the offline dialog that closes
 * the screen. The activity's fields secret, real, reward and totalPoints tell the tests the
 * round's answer and amounts.
 */
package dornevel.freebitcoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PuzzleActivityTest {

    PuzzleActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Seeded before the activity starts, so the first points read shows 20.
        TestSupport.db("users/localUser/totalPoints").setValue(20);
        activity = Robolectric.buildActivity(PuzzleActivity.class).setup().get();
        // Runs a little over one second of main-looper time, so start-up work due in that span has
        // finished before each test.
        TestSupport.advance(1100);
    }

    /** The first letter button whose letter is (or is not) the missing one. */
    private Button letter(boolean right) {
        LinearLayout letters = activity.findViewById(R.id.puzzle_bottom);
        for (int i = 0; i < letters.getChildCount(); i++) {
            Button button = (Button) letters.getChildAt(i);
            // right=true returns the button showing the missing letter; right=false returns the
            // first button showing any other letter.
            if (button.getText().toString().equals(String.valueOf(activity.secret)) == right) return button;
        }
        throw new AssertionError("no such letter");
    }

    @Test
    public void theRightLetterEarnsPointsAfterTheAd() {
        String shown = TestSupport.text(activity, R.id.puzzle_view);
        // One letter button is expected for each letter of the full word.
        assertEquals(activity.real.length(), ((LinearLayout) activity.findViewById(R.id.puzzle_bottom)).getChildCount());
        // Filling every '_' with the secret letter must rebuild the full word.
        assertEquals(activity.real, shown.replace('_', activity.secret));
        assertEquals("20", TestSupport.text(activity, R.id.points));

        letter(true).performClick();
        TextView puzzle = activity.findViewById(R.id.puzzle_view);
        assertEquals(activity.real, puzzle.getText().toString());
        assertEquals(activity.getColor(R.color.colorGreen), puzzle.getCurrentTextColor());
        // The redeem button is expected to appear within one second of the right answer.
        TestSupport.advance(1000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.redeem_reward).getVisibility());

        activity.findViewById(R.id.redeem_reward).performClick();
        TestSupport.idle();
        // The amount is read after the reward, so every expected number uses what was actually
        // granted.
        int points = activity.reward;
        assertEquals("Congrats You Got " + points + " Points", TestSupport.dialogMessage());
        Map<?, ?> earnings = (Map<?, ?>) TestSupport.value("users/localUser/earnings");
        Map<?, ?> earning = (Map<?, ?>) earnings.values().iterator().next();
        assertEquals("puzzle", earning.get("type"));
        // Database numbers come back as Long, hence the casts. For example, a reward of 5 gives
        // points 5L, totalPoints 25L and rewardPoints 5L, since rewardPoints had no seed.
        assertEquals((long) points, earning.get("points"));
        assertEquals(20L + points, TestSupport.value("users/localUser/totalPoints"));
        assertEquals((long) points, TestSupport.value("users/localUser/rewardPoints"));

        TestSupport.tap(DialogInterface.BUTTON_POSITIVE);
        // After OK, a fresh puzzle with a blank is expected.
        assertTrue(TestSupport.text(activity, R.id.puzzle_view).contains("_"));
    }

    @Test
    public void aWrongLetterEndsTheGameWithoutAReward() {
        letter(false).performClick();
        assertEquals("Wrong Answer", TestSupport.text(activity, R.id.puzzle_view));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.puzzle_bottom).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.new_game).getVisibility());
        // Calling reward directly after a wrong answer must still write no earning.
        activity.reward();
        TestSupport.idle();
        assertNull(TestSupport.value("users/localUser/earnings"));

        activity.findViewById(R.id.new_game).performClick();
        assertNotEquals("Wrong Answer", TestSupport.text(activity, R.id.puzzle_view));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.new_game).getVisibility());
    }

    @Test
    public void aClosedPuzzleNoLongerFollowsThePoints() {
        // A second screen, built alongside the one from setUp.
        ActivityController<PuzzleActivity> closed = Robolectric.buildActivity(PuzzleActivity.class).setup();
        TestSupport.idle();
        // After full teardown, writing 99 must not reach the destroyed screen, so its totalPoints
        // stays at the 20 it first read.
        closed.pause().stop().destroy();
        TestSupport.db("users/localUser/totalPoints").setValue(99);
        TestSupport.idle();
        assertEquals(20, closed.get().totalPoints);
    }

    @Test
    public void offlineExitClosesTheScreen() {
        // Going offline before the screen is built lets its start-up check see no network.
        TestSupport.offline();
        activity = Robolectric.buildActivity(PuzzleActivity.class).setup().get();
        assertEquals("Not Internet", TestSupport.dialogTitle());
        // The negative button is expected to finish the screen.
        TestSupport.tap(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }
}
