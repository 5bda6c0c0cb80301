/*
 * Checks a 3-item wheel with 2 visible rows of 100 px: the item it reports and where it places the
 * centred view after two scrolls, the second going on from where the first stopped.
 */
package dalnoro.game.app.com.flipchristmasgiftgame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlipViewTest {

    @Test
    public void reportsTheItemItRestsOnRoundedWrappedAndGoingOnFromTheLastStop() {
        final Context context = RuntimeEnvironment.getApplication();
        // The lambda makes a new view on each call, so the wheel's three children are distinct.
        GiftItem item = () -> new View(context);
        FlipView wheel = new FlipView(context, null);
        wheel.setSlotItems(Arrays.asList(item, item, item));
        wheel.setNumberOfVisibleItems(2);
        // 200 px high, so each item is 100 px.
        wheel.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
        wheel.layout(0, 0, 100, 200);
        List<Integer> reports = new ArrayList<>();
        // Records each report in the order it arrives.
        wheel.setScrollFinishedListener(reports::add);

        wheel.scroll(100, 1000);
        // Runs the main looper through the 1000 ms the animation takes, so it reaches its end and
        // reports.
        idle();
        assertEquals(Arrays.asList(2), reports);
        // The second item rests centred: its top half an item down.
        assertEquals(50f, wheel.getChildAt(1).getTranslationY(), 0);

        // 240 px rounds to two items, past the third and round to the first.
        wheel.scroll(240, 1000);
        idle();
        // offset goes from 100 to 300: 300 / 100 % 3 + 1 = 1.
        assertEquals(Arrays.asList(2, 1), reports);
        assertEquals(50f, wheel.getChildAt(0).getTranslationY(), 0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }
}
