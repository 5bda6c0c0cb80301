/*
 * Steps the game and logs, for each step, the item across each wheel's middle, whether Spin is
 * enabled, and the result text or that it is hidden. middleItem is also used by MainActivityTest
 * to read where a wheel rests.
 */
package dalnoro.game.app.com.flipchristmasgiftgame;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's start, with Robolectric as its Android host: builds MainActivity, taps Spin as often
 * as -Dspins asks (1 if unset), letting each match check run, and prints what the screen shows
 * after each step. Its name keeps it out of the default test run; the README's start command
 * runs it alone.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void play() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        show("start", activity);
        // The spins property is read again on each pass of the loop, defaulting to 1.
        for (int i = 1; i <= Integer.getInteger("spins", 1); i++) {
            activity.flip.performClick();
            show("spin " + i + " tapped", activity);
            // 5900 ms of main-looper time lets the wheels stop and the match check run before the
            // state is printed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5900));
            show("spin " + i + " checked", activity);
        }
    }

    private static void show(String step, MainActivity activity) {
        System.out.println(step + ": wheels " + middleItem(activity.fView1) + " "
                + middleItem(activity.fView2) + " " + middleItem(activity.fView3) + ", Spin "
                + (activity.flip.isEnabled() ? "enabled" : "disabled") + ", result "
                + (activity.mResultsText.getVisibility() == View.VISIBLE
                        ? activity.mResultsText.getText() : "hidden"));
    }

    /** The name of the image that lies across the wheel's middle. */
    static String middleItem(FlipView wheel) {
        for (int i = 0; i < wheel.getChildCount(); i++) {
            View item = wheel.getChildAt(i);
            // The wheel's middle in the item's own coordinates; it lies in [0, height) only for
            // the item covering it, e.g. a 141 px wheel and a 70 px item at translation 35 give
            // 35.5.
            float middle = wheel.getHeight() / 2f - item.getTranslationY();
            if (middle >= 0 && middle < item.getHeight()) {
                ImageView image = item.findViewById(R.id.itemImage);
                // Robolectric's drawable shadow keeps the resource id the image was loaded from,
                // which maps back to its entry name.
                return wheel.getResources().getResourceEntryName(
                        shadowOf(image.getDrawable()).getCreatedFromResId());
            }
        }
        // Reached when no child covers the middle, such as a wheel with no items.
        return "none";
    }
}
