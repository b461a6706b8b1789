/*
 * Shows one column as a card with its image, title, intro and rank, plus buttons to follow or
 * unfollow it. setData fills the views from an InfolineColumnElement. A tap on either button flips
 * the card's state at once, sends an add or remove request through subscribe and logs a statistic.
 * If the user is not logged in, a follow is put off: the card remembers the tap, listens on
 * EventBus, and onEvent finishes the follow when a LoginState arrives. The server reply then
 * confirms or reverts the state and posts a Subscribe or UnSubscribe event.
 */
package com.youdao.mdict.infoline.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.youdao.common.network.NetworkTasks;
import com.youdao.common.network.YDUrl;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.activity.MyFocusActivity;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.event.LoginState;
import com.youdao.dict.event.UnSubscribe;
import com.youdao.dict.model.EntranceEntity;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.FeeStatusView;
import com.youdao.mdict.infoline.InfolineUtil;
import com.youdao.mdict.models.InfolineColumnElement;
import com.youdao.mdict.models.InfolineElement;
import com.youdao.mdict.tools.UrlUtils;
import com.youdao.qanda.Qanda;
import com.youdao.qanda.utils.QandaUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class ColumnCard extends NormalCard {
    /**
     * Called when a follow tap comes without a login; if no listener is set, such taps do nothing.
     */
    public interface LoginListener {
        void login();
    }

    protected TextView mTitle;
    protected TextView mIntro;
    protected ImageView mImage;
    /**
     * Visible state is set only for purchase items; other items hide it in setupTitle.
     */
    private FeeStatusView mPurchaseStatus;
    /**
     * Unfollow control, shown while the column is followed.
     */
    private View mUnconcernedColumn;
    /**
     * Follow control, shown while the column is not followed; a tap sends an "add" request.
     */
    private View mConcernedColumn;
    private View mHeader;
    private LoginListener mLoginListener;
    /**
     * Set to the follow view when a login was requested for a follow; onEvent and
     * onAttachedToWindow use it to tell that a follow is still pending, and onEvent clears it.
     */
    private View mLastClickView;


    public ColumnCard(Context context) {
        super(context);
    }

    public ColumnCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColumnCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private TextView mRank;
    /**
     * May be null when the card is not shown under an entrance; this changes the stats "from"
     * value, hides the rank and leaves the Subscribe event's tab unset.
     */
    private EntranceEntity mEntranceEntity;

    @Override
    public void setEntranceEntity(EntranceEntity entranceEntity) {
        // Must be called before setData, because setData calls setRank, which reads this field.
        mEntranceEntity = entranceEntity;
    }

    @Override
    protected void onFinishInflate() {
        // Views are bound before setupView runs, since setupView attaches click listeners to both
        // follow views.
        mTitle = (TextView) findViewById(R.id.title);
        mIntro = (TextView) findViewById(R.id.intro);
        mImage = (ImageView) findViewById(R.id.image);
        mUnconcernedColumn = findViewById(R.id.unconcerned_col);
        mConcernedColumn = findViewById(R.id.concerned_col);
        mPurchaseStatus = (FeeStatusView) findViewById(R.id.purchase_status);
        mHeader = findViewById(R.id.header);
        mRank = (TextView) findViewById(R.id.rank);

        super.onFinishInflate();

        setupView();
    }

    @Override
    protected void setupTypeface() {
        super.setupTypeface();


        setTypeface(mTitle);
        setTypeface(mIntro);
    }

    @Override
    public void setData(final InfolineElement data, final int position) {
        // Position and data are stored even for non-column elements, but the early return leaves
        // the views showing whatever was bound before.
        mData = data;
        mPosition = position;

        if (!(data instanceof InfolineColumnElement)) {
            return;
        }

        setupImage(((InfolineColumnElement) data).image);

        // Purchase items pass whether the column was bought; others pass null, which makes
        // setupTitle hide the purchase status.
        if (InfolineUtil.isPurchaseItem(data)) {
            setupTitle(((InfolineColumnElement) data).type, InfolineUtil.hasPurchase(data));
        } else {
            setupTitle(((InfolineColumnElement) data).type, null);
        }
        setupIntro(((InfolineColumnElement) data).intro);
        setFollowed(((InfolineColumnElement) data).subscribe);
        // Rank is 1-based: position 0 shows as "1".
        setRank(position + 1);
    }

    protected void setupTitle(String title, Boolean purchase) {
        if (purchase != null) {
            mTitle.setText(title);

            mPurchaseStatus.setStatus(null, purchase, false);
        } else {
            mTitle.setText(title);

            mPurchaseStatus.setVisibility(View.GONE);
        }
    }

    protected void setupIntro(String intro) {
        mIntro.setText(intro);
    }

    protected void setupImage(String url) {
        // Adds a width parameter of 95 dp, as returned by Util.dip2px, to the image URL before
        // loading.
        String imageUrl = UrlUtils.addParamW(url, Util.dip2px(getContext(), 95));
        // Any exception thrown while setting up the Glide request is only printed, so binding goes
        // on.
        try {
            Glide.with(getContext())
                    .load(Uri.parse(imageUrl))
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_small_card_default)
                    .into(mImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Finishes a follow that had to wait for the user to log in.
    @Subscribe
    public void onEvent(LoginState event) {
        // The card stops listening after the first login event, whether or not the login
        // succeeded.
        EventBus.getDefault().unregister(this);
        if (event.isLogin) {
            // Only a pending follow tap is completed; mData is checked because the card may have
            // been bound to nothing in the meantime.
            if (mLastClickView == mConcernedColumn) {
                if (mData != null) {
                    subscribe("add", mData.style);
                    setFollowed(true);
                }
            }
        }
        mLastClickView = null;
    }

    private void setupView() {
        mConcernedColumn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps are ignored.
                if (!QandaUtil.isFastClick()) {
                    if (!Qanda.getInstance().isLogin()) {
                        if (mLoginListener != null) {
                            mLoginListener.login();
                            // The tap is recorded and the bus registered only when a listener
                            // exists to start the login.
                            mLastClickView = mConcernedColumn;
                            if (!EventBus.getDefault().isRegistered(ColumnCard.this)) {
                                EventBus.getDefault().register(ColumnCard.this);
                            }
                        }
                    } else {
                        // The card flips to followed before the reply comes back; onPostExecute
                        // reverts it on failure.
                        subscribe("add", mData.style);
                        setFollowed(true);
                        // "from" is chosen from the entrance type: subscribe style gives
                        // "rkfollow", hot "hotcolumn", newest "newcolumn". With no entrance but a
                        // MyFocusActivity context it is "my_focus"; otherwise it stays empty.
                        String from = "";
                        if (mEntranceEntity != null) {
                            if (InfolineUtil.isSubscribeStyle(mEntranceEntity.getType())) {
                                from = "rkfollow";
                            } else if (InfolineUtil.isHotStyle(mEntranceEntity.getType())) {
                                from = "hotcolumn";
                            } else if (InfolineUtil.isNewestStyle((mEntranceEntity.getType()))) {
                                from = "newcolumn";
                            }
                        } else if (getContext() instanceof MyFocusActivity) {
                            from = "my_focus";
                        }
                        Stats.doStatistics(new Stats.Builder().put("action", "follow_column")
                                .put("style", mData.style)
                                .put("from", from)
                                .put("position", mPosition)
                                .put("subscribe", "yes")
                                .build());
                    }
                }
            }
        });

        mUnconcernedColumn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike follow, unfollow does not wait for a login; if checkLogin returns false
                // the tap does nothing.
                if (!QandaUtil.isFastClick() && QandaUtil.checkLogin(getContext())) {
                    // Flips the card to unfollowed at once; a failed reply sets it back to
                    // followed.
                    subscribe("remove", mData.style);
                    setFollowed(false);
                    String from = "";
                    if (mEntranceEntity != null) {
                        if (InfolineUtil.isSubscribeStyle(mEntranceEntity.getType())) {
                            from = "rkfollow";
                        } else if (InfolineUtil.isHotStyle(mEntranceEntity.getType())) {
                            from = "hotcolumn";
                        } else if (InfolineUtil.isNewestStyle((mEntranceEntity.getType()))) {
                            from = "newcolumn";
                        }
                    } else if (getContext() instanceof MyFocusActivity) {
                        from = "my_focus";
                    }
                    Stats.doStatistics(new Stats.Builder().put("action", "follow_column")
                            .put("style", mData.style)
                            .put("from", from)
                            .put("position", mPosition)
                            .put("subscribe", "no")
                            .build());
                }
            }
        });
    }

    public void setFollowed(boolean isFollowed) {
        ((InfolineColumnElement) mData).setSubscribe(isFollowed);
        if (!isFollowed) {
            mConcernedColumn.setVisibility(View.VISIBLE);
            mUnconcernedColumn.setVisibility(View.GONE);
        } else {
            mConcernedColumn.setVisibility(View.GONE);
            mUnconcernedColumn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds the most recent request; each subscribe call replaces it.
     */
    private UserTask mTask;

    private void subscribe(final String subscribeType, final String columnType) {
        mTask = new UserTask() {
            // The action word becomes the last path segment, so a follow of style "s" requests
            // COLUMN_SUBSCRIBE_URL/add with style=s as an encoded parameter.
            String base = DictSetting.COLUMN_SUBSCRIBE_URL + "/" + subscribeType;
            String url = new YDUrl.Builder(base).addEncodedParam("style", columnType).build().toUrlString(true);
            // Created together with the UserTask, so onCancelled can cancel the same network
            // request.
            NetworkTasks.GetStringTask task = new NetworkTasks.GetStringTask(url);

            @Override
            public Object doInBackground(Object[] params) {
                JSONObject object = null;
                try {
                    // Any failure, network or JSON parsing, returns null, which onPostExecute
                    // treats as a failed request.
                    object = new JSONObject(task.execute());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return object;
            }

            @Override
            public void onPostExecute(Object result) {
                super.onPostExecute(result);
                if (result != null) {
                    JSONObject obj = (JSONObject) result;
                    // Code 200 is success: a toast, the final state, and an event for other
                    // listeners; the Subscribe event's tab is set only when an entrance is known.
                    if (obj.has("code") && obj.optInt("code") == 200) {
                        if ("add".equals(subscribeType)) {
                            Toast.makeText(getContext(), R.string.fol_col_success, Toast.LENGTH_SHORT).show();
                            setFollowed(true);
                            com.youdao.dict.event.Subscribe event = new com.youdao.dict.event.Subscribe();
                            if (mEntranceEntity != null) {
                                event.setTab(mEntranceEntity.getType());
                            }
                            EventBus.getDefault().post(event);
                        } else if ("remove".equals(subscribeType)) {
                            Toast.makeText(getContext(), R.string.cancel_col_sucess, Toast.LENGTH_SHORT).show();
                            setFollowed(false);
                            EventBus.getDefault().post(new UnSubscribe());
                        }
                        return;
                    } else if (obj.has("code") && obj.optInt("code") == 406) {
                        Toast.makeText(getContext(), R.string.already_fol_col, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // Any other outcome (null result, missing code, other code) undoes the early
                // change: a failed add shows as unfollowed, a failed remove as followed.
                if ("add".equals(subscribeType)) {
                    Toast.makeText(getContext(), R.string.fail_fol_col, Toast.LENGTH_SHORT).show();
                    setFollowed(false);
                } else if ("remove".equals(subscribeType)) {
                    Toast.makeText(getContext(), R.string.cancel_col_fail, Toast.LENGTH_SHORT).show();
                    setFollowed(true);
                }
            }

            @Override
            public void onCancelled() {
                // Stops the running network request as well as the UserTask.
                if (task != null)
                    task.cancel();
                super.onCancelled();
            }
        };
        mTask.execute();
    }

    public void setRank(int rank) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mRank.getLayoutParams();
        // Without layout params the rank view is left unchanged.
        if (lp != null) {
            // Hot-style entrances show the rank. Ranks 1 to 3 use column_rank_1_3 and higher ones
            // column_rank_3_m, so position 2 (rank 3) gets the top color and position 3 (rank 4)
            // the other.
            if (mEntranceEntity != null
                    && InfolineUtil.isHotStyle(mEntranceEntity.getType())) {
                mRank.setVisibility(View.VISIBLE);
                lp.width = getResources().getDimensionPixelSize(R.dimen.rank_width);
                if (rank > 3) {
                    mRank.setTextColor(getResources().getColor(R.color.column_rank_3_m));
                } else {
                    mRank.setTextColor(getResources().getColor(R.color.column_rank_1_3));
                }
                mRank.setText(rank + "");
            } else {
                // INVISIBLE keeps the view in the layout, so its width here acts as left padding
                // for the card.
                lp.width = getResources().getDimensionPixelSize(R.dimen.infoline_padding_left);
                mRank.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setLoginListener(LoginListener listener) {
        mLoginListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers again when a follow is still waiting for login, because onDetachedFromWindow
        // unregisters; a card that is detached and then attached again while the user logs in can
        // still finish the follow.
        if (mLastClickView == mConcernedColumn && mConcernedColumn != null
                && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering on detach keeps the bus from delivering login events to a card that is off
        // screen.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDetachedFromWindow();
    }
}
