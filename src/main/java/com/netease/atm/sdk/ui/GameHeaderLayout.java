/*
 * Builds a title bar with a back button, a title and a three-dot "more" control, inflated from a
 * layout resource that is looked up by name. Pressing the dots swaps their drawables through
 * changeMoreStyle. Releasing them opens a popup menu built in initPopupWindow, whose items launch
 * the score and message activities. mShowTask defaults to true and can be changed through
 * showMyTask; it decides whether the next popup shows its task item and divider. The back button
 * forwards to the hosting Activity only when the context is one.
 */
package com.netease.atm.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.atm.sdk.activity.GameMessageActivity;
import com.netease.atm.sdk.activity.GameScoreActivity;
import com.netease.atm.sdk.util.ResourceUtil;
import com.netease.atm.sdk.util.StringUtil;

public class GameHeaderLayout extends RelativeLayout {

    /**
     * Used for resource lookups, popup inflation and starting activities, and cast to Activity for
     * the back button.
     */
    private Context mContext;
    private TextView mTitle;
    private View mMore;
    private boolean mShowTask;

    public GameHeaderLayout(Context context) {
        super(context);
        init(context);
    }

    public GameHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init(Context context) {
        mContext = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as root attaches the layout's views to the header, so findViewById
        // on this or on mainLayout finds the same views.
        View mainLayout = inflater.inflate(ResourceUtil.getTypeLayout(context, "atm_game_header"), this);

        mTitle = (TextView) mainLayout.findViewById(ResourceUtil.getTypeId(mContext, "atm_header_title"));
        mTitle.setText("游戏中心");

        mMore = mainLayout.findViewById(ResourceUtil.getTypeId(mContext, "atm_header_more"));

        // By default the task entry is shown; callers turn it off with showMyTask(false) before
        // the popup is opened.
        mShowTask = true;
        mMore.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // Both up and cancel restore the dots, so they never stay in the pressed style
                // after a gesture ends.
                if (action == MotionEvent.ACTION_DOWN) {
                    changeMoreStyle(true);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    changeMoreStyle(false);
                    if (action == MotionEvent.ACTION_UP) {
                        initPopupWindow();
                    }
                }

                // Returning true consumes every touch, so the popup is opened here on ACTION_UP
                // (not on ACTION_CANCEL) rather than through a click listener.
                return true;
            }
        });

        View back = findViewById(ResourceUtil.getTypeId(mContext, "atm_header_back"));
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an Activity context can handle back; with any other context the tap does
                // nothing.
                if (mContext instanceof Activity) {
                    ((Activity) mContext).onBackPressed();
                }
            }
        });
    }

    /**
     * Blank or null titles are ignored, and the current text stays.
     */
    public void setTitle(String title) {
        if (StringUtil.isNotBlank(title)) {
            mTitle.setText(title);
        }
    }

    public void showMoreIcon() {
        mMore.setVisibility(View.VISIBLE);
    }

    /**
     * The flag is read when the popup is built, so a change takes effect at the next open, not in
     * a popup already showing.
     */
    public void showMyTask(boolean needShow) {
        mShowTask = needShow;
    }

    /**
     * The three dots are looked up by name on every call; a press gives them the "normal" drawable
     * and a release gives them the "focused" one.
     */
    private void changeMoreStyle(boolean click) {
        View dot1 = findViewById(ResourceUtil.getTypeId(mContext, "atm_header_more_1"));
        View dot2 = findViewById(ResourceUtil.getTypeId(mContext, "atm_header_more_2"));
        View dot3 = findViewById(ResourceUtil.getTypeId(mContext, "atm_header_more_3"));
        if (click) {
            dot1.setBackgroundResource(ResourceUtil.getTypeDrawable(mContext, "atm_advertise_banner_dot_normal"));
            dot2.setBackgroundResource(ResourceUtil.getTypeDrawable(mContext, "atm_advertise_banner_dot_normal"));
            dot3.setBackgroundResource(ResourceUtil.getTypeDrawable(mContext, "atm_advertise_banner_dot_normal"));
        } else {
            dot1.setBackgroundResource(ResourceUtil.getTypeDrawable(mContext, "atm_advertise_banner_dot_focused"));
            dot2.setBackgroundResource(ResourceUtil.getTypeDrawable(mContext, "atm_advertise_banner_dot_focused"));
            dot3.setBackgroundResource(ResourceUtil.getTypeDrawable(mContext, "atm_advertise_banner_dot_focused"));
        }
    }

    /**
     * A new popup view and window are created on every release, so item visibility and listeners
     * reflect mShowTask at that moment.
     */
    private void initPopupWindow() {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View popupWindow = layoutInflater.inflate(ResourceUtil.getTypeLayout(mContext, "atm_popup_window"), null);
        final PopupWindow pWindow = new PopupWindow(popupWindow, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pWindow.setAnimationStyle(ResourceUtil.getTypeStyle(mContext, "atm_popupWindow"));
        // Being focusable, having a background drawable and accepting outside touches let a tap
        // outside or the back key dismiss the popup.
        pWindow.setFocusable(true);
        pWindow.setBackgroundDrawable(new PaintDrawable());
        pWindow.setOutsideTouchable(true);
        int[] location = new int[2];
        // Places the popup's top-left at the header's bottom-right corner on screen; a header at
        // (0, 50) that is 1080 wide and 144 tall shows it at (1080, 194).
        getLocationOnScreen(location);
        pWindow.showAtLocation(this, Gravity.NO_GRAVITY, location[0] + getWidth(), location[1] + getHeight());

        View task = popupWindow.findViewById(ResourceUtil.getTypeId(mContext, "atm_popup_item_task"));
        View line = popupWindow.findViewById(ResourceUtil.getTypeId(mContext, "atm_popup_item_line"));
        // The task item and its divider are hidden together, so the divider never shows without
        // its item.
        if (!mShowTask) {
            task.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        } else {
            task.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            task.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each item starts its activity and then dismisses the popup through the final
                    // pWindow captured in this call.
                    Intent intent = new Intent(mContext, GameScoreActivity.class);
                    mContext.startActivity(intent);
                    pWindow.dismiss();
                }
            });
        }
        View message = popupWindow.findViewById(ResourceUtil.getTypeId(mContext, "atm_popup_item_message"));
        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, GameMessageActivity.class);
                mContext.startActivity(intent);
                pWindow.dismiss();
            }
        });

    }

}
