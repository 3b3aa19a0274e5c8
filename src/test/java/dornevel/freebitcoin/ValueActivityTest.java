/*
 * Drives ValueActivity under Robolectric with a price and daily closes fed through WebServices,
 * then checks the rate, the date and the report list built from the closes. Each test starts from
 * TestSupport.reset(). The first test waits until the adapter is attached and the date text is
 * filled before reading anything.
 */
package dornevel.freebitcoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import services.WebServices;

@RunWith(RobolectricTestRunner.class)
public class ValueActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void showsTheRateAndTheDailyClosesWithoutTheNonNumericOnes() throws Exception {
        WebServices.setPrice("43,210.5", "Jan 3, 2024 10:00:00 UTC");
        Map<String, Object> closes = new LinkedHashMap<>();
        closes.put("2024-01-01", 42000);
        // A non-numeric close: the test expects this entry and its date to be dropped, leaving two
        // of the three.
        closes.put("2024-01-02", "n/a");
        closes.put("2024-01-03", 43000.9);
        WebServices.setCloses(closes);

        ValueActivity activity = Robolectric.buildActivity(ValueActivity.class).setup().get();
        RecyclerView report = activity.findViewById(R.id.recycler_report);
        TestSupport.waitFor(() -> report.getAdapter() != null && !TestSupport.text(activity, R.id.date).isEmpty());
        TestSupport.advance(1100);

        // The commas in "43,210.5" are expected to be gone from the shown rate.
        assertEquals("43210.5", TestSupport.text(activity, R.id.rate));
        assertEquals("Jan 3, 2024 10:00:00 UTC", TestSupport.text(activity, R.id.date));
        // reversed together; getInt truncates 43000.9
        assertEquals(Arrays.asList("2024-01-03", "2024-01-01"), activity.dates);
        assertEquals(Arrays.asList(43000f, 42000f), activity.values);
        assertEquals(2, report.getAdapter().getItemCount());
        // Without measure and layout the RecyclerView has created no child views, so getChildAt(0)
        // would return null.
        report.measure(0, 0);
        report.layout(0, 0, 1000, 1000);
        // The first row pairs the newest date with 43000f, which Float prints as "43000.0".
        assertEquals(Arrays.asList("2024-01-03", "43000.0"), TestSupport.texts(report.getChildAt(0)));
    }

    @Test
    public void reopeningTheScreenStartsNoNewRequestThreads() {
        Robolectric.buildActivity(ValueActivity.class).setup();
        // Counts live Volley NetworkDispatcher threads after one launch; a second launch must
        // leave the count unchanged.
        long threads = volleyThreads();
        Robolectric.buildActivity(ValueActivity.class).setup();
        assertEquals(threads, volleyThreads());
    }

    private static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void staysEmptyWhenTheServiceFails() throws Exception {
        ValueActivity activity = Robolectric.buildActivity(ValueActivity.class).setup().get();
        // Nothing is handed to WebServices after reset, and this condition never holds; the
        // asserts below expect a blank rate and no adapter.
        TestSupport.waitFor(() -> false);

        assertEquals("", TestSupport.text(activity, R.id.rate));
        assertNull(((RecyclerView) activity.findViewById(R.id.recycler_report)).getAdapter());
    }
}
