/*
 * Runs a three-wheel gift slot game. onCreate adds a banner ad straight to the window, gives each
 * FlipView three SlotItemsImpl items, and sizes the wheels from the display metrics. A flip-button
 * press disables the button, scrolls each wheel by a random amount over a different duration, and
 * posts a delayed message. Each wheel's scroll-finished listener writes its index into a selection
 * field. detectAnyMatchHandler later reads whatever those three fields hold, re-enables the
 * button, and shows either a highlighted match message or a try-again text.
 */
package dalnoro.game.app.com.flipchristmasgiftgame;

import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MainActivity extends AppCompatActivity {

    /**
     * One list per wheel, each holding that wheel's three items; each is handed to its FlipView
     * through setSlotItems.
     */
    List<GiftItem> giftItems1;
    List<GiftItem> giftItems2;
    List<GiftItem> giftItems3;

    /**
     * Last index reported by the matching wheel's scroll-finished listener, compared against 1, 2
     * and 3 in detectAnyMatchHandler; it holds the Java default of 0 until that wheel's first spin
     * ends.
     */
    private int GiftItem1Selection;
    private int GiftItem2Selection;
    private int GiftItem3Selection;
    FlipView fView1;
    FlipView fView2;
    FlipView fView3;
    Button flip;
    TextView mResultsText;
    AdView adView;
    Random random;

    /**
     * Base duration for the spin: wheel 1 scrolls over FLIP_TIME / 2 = 1000, wheel 2 over 2000 and
     * wheel 3 over FLIP_TIME * 2 = 4000.
     */
    private final int FLIP_TIME = 2000;
    /**
     * The only message code the handler acts on; other codes are ignored.
     */
    private final int MESSAGE_CHECK_MATCH = 0;

    /**
     * Indexed by slotItemPos in SlotItemsImpl.getView; onCreate builds items only with positions
     * 0, 1 and 2, which stay inside these three-element arrays.
     */
    private final int[] slotItem1Images = {R.drawable.candy, R.drawable.santa, R.drawable.gift};
    private final int[] slotItem2Images = {R.drawable.candy, R.drawable.santa, R.drawable.gift};
    private final int[] slotItem3Images = {R.drawable.candy, R.drawable.santa, R.drawable.gift};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Window parameters for the ad: anchored to the bottom, sized to its content,
        // non-focusable and not touch-modal, so touches outside the banner still reach the
        // activity below.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.gravity = Gravity.BOTTOM;
        params.x = 0;
        params.y = 0;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.format = PixelFormat.TRANSLUCENT;
        params.windowAnimations = 0;
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adView.loadAd(new AdRequest.Builder().build());
        // Because the banner is attached to the window manager rather than the content layout,
        // onDestroy has to remove it explicitly.
        getWindowManager().addView(adView, params);
        setContentView(R.layout.activity_main);
        random = new Random();
        mResultsText = findViewById(R.id.resultTxt);
        mResultsText.setVisibility(View.INVISIBLE);
        fView1 = findViewById(R.id.wheel1);
        fView2 = findViewById(R.id.wheel2);
        fView3 = findViewById(R.id.wheel3);
        giftItems1 = new ArrayList<GiftItem>();
        giftItems2 = new ArrayList<GiftItem>();
        giftItems3 = new ArrayList<GiftItem>();
        //Creation of slot items
        giftItems1.add(new SlotItemsImpl(1, 0));
        giftItems1.add(new SlotItemsImpl(1, 1));
        giftItems1.add(new SlotItemsImpl(1, 2));
        fView1.setSlotItems(giftItems1);
        giftItems2.add(new SlotItemsImpl(2, 0));
        giftItems2.add(new SlotItemsImpl(2, 1));
        giftItems2.add(new SlotItemsImpl(2, 2));
        fView2.setSlotItems(giftItems2);
        giftItems3.add(new SlotItemsImpl(3, 0));
        giftItems3.add(new SlotItemsImpl(3, 1));
        giftItems3.add(new SlotItemsImpl(3, 2));
        fView3.setSlotItems(giftItems3);
        // Each wheel shows two items at once.
        fView1.setNumberOfVisibleItems(2);
        fView2.setNumberOfVisibleItems(2);
        fView3.setNumberOfVisibleItems(2);
        fView1.setWheelBackground(getResources().getDrawable(R.drawable.wheel_frame));
        fView2.setWheelBackground(getResources().getDrawable(R.drawable.wheel_frame));
        fView3.setWheelBackground(getResources().getDrawable(R.drawable.wheel_frame));
        // Each listener records only the index its own wheel reports; the match check reads these
        // fields later.
        fView1.setScrollFinishedListener(new FlipView.OnScrollFinishedListener() {
            @Override
            public void onWheelFinishedScrolling(int n) {
                GiftItem1Selection = n;
            }
        });

        fView2.setScrollFinishedListener(new FlipView.OnScrollFinishedListener() {
            @Override
            public void onWheelFinishedScrolling(int n) {
                GiftItem2Selection = n;
            }
        });

        fView3.setScrollFinishedListener(new FlipView.OnScrollFinishedListener() {
            @Override
            public void onWheelFinishedScrolling(int n) {
                GiftItem3Selection = n;
            }
        });


        flip = findViewById(R.id.spin);
        flip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button stays disabled until detectAnyMatchHandler re-enables it, so a new
                // spin cannot start while a check is pending.
                flip.setEnabled(false);

                // nextInt(9) returns 0..8, so wheel 1's first argument ranges from 4000 to 4000 +
                // 8 * 900 = 11200, wheel 2's from 4000 to 8800, and wheel 3's from 4000 to 6400.
                int randomMultipler = random.nextInt(9);
                fView1.scroll(randomMultipler * 900 + 4000, FLIP_TIME / 2);
                randomMultipler = random.nextInt(9);
                fView2.scroll(randomMultipler * 600 + 4000, FLIP_TIME);
                randomMultipler = random.nextInt(9);
                fView3.scroll(randomMultipler * 300 + 4000, FLIP_TIME * 2);

                Message newMessage = Message.obtain();
                newMessage.what = MESSAGE_CHECK_MATCH;

                // The 5900 delay is larger than the longest duration passed above (FLIP_TIME * 2 =
                // 4000), so the check comes after the calls for all three spins.
                detectAnyMatchHandler.sendMessageDelayed(newMessage, 5900L);
            }
        });
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;

        float scale = getResources().getDisplayMetrics().density;
        // Converts 5 dp to pixels, rounded to the nearest pixel; at density 3 this gives (int)
        // 15.5 = 15.
        int marginBetweenWheels = (int) (5 * scale + 0.5f);

        // Worked example on a 1080x1920 display at density 3: width becomes 972, wheelHeight 576,
        // and wheelWidth (972 - 30) / 3 = 314.
        width = (width * 90) / 100;

        int wheelHeight = (height * 30) / 100;
        int wheelWidth = (width - (marginBetweenWheels * 2)) / 3;
        // Only wheels 2 and 3 get a left margin, so three wheel widths plus two margins fill the
        // 90% width.
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) fView1.getLayoutParams();
        layoutParams1.width = wheelWidth;
        layoutParams1.height = wheelHeight;
        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) fView2.getLayoutParams();
        layoutParams2.width = wheelWidth;
        layoutParams2.height = wheelHeight;
        layoutParams2.leftMargin = marginBetweenWheels;

        LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) fView3.getLayoutParams();
        layoutParams3.width = wheelWidth;
        layoutParams3.height = wheelHeight;
        layoutParams3.leftMargin = marginBetweenWheels;

        // Gives the line the same 90% width as the row of wheels.
        View thickLine= findViewById(R.id.thickLine2);
        RelativeLayout.LayoutParams thickLineLayout = (RelativeLayout.LayoutParams) thickLine.getLayoutParams();
        thickLineLayout.width = width;
    }


    @Override
    public void onDestroy() {
        getWindowManager().removeView(adView);
        super.onDestroy();
    }


    /**
     * n picks the matched word: 1 is candy, 2 santa, 3 gift. Any other value hides the result text
     * and returns without changing it.
     */
    private void setSuccessResultMessage(int n) {
        mResultsText.setVisibility(View.VISIBLE);
        String resultString;

        Resources res = getResources();
        int startPos;
        int endPos;
        String matchItemString;
        if (n == 1) {
            matchItemString = res.getString(R.string.candy);
        } else if (n == 2) {
            matchItemString = res.getString(R.string.santa);
        } else if (n == 3) {
            matchItemString = res.getString(R.string.gift);
        } else {
            mResultsText.setVisibility(View.INVISIBLE);
            return;
        }
        resultString = String.format(res.getString(R.string.result_text), matchItemString);
        // indexOf finds the first occurrence of the word in the formatted text. That range is then
        // coloured and enlarged to 1.5 times its size, so if the template already contained the
        // word earlier, that earlier copy is the one styled.
        startPos = resultString.indexOf(matchItemString, 0);
        endPos = startPos + matchItemString.length();
        Spannable wordToSpan = new SpannableString(resultString);
        wordToSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.button_start_color)), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordToSpan.setSpan(new RelativeSizeSpan(1.5f), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mResultsText.setText(wordToSpan);
    }
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, which
     * is the main thread, so handleMessage can touch views directly.
     */
    private Handler detectAnyMatchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == MESSAGE_CHECK_MATCH) {

                flip.setEnabled(true);//Make sure the button is enabled again in order to flip again

                // A win needs all three selections equal to the same value 1, 2 or 3; for example
                // 2, 2, 2 shows the santa message, while 1, 2, 1 or the initial 0, 0, 0 falls
                // through to try again.
                if (   (GiftItem1Selection == 1) && (GiftItem2Selection == 1) && (GiftItem3Selection == 1)) {
                    setSuccessResultMessage(1);
                }
                else if (   (GiftItem1Selection == 2) && (GiftItem2Selection == 2) && (GiftItem3Selection == 2)) {
                    setSuccessResultMessage(2);
                } else if (   (GiftItem1Selection == 3) && (GiftItem2Selection == 3) && (GiftItem3Selection == 3)) {
                    setSuccessResultMessage(3);
                } else {
                    mResultsText.setVisibility(View.VISIBLE);
                    mResultsText.setText(getResources().getString(R.string.try_again_text));
                }

            }
        }
    };

    /**
     * Wrapper for flip items
     *
     */
    class SlotItemsImpl implements GiftItem {
        /**
         * wheelPos (1 to 3) chooses which image array to read; slotItemPos is the index into it.
         */
        int wheelPos;
        int slotItemPos;

        /**
         * Creates the item.
         */
        public SlotItemsImpl(int wheelPos, int slotItemPos) {
            this.wheelPos = wheelPos;
            this.slotItemPos = slotItemPos;
        }

        @Override
        public View getView() {
            // Each call inflates a fresh view without a parent; if wheelPos is outside 1 to 3, the
            // layout's default image is left in place.
            View view = getLayoutInflater().inflate(R.layout.gift_item_layout, null, false);
            ImageView itemImageView = view.findViewById(R.id.itemImage);
            TextView itemTextView = view.findViewById(R.id.itemTxt);
            if (wheelPos == 1) {
                itemImageView.setImageResource(slotItem1Images[slotItemPos]);
            } else if (wheelPos == 2) {
                itemImageView.setImageResource(slotItem2Images[slotItemPos]);
            } else if (wheelPos == 3) {
                itemImageView.setImageResource(slotItem3Images[slotItemPos]);
            }

            return view;
        }
    }
}
