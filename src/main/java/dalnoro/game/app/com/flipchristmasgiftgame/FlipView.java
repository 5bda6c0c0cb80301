/*
 * Animates a column of item views that wraps round, moving it upwards by whole items and reporting
 * the item it stops on. The setters rebuild the children, onMeasure derives itemHeight, and
 * placeItemViews positions every child by translation from the shared offset, which scroll's
 * animator changes frame by frame. scroll needs a measured wheel, as itemHeight is set only in
 * onMeasure.
 */
package dalnoro.game.app.com.flipchristmasgiftgame;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import java.util.List;

/**
 * A gift wheel: its items stacked in a column that wraps round, after the last item the first
 * again, which a scroll moves upwards until one item rests centred on the wheel's middle.
 */
public class FlipView extends ViewGroup {

    /**
     * Told the item a wheel rests on after a scroll: its place in the slot items, counted from 1.
     */
    public interface OnScrollFinishedListener {
        void onWheelFinishedScrolling(int n);
    }

    private List<GiftItem> slotItems;
    private int numberOfVisibleItems = 1;
    private OnScrollFinishedListener scrollFinishedListener;
    private int itemHeight;
    /** Pixels scrolled; the item centred at rest is offset / itemHeight, wrapped round. */
    private int offset;

    public FlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlotItems(List<GiftItem> slotItems) {
        this.slotItems = slotItems;
        addItemViews();
    }

    public void setNumberOfVisibleItems(int numberOfVisibleItems) {
        this.numberOfVisibleItems = numberOfVisibleItems;
        addItemViews();
    }

    public void setWheelBackground(Drawable background) {
        setBackground(background);
    }

    public void setScrollFinishedListener(OnScrollFinishedListener scrollFinishedListener) {
        this.scrollFinishedListener = scrollFinishedListener;
    }

    /**
     * Moves the items distance pixels, rounded to whole items, in time milliseconds, slowing
     * towards the end, then tells the listener the item it rests on.
     */
    public void scroll(int distance, int time) {
        // Rounds to whole items so an item always ends centred: with 100 px items, 240 px becomes
        // 200. Adding to offset rather than replacing it lets each spin go on from the last stop.
        int target = offset + Math.round((float) distance / itemHeight) * itemHeight;
        ValueAnimator animator = ValueAnimator.ofInt(offset, target);
        animator.setDuration(time);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Integer) animation.getAnimatedValue();
                placeItemViews();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (scrollFinishedListener != null) {
                    // The animator ends exactly on target, a multiple of itemHeight, so offset /
                    // itemHeight counts the items passed; e.g. offset 300 with 100 px items and 3
                    // items gives 3 % 3 + 1 = 1.
                    scrollFinishedListener.onWheelFinishedScrolling(offset / itemHeight % slotItems.size() + 1);
                }
            }
        });
        animator.start();
    }

    /**
     * Adds each item's view as often as it takes for the column to fill the wheel and one item
     * more, so that an item can leave at the top while the next one comes in at the bottom.
     */
    private void addItemViews() {
        removeAllViews();
        if (slotItems == null) {
            return;
        }
        // (visible + size) / size copies always give more views than visible rows: 3 items and 2
        // rows give 1 copy of 3 views, 3 items and 3 rows give 2 copies, 6 views.
        int copies = (numberOfVisibleItems + slotItems.size()) / slotItems.size();
        for (int i = 0; i < copies; i++) {
            for (GiftItem item : slotItems) {
                addView(item.getView());
            }
        }
    }

    /**
     * Places the item views round the column, the one at offset centred in the wheel and the rest
     * in order below it, the last ones wrapping round to above it.
     */
    private void placeItemViews() {
        int columnHeight = getChildCount() * itemHeight;
        // Top at which an item is centred in the wheel: 2 rows of 100 px give 50.
        int centredTop = itemHeight * (numberOfVisibleItems - 1) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            // Adding itemHeight before floorMod and taking it off after keeps translations in
            // [-itemHeight, columnHeight - itemHeight), so an item may sit just above the wheel
            // while leaving. With 3 views of 100 px, 2 rows and offset 100, child 1 gets (100 -
            // 100 + 50 + 100) mod 300 - 100 = 50.
            int top = Math.floorMod(i * itemHeight - offset + centredTop + itemHeight, columnHeight);
            getChildAt(i).setTranslationY(top - itemHeight);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Integer division: 141 px over 2 rows gives 70 px items.
        itemHeight = height / numberOfVisibleItems;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            // All children sit at the top and only translation moves them, so scroll frames need
            // no new layout pass.
            getChildAt(i).layout(0, 0, r - l, itemHeight);
        }
        placeItemViews();
    }
}
