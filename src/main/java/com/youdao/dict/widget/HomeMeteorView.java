/*
 * A list card that shows either a JSON info item or an app promotion (ClubInfo), with an image, a
 * title, a summary and a type label. pageType chooses the behaviour. With "index_app", clicks
 * drive open, update, install and cancel through ApkDownloadUtil. With any other value, clicks
 * open the content and mark it read in HomeDatabaseStore. setPageType must be called before
 * onClick, reload, updateViewStatus or viewStats, because each of them calls pageType.equals. The
 * matching setData overload must also have run: JSON mode reads data, and app mode reads clubInfo.
 * Download failure and cancel callbacks redraw the install button from the refreshed status.
 */
package com.youdao.dict.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.dict.activity.AppDetailActivity;
import com.youdao.dict.activity.DailySubInfoLineActivity;
import com.youdao.dict.activity.MainActivity;
import com.youdao.dict.common.utils.ApkDownloadUtil;
import com.youdao.dict.common.utils.HomeDatabaseStore;
import com.youdao.dict.env.Env;
import com.youdao.dict.model.ClubInfo;
import com.youdao.dict.statistics.Stats;
import com.youdao.mdict.opener.UriOpener;

import org.json.JSONObject;

public class HomeMeteorView extends FrameLayout implements View.OnClickListener,
        ApkDownloadUtil.ApkDownloadListener {
    TextView titleView;
    TextView contentView;
    View typeContainerView;
    LinearLayout typeContainer;
    TextView typeView;
    TextView installTipView;
    NetworkPhotoView imageView;
    TextView separatorView;
    /**
     * The item from setData(JSONObject). JSON-mode clicks, reload and viewStats all read it.
     */
    public JSONObject data;
    private ClubInfo clubInfo;
    HomeDatabaseStore databaseStore;
    String pageType;
    String type;
    boolean isLeaf;

    /**
     * A CHANGE_BG_COLOR message clears the background of the View carried in msg.obj. onClick
     * sends one right after starting an activity, so the grey pressed colour is removed when the
     * queue reaches that message.
     */
    @SuppressLint("HandlerLeak")
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CHANGE_BG_COLOR) {
                View view = (View) msg.obj;
                view.setBackgroundResource(0);
            }
        }
    };
    
    public static int CHANGE_BG_COLOR = 1;
    
    public HomeMeteorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HomeMeteorView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        databaseStore = HomeDatabaseStore.getInstance(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView = (NetworkPhotoView) findViewById(R.id.image);
        typeContainerView = findViewById(R.id.type_container);
        titleView = (TextView) findViewById(R.id.english);
        contentView = (TextView) findViewById(R.id.chinese);
        typeView = (TextView) findViewById(R.id.type);
        separatorView = (TextView) findViewById(R.id.separator);
        installTipView = (TextView) findViewById(R.id.tv_install_tip);
        setListeners();
    }

    private void setListeners() {
        setOnClickListener(this);
        installTipView.setOnClickListener(this);
        typeContainerView.setOnClickListener(this);
        // Registers this card with the shared download utility. onClick in app mode registers it
        // again before acting.
        ApkDownloadUtil.getInstance().setDownloadListener(this);
    }

    /**
     * Hides or shows the type label and the separator together. isLeaf records the hidden state.
     */
    public void showType(boolean isShow) {
        isLeaf = !isShow;
        typeContainerView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        separatorView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void setPageType(String type) {
        pageType = type;
    }

    public void setData(JSONObject data) {
        this.data = data;
        // optString returns an empty string for a missing key, so an item without an image hides
        // the image view instead of loading.
        String imageUrl = data.optString("image-mobile");
        type = data.optString("style");

        if (TextUtils.isEmpty(imageUrl)) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            // The image height is 11/40 of the screen width: for 1080 px, 1080 * 11 / 40 gives
            // 297.
            params.height = Env.agent().screenWidth() * 11 / 40;
            imageView.setLayoutParams(params);
            imageView.setImage(imageUrl, null);
        }

        titleView.setText(data.optString("title"));
        contentView.setText(data.optString("summary"));
        typeView.setText(data.optString("type"));
        // 根据style，设置竖线的颜色
        if ("daily".equals(type)) {
            // A style outside this list keeps the separator colour set earlier, which shows up
            // when a card is rebound to a different item.
            separatorView.setTextColor(0xFF00A2FF);
        } else if ("article".equals(type)) {
            separatorView.setTextColor(0xFFFF9900);
        } else if ("huihui".equals(type)) {
            separatorView.setTextColor(0xFFFF4800);
        } else if ("movie".equals(type)) {
            separatorView.setTextColor(0xFF6A6A6D);
        } else if ("image".equals(type)) {
            separatorView.setTextColor(0xFFD0AB83);
        } else if ("oral".equals(type)) {
            separatorView.setTextColor(0xFF9B85C0);
        } else if ("joke".equals(type)) {
            separatorView.setTextColor(0xFFFCC300);
        } else if ("travel".equals(type)) {
            separatorView.setTextColor(0xFF69D7CE);
        } else if ("foreign".equals(type)) {
            separatorView.setTextColor(0xFFED7461);
        }else if("card".equals(type)){
        	separatorView.setTextColor(0xFF7DBE18);
        }
        // 根据id,判断是否已读
        if (databaseStore.isReaded(data.optLong("id"))) {
            // Read items get a lighter grey title and unread items a darker one. onClick applies
            // the same lighter colour when it marks an item read.
            titleView.setTextColor(0xFFB6AFA2);
        } else {
            titleView.setTextColor(0xFF4E4C4A);
        }
    }
    
    /**
     * App mode: the type row is hidden, the install button is shown, and its label comes from
     * clubInfo.status.
     */
    public void setData(ClubInfo clubInfo) {
        this.clubInfo = clubInfo;
        String imageUrl = clubInfo.homePageImage;

        if (TextUtils.isEmpty(imageUrl)) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.height = Env.agent().screenWidth() * 11 / 40;
            imageView.setLayoutParams(params);
            imageView.setImage(imageUrl, null);
        }

        // Forces the normal style on the title, whatever typeface the layout set.
        titleView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        titleView.setText(getAppTitle());
        contentView.setText(clubInfo.summary);
        typeView.setText(clubInfo.type);

        showType(false);
        installTipView.setVisibility(View.VISIBLE);
        updateActionButton();
    }

    
    /**
     * apkSize is read as bytes and shown in whole MiB through integer division. Example: "5242880"
     * gives "/5M", 1500000 gives "/1M", and anything under 1 MiB gives "/0M". A null or
     * non-numeric size makes parseLong throw, so no suffix is added.
     */
    private String getAppTitle() {
        String packsize = clubInfo.apkSize;
        try {
            long size = Long.parseLong(packsize);
            packsize = "/" + size / 1024 / 1024 + "M";
        } catch (Exception e) {
            packsize = "";
        }
        return clubInfo.appName + packsize;
    }


    @Override
    public void onClick(View v) {
        if(pageType.equals("index_app")) {
            ApkDownloadUtil.getInstance().setDownloadListener(this);
            if(v.getId() == R.id.tv_install_tip) {
                // Any status outside 1 to 4 ignores the click.
                switch(clubInfo.status) {
                    case 1: // installed: open it
                        try {
                            Intent intent = getContext().getPackageManager()
                                    .getLaunchIntentForPackage(clubInfo.packageName);
                            getContext().startActivity(intent);
                            Stats.doEventStatistics("index", "App_info_open", null);
                        } catch (Exception e) {
                            // If launching fails, the install status is read again so the button
                            // matches the package's real state.
                            updateViewStatus();
                        }
                        break;
                    case 2: // newer version available
                        executeDownload(true);
                        break;
                    case 3: // not downloaded yet
                        executeDownload(false);
                        break;
                    case 4: // downloading
                        ApkDownloadUtil.getInstance().cancelDownload(clubInfo.packageName);
                        break;
                }
            } else {
                // Any other click in app mode opens the detail screen, with the whole ClubInfo
                // passed as an extra.
                Intent intent = new Intent(getContext(), AppDetailActivity.class);
                intent.putExtra("app_info", clubInfo);
                getContext().startActivity(intent);
                Stats.doEventStatistics("index", "App_info_card_click", null);
            }
        } else {
            if (v.getId() == R.id.type_container) {
                // Gives the pressed type row a grey background, which the handler message sent
                // below clears again.
                v.setBackgroundColor(getResources().getColor(R.color.home_grey_bg));
                Context context = getContext();
                Intent intent = new Intent(context, DailySubInfoLineActivity.class);
                intent.putExtra("json", data.toString());
                context.startActivity(intent);
                
                handler.obtainMessage(CHANGE_BG_COLOR, v).sendToTarget();

                Stats.doEventStatistics("index", "index_list", type);

            } else {
                UriOpener.open(getContext(),data);
            }

            // 标记为已读
            databaseStore.markAsReaded(data.optLong("id"));
            // Both JSON branches end here, and the title is greyed at once instead of waiting for
            // the card to be rebound.
            titleView.setTextColor(0xFFB6AFA2);
        }    
    }
    
    /**
     * Releases the image and clears the texts. reload restores them from the stored data, using
     * the same pageType split as the click handling.
     */
    public void recycle() {
        imageView.recycle();
        titleView.setText("");
        contentView.setText("");
        typeView.setText("");
    }
    
    public void reload() {
        imageView.reload();
        if(pageType.equals("index_app")) {
            titleView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            titleView.setText(getAppTitle());
            contentView.setText(clubInfo.summary);
            typeView.setText(clubInfo.type);
        } else {
            titleView.setText(data.optString("title"));
            contentView.setText(data.optString("summary"));
            typeView.setText(data.optString("type"));
        }
    }
    
    /**
     * Does nothing while checkDownloading reports a download in progress. Otherwise it starts the
     * download and sets status 4 locally, so the button turns into cancel before any callback
     * arrives.
     */
    private void executeDownload(boolean isUpdate) {
        if (!ApkDownloadUtil.getInstance().checkDownloading()) {
            ApkDownloadUtil.getInstance().initAppDownloadInfo(clubInfo.appName, clubInfo.packageName, clubInfo.url);
            ApkDownloadUtil.getInstance().startDownload(getContext(), null, MainActivity.class, isUpdate);
            clubInfo.status = 4;
            updateActionButton();

            if (isUpdate)
                Stats.doEventStatistics("index", "App_info_refresh", null);
            else
                Stats.doEventStatistics("index", "App_info_download", null);
        }
    }
    
    /**
     * The colours and background are reset on every call because case 4 overrides them. Without
     * this, a card leaving the downloading state would keep the cancel look. A status outside 1 to
     * 4 keeps the previous label.
     */
    private void updateActionButton() {
        if (clubInfo != null) {
            installTipView.setTextColor(0xFFFFFFFF);
            installTipView.setBackgroundResource(R.drawable.dict_install_tip_selector);
            switch(clubInfo.status) {
            case 1:
                installTipView.setText(R.string.open);
                break;
            case 2:
                installTipView.setText(R.string.update);
                break;
            case 3:
                installTipView.setText(R.string.install_now);
                break;
            case 4:
                installTipView.setText(R.string.cancel);
                installTipView.setTextColor(getResources().getColor(R.color.install_cancel_text_color));
                installTipView.setBackgroundColor(getResources().getColor(R.color.install_cancel_bg_color));
                break;
            }
        }
    }


    /**
     * App mode only: hands clubInfo to ApkDownloadUtil.updateStatus, then redraws the button from
     * its status.
     */
    public void updateViewStatus() {
        if(pageType.equals("index_app")) {
            ApkDownloadUtil.updateStatus(getContext(), clubInfo);
            updateActionButton();
        }
    }


    @Override
    public void onDownloadProgress(int bytes) {
        
    }


    @Override
    public void onDownloadFail() {
        // Failure and cancel both refresh the button. Progress and success change nothing in this
        // view.
        updateViewStatus();
    }


    @Override
    public void onDownloadSucess() {
    }


    @Override
    public void onDownloadCancel() {
        updateViewStatus();
    }

    public void viewStats() {
        // Shown-statistics are sent only for JSON cards, with the id, style and version sent as
        // strings.
        if(!pageType.equals("index_app")) {
            Stats.infolineShownStats(data.optString("id"),
                    data.optString("style"), data.optString("version"));
        }
    }

}
