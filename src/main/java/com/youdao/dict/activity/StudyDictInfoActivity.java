/*
 * Shows the details of one exam study book chosen by name: title, introduction, author, press and
 * a list of channel rows. The name comes from a one-element "info" string array extra, cut at the
 * first "<br>". Details come from exam_dict_info.json in the "dict" folder of the resource
 * directory, an array of objects matched on "bookName". That file is read and parsed again on each
 * lookup, four times per onInit. Tapping a channel row opens its link with ACTION_VIEW and logs a
 * statistic.
 */
package com.youdao.dict.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.common.Utils;
import com.youdao.dict.R;
import com.youdao.dict.activity.base.DictToolBarActivity;
import com.youdao.dict.resourcemanager.core.ResourceManager;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.ExpandableTextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudyDictInfoActivity extends DictToolBarActivity {
    private static final String TAG = StudyDictInfoActivity.class.getSimpleName();

    private TextView mBookNameView, mAuthorView, mPressView;

    private String mBookName;

    private LinearLayout mChannelContainer;

    private ExpandableTextView mExpandTextView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_study_dict_info;
    }

    @Override
    protected boolean showBottomAd() {
        return false;
    }

    @Override
    protected void onReadIntent(Bundle savedInstanceState) {
        String[] info = getIntent().getStringArrayExtra("info");
        // Any other array leaves mBookName null; getBookInfo then returns null, the text fields
        // show the get_dict_info_failed string and the title is empty.
        if (info != null && info.length == 1) {
            mBookName = info[0];
            if (mBookName != null && mBookName.contains("<br>"))
                mBookName = mBookName.substring(0, mBookName.indexOf("<br>"));
            Stats.doExamDictStatistics("exam_dict", "dict_study_source", null,
                    null, mBookName);
        }
    }

    @Override
    protected void onInitControls() {
        setTitle(getString(R.string.dict_info));
    }

    @Override
    protected void onInit() {
        // setupView must run first because it assigns mChannelContainer, which setupChannelViews
        // adds rows to.
        setupView();
        setupChannelViews();
    }

    private JSONObject getBookInfo(String bookName) {
        try {
            // A missing or unparseable file ends in a caught exception and null, the same result
            // as no matching book.
            JSONArray jsonArray = new JSONArray(Utils.readFileToString(
                    new File(ResourceManager.getInstance().getResourceDir() + "/dict", "exam_dict_info.json")));
            if (!TextUtils.isEmpty(bookName)) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String currentBookName = jsonObject.optString("bookName");
                    // The first object whose bookName matches wins; later duplicates are never
                    // reached.
                    if (bookName.equals(currentBookName)) {
                        return jsonObject;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private String getValueByKey(String key) {
        JSONObject jsonObject = getBookInfo(mBookName);
        // The failure text is used only when no book is found; a found book without the key yields
        // the empty string from optString.
        String value = getString(R.string.get_dict_info_failed);
        if (jsonObject != null) {
            value = jsonObject.optString(key);
        }
        return value;
    }

    private List<Channel> getBookChannels() {
        List<Channel> channels = new ArrayList<>();
        JSONObject jsonObject = getBookInfo(mBookName);
        if (jsonObject != null) {
            JSONArray jsonArray = jsonObject.optJSONArray("channels");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // An entry that is not an object is skipped on its own, and the others are
                    // still added; a missing name or link becomes an empty string.
                    try {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String name = object.optString("name");
                        String link = object.optString("link");
                        Channel channel = new Channel(name, link);
                        channels.add(channel);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return channels;
    }

    private void setupChannelViews() {
        List<Channel> channels = getBookChannels();
        for (final Channel channel : channels) {
            View view = LayoutInflater.from(this).inflate(R.layout.exam_dict_channel_item, null);
            TextView nameView = (TextView) view.findViewById(R.id.name);
            TextView priceView = (TextView) view.findViewById(R.id.price);
            nameView.setText(channel.name);
            // The price field is always left blank.
            priceView.setText("");
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows with an empty link ignore taps; if no app can open the link, the
                    // exception is swallowed and no statistic is logged.
                    if (!TextUtils.isEmpty(channel.link)) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                    .parse(channel.link)));
                            Stats.doExamDictStatistics("exam_dict",
                                    "dict_study_source_order", null, channel.link, null);
                        } catch (ActivityNotFoundException e) {
                        }
                    }
                }
            });
            // Rows are appended in JSON order, full width, at a fixed height taken from a
            // dimension resource.
            mChannelContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(
                    R.dimen.exam_dict_channel_item_height));
        }
    }

    private void setupView() {
        mExpandTextView = (ExpandableTextView) findViewById(R.id.expand_text_view);
        mBookNameView = (TextView) findViewById(R.id.name);
        mAuthorView = (TextView) findViewById(R.id.author);
        mPressView = (TextView) findViewById(R.id.press);
        mChannelContainer = (LinearLayout) findViewById(R.id.channel_container);

        // LinkMovementMethod makes any links in the HTML-rendered name tappable.
        mBookNameView.setMovementMethod(LinkMovementMethod.getInstance());
        mBookNameView.setText(Html.fromHtml(mBookName == null ? "" : mBookName));

        // Only the introduction is rendered as HTML; author and press are set as plain text.
        mExpandTextView.setText(Html.fromHtml(getValueByKey("introduction")));
        mAuthorView.setText(getValueByKey("author"));
        mPressView.setText(getValueByKey("press"));
    }

    /**
     * Holds a channel's display name and the link its row opens.
     */
    static class Channel {
        public Channel(String name, String link) {
            this.name = name;
            this.link = link;
        }

        public String name;
        public String link;
    }
}
