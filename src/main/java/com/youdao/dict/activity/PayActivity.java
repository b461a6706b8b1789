/*
 * Confirms and runs the purchase of a style item: it loads product info with PayProductInfoTask,
 * lets the user pick WeChat or Alipay, sends the payment through YDPayManager and closes with
 * RESULT_OK once payment succeeds. Pay outcomes arrive as YDPayEvent on the EventBus, live through
 * onEvent and as a sticky event read in onResume, and both paths go through updatePayEvent, which
 * acts only on events whose itemId matches the loaded product. Style, price and entry source come
 * from intent extras or saved state, and saved state also keeps the product info. Confirm pays
 * only once a pay type, product info and login are all present; otherwise it shows a toast or goes
 * to login and tries again on return.
 */
package com.youdao.dict.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatRadioButton;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.common.Utils;
import com.youdao.dict.R;
import com.youdao.dict.activity.account.LoginActivity;
import com.youdao.dict.activity.base.DictDataBindingActivity;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.databinding.ActivityPayBinding;
import com.youdao.dict.env.DictPayAdapter;
import com.youdao.dict.model.PayProductInfo;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.task.PayProductInfoTask;
import com.youdao.dict.widget.NoNetworkWidget;
import com.youdao.luna.ydpaylib.CheckUtil;
import com.youdao.luna.ydpaylib.PayResult;
import com.youdao.luna.ydpaylib.YDPayEvent;
import com.youdao.luna.ydpaylib.YDPayManager;
import com.youdao.mdict.infoline.PurchaseRecordManager;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PayActivity extends DictDataBindingActivity<ActivityPayBinding> implements View.OnClickListener {

    /**
     * The selected channel decides which YDPayManager pay method doPay calls and whether click
     * statistics record "weixin" or "ali".
     */
    enum PayType {ALIPAY, WECHAT}

    public static final String RESULT_IS_FIRST_PAY = "_result_first_pay";
    private PayType mSelectedPayType;
    private PayProductInfo mProductInfo;

    public static String PARAMS_STYLE = "_style";
    private String mStyle;

    public static String PARAMS_PRICE = "_price";
    private long mPrice;// in cents, -1 if not given

    private AppCompatRadioButton mLastCheckRadioButton;

    /**
     * Counts CheckUtil.checkPay calls after a check error; after calls at counts 0, 1, 2 and 3 the
     * count is 4, so the next check error (4 > MAX_RETRY_COUNT) shows the manual confirm dialog
     * instead.
     */
    private int mRetryCount = 0;
    private final int MAX_RETRY_COUNT = 3;
    private PayProductInfoTask mInfoTask;
    /**
     * Last pay result seen; once it becomes PAY_SUCCESS_CHECK_ERROR, updatePayEvent no longer
     * overwrites it, so later events for the item keep taking the check-retry branch.
     */
    private PayResult mPayResult;
    private Dialog mHintDialog;
    /**
     * Latches to true once; only setPayableUI sets it, and nothing resets it.
     */
    private boolean mIsPayable = false;

    public static String PARAMS_BEGIN_FROM = "_beginfrom";
    private String mBeginFrom;

    /**
     * Set on each confirm click and cleared on success or after one failure is logged, so a
     * confirm click produces at most one failure statistic.
     */
    private boolean mStartPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.confirm_pay);
        initPayManager();
        // Restored state includes the product info, so onResume skips the network load after
        // recreation; a fresh start has none and loads it.
        if (savedInstanceState != null) {
            mProductInfo = (PayProductInfo) savedInstanceState.getSerializable("mProductInfo");
            mStyle = savedInstanceState.getString(PARAMS_STYLE);
            mPrice = savedInstanceState.getLong(PARAMS_PRICE, -1);
            mBeginFrom = savedInstanceState.getString(PARAMS_BEGIN_FROM);
        } else {
            Intent intent = getIntent();
            mStyle = intent.getStringExtra(PARAMS_STYLE);
            mPrice = intent.getLongExtra(PARAMS_PRICE, -1);
            mBeginFrom = intent.getStringExtra(PARAMS_BEGIN_FROM);
        }

        // A missing or empty source is recorded as "other" in every statistic.
        if (TextUtils.isEmpty(mBeginFrom)) {
            mBeginFrom = "other";
        }

        // Until product info arrives, this shows the price passed in the intent or the restored
        // price.
        setupPrice();

        mBinding.wechatPay.setOnClickListener(this);
        mBinding.alipay.setOnClickListener(this);
        mBinding.payConfirm.setOnClickListener(this);

        // Registered from onCreate to onDestroy, so pay events are received while the activity is
        // paused as well.
        EventBus.getDefault().register(this);

        // mSelectedPayType is not restored and starts as null here, so WeChat is preselected by
        // simulating a click, which runs onPayTypeSelected.
        if (mSelectedPayType == null) {
            mBinding.wechatPay.callOnClick();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pay;
    }

    @Override
    public void onClick(View v) {
        if (mBinding.wechatPay == v) {
            onPayTypeSelected(PayType.WECHAT);
        } else if (mBinding.alipay == v) {
            onPayTypeSelected(PayType.ALIPAY);
        } else if (mBinding.payConfirm == v) {
            if (Utils.isFastClick())
                return;
            // Set even when doPay only shows a toast or goes to login, so a later back press can
            // still log a failure.
            mStartPay = true;
            doPay();
            // Statistics are sent whenever a type is selected, whether or not doPay actually
            // started a payment.
            if (mSelectedPayType != null) {
                String payType = (mSelectedPayType == PayType.WECHAT) ? "weixin" : "ali";
                Stats.doStatistics(new Stats.Builder()
                        .put("action", "pay_click")
                        .put("type", payType)
                        .put("beginfrom", mBeginFrom)
                        .build());
            }
        }
    }

    /**
     * The radio buttons change only when the type differs; setPayableUI runs after the type is
     * stored because it reads mSelectedPayType.
     */
    private void onPayTypeSelected(PayType payType) {
        if (mSelectedPayType != payType) {
            updateRadioButton(payType);
        }
        mSelectedPayType = payType;
        setPayableUI();
    }

    /**
     * Radio state is managed by hand: the new button is checked, the previous one unchecked, and
     * the new one remembered; a null type leaves nothing checked.
     */
    private void updateRadioButton(PayType payType) {
        AppCompatRadioButton radioButton = null;
        if (payType != null) {
            switch (payType) {
                case WECHAT:
                    radioButton = mBinding.wechatPayRadioButton;
                    break;
                case ALIPAY:
                    radioButton = mBinding.alipayRadioButton;
                    break;
                default:
                    break;
            }
        }
        if (radioButton != null && radioButton != mLastCheckRadioButton) {
            radioButton.setChecked(true);
        }
        if (mLastCheckRadioButton != null) {
            mLastCheckRadioButton.setChecked(false);
        }
        mLastCheckRadioButton = radioButton;
    }

    /**
     * Called from both onPayTypeSelected and setProductInfo because either may come first; it
     * changes only the confirm bar colour, and doPay does its own checks.
     */
    private void setPayableUI() {
        if (!mIsPayable && mSelectedPayType != null && mProductInfo != null) {
            mIsPayable = true;
            mBinding.payConfirmContainer.setBackgroundColor(getResources().getColor(R.color.R1));
        }
    }

    private void setupPrice() {
        // Prices are in cents and converted to a float, e.g. 1990 becomes 19.9 for the
        // purchase_price format; loaded product info wins over the intent price.
        float price = mProductInfo != null ? mProductInfo.getPrice() : mPrice;
        price /= 100;
        if (price == -1) {
            mBinding.price.setText(getString(R.string.known_purchase_price));
        } else {
            mBinding.price.setText(getString(R.string.purchase_price, price));
        }
    }

    private void initPayManager() {
        YDPayManager.getInstance().init(new DictPayAdapter());
    }

    /**
     * Checks run in order: pay type, then product info, then login; login goes to LoginActivity
     * with REQUEST_LOGIN_FOR_PAY, and onActivityResult calls doPay again.
     */
    private void doPay() {
        if (mSelectedPayType == null) {
            Toast.makeText(this, R.string.please_choose_pay_way_first, Toast.LENGTH_SHORT).show();
        } else if (mProductInfo == null) {
            Toast.makeText(this, R.string.getting_pay_info, Toast.LENGTH_SHORT).show();
        } else if (!User.getInstance().isLogin()) {
            LoginActivity.goToLoginActivity(this, REQUEST_LOGIN_FOR_PAY, null);
        } else {
            switch (mSelectedPayType) {
                case WECHAT:
                    // The item type is "style" when mStyle is non-empty, otherwise null.
                    YDPayManager.getInstance().payWX(this, mProductInfo.getItemId(), getItemType());
                    break;
                case ALIPAY:
                    YDPayManager.getInstance().payAli(this, mProductInfo.getItemId(), getItemType());
                    break;
                default:
                    break;
            }
        }
    }

    private final int REQUEST_LOGIN_FOR_PAY = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Decided by login state alone, not by resultCode: logged in retries the payment,
        // otherwise a not_login failure is recorded.
        if (requestCode == REQUEST_LOGIN_FOR_PAY) {
            if (User.getInstance().isLogin()) {
                doPay();
            } else {
                Stats.doPayResultActionStatistics("fail", "not_login", mBeginFrom);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With product info present, a result still held as a sticky event (for example one posted
        // before this instance registered) is handled here; updatePayEvent removes it so it is not
        // processed twice.
        if (mProductInfo == null) {
            loadData();
        } else {
            YDPayEvent ydPayEvent = EventBus.getDefault().getStickyEvent(YDPayEvent.class);
            updatePayEvent(ydPayEvent);
        }
    }

    private void loadData() {
        // Only one task runs at a time; the result callback clears mInfoTask through
        // setEnableLoadData so a later reload can start a new one.
        if (mInfoTask == null) {
            mInfoTask = new PayProductInfoTask(mStyle, new MyResultCallback(this));
            mInfoTask.execute();
        }
    }

    private void retryCheckPlay() {
        // Asks the pay library to check the payment again; the answer comes back as another
        // YDPayEvent and passes through updatePayEvent.
        CheckUtil.checkPay(this);
        mRetryCount++;
    }

    @Override
    protected void onDestroy() {
        // Cancelling the task and unregistering keep late results and pay events from reaching a
        // destroyed activity.
        if (mInfoTask != null) {
            mInfoTask.cancel(true);
            mInfoTask = null;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Passes -1 as the price, which means no price is given.
     */
    public static void startActivityForResult(Activity activity, int requestCode, String style, String beginFrom) {
        startActivityForResult(activity, requestCode, style, -1, beginFrom);
    }

    public static void startActivityForResult(Activity activity, int requestCode, String style, long price, String beginFrom) {
        Intent intent = createIntent(activity, style, price, beginFrom);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Does nothing if the fragment is not attached; otherwise the result is delivered to the
     * fragment.
     */
    public static void startActivityForResult(Fragment fragment, int requestCode, String style, long price, String beginFrom) {
        Activity ctx = fragment.getActivity();
        if (ctx != null) {
            Intent intent = createIntent(ctx, style, price, beginFrom);
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    private static Intent createIntent(Context context, String style, long price, String beginFrom) {
        Intent intent = new Intent(context, PayActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(PARAMS_STYLE, style);
        intent.putExtra(PARAMS_PRICE, price);
        intent.putExtra(PARAMS_BEGIN_FROM, beginFrom);
        return intent;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("mProductInfo", mProductInfo);
        outState.putString(PARAMS_STYLE, mStyle);
        outState.putLong(PARAMS_PRICE, mPrice);
        outState.putString(PARAMS_BEGIN_FROM, mBeginFrom);
    }

    /**
     * Called from MyResultCallback.onSuccess: it refreshes the price from the product, shows the
     * content and re-checks whether the confirm bar can be enabled.
     */
    public void setProductInfo(PayProductInfo data) {
        this.mProductInfo = data;
        setupPrice();
        showContent();
        setPayableUI();
    }

    public void showNetworkFail() {
        mBinding.noNetworkLayout.show();
        // Reload works because onFail clears mInfoTask before this is shown, so loadData can start
        // a new task.
        mBinding.noNetworkLayout.setCallback(new NoNetworkWidget.OnNoNetworkWidgetCallback() {
            @Override
            public void onReloadBtnClick() {
                loadData();
            }
        });
        mBinding.content.setVisibility(View.INVISIBLE);
    }

    private void showContent() {
        mBinding.noNetworkLayout.hide();
        mBinding.content.setVisibility(View.VISIBLE);
    }

    public void setEnableLoadData() {
        mInfoTask = null;
    }

    /**
     * EventBus subscriber for live pay results; handling is shared with the sticky path in
     * onResume.
     */
    @Subscribe
    public void onEvent(YDPayEvent ydPayEvent) {
        updatePayEvent(ydPayEvent);
    }

    /**
     * Returns true only when the event matches the loaded item and carries a result; other events
     * are ignored and a sticky one stays in place.
     */
    private boolean updatePayEvent(final YDPayEvent ydPayEvent) {
        boolean r = false;
        if (ydPayEvent != null && mProductInfo != null) {
            if (TextUtils.equals(ydPayEvent.itemId, mProductInfo.getItemId())) {
                PayResult payResult = ydPayEvent.payResult;
                if (payResult != null) {
                    r = true;
                    EventBus.getDefault().removeStickyEvent(ydPayEvent);
                    // Both success kinds record success, tagging "pay_already" for an earlier
                    // purchase, clear the pending click and close.
                    if (payResult == PayResult.PAY_SUCCESS || payResult == PayResult.PAY_SUCCESS_ALREADY) {
                        Toast.makeText(this, payResult == PayResult.PAY_SUCCESS_ALREADY
                                ? R.string.purchase_already : R.string.purchase_success, Toast.LENGTH_SHORT).show();
                        Stats.doPayResultActionStatistics("success", payResult == PayResult.PAY_SUCCESS_ALREADY ? "pay_already" : null, mBeginFrom);
                        mStartPay = false;
                        addPurchaseResultAndClose();
                    } else if (payResult == PayResult.PAY_SUCCESS_CHECK_ERROR || mPayResult == PayResult.PAY_SUCCESS_CHECK_ERROR) {
                        if (mRetryCount > MAX_RETRY_COUNT) {
                            showCheckDialog();
                        } else {
                            retryCheckPlay();
                        }
                    } else {
                        Toast.makeText(this, payResult.getDes(), Toast.LENGTH_SHORT).show();
                        // Failures are not logged once a check error has been seen, since the
                        // payment may already have gone through.
                        if (mPayResult != PayResult.PAY_SUCCESS_CHECK_ERROR) {
                            logFail(payResult);
                        }
                    }
                    // Records the latest result unless a check error is already recorded, which
                    // stays fixed.
                    if (mPayResult != PayResult.PAY_SUCCESS_CHECK_ERROR) {
                        mPayResult = ydPayEvent.payResult;
                    }
                }
            }
        }
        return r;
    }

    private void logFail(PayResult payResult) {
        // Logs only while a confirm click is pending; each result maps to a reason, e.g.
        // PAY_CANCEL becomes "canceled" and any unlisted result "other".
        if (mStartPay && payResult != null) {
            String failReason = "";
            if (PayResult.PAY_SUCCESS_CHECK_ERROR == payResult) {
                failReason = "check_error";
            } else if (PayResult.PAY_CANCEL == payResult) {
                failReason = "canceled";
            } else if (PayResult.PRE_ORDER_ERROR == payResult) {
                failReason = "order_error";
            } else {
                failReason = "other";
            }
            Stats.doPayResultActionStatistics("fail", failReason, mBeginFrom);
            mStartPay = false;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Logs the last result as a failure if a confirm is still pending; with no result
        // recorded, nothing is logged.
        logFail(mPayResult);
    }

    /**
     * Lets the user settle a payment check that keeps failing: "no" only closes the dialog, while
     * "has purchased" resets the counter and starts a new round of checks.
     */
    private void showCheckDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_vocabulary_simple, null);
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        title.setText(R.string.check_pay_status_fail);

        TextView content = (TextView) view.findViewById(R.id.tv_content);
        content.setText(R.string.whether_pay_succeed);

        LinearLayout twoBtnLayout = (LinearLayout) view.findViewById(R.id.two_button_layout);


        TextView cancel = (TextView) view.findViewById(R.id.tv_cancel);
        cancel.setText(R.string.no);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissHintDialog();
            }
        });

        TextView ok = (TextView) view.findViewById(R.id.tv_ok);
        ok.setText(R.string.has_purchased);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissHintDialog();
                mRetryCount = 0;
                retryCheckPlay();
            }
        });

        twoBtnLayout.setVisibility(View.VISIBLE);

        LinearLayout oneBtnLayout = (LinearLayout) view.findViewById(R.id.one_button_layout);
        oneBtnLayout.setVisibility(View.GONE);

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // mHintDialog is stored only if showing succeeds; an exception from show is printed and
        // ignored.
        try {
            dialog.show();
            mHintDialog = dialog;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void dismissHintDialog() {
        if (mHintDialog != null) {
            mHintDialog.dismiss();
        }
    }

    protected String getItemType() {
        return !TextUtils.isEmpty(mStyle) ? "style" : null;
    }

    /**
     * Records the style purchase on a background task, then hides loading, sets RESULT_OK and
     * finishes 500 ms later through a runnable posted on the toolbar; it is used both after
     * payment succeeds and when the server answers 403.
     */
    public void addPurchaseResultAndClose() {
        new UserTask<String, Void, Void>() {

            @Override
            public Void doInBackground(String... params) {
                PurchaseRecordManager.getInstance().addStylePurchase(mStyle);
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                hideLoadingView();
                Intent intent = new Intent();
                intent.putExtra(RESULT_IS_FIRST_PAY, mPayResult == PayResult.PAY_SUCCESS);
                setResult(Activity.RESULT_OK, intent);
                setResult(Activity.RESULT_OK);

                mBinding.toolbar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 500);
            }
        }.execute();
    }

    /**
     * Holds the activity weakly so the running task does not keep it alive; each callback does
     * nothing if the activity is gone.
     */
    private static class MyResultCallback implements PayProductInfoTask.ResultCallback {

        private WeakReference<PayActivity> mRef;

        public MyResultCallback(PayActivity ctx) {
            mRef = new WeakReference<PayActivity>(ctx);
        }

        @Override
        public void onSuccess(PayProductInfo result) {
            PayActivity ctx = mRef.get();
            if (ctx != null) {
                ctx.setProductInfo(result);
                ctx.hideLoadingView();
                ctx.setEnableLoadData();
            }
        }

        @Override
        public void onFail(int errorCode, String errorMsg, Exception e) {
            PayActivity ctx = mRef.get();
            if (ctx != null) {
                ctx.hideLoadingView();
                // 403 is treated as already purchased and closes with success; 404 means sold out
                // and closes; any other code allows a reload and shows the no-network view.
                if (errorCode == 403) {
                    Toast.makeText(ctx, R.string.purchase_already, Toast.LENGTH_SHORT).show();
                    ctx.addPurchaseResultAndClose();
                } else if (errorCode == 404) {
                    Toast.makeText(ctx, R.string.sold_out_hint, Toast.LENGTH_SHORT).show();
                    ctx.finish();
                } else {
                    ctx.setEnableLoadData();
                    ctx.showNetworkFail();
                }
            }
        }

        @Override
        public void onCancel() {
            // A cancel only hides loading and allows a reload, with no message to the user.
            PayActivity ctx = mRef.get();
            if (ctx != null) {
                ctx.hideLoadingView();
                ctx.setEnableLoadData();
            }
        }
    }
}
