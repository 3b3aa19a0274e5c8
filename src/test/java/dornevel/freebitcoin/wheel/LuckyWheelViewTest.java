/*
 * Spins a LuckyWheelView of eight items twice, checking that the listener reports each target and
 * that the wheel's angle leaves that slice's middle under the pointer at the top.
 */
package dornevel.freebitcoin.wheel;

import static org.junit.Assert.assertEquals;

import dornevel.freebitcoin.TestSupport;
import dornevel.freebitcoin.wheel.model.LuckyItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LuckyWheelViewTest {

    @Test
    public void stopsWithTheTargetSliceUnderThePointer() {
        LuckyWheelView wheel = new LuckyWheelView(RuntimeEnvironment.getApplication());
        List<LuckyItem> items = new ArrayList<>();
        for (int i = 0; i < 8; i++) items.add(new LuckyItem());
        wheel.setData(items);
        wheel.setRound(2);
        final int[] selected = {-1};
        wheel.setLuckyRoundItemSelectedListener(new LuckyWheelView.LuckyRoundItemSelectedListener() {
            @Override
            public void LuckyRoundItemSelected(int index) {
                selected[0] = index;
            }
        });

        for (int target : new int[]{5, 2}) {
            wheel.startLuckyWheelWithTargetIndex(target);
            // Time for the spin to finish; the second spin starts from where the first stopped.
            TestSupport.advance(2500);
            assertEquals(target, selected[0]);
            // the middle of slice target, (target + 0.5) * 45 degrees from the top, turned to the top
            assertEquals(0, (wheel.angle + (target + 0.5f) * 45f) % 360f, 0.01f);
        }
    }
}
