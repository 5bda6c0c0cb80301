/*
 * Drives MainActivity on Robolectric: checks the wheels' size and the banner's lifetime, that each
 * wheel rests on the item stored in its selection field, and that the result reads as a win only
 * when all three wheels match. spin replaces the randomness so a test chooses how far the wheels
 * turn, and the main looper is advanced by hand so animations and delayed checks run.
 */
package dalnoro.game.app.com.flipchristmasgiftgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

/** The game played on Robolectric's default screen: 320 x 470 px at density 1. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit makes a new instance for each test, so each test gets a freshly set-up activity;
     * wheels is read after setup, so its fields are already filled.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();
    private final FlipView[] wheels = {activity.fView1, activity.fView2, activity.fView3};

    @Test
    public void startShowsTheWheelsSizedToTheScreenAndTheBannerUntilDestroyed() {
        for (FlipView wheel : wheels) {
            assertEquals(3, wheel.getChildCount());
            assertNotNull(wheel.getBackground());
            // 90% of 320 is 288; less two 5 px gaps, a third is 92. 30% of 470 is 141.
            assertEquals(92, wheel.getWidth());
            assertEquals(141, wheel.getHeight());
        }
        assertEquals(288, activity.findViewById(R.id.thickLine2).getWidth());
        assertEquals(View.INVISIBLE, activity.mResultsText.getVisibility());
        ShadowWindowManagerImpl windowManager = Shadow.extract(activity.getWindowManager());
        assertTrue(windowManager.getViews().contains(activity.adView));
        // Destroying the activity has to take the banner out of the window manager.
        controller.destroy();
        assertFalse(windowManager.getViews().contains(activity.adView));
    }

    @Test
    public void spinTurnsEachWheelUntilItRestsOnTheItemItReports() throws Exception {
        activity.flip.performClick();
        assertFalse(activity.flip.isEnabled());
        idle(4000);
        for (int i = 1; i <= 3; i++) {
            // Reads the private GiftItem1Selection to GiftItem3Selection fields by reflection;
            // index 0 of items is unused because selections count from 1, as the wheels' reports
            // do.
            Field selection = MainActivity.class.getDeclaredField("GiftItem" + i + "Selection");
            selection.setAccessible(true);
            String[] items = {"none", "candy", "santa", "gift"};
            assertEquals(items[selection.getInt(activity)], GameStart.middleItem(wheels[i - 1]));
        }
        // 4000 ms in, Spin is still disabled; it is enabled again only later, within the 5900 ms
        // that spin waits.
        assertFalse(activity.flip.isEnabled());
    }

    @Test
    public void outcomeIsAWinOnlyWhenTheThreeWheelsStopOnTheSameItem() {
        // All wheels scroll 4000 px: 57 items of 70 px, so all rest on candy.
        spin(0);
        assertTrue(activity.flip.isEnabled());
        String candy = activity.getString(R.string.candy);
        Spanned text = (Spanned) activity.mResultsText.getText();
        assertEquals(activity.getString(R.string.result_text, candy), text.toString());
        int start = text.toString().indexOf(candy);
        // The colour span found at the name's start must end right after it, so exactly the item
        // name is coloured.
        ForegroundColorSpan colour = text.getSpans(start, start, ForegroundColorSpan.class)[0];
        assertEquals(activity.getColor(R.color.button_start_color), colour.getForegroundColor());
        assertEquals(start + candy.length(), text.getSpanEnd(colour));
        assertEquals(1.5f, text.getSpans(start, start, RelativeSizeSpan.class)[0].getSizeChange(), 0);

        // 4900, 4600 and 4300 px more: 70, 66 and 61 items on, santa, candy and santa.
        spin(1);
        assertEquals(View.VISIBLE, activity.mResultsText.getVisibility());
        assertEquals(activity.getString(R.string.try_again_text), activity.mResultsText.getText().toString());
    }

    private void spin(final int multiplier) {
        // Every nextInt(bound) call returns the multiplier whatever the bound, so the test fixes
        // how far the wheels turn; it is set before the click so this spin uses it.
        activity.random = new Random() {
            @Override
            public int nextInt(int bound) {
                return multiplier;
            }
        };
        activity.flip.performClick();
        // Long enough for the scrolls and the match check to finish.
        idle(5900);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
